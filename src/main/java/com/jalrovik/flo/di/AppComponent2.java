/*
 * Hand-written wiring component that fills the dependencies of the app's activities, fragments and
 * core service. It does this by calling static factory and provider methods on four module objects
 * captured at build time. A caller gets a Builder, supplies an AppModule, RestClients,
 * LayoutTemplateManager and RoomDatabaseHolder, and calls build, which stops if any of them is
 * missing. Each public inject method hands the target to a private helper, which pushes values in
 * through the target's matching injector class and returns it. The core service gets the deepest
 * graph, built here from the same factories. No produced value is cached in this class: every
 * injection asks the factories again.
 */
package com.jalrovik.flo.di;

import com.valvirex.message.EventBus;
import com.valvirex.module.call.layout.LayoutSource;
import com.jalrovik.flo.activity.ExStreamShareActivity;
import com.jalrovik.flo.activity.QrcodeActivity;
import com.jalrovik.flo.activity.SplashActivity;
import com.jalrovik.flo.activity.UsbCameraChargeActivity;
import com.jalrovik.flo.activity.WelcomeActivity;
import com.jalrovik.flo.activity.WelcomeActivityInjector;
import com.jalrovik.flo.activity.ExStreamShareActivityInjector;
import com.jalrovik.flo.activity.QrcodeActivityInjector;
import com.jalrovik.flo.activity.SplashActivityInjector;
import com.jalrovik.flo.activity.UsbCameraChargeActivityInjector;
import com.jalrovik.flo.activity.conference.ConferenceActivity;
import com.jalrovik.flo.activity.conference.ConferenceActivityMembersInjector;
import com.jalrovik.flo.activity.contacts.ContactDetailActivity;
import com.jalrovik.flo.activity.contacts.ContactDetailActivityInjector;
import com.jalrovik.flo.activity.contacts.DepartmentActivity;
import com.jalrovik.flo.activity.contacts.DepartmentActivityInjector;
import com.jalrovik.flo.activity.contacts.SearchContactActivity;
import com.jalrovik.flo.activity.contacts.SearchContactActivityInjector;
import com.jalrovik.flo.activity.home.ContactsFragment;
import com.jalrovik.flo.activity.home.ContactsFragmentInjector;
import com.jalrovik.flo.activity.home.DialFragment;
import com.jalrovik.flo.activity.home.DialFragmentInjector;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.activity.home.MainActivityInjector;
import com.jalrovik.flo.activity.home.MeetingFragment;
import com.jalrovik.flo.activity.home.MeetingFragmentInjector;
import com.jalrovik.flo.activity.incomingcall.IncomingCallActivity;
import com.jalrovik.flo.activity.incomingcall.IncomingCallActivityInjector;
import com.jalrovik.flo.activity.selftest.QuickSelfTestActivity;
import com.jalrovik.flo.activity.selftest.QuickSelfTestActivityInjector;
import com.jalrovik.flo.activity.setting.SelectCameraActivity;
import com.jalrovik.flo.activity.setting.SelectCameraInjector;
import com.jalrovik.flo.activity.setting.SettingAboutActivity;
import com.jalrovik.flo.activity.setting.SettingAboutInjector;
import com.jalrovik.flo.activity.setting.SettingAddressActivity;
import com.jalrovik.flo.activity.setting.SettingAddressInjector;
import com.jalrovik.flo.activity.setting.SettingAutoAnswerActivity;
import com.jalrovik.flo.activity.setting.SettingAutoAnswerInjector;
import com.jalrovik.flo.activity.setting.SettingCallActivity;
import com.jalrovik.flo.activity.setting.SettingCallInjector;
import com.jalrovik.flo.activity.setting.SettingGeneralActivity;
import com.jalrovik.flo.activity.setting.SettingGeneralInjector;
import com.jalrovik.flo.activity.setting.SettingQrCodeActivity;
import com.jalrovik.flo.activity.setting.SettingQrCodeInjector;
import com.jalrovik.flo.activity.setting.SettingVideoActivity;
import com.jalrovik.flo.activity.setting.SettingVideoInjector;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.upgrade.AccountManager;
import com.jalrovik.flo.feedback.FeedbackModule;
import com.jalrovik.flo.module.AppModule;
import com.jalrovik.flo.module.AudioHandlerFactory;
import com.jalrovik.flo.module.BoardModuleFactory;
import com.jalrovik.flo.module.BusFactory;
import com.jalrovik.flo.module.CallDisplayFactory;
import com.jalrovik.flo.module.CallModule;
import com.jalrovik.flo.module.CallModuleFactory;
import com.jalrovik.flo.module.CallManager;
import com.jalrovik.flo.module.ConfigFactory;
import com.jalrovik.flo.module.ContextFactory;
import com.jalrovik.flo.module.EventsFactory;
import com.jalrovik.flo.module.GsonFactory;
import com.jalrovik.flo.module.LayoutTemplateManager;
import com.jalrovik.flo.module.LayoutTemplateProvider;
import com.jalrovik.flo.module.PlatformFactory;
import com.jalrovik.flo.module.ProcessorFactory;
import com.jalrovik.flo.module.RoomDatabaseHolder;
import com.jalrovik.flo.module.RoomDatabaseProvider;
import com.jalrovik.flo.module.ServiceFactory;
import com.jalrovik.flo.module.UsbCameraManager;
import com.jalrovik.flo.module.DeviceReportManager;
import com.jalrovik.flo.module.NetworkManager;
import com.jalrovik.flo.module.OpenApiReceiver;
import com.jalrovik.flo.module.UsbUpgradeModule;
import com.jalrovik.flo.module.WifiApModule;
import com.jalrovik.flo.module.business.BusinessManager;
import com.jalrovik.flo.module.push.PushModule;
import com.jalrovik.flo.module.rest.LiveSdkClientProvider;
import com.jalrovik.flo.module.rest.RestClients;
import com.jalrovik.flo.module.rest.SdkClientProvider;
import com.jalrovik.flo.netdiagnose.NetDiagnoseActivity;
import com.jalrovik.flo.netdiagnose.NetDiagnoseActivityInjector;
import com.jalrovik.flo.netdiagnose.RealDiagnoseActivity;
import com.jalrovik.flo.netdiagnose.RealDiagnoseActivityInjector;
import com.jalrovik.flo.preview.PreviewFragment;
import com.jalrovik.flo.preview.PreviewFragmentInjector;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.service.CoreService;
import com.jalrovik.flo.service.CoreServiceInjector;
import com.jalrovik.flo.usb.widget.UsbUpgradeActivity;
import com.jalrovik.flo.usb.widget.UsbUpgradeActivityInjector;

import dagger.internal.Preconditions;
import vulture.module.audio.AudioModule;

/**
 * Module被Component所依赖，直接注册到Component中，
 * Component以组合的方式调用Module
 *
 */
public final class AppComponent2 implements AppComponent {
    /**
     * Source for config, event bus, context, processor, gson, platform and the other app-level
     * values. Each inject helper in this class reads it at least once.
     */
    private AppModule appModule;
    /**
     * Feeds SdkClientProvider and LiveSdkClientProvider. Only targets that receive an API client,
     * or the core service through its call and business managers, touch it.
     */
    private RestClients repositoryModule;
    /**
     * Backs every RecordRepository handed out through RoomDatabaseProvider, both to injected
     * targets and through getRoomStore.
     */
    private RoomDatabaseHolder roomModule;
    /**
     * Read only by provideCallSession to obtain the layout template. It matters only on the
     * CoreService injection path, yet build still insists it is set.
     */
    private LayoutTemplateManager deviceModule;
    /**
     * Private, so the only way to get an instance is Builder.build. By then all four modules are
     * known to be non-null, which is why initFields copies them without checks.
     */
    private AppComponent2(Builder builder){
        initFields(builder);
    }

    private void initFields(Builder builder) {
        this.appModule = builder.appModule;
        this.repositoryModule = builder.repositoryModule;
        this.deviceModule = builder.deviceModule;
        this.roomModule = builder.roomModule;
    }

    /**
     * Returns an empty Builder. All four module setters must be called before build, or build
     * throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(PreviewFragment fragment) {
        injectPreview(fragment);
    }

    private PreviewFragment injectPreview(PreviewFragment fragment) {
        // The fragment's call-session slot receives the event bus from BusFactory, not a separate
        // session object. Config and call module follow from the same appModule.
        PreviewFragmentInjector.setCallSession(fragment, BusFactory.provideBus(this.appModule));
        PreviewFragmentInjector.setConfig(fragment, ConfigFactory.provideConfig(this.appModule));
        PreviewFragmentInjector.setCallModule(fragment, CallModuleFactory.provideCallModule(this.appModule));
        return fragment;
    }
    @Override
    public EventBus getSdkComponent() {
       return BusFactory.provideBus(this.appModule);
    }

    @Override
    public void inject(ExStreamShareActivity activity) {
        injectExStreamShareActivity(activity);
    }

    /**
     * Only the event bus is set. This activity receives no config, client or repository from this
     * component.
     */
    private ExStreamShareActivity injectExStreamShareActivity(ExStreamShareActivity activity) {
        ExStreamShareActivityInjector.injectEventBus(activity, BusFactory.provideBus(this.appModule));
        return activity;
    }

    @Override
    public void inject(QrcodeActivity activity) {
        injectQRCodeActivity(activity);
    }

    /**
     * Config and bus both come from appModule. This screen gets no network client or database
     * dependency.
     */
    private QrcodeActivity injectQRCodeActivity(QrcodeActivity activity) {
        QrcodeActivityInjector.injectConfig(activity, ConfigFactory.provideConfig(appModule));
        QrcodeActivityInjector.injectEventBus(activity, BusFactory.provideBus(appModule));
        return activity;
    }

    @Override
    public void inject(SplashActivity activity) {
        injectSplashActivity(activity);
    }

    @Override
    public void inject(UsbCameraChargeActivity activity) {
        injectUsbActivity(activity);
    }

    @Override
    public void inject(WelcomeActivity activity) {
        injectWelcomeActivity(activity);
    }

    /**
     * Same pair as the QR code screen, config then bus, with nothing from the rest or room
     * modules.
     */
    private WelcomeActivity injectWelcomeActivity(WelcomeActivity activity) {
        WelcomeActivityInjector.injectConfig(activity, ConfigFactory.provideConfig(appModule));
        WelcomeActivityInjector.injectEventBus(activity, BusFactory.provideBus(appModule));
        return activity;
    }

    /**
     * Config and event bus only. Like the welcome screen, it depends on appModule alone.
     */
    private UsbCameraChargeActivity injectUsbActivity(UsbCameraChargeActivity activity) {
        UsbCameraChargeActivityInjector.injectConfig(activity, ConfigFactory.provideConfig(appModule));
        UsbCameraChargeActivityInjector.injectEventBus(activity, BusFactory.provideBus(appModule));
        return activity;
    }

    /**
     * The splash screen receives config and nothing else, not even the event bus.
     */
    private SplashActivity injectSplashActivity(SplashActivity activity) {
        SplashActivityInjector.injectConfig(activity, ConfigFactory.provideConfig(appModule));
        return activity;
    }

    @Override
    public void inject(ConferenceActivity activity) {
        injectConferenceActivity(activity);
    }

    /**
     * Draws from three modules: bus and config from appModule, the record repository from
     * roomModule and the API client from repositoryModule. No call here uses another's result, so
     * their order carries no data dependency.
     */
    private ConferenceActivity injectConferenceActivity(ConferenceActivity activity) {
        ConferenceActivityMembersInjector.injectEventBus(activity, BusFactory.provideBus(appModule));
        ConferenceActivityMembersInjector.injectRoomRepository(activity, RoomDatabaseProvider
                .provideRoomDatabase(roomModule));
        ConferenceActivityMembersInjector.injectRestClient(activity, SdkClientProvider
                .provideApiClient(repositoryModule));
        ConferenceActivityMembersInjector.injectConfig(activity, ConfigFactory
                .provideConfig(appModule));
        return activity;
    }

    @Override
    public void inject(ContactDetailActivity activity) {
        injectDetailActivity(activity);
    }

    /**
     * The contact screens (detail, department, search and the contacts tab) all receive the same
     * four values: processor, event bus, config and API client. Only the order of the calls
     * differs.
     */
    private ContactDetailActivity injectDetailActivity(ContactDetailActivity activity) {
        ContactDetailActivityInjector.injectProcessor(activity, ProcessorFactory.provideProcessor(appModule));
        ContactDetailActivityInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        ContactDetailActivityInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        ContactDetailActivityInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        return activity;
    }

    @Override
    public void inject(DepartmentActivity activity) {
        injectDepartmentActivity(activity);
    }

    private DepartmentActivity injectDepartmentActivity(DepartmentActivity activity) {
        DepartmentActivityInjector.injectProcessor(activity,ProcessorFactory.provideProcessor(appModule));
        DepartmentActivityInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        DepartmentActivityInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        DepartmentActivityInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        return activity;
    }

    @Override
    public void inject(SearchContactActivity activity) {
        injectSearchActivity(activity);
    }

    private SearchContactActivity injectSearchActivity(SearchContactActivity activity) {
        SearchContactActivityInjector.injectProcessor(activity, ProcessorFactory.provideProcessor(appModule));
        SearchContactActivityInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        SearchContactActivityInjector.injectConfig(activity, ConfigFactory.provideConfig(appModule));
        SearchContactActivityInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        return activity;
    }

    @Override
    public void inject(ContactsFragment fragment) {
        injectContactsFragment(fragment);
    }

    private ContactsFragment injectContactsFragment(ContactsFragment fragment) {
        ContactsFragmentInjector.injectProcessor(fragment, ProcessorFactory.provideProcessor(appModule));
        ContactsFragmentInjector.injectConfig(fragment, ConfigFactory.provideConfig(appModule));
        ContactsFragmentInjector.injectEventBus(fragment,BusFactory.provideBus(appModule));
        ContactsFragmentInjector.injectRestClient(fragment,SdkClientProvider.provideApiClient(repositoryModule));
        return fragment;
    }

    @Override
    public void inject(DialFragment fragment) {
        injectDialFragment(fragment);
    }

    /**
     * The dial tab gets the record repository but no API client or processor, unlike the contact
     * screens.
     */
    private DialFragment injectDialFragment(DialFragment fragment) {
        DialFragmentInjector.injectEventBus(fragment, BusFactory.provideBus(appModule));
        DialFragmentInjector.injectConfig(fragment, ConfigFactory.provideConfig(appModule));
        DialFragmentInjector.injectRoomRepository(fragment, RoomDatabaseProvider.provideRoomDatabase(roomModule));
        return fragment;
    }

    @Override
    public void inject(MainActivity activity) {
        injectMain(activity);
    }

    /**
     * Besides config, bus and API client, the main screen gets an AccountManager.
     */
    private MainActivity injectMain(MainActivity activity) {
        MainActivityInjector.injectConfig(activity, ConfigFactory.provideConfig(appModule));
        MainActivityInjector.injectEventBus(activity, BusFactory.provideBus(appModule));
        // A fresh AccountManager is constructed on every injection. Two MainActivity instances, or
        // MainActivity and SettingAboutActivity, therefore never share one through this component.
        MainActivityInjector.injectAccountManager(activity, new AccountManager());
        MainActivityInjector.injectRestClient(activity, SdkClientProvider.provideApiClient(repositoryModule));
        return activity;
    }

    @Override
    public void inject(com.jalrovik.flo.activity.home.MeetingFragment fragment) {
        injectMeetingFragment(fragment);
    }

    /**
     * The only target in this component that receives the live API client from
     * LiveSdkClientProvider. It also gets the regular client, config, bus and record repository,
     * so it reads three of the four modules.
     */
    private MeetingFragment injectMeetingFragment(MeetingFragment fragment) {
        MeetingFragmentInjector.injectConfig(fragment, ConfigFactory.provideConfig(appModule));
        MeetingFragmentInjector.injectLiveClient(fragment, LiveSdkClientProvider.provideLiveApiClient(repositoryModule));
        MeetingFragmentInjector.injectRestClient(fragment, SdkClientProvider.provideApiClient(repositoryModule));
        MeetingFragmentInjector.injectEventBus(fragment, BusFactory.provideBus(appModule));
        MeetingFragmentInjector.injectRoomRepository(fragment, RoomDatabaseProvider.provideRoomDatabase(roomModule));
        return fragment;
    }

    @Override
    public void inject(IncomingCallActivity activity) {
        injectIncomingCallActivity(activity);
    }


    /**
     * No config is injected here. The incoming-call screen gets the event bus, the API client and
     * the record repository.
     */
    private IncomingCallActivity injectIncomingCallActivity(IncomingCallActivity activity) {
       IncomingCallActivityInjector.injectEventBus(activity, BusFactory.provideBus(appModule));
       IncomingCallActivityInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
       IncomingCallActivityInjector.injectRoomRepository(activity, RoomDatabaseProvider.provideRoomDatabase(roomModule));
        return activity;
    }

    @Override
    public void inject(QuickSelfTestActivity activity) {
        injectQuickSelfTest(activity);
    }

    /**
     * Self-test receives bus, API client and config. The same trio goes to camera selection and
     * most settings screens.
     */
    private QuickSelfTestActivity injectQuickSelfTest(QuickSelfTestActivity activity) {
        QuickSelfTestActivityInjector.injectEventBus(activity, BusFactory.provideBus(appModule));
        QuickSelfTestActivityInjector.injectRestClient(activity, SdkClientProvider.provideApiClient(repositoryModule));
        QuickSelfTestActivityInjector.injectConfig(activity, ConfigFactory.provideConfig(appModule));
        return activity;
    }

    @Override
    public void inject(SelectCameraActivity activity) {
        injectSelectCamera(activity);
    }

    /**
     * Same trio as self-test, in a different call order.
     */
    private SelectCameraActivity injectSelectCamera(SelectCameraActivity activity) {
        SelectCameraInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        SelectCameraInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        SelectCameraInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        return activity;
    }

    @Override
    public void inject(SettingAboutActivity activity) {
        injectSettingAbout(activity);
    }

    /**
     * Like MainActivity, this screen gets its own newly built AccountManager rather than a shared
     * one, plus config, bus and API client.
     */
    private SettingAboutActivity injectSettingAbout(SettingAboutActivity activity) {
        SettingAboutInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        SettingAboutInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        SettingAboutInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        SettingAboutInjector.injectAccountManager(activity,new AccountManager());
        return activity;
    }

    @Override
    public void inject(SettingAddressActivity activity) {
        injectSettingAddress(activity);
    }

    /**
     * Config is the single dependency of the address settings screen. It gets no bus or client.
     */
    private SettingAddressActivity injectSettingAddress(SettingAddressActivity activity) {
        SettingAddressInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        return activity;
    }

    @Override
    public void inject(SettingAutoAnswerActivity activity) {
        injectSettingAutoAnswer(activity);
    }

    /**
     * Auto-answer settings: bus, API client and config.
     */
    private SettingAutoAnswerActivity injectSettingAutoAnswer(SettingAutoAnswerActivity activity) {
        SettingAutoAnswerInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        SettingAutoAnswerInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        SettingAutoAnswerInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        return activity;
    }

    @Override
    public void inject(SettingCallActivity activity) {
        injectSettingCall(activity);
    }

    /**
     * Call settings get config, bus and API client. Nothing from the room or layout modules.
     */
    private SettingCallActivity injectSettingCall(SettingCallActivity activity) {
        SettingCallInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        SettingCallInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        SettingCallInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        return activity;
    }

    @Override
    public void inject(SettingGeneralActivity activity) {
        injectSettingGeneral(activity);
    }

    /**
     * General settings receive the same three values as call settings.
     */
    private SettingGeneralActivity injectSettingGeneral(SettingGeneralActivity activity) {
        SettingGeneralInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        SettingGeneralInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        SettingGeneralInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        return activity;
    }

    @Override
    public void inject(SettingQrCodeActivity activity) {
        injectSettingQrCode(activity);
    }

    /**
     * QR code settings receive bus, API client and config. The QrcodeActivity helper above sets no
     * client.
     */
    private SettingQrCodeActivity injectSettingQrCode(SettingQrCodeActivity activity) {
        SettingQrCodeInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        SettingQrCodeInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        SettingQrCodeInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        return activity;
    }

    @Override
    public void inject(SettingVideoActivity activity) {
        injectSettingVideo(activity);
    }

    /**
     * Video settings receive bus, config and API client.
     */
    private SettingVideoActivity injectSettingVideo(SettingVideoActivity activity) {
        SettingVideoInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        SettingVideoInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        SettingVideoInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));

        return activity;
    }

    @Override
    public void inject(NetDiagnoseActivity activity) {
        injectDnet(activity);
    }

    /**
     * Network diagnosis gets API client, config and bus.
     */
    private NetDiagnoseActivity injectDnet(NetDiagnoseActivity activity) {
        NetDiagnoseActivityInjector.injectRestClient(activity,SdkClientProvider.provideApiClient(repositoryModule));
        NetDiagnoseActivityInjector.injectConfig(activity,ConfigFactory.provideConfig(appModule));
        NetDiagnoseActivityInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        return activity;
    }

    @Override
    public void inject(RealDiagnoseActivity activity) {
        injectRealDnet(activity);
    }

    /**
     * The real-time diagnosis screen receives only the event bus.
     */
    private RealDiagnoseActivity injectRealDnet(RealDiagnoseActivity activity) {
        RealDiagnoseActivityInjector
            .injectEventBus(activity,BusFactory.provideBus(appModule));
        return activity;
    }

    @Override
    public void inject(CoreService service) {
        injectCoreService(service);
    }

    /**
     * Builds the service's whole module set on every call. Each provide helper used here
     * constructs objects with new, so injecting twice yields two independent graphs. Setter and
     * helper names differ: setMainModule gets a CallModule, setBusinessManager a BusinessManager,
     * setNetworkManager a NetworkManager, setFeedbackModule the FeedbackModule from
     * provideNetworkService, setScreenModule a WifiApModule, setNetworkModule a UsbUpgradeModule,
     * setStatusModule a UsbCameraManager, setPowerModule a DeviceReportManager and
     * setDisplayModule an OpenApiReceiver.
     */
    private CoreService injectCoreService(CoreService coreService) {
        // provideCallService is the deepest chain here. CallModule needs a CallManager, which
        // needs a LayoutSource and an AudioModule, so this one line is where deviceModule gets
        // read.
        CoreServiceInjector.setMainModule(coreService,provideCallService());
        CoreServiceInjector.setBusinessManager(coreService,provideAccountService());
        CoreServiceInjector.setNetworkManager(coreService,provideSystemService());
        CoreServiceInjector.setPushModule(coreService,providePushService());
        CoreServiceInjector.setConfig(coreService,ConfigFactory.provideConfig(appModule));
        // Config, bus, context and processor come straight from appModule factories. The other
        // setters take objects built in the private helpers below.
        CoreServiceInjector.setEventBus(coreService, BusFactory.provideBus(appModule));
        CoreServiceInjector.setContext(coreService, ContextFactory.provideContext(appModule));
        CoreServiceInjector.setFeedbackModule(coreService,provideNetworkService());
        CoreServiceInjector.setScreenModule(coreService,provideFeedbackService());
        CoreServiceInjector.setNetworkModule(coreService,provideUpdateService());
        CoreServiceInjector.setStatusModule(coreService,provideLogService());
        CoreServiceInjector.setPowerModule(coreService,provideSettingsService());
        CoreServiceInjector.setDisplayModule(coreService,provideDeviceService());
        CoreServiceInjector.setProcessor(coreService, ProcessorFactory.provideProcessor(appModule));
        return coreService;
    }

    @Override
    public void inject(UsbUpgradeActivity activity) {
        injectUsbUpgradeActivity(activity);
    }

    private UsbUpgradeActivity injectUsbUpgradeActivity(UsbUpgradeActivity activity) {
        UsbUpgradeActivityInjector.injectEventBus(activity,BusFactory.provideBus(appModule));
        return activity;
    }

    @Override
    public AppConfig getConfig() {
        return ConfigFactory.provideConfig(this.appModule);
    }

    @Override
    public RecordRepository getRoomStore() {
        return RoomDatabaseProvider.provideRoomDatabase(roomModule);
    }

    /**
     * Builds the call display source from appModule, its config, bus and gson, plus the layout
     * template from deviceModule. Java evaluates the arguments left to right, so config, template,
     * bus and gson are obtained in that order before CallDisplayFactory runs.
     */
    private LayoutSource provideCallSession(){
        return CallDisplayFactory.provideCallDisplay(appModule,
                ConfigFactory.provideConfig(appModule),
                LayoutTemplateProvider.provideLayoutTemplate(deviceModule),
                BusFactory.provideBus(appModule),
                GsonFactory.provideGson(appModule));
    }

    /**
     * Creates the audio handler from context, config and bus. It is used only inside
     * provideCallController.
     */
    private AudioModule provideAudioEngine(){
        return AudioHandlerFactory.provideAudioHandler(appModule,
                ContextFactory.provideContext(appModule),
                ConfigFactory.provideConfig(appModule),
                BusFactory.provideBus(appModule));
    }

    /**
     * Builds a new CallManager on each call. Through provideCallSession and provideAudioEngine it
     * draws on appModule and deviceModule, but not on repositoryModule or roomModule.
     */
    private CallManager provideCallController(){
        return new CallManager(BusFactory.provideBus(appModule),
                BoardModuleFactory.provideBoardModule(appModule),
                provideCallSession(),
                CallModuleFactory.provideCallModule(appModule),
                provideAudioEngine());
    }

    /**
     * The only consumer of provideCallController, and the only place EventsFactory is read. It
     * also gets the API client and record repository, so it spans three of the four modules
     * directly and deviceModule through the call manager.
     */
    private CallModule provideCallService(){
        return new CallModule(ContextFactory.provideContext(appModule),
                BusFactory.provideBus(appModule),
                ConfigFactory.provideConfig(appModule),
                ServiceFactory.provideService(appModule),
                SdkClientProvider.provideApiClient(repositoryModule),
                provideCallController(),
                RoomDatabaseProvider.provideRoomDatabase(roomModule),
                EventsFactory.provideEvents(appModule));
    }
    /**
     * Combines appModule's context, config, bus, service, gson and platform with the API client
     * and record repository. ServiceFactory is also used by provideCallService, and
     * PlatformFactory by provideSettingsService.
     */
    private BusinessManager provideAccountService(){
        return new BusinessManager(ContextFactory.provideContext(appModule),
                SdkClientProvider.provideApiClient(repositoryModule),
                ConfigFactory.provideConfig(appModule),
                BusFactory.provideBus(appModule),
                ServiceFactory.provideService(appModule),
                GsonFactory.provideGson(appModule),
                RoomDatabaseProvider.provideRoomDatabase(roomModule),
                PlatformFactory.providePlatform(appModule));
    }

    /**
     * Needs only context and bus. It is passed to the setNetworkManager setter.
     */
    private NetworkManager provideSystemService(){
        return new NetworkManager(ContextFactory.provideContext(appModule),BusFactory.provideBus(appModule));
    }

    /**
     * Built from bus and config. It reaches the service through setPushModule.
     */
    private PushModule providePushService(){
        return new PushModule(BusFactory.provideBus(appModule),ConfigFactory.provideConfig(appModule));
    }

    /**
     * Returns a FeedbackModule built from context, bus and config. It is the value given to
     * setFeedbackModule.
     */
    private FeedbackModule provideNetworkService(){
        return new FeedbackModule(ContextFactory.provideContext(appModule),
                BusFactory.provideBus(appModule),
                ConfigFactory.provideConfig(appModule));
    }

    /**
     * Returns a WifiApModule from context and bus. It is the value given to setScreenModule.
     */
    private WifiApModule provideFeedbackService(){
        return new WifiApModule(ContextFactory.provideContext(appModule),BusFactory.provideBus(appModule));
    }

    /**
     * Returns a UsbUpgradeModule from context and bus. It is the value given to setNetworkModule.
     */
    private UsbUpgradeModule provideUpdateService(){
        return new UsbUpgradeModule(ContextFactory.provideContext(appModule),BusFactory.provideBus(appModule));
    }

    /**
     * Returns a UsbCameraManager that takes only the bus. It is given to setStatusModule.
     */
    private UsbCameraManager provideLogService(){
        return new UsbCameraManager(BusFactory.provideBus(appModule));
    }

    /**
     * Returns a DeviceReportManager from config, bus and platform. It is given to setPowerModule.
     */
    private DeviceReportManager provideSettingsService(){
        return new DeviceReportManager(ConfigFactory.provideConfig(appModule), BusFactory.provideBus(appModule),PlatformFactory.providePlatform(appModule));
    }
    /**
     * Returns an OpenApiReceiver from bus and context. It is given to setDisplayModule.
     */
    private OpenApiReceiver provideDeviceService(){
        return new OpenApiReceiver(BusFactory.provideBus(appModule), ContextFactory.provideContext(appModule));
    }


    /**
     * Collects the four modules. Each setter rejects null at once via Dagger's
     * Preconditions.checkNotNull, and build rejects any still unset, so a built component never
     * holds a null module. Setters may be called in any order, or again to replace a value, before
     * build.
     */
    public static final class Builder {
        private AppModule appModule;

        private RestClients repositoryModule;

        private LayoutTemplateManager deviceModule;

        private RoomDatabaseHolder roomModule;

        private Builder() {
        }

        /**
         * Checks in the fixed order appModule, repositoryModule, deviceModule, roomModule, and
         * throws IllegalStateException at the first gap. Example: with only appModule set, the
         * message names RestClients even though the other two are missing as well.
         */
        public com.jalrovik.flo.di.AppComponent build() {
            if(appModule == null) {
                throw new IllegalStateException(com.jalrovik.flo.module.AppModule.class.getCanonicalName() + " must be set");
            }

            if(repositoryModule == null) {
                throw new IllegalStateException(RestClients.class.getCanonicalName() + " must be set");
            }
            if(deviceModule == null) {
                throw new IllegalStateException(LayoutTemplateManager.class.getCanonicalName() + " must be set");
            }

            if(roomModule == null) {
                throw new IllegalStateException(RoomDatabaseHolder.class.getCanonicalName() + " must be set");
            }

            // Passes the builder itself. The component copies the four references in initFields,
            // so later setter calls on this builder do not change a component already built, and
            // calling build again yields a second, separate component.
            return new com.jalrovik.flo.di.AppComponent2(this);
        }

        /**
         * Setter names follow the module types, not the field names: restClients fills
         * repositoryModule and layoutTemplateManager fills deviceModule.
         */
        public Builder restClients(RestClients repositoryModule) {
            // A null argument fails here with a NullPointerException rather than later in build
            // with an IllegalStateException.
            this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
            return this;
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public Builder layoutTemplateManager(LayoutTemplateManager deviceModule) {
            this.deviceModule = Preconditions.checkNotNull(deviceModule);
            return this;
        }

        public Builder roomDatabaseHolder(RoomDatabaseHolder roomModule) {
            this.roomModule = Preconditions.checkNotNull(roomModule);
            return this;
        }
    }
}
