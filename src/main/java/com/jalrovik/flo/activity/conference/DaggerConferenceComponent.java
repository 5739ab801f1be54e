/*
 * Assembles a component from a ConferenceStateProvider and an AppComponent, then fills the fields
 * of ConferenceFragment and OutgoingFragment when asked. App-wide objects (event bus, config,
 * record repository) are fetched from the AppComponent at each injection and null-checked, while
 * the per-activity integer and call data are handed over as factory Providers that read the
 * activity only when the fragment asks. The builder must receive both inputs before build(), and
 * initialize() creates the two factories once, so both fragments share the same instances.
 */
package com.jalrovik.flo.activity.conference;

import com.jalrovik.flo.di.AppComponent;

import dagger.internal.Preconditions;

/**
 * Component that injects the conference and outgoing call fragments.
 */
public final class DaggerConferenceComponent implements FragmentInjector {

  /**
   * Shared by both fragment injections; it reads the activity's call index through the state
   * provider.
   */
  private ParticipantCountFactory participantCountFactory;

  private CallDataFactory callDataFactory;

  private AppComponent appComponent;

  /**
   * Private, so instances come only from ConferenceComponentBuilder.build(), which has already
   * checked that both inputs are set.
   */
  private DaggerConferenceComponent(ConferenceComponentBuilder conferenceComponentBuilder) {
    initialize(conferenceComponentBuilder);
  }

  public static ConferenceComponentBuilder builder() {
    return new ConferenceComponentBuilder();
  }

  private void initialize(final ConferenceComponentBuilder conferenceComponentBuilder) {

    this.appComponent = conferenceComponentBuilder.appComponent;
    // Both factories wrap the same state provider, so they read from the same activity.
    this.participantCountFactory =
        ParticipantCountFactory.create(conferenceComponentBuilder.activityModule);
    this.callDataFactory = CallDataFactory.create(conferenceComponentBuilder.activityModule);
  }

  private ConferenceFragment injectConferenceFragmentMembers(ConferenceFragment instance) {
    // getSdkComponent() supplies the EventBus; checkNotNull throws a NullPointerException with the
    // given message if the AppComponent returns null, so injection fails at once instead of
    // leaving a null field in the fragment.
    ConferenceFragmentMembersInjector.injectEventBus(
        instance,
        Preconditions.checkNotNull(
            appComponent.getSdkComponent(), "Cannot return null from a non-@Nullable component method"));
    ConferenceFragmentMembersInjector.injectAppConfig(
        instance,
        Preconditions.checkNotNull(
            appComponent.getConfig(), "Cannot return null from a non-@Nullable component method"));
    ConferenceFragmentMembersInjector.injectRoomManager(
        instance,
        Preconditions.checkNotNull(
            appComponent.getRoomStore(), "Cannot return null from a non-@Nullable component method"));
    // The factory itself is injected, not its current value, so the fragment reads the call index
    // later, on demand.
    ConferenceFragmentMembersInjector.injectParticipantCount(
        instance, participantCountFactory);
    ConferenceFragmentMembersInjector.injectCallData(
        instance, callDataFactory);
    return instance;
  }

  /**
   * Same pattern for the outgoing screen, which receives the event bus as its callController, the
   * shared call-index factory and the record repository, but no config and no call data.
   */
  private OutgoingFragment injectOutgoingFragmentMembers(OutgoingFragment instance) {
    OutgoingFragmentMembersInjector.injectCallController(
        instance,
        Preconditions.checkNotNull(appComponent.getSdkComponent(), "Cannot return null from a non-@Nullable component method"));
    OutgoingFragmentMembersInjector.injectParticipantCount(
        instance, participantCountFactory);
    OutgoingFragmentMembersInjector.injectRoomManager(
        instance,
        Preconditions.checkNotNull(appComponent.getRoomStore(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void injectConferenceFragment(ConferenceFragment fragment) {
    injectConferenceFragmentMembers(fragment);
  }

  @Override
  public void injectOutgoingFragment(OutgoingFragment fragment) {
    injectOutgoingFragmentMembers(fragment);
  }

  public static final class ConferenceComponentBuilder {

    private ConferenceStateProvider activityModule;

    private AppComponent appComponent;

    private ConferenceComponentBuilder() {}

    /**
     * Throws IllegalStateException naming the missing type when a setter was never called; for
     * example, calling only appComponent(...) gives
     * "com.jalrovik.flo.activity.conference.ConferenceStateProvider must be set".
     */
    public FragmentInjector build() {
      if (activityModule == null) {
        throw new IllegalStateException(ConferenceStateProvider.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerConferenceComponent(this);
    }

    /**
     * Rejects null right away via checkNotNull, so the null checks in build() only catch a setter
     * that was never called.
     */
    public ConferenceComponentBuilder activityModule(ConferenceStateProvider activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public ConferenceComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
