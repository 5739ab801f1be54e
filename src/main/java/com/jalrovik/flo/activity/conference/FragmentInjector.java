/*
 * Contract for filling the injected fields of the conference and outgoing-call fragments, one
 * method per fragment type.
 */
package com.jalrovik.flo.activity.conference;

public interface FragmentInjector {

  void injectConferenceFragment(ConferenceFragment fragment);

  void injectOutgoingFragment(OutgoingFragment fragment);
}
