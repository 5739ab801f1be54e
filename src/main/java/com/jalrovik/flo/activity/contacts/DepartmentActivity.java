/*
 * Lists the members of one group or department, or a top-level list of groups or conferences,
 * taken from the Intent's "contact_info" extra; member and conference lists load in pages of 100.
 * onCreate builds the adapter over the shared contacts list and calls loadDepartment. Later pages
 * come from loadMore, which requests pageIndex; doOnNext hooks in loadPage advance pageIndex when
 * a page arrives non-empty. For a department, the sub-departments are zipped in ahead of the first
 * page. Tapping an entry opens another DepartmentActivity, a ContactDetailActivity, or places a
 * call through the presenter.
 */
package com.jalrovik.flo.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.UsbCameraPresenter;
import com.jalrovik.flo.activity.contacts.adapter.ContactsAdapter;
import com.jalrovik.flo.activity.contacts.helper.ContactAvatarHelper;
import com.jalrovik.flo.activity.contacts.helper.PresenceHelper;
import com.jalrovik.flo.activity.contacts.loadmore.LoadMoreListView;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.ContactInfo;
import com.jalrovik.flo.data.PagedList;
import com.jalrovik.flo.module.ContactsManager;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import app.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

public class DepartmentActivity extends Activity {
    private static final Logger2 logger = LoggerManager.getLogger("ContactsFragment");

    @BindView(R.id.list) LoadMoreListView mContactListView;
    @BindView(R.id.search_view) View mSearchView;
    @BindView(R.id.emptyView) TextView mEmptyView;
    @BindView(R.id.loading) View mLoadingView;

    ContactsManager appComponent;
    private PresenceHelper contactRepository;
    DeviceApi restService;
    private ContactAvatarHelper selectionHelper;
    AppConfig config;
    EventBus conferenceHelper;

    private UsbCameraPresenter presenter;
    /**
     * Shared by reference with the adapter: changed in place, followed by notifyDataSetChanged,
     * and checked by onItemClick for bounds.
     */
    private List<ContactInfo> contacts;
    private ContactsAdapter adapter;

    private Unbinder unbinder;
    private CompositeSubscription subscriptions;

    private ContactInfo contactInfo;

    /**
     * The next page to request. Example: loadDepartment resets it to 0; a returned page of 100
     * members bumps it to 1, so loadMore asks for page 1. An empty page leaves it unchanged.
     */
    protected int pageIndex;

    // Entries of the first list come before the entries of the page.
    private static PagedList mergeResults(List<ContactInfo> allContacts, PagedList onePage) {
        // The result is a new list, and hasMore comes from the page alone. Example: 3
        // sub-departments plus 100 members give 103 entries with the page's hasMore.
        List<ContactInfo> pagedContacts = new ArrayList<>();
        if (!allContacts.isEmpty()) {
            pagedContacts.addAll(allContacts);
        }
        if (!onePage.items.isEmpty()) {
            pagedContacts.addAll(onePage.items);
        }
        return PagedList.of(pagedContacts, onePage.hasMore);
    }

    /**
     * An entry without an id stands for a top-level list (all groups or conferences); with an id
     * it loads that group's or department's members. Any other kind yields Observable.empty().
     */
    private Observable<PagedList> loadPage(ContactInfo info, int pageIndex) {
        // The doOnNext hooks run before the caller's observeOn, so pageIndex advances before the
        // page reaches the main thread. Group and department pages also query presence; conference
        // pages only advance the index; the top-level group list is not paged.
        Observable<PagedList> observable = null;
        if (TextUtils.isEmpty(info.id)) {
            if (info.isGroup()) {
                observable = appComponent.getGroups();
            } else if (info.isConference()) {
                observable = appComponent.getConferences(pageIndex, 100)
                        .doOnNext(this::advancePage);
            }
        } else {
            if (info.isGroup()) {
                observable = appComponent.getGroupMembers(contactInfo.id, pageIndex, 100)
                        .doOnNext(this::appendMore);
            } else if (info.isDepartment()) {
                observable = appComponent.getDepartmentMembers(contactInfo.id, pageIndex, 100)
                        .doOnNext(this::appendPage);
            }
        }
        return observable == null ? Observable.empty() : observable;
    }

    @OnItemClick public void onItemClick(int position) {
        // A click on a position with no backing entry is ignored.
        if (position >= contacts.size()) {
            return;
        }
        ContactInfo info = contacts.get(position);
        if (info.isGroup() || info.isDepartment()) {
            openDepartment(info);
        } else if (info.isUser()) {
            openContactDetail(info);
        } else {
            showMessage(info.number);
        }
    }

    private void openContactDetail(ContactInfo info) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra("contact_info", info);
        startActivity(intent);
    }

    private void openDepartment(ContactInfo info) {
        Intent intent = new Intent(this, DepartmentActivity.class);
        intent.putExtra("contact_info", info);
        startActivity(intent);
    }

    /**
     * Redraws only when the presence query reports a change.
     */
    private void onPresenceChanged(Boolean changed) {
        if (!changed) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    private static void onPresenceError(Throwable throwable) {
        logger.info("updatePresence", throwable);
    }

    /**
     * An empty page neither advances the page index nor queries presence.
     */
    private void appendPage(PagedList onePage) {
        if (onePage.items.isEmpty()) {
            return;
        }
        nextPage();
        filterContacts(onePage.items);
    }

    private void appendMore(PagedList onePage) {
        if (onePage.items.isEmpty()) {
            return;
        }
        nextPage();
        filterContacts(onePage.items);
    }

    /**
     * Queries presence for the given entries. The subscription is kept so onDestroy can cancel it,
     * and errors are only logged.
     */
    private void filterContacts(List<ContactInfo> contactInfos) {
        subscriptions.add(contactRepository.queryPresence(contactInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPresenceChanged, DepartmentActivity::onPresenceError));
    }

    private void advancePage(PagedList onePage) {
        if (onePage.items.isEmpty()) {
            return;
        }
        nextPage();
    }

    protected void nextPage() {
        pageIndex++;
    }

    protected void resetPage() {
        pageIndex = 0;
    }

    private void showMessage(String number) {
        presenter.call(number);
    }

    /**
     * Injection comes first because the presenter needs conferenceHelper and PresenceHelper needs
     * restService and config; contacts and contactInfo must exist before initViews uses them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloApplication.getComponent(this).inject(this);
        setContentView(R.layout.activity_contacts_department);
        unbinder = ButterKnife.bind(this);
        subscriptions = new CompositeSubscription();
        presenter = new UsbCameraPresenter(this, conferenceHelper);
        presenter.attach();

        selectionHelper = new ContactAvatarHelper(this);
        contactRepository = new PresenceHelper(restService, config);
        contacts = new ArrayList<>();
        contactInfo = getIntent().getParcelableExtra("contact_info");

        initViews();
        loadDepartment();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(contactInfo.name);
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.animator_loading);
        mLoadingView.startAnimation(rotateAnimation);
        adapter = new ContactsAdapter(this, contacts, selectionHelper);
        mContactListView.setAdapter(adapter);
        // The list calls loadMore through this listener when more rows are wanted.
        mContactListView.initLoadMore();
        mContactListView.setLoadMoreListener(this::loadMore);
    }

    private void loadDepartment() {
        // loadPage receives pageIndex by value, so the reset has to happen first.
        resetPage();
        Observable<PagedList> contactsObservable = loadPage(contactInfo, pageIndex);
        if (contactInfo.isDepartment()) {
            // zip emits only after both sources emit, pairing the sub-departments with the first
            // page; an error from either goes to onLoadError.
            Observable<List<ContactInfo>> uncategorizedObservable = appComponent.getSubDepartments(contactInfo.id);
            contactsObservable = Observable.zip(uncategorizedObservable, contactsObservable, DepartmentActivity::mergeResults);
        }
        subscriptions.add(contactsObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadFirstPage, this::onLoadError));

    }

    /**
     * Requests the current pageIndex; errors are only logged.
     */
    private void loadMore() {
        subscriptions.add(loadPage(contactInfo, pageIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showResultPage, DepartmentActivity::onLoadMoreError));
    }

    private static void onLoadMoreError(Throwable throwable) {
        logger.info("load more error:", throwable);
    }

    private void showResultPage(PagedList pagedList) {
        appendContacts(pagedList.items, pagedList.hasMore);
    }

    /**
     * A null or empty result calls onLoadFinished(true, false), the same call onContactsLoaded
     * makes for an empty first page.
     */
    protected void appendContacts(List<ContactInfo> list, boolean hasMore) {
        if (list != null && !list.isEmpty()) {
            mContactListView.onLoadFinished(false, hasMore);
            contacts.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            mContactListView.onLoadFinished(true, false);
        }
    }

    /**
     * A failed first load shows the same message as an empty result.
     */
    private void onLoadError(Throwable throwable) {
        hideLoading();
        showEmptyMessage(getEmptyMessage(contactInfo));
        logger.info("loadDepartmentAndMembers", throwable);
    }

    private void onLoadFirstPage(PagedList page) {
        onContactsLoaded(page.items, getEmptyMessage(contactInfo), page.hasMore);
    }

    /**
     * The first page replaces the list contents rather than appending to them.
     */
    private void onContactsLoaded(List<ContactInfo> searchedContacts, String emptyMessage, boolean hasMore) {
        hideLoading();
        if (searchedContacts == null || searchedContacts.isEmpty()) {
            showEmptyMessage(emptyMessage);
            mContactListView.onLoadFinished(true, false);
        } else {
            showContacts(searchedContacts);
            mContactListView.onLoadFinished(false, hasMore);
        }
    }

    /**
     * Follows loadPage's branches. Example: an entry without an id that is a conference yields
     * conferences_load_failed; any kind loadPage does not load yields "".
     */
    private String getEmptyMessage(ContactInfo info) {
        int resId;
        if (TextUtils.isEmpty(info.id)) {
            if (info.isGroup()) {
                resId = R.string.no_group;
            } else if (info.isConference()) {
                resId =  R.string.conferences_load_failed;
            } else {
                return "";
            }
        } else {
            if (info.isGroup()) {
                resId =  R.string.empty_group;
            } else if (info.isDepartment()) {
                resId = R.string.empty_department;
            } else {
                return "";
            }
        }
        return getString(resId);
    }

    private void showEmptyMessage(String message) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(message);
        mSearchView.setVisibility(View.GONE);
        mContactListView.setVisibility(View.GONE);
    }

    private void showContacts(List<ContactInfo> searchedContacts) {
        mEmptyView.setVisibility(View.GONE);
        mContactListView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.VISIBLE);
        contacts.clear();
        contacts.addAll(searchedContacts);
        adapter.notifyDataSetChanged();
        // Scrolls back to the top after the contents are replaced.
        mContactListView.setSelection(0);
    }

    private void hideLoading() {
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    @OnClick void onSearch() {
        Intent intent = new Intent(this, SearchContactActivity.class);
        // Sends search_type 1 for conference entries and 0 for all others.
        intent.putExtra("search_type", contactInfo.isConference() ? 1 : 0);
        startActivity(intent);
    }

    @OnClick void onBack() {
        finish();
    }

    /**
     * Stops the loading animation, cancels avatar loads held by selectionHelper, and unsubscribes
     * pending page and presence requests.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        mLoadingView.clearAnimation();
        presenter.detach();
        selectionHelper.cancelLoading();
        unbinder.unbind();
        subscriptions.unsubscribe();
    }
}
