/*
 * Contact search screen: typed text becomes a delayed search through ContactsManager, and the
 * result pages are shown in a load-more list backed by the same contacts list the adapter holds.
 * pageIndex and searchKey are shared by the first search and each later loadMore, so every
 * follow-up request asks for the next page of the same keyword. Non-cloud searches also start a
 * presence query that updates the shown contacts in place. Tapping a user opens its detail screen,
 * while any other entry's call number goes to the presenter. Injection must happen before the
 * presenter and helpers are built, because they read the injected fields.
 */
package com.jalrovik.flo.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTextChanged;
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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import app.subscriptions.CompositeSubscription;
import app.subscriptions.SubscriptionHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchContactActivity extends Activity  {
    private static final Logger2 LOG = LoggerManager.getLogger("Contacts.Search");

    @BindView(R.id.list)
    LoadMoreListView mContactListView;

    @BindView(R.id.emptyView)
    TextView mEmptyView;

    @BindView(R.id.loading)
    View mLoadingView;

    @BindView(R.id.searchInput)
    EditText mSearchInput;

    /**
     * The adapter holds this same instance, so it is refilled with clear/addAll rather than
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    protected List<ContactInfo> contacts;
    /**
     * Next page to request. A new search resets it to 0, and it goes up by one only when a
     * returned page had items.
     */
    protected int pageIndex;

    private Unbinder unbinder;
    private CompositeSubscription subscriptions;
    private final SubscriptionHolder searchSubscription = new SubscriptionHolder();

    private int searchType;
    private ContactsAdapter adapter;
    private ContactAvatarHelper avatarHelper;
    private PresenceHelper presenceHelper;
    /**
     * The last non-empty keyword that started a search. loadMore reuses it so extra pages match
     * the visible results.
     */
    private String searchKey;

    /**
     * The four injected collaborators are package-visible so SearchContactActivityInjector can
     * assign them. They stay null until injection runs.
     */
    DeviceApi restClient;

    AppConfig configStore;

    ContactsManager appModule;

    EventBus nemoClient;

    private UsbCameraPresenter presenter;



    @OnClick(R.id.back)
    void onBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comes before every line that reads nemoClient, restClient or configStore (the presenter
        // and PresenceHelper below), which would otherwise receive null.
        FloApplication.getComponent(this).inject(this);

        setContentView(R.layout.activity_contacts_search);
        // Binding must follow setContentView so the views exist. It fills the @BindView fields and
        // wires the click, item-click and text listeners.
        unbinder = ButterKnife.bind(this);

        subscriptions = new CompositeSubscription();
        // Putting the search holder in the composite means the single unsubscribe in onDestroy
        // also ends a search that is still pending.
        subscriptions.add(searchSubscription);
        presenter = new UsbCameraPresenter(this, nemoClient);
        presenter.start();

        avatarHelper = new ContactAvatarHelper(this);
        presenceHelper = new PresenceHelper(restClient, configStore);

        contacts = new ArrayList<>();

        // Defaults to 0 when the extra is absent. Only the value 1 selects the cloud search path
        // in searchContacts.
        searchType = getIntent().getIntExtra("search_type", 0);

        mLoadingView.setVisibility(View.GONE);
        mSearchInput.requestFocus();

        adapter = new ContactsAdapter(this, contacts, avatarHelper);
        mContactListView.setAdapter(adapter);
        mContactListView.addFooter();
        // Scrolling to the footer calls loadMore, which fetches page pageIndex for the current
        // searchKey.
        mContactListView.setLoadMoreListener(this::loadMore);
    }

    @Override
    public void onDestroy() {
        // Stops the presenter and the tracked avatar downloads first, then clears the view
        // bindings and ends every search, load-more and presence subscription.
        super.onDestroy();

        presenter.stop();

        avatarHelper.cancelLoading();

        unbinder.unbind();
        subscriptions.unsubscribe();
    }

    @OnItemClick(R.id.list)
    public void onItemClick(int position) {
        // Positions at or past the contact count, such as a footer row, are ignored. With 3
        // contacts, position 3 returns here.
        if (position >= contacts.size()) {
            return;
        }

        ContactInfo contactInfo = contacts.get(position);
        // Only user entries open the detail screen. Every other kind sends its callNumber to the
        // presenter instead.
        if (contactInfo.isUser()) {
            openContactDetail(contactInfo);
        } else {
            searchKeyword(contactInfo.callNumber);
        }

    }

    private void openContactDetail(ContactInfo info) {
        Intent detailIntent = new Intent(this, ContactDetailActivity.class);
        // Passing the object as an extra requires ContactInfo to be Parcelable or Serializable.
        detailIntent.putExtra("contact_info", info);
        startActivity(detailIntent);
    }

    private void searchKeyword(String value) {
        presenter.handleUsbUpgrade(value);
    }

    // Debounces typing and runs a search only for non-empty keywords
    @OnTextChanged(R.id.searchInput)
    public void onTextChanged(CharSequence value) {
        // Each keystroke replaces the previous search, which is dropped while it waits out its
        // 400 ms or its reply; a trimmed empty keyword is filtered out after the delay, so
        // clearing the box leaves the last results shown.
        searchSubscription.add(Observable.just(value.toString().trim())
                .delay(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(SearchContactActivity::isNotEmptyKeyword)
                .flatMap(this::startSearch)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showResults, SearchContactActivity::logSearchError));
    }

    /**
     * Runs on the main thread because of the observeOn before the filter, so it may show the
     * loading view. It records the keyword and resets the page to 0, so a new keyword always
     * starts from the first page.
     */
    private Observable<PagedList> startSearch(String value) {
        searchKey = value;

        LOG.debug("search key:" + searchKey);

        showLoading();
        resetPageIndex();
        return searchContacts(searchKey, pageIndex);
    }

    /**
     * Returns a boxed Boolean so it can serve directly as the Rx filter predicate.
     */
    private static Boolean isNotEmptyKeyword(String key) {
        return !TextUtils.isEmpty(key);
    }

    private static void logSearchError(Throwable err) {
        LOG.error("contact search error:" + err);
    }

    /**
     * Hides the spinner started in startSearch, then shows the first page or the empty message.
     */
    private void showResults(PagedList contacts) {
        hideLoading();

        showSearchResults(contacts.items, contacts.hasMore);
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        Animation loading = AnimationUtils.loadAnimation(this, R.anim.animator_loading);
        mLoadingView.startAnimation(loading);
    }

    private void hideLoading() {
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    private void showContacts(List<ContactInfo> items) {
        mEmptyView.setVisibility(View.GONE);
        mContactListView.setVisibility(View.VISIBLE);

        // Replaces rather than appends, because this path shows a fresh search. setSelection(0)
        // then scrolls back to the top.
        contacts.clear();
        contacts.addAll(items);
        adapter.notifyDataSetChanged();

        mContactListView.setSelection(0);
    }

    private void showEmptyMessage(String message) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(message);
        mContactListView.setVisibility(View.GONE);
    }

    private void showSearchResults(List<ContactInfo> items, boolean hasMore) {
        // A null or empty first page shows the empty-search text and passes (true, false) to
        // setLoadState. Otherwise hasMore is passed on for the list's load-more state.
        if (items == null || items.isEmpty()) {
            showEmptyMessage(getString(R.string.empty_contact_search));
            mContactListView.setLoadState(true, false);
        } else {
            showContacts(items);
            mContactListView.setLoadState(false, hasMore);
        }
    }

    private void updatePresence(List<ContactInfo> items) {
        // PresenceHelper writes presence into these same ContactInfo objects, so the adapter only
        // needs a refresh, not new data.
        subscriptions.add(presenceHelper.queryPresence(items)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshAdapter, SearchContactActivity::logPresenceError));
    }

    private void refreshAdapter(Boolean updated) {
        // False means no item had a queryable device, so no request was made and nothing changed.
        if (!updated) {
            return;
        }

        adapter.notifyDataSetChanged();
    }

    private static void logPresenceError(Throwable ignore) {
        LOG.debug("updatePresence", ignore);
    }

    // Search type 1 only advances the page; other types also refresh presence
    private Observable<PagedList> searchContacts(String keyword, int page) {
        // Both paths ask for 100 items per page. The doOnNext step advances pageIndex before the
        // subscriber sees the page. For example, page 0 returning items sets pageIndex to 1, so
        // the next loadMore requests page 1.
        Observable<PagedList> subscription;
        if (searchType == 1) {
            subscription = appModule.searchCloudContacts(
                    keyword, page, 100)
                    .doOnNext(this::onPageLoaded);
        } else {
            subscription = appModule.searchContacts(
                    keyword, page, 100)
                    .doOnNext(this::handleSearchResult);
        }
        return subscription;
    }

    private void loadMore() {
        // Added to the shared composite, not the search holder, so onDestroy ends it.
        subscriptions.add(searchContacts(searchKey, pageIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadMoreResult, SearchContactActivity::logLoadMoreError));
    }

    private static void logLoadMoreError(Throwable ignore) {
        LOG.debug("onLoadMoreContacts", ignore);
    }

    protected void resetPageIndex() {
        pageIndex = 0;
    }

    private void handleSearchResult(PagedList value) {
        // An empty page leaves pageIndex unchanged and skips the presence query.
        if (value.items.isEmpty()) {
            return;
        }

        nextPage();
        updatePresence(value.items);
    }

    private void onLoadMoreResult(PagedList result) {
        appendContacts(result.items, result.hasMore);
    }

    protected void appendContacts(List<ContactInfo> items, boolean hasMore) {
        // An empty page adds nothing and passes (true, false) to setLoadState. A non-empty page is
        // appended after the current rows with its hasMore flag.
        if (items == null || items.isEmpty()) {
            mContactListView.setLoadState(true, false);
        } else {
            mContactListView.setLoadState(false, hasMore);

            contacts.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void onPageLoaded(PagedList value) {
        // Same paging rule as handleSearchResult, but used by the cloud search, which runs no
        // presence query.
        if (value.items.isEmpty()) {
            return;
        }

        nextPage();
    }

    protected void nextPage() {
        pageIndex += 1;
    }
}
