/*
 * Shows the contact directory as a paged, presence-aware list backed by one contacts list that the
 * adapter shares. Loading starts from a status string emitted by loadDepartments or carried by bus
 * events of type 18. Status "1011" shows the empty message; any other status builds the first page
 * from the department structure, optional group and conference entries, and the first member page.
 * Each non-empty member page advances the page counter and starts a presence query whose result
 * refreshes the adapter, and scrolling near the end fetches the next page. All subscriptions live
 * in one CompositeSubscription that is cleared in onDestroyView.
 */
package com.jalrovik.flo.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.UsbCameraPresenter;
import com.jalrovik.flo.activity.contacts.ContactDetailActivity;
import com.jalrovik.flo.activity.contacts.DepartmentActivity;
import com.jalrovik.flo.activity.contacts.SearchContactActivity;
import com.jalrovik.flo.activity.contacts.adapter.ContactsAdapter;
import com.jalrovik.flo.activity.contacts.helper.ContactAvatarHelper;
import com.jalrovik.flo.activity.contacts.helper.PresenceHelper;
import com.jalrovik.flo.activity.contacts.loadmore.LoadMoreListView;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.ContactInfo;
import com.jalrovik.flo.data.PagedList;
import com.jalrovik.flo.module.ContactsManager;
import com.jalrovik.flo.widget.LazyFragment;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends LazyFragment {
    private static final Logger2 logger = LoggerManager.getLogger("ContactsFragment");
    @BindView(R.id.list)
    LoadMoreListView mContactListView;
    @BindView(R.id.search_view)
    View mSearchView;
    @BindView(R.id.emptyView)
    TextView mEmptyView;
    @BindView(R.id.loading)
    View mLoadingView;
    @Inject
    AppConfig appConfig;
    @Inject
    EventBus rxBus;
    @Inject
    ContactsManager component;
    @Inject
    DeviceApi restClient;
    /**
     * Runs a presence query for each loaded page; its Boolean result tells whether the adapter
     * needs a refresh.
     */
    private PresenceHelper contactsRepository;
    /**
     * Same list instance the adapter renders, so showContacts and appendContacts change it in
     * place and then notify the adapter.
     */
    private List<ContactInfo> contacts;
    private ContactsAdapter adapter;
    private Unbinder unbinder;
    private CompositeSubscription subscriptions;
    /**
     * Index of the next member page to request; it is reset to 0 for the first page and advanced
     * only by non-empty pages.
     */
    private int page;
    /**
     * Department whose members are paged; it is taken from the structure loaded in loadFirstPage
     * and reused by loadNextPage.
     */
    private String departmentId;
    private UsbCameraPresenter presenceManager;
    private ContactAvatarHelper avatarLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first because the presence helper below is built from the injected
        // restClient and appConfig.
        FloApplication.getComponent(getActivity()).inject(this);
        subscriptions = new CompositeSubscription();
        avatarLoader = new ContactAvatarHelper(getContext());
        contactsRepository = new PresenceHelper(restClient, appConfig);
        contacts = new ArrayList<>();
        presenceManager = new UsbCameraPresenter(getActivity(), rxBus);
        // Started here and stopped in onDestroyView.
        presenceManager.start();
    }

    @Override
    protected void loadData() {
        startLoadingAnimation();
        // loadDepartments emits a status string that decides between the empty message and loading
        // the first page.
        subscriptions.add(component.loadDepartments()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleStatus, this::onLoadError));
        // Bus events of type 18 carry a status string in their data and follow the same path as
        // the initial status.
        subscriptions.add(rxBus.observe(18)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStatusEvent));
        // Bus events of type 19 only reset the screen to a blank empty state with the spinner
        // running; they start no query themselves.
        subscriptions.add(rxBus.observe(19)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshRequested));
    }

    @Override
    protected void initView(View view) {
        adapter = new ContactsAdapter(getActivity(), contacts, avatarLoader);
        mContactListView.setAdapter(adapter);
        mContactListView.addFooter();
        // The load-more callback fetches whichever page index is stored in page at the time it
        // fires.
        mContactListView.setLoadMoreListener(this::loadNextPage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mLoadingView is used before unbind, which nulls the bound view fields.
        mLoadingView.clearAnimation();
        presenceManager.stop();
        avatarLoader.cancelLoading();
        unbinder.unbind();
        // clear unsubscribes every pending load and presence query and leaves the composite usable
        // for later adds.
        subscriptions.clear();
    }

    private void onStatusEvent(Message2 message) {
        onStatusCode((String) message.getData());
    }

    private void onRefreshRequested(Message2 message) {
        showEmptyMessage("");
        startLoadingAnimation();
    }

    private void onDataChanged(Boolean dataChanged) {
        if (!dataChanged) {
            return;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the index currently in page, and handlePage advances it, so pages go 0, 1, 2 and
     * onward as long as each one returns members.
     */
    private void loadNextPage() {
        subscriptions.add(queryPage(departmentId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPage, ContactsFragment::logLoadMoreError));
    }


    private void showContacts(List<ContactInfo> contactInfos) {
        mEmptyView.setVisibility(View.GONE);
        mContactListView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.VISIBLE);

        contacts.clear();
        contacts.addAll(contactInfos);
        adapter.notifyDataSetChanged();
        // Scrolls back to the top because the whole content was replaced.
        mContactListView.setSelection(0);
    }

    private void showEmptyMessage(String message) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(message);
        mSearchView.setVisibility(View.GONE);
        mContactListView.setVisibility(View.GONE);
    }

    private void appendContacts(List<ContactInfo> contactInfos, boolean hasMore) {
        // An empty or null page ends paging: setLoadState(true, false) removes the footer and
        // stops further load requests.
        if (contactInfos == null || contactInfos.isEmpty()) {
            mContactListView.setLoadState(true, false);
            return;
        }

        mContactListView.setLoadState(false, hasMore);
        contacts.addAll(contactInfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the first member page after the fixed items. With both meeting flags set and no
     * department items, members [A, B] become [Group, Conference, A, B]. A carries the
     * organization title because no department item above it does.
     */
    private PagedList mergePage(boolean isDepartmentEmpty, ContactInfo departmentInfo, List<ContactInfo> contactInfos, PagedList pagedList) {
        if (!pagedList.items.isEmpty()) {
            if (isDepartmentEmpty) {
                ContactInfo first = pagedList.items.get(0);
                first.title = String.format(getString(R.string.organization), departmentInfo.name);
            }

            contactInfos.addAll(pagedList.items);
        }

        return PagedList.of(contactInfos, pagedList.hasMore);
    }

    private Observable<PagedList> queryPage(String departmentId, int page) {
        // doOnNext runs handlePage before the subscriber sees the page, so the counter is already
        // advanced when showPage or mergePage runs; 100 is the page size.
        return component.getDepartmentMembers(departmentId, page, 100)
                .doOnNext(this::handlePage);
    }

    private void loadFirstPage() {
        resetPage();
        // The flag array and item list are handed to loadDepartmentStruct and read afterwards in
        // loadDepartmentContacts. Whatever that call leaves in them decides whether group and
        // conference entries and department items lead the list.
        boolean[] isEnterpriseMeetingEnabled = new boolean[2];
        final ArrayList<ContactInfo> items = new ArrayList<>();
        subscriptions.add(component.loadDepartmentStruct(isEnterpriseMeetingEnabled, items)
                .flatMap(departmentInfo -> loadDepartmentContacts(isEnterpriseMeetingEnabled, items, departmentInfo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInitialPage, this::onQueryError));
    }

    private void resetPage() {
        page = 0;
    }

    private void incrementPage() {
        page++;
    }

    private void showPage(PagedList result) {
        appendContacts(result.items, result.hasMore);
    }

    /**
     * Builds the first screen. With no department info it returns only the enabled fixed entries
     * as one final page. Otherwise it records the department id, adds the fixed entries and
     * department items, titles the first department item, and appends the first member page.
     */
    private Observable<PagedList> loadDepartmentContacts(
            boolean[] isEnterpriseMeetingEnabled, List<ContactInfo> items, ContactInfo departmentInfo) {
        List<ContactInfo> contacts = new ArrayList<>();
        if (departmentInfo == null) {

            if (isEnterpriseMeetingEnabled[0]) {
                ContactInfo item = createGroupItem();
                contacts.add(item);
            }

            if (isEnterpriseMeetingEnabled[1]) {
                ContactInfo item = createConferenceItem();
                contacts.add(item);
            }

            return Observable.just(PagedList.of(contacts, false));
        }

        departmentId = departmentInfo.id;
        if (isEnterpriseMeetingEnabled[0]) {
            ContactInfo item = createGroupItem();
            contacts.add(item);
        }

        if (isEnterpriseMeetingEnabled[1]) {
            ContactInfo item = createConferenceItem();
            contacts.add(item);
        }

        final boolean isDepartmentEmpty = items.isEmpty();
        if (!isDepartmentEmpty) {
            ContactInfo topItem = items.get(0);
            topItem.title = String.format(getString(R.string.organization), departmentInfo.name);
            contacts.addAll(items);
        }


        // page is 0 here because loadFirstPage reset it just before.
        return queryPage(departmentId, page).map(pages -> mergePage(isDepartmentEmpty, departmentInfo, contacts, pages));
    }


    private ContactInfo createGroupItem() {
        return new ContactInfo.Builder()
                .setType("GROUP")
                .setName(getString(R.string.group))
                .build();
    }

    private ContactInfo createConferenceItem() {
        return new ContactInfo.Builder()
                .setType("CONFNO")
                .setName(getString(R.string.conference))
                .build();
    }

    private void onInitialPage(PagedList pages) {
        showContactPage(pages.items, pages.hasMore);
    }

    /**
     * Shared by the first load and the status "1011" path. Empty or null input shows the not-added
     * message and ends paging; otherwise the list is replaced and paging follows hasMore.
     */
    private void showContactPage(List<ContactInfo> contacts, boolean hasMore) {
        stopLoadingAnimation();
        if (contacts == null || contacts.isEmpty()) {
            showEmptyMessage(getString(R.string.ent_contact_not_added));
            mContactListView.setLoadState(true, false);
        } else {
            showContacts(contacts);
            mContactListView.setLoadState(false, hasMore);
        }
    }

    private void startLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animator_loading);
        mLoadingView.startAnimation(animation);
    }

    private void stopLoadingAnimation() {
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    private void onLoadError(Throwable e) {
        stopLoadingAnimation();
        showEmptyMessage(getString(R.string.ent_contact_guide_note));
        logger.debug("Load contacts error", e);
    }

    private void handleStatus(String status) {
        onStatusCode(status);
    }

    private void onStatusCode(String status) {
        // Status "1011" shows the empty state without querying; every other value, null included,
        // reloads the first page.
        if ("1011".equals(status)) {
            showContactPage(null, false);
        } else {
            loadFirstPage();
        }
    }

    private void onQueryError(Throwable throwable) {
        logger.debug("query contact error:", throwable);
        showEmptyMessage(getString(R.string.ent_contact_guide_note));
    }

    private void handlePage(PagedList pages) {
        // Empty pages leave the counter unchanged, so a later request asks for the same index
        // again.
        if (pages.items.isEmpty()) {
            return;
        }

        incrementPage();
        sortContacts(pages.items);
    }

    private void sortContacts(List<ContactInfo> contactInfos) {
        // Each page gets its own presence query, and the adapter is refreshed only when that query
        // reports true.
        subscriptions.add(contactsRepository.queryPresence(contactInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDataChanged, ContactsFragment::logPresenceError));
    }

    private static void logLoadMoreError(Throwable throwable) {
        logger.debug("load more members", throwable);
    }

    private static void logPresenceError(Throwable throwable) {
        logger.debug("updatePresence", throwable);
    }

    @OnItemClick(R.id.list)
    public void onItemClick(int position) {
        // Positions at or past contacts.size(), such as the footer row, are ignored.
        if (position >= contacts.size()) {
            return;
        }
        ContactInfo contactInfo = contacts.get(position);
        // Group, conference and department entries open DepartmentActivity with the entry in the
        // intent, and plain contacts open their detail screen. Any other entry passes its number
        // to presenceManager.handleUsbUpgrade.
        if (contactInfo.isGroup() || contactInfo.isConference() || contactInfo.isDepartment()) {
            openDepartment(contactInfo);
        } else if (contactInfo.isContact()) {
            openContactDetail(contactInfo);
        } else {
            updatePresence(contactInfo.number);
        }
    }

    private void updatePresence(String number) {
        presenceManager.handleUsbUpgrade(number);
    }

    private void openContactDetail(ContactInfo contactInfo) {
        Intent intent = new Intent(getContext(), ContactDetailActivity.class);
        intent.putExtra("contact_info", contactInfo);
        startActivity(intent);
    }

    @OnClick(R.id.search)
    void onSearch() {
        Intent intent = new Intent(getContext(), SearchContactActivity.class);
        intent.putExtra("search_type", 0);
        startActivity(intent);
    }

    private void openDepartment(ContactInfo contactInfo) {
        Intent intent = new Intent(getContext(), DepartmentActivity.class);
        intent.putExtra("contact_info", contactInfo);
        startActivity(intent);
    }
}
