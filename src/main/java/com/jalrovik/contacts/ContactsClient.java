/*
 * Front for all contact queries: it picks a data source by enterprise type, keeps it in delegate
 * and forwards every public query to it. At construction it restores the last stored enterprise
 * type, with 0 as the default, and selects the matching source. authenticate asks the server for
 * the current type, switches the source if needed, stores the type and then requests a token
 * through the new source. One single-thread executor backs both the Rx scheduler and refreshAsync,
 * so a source switch inside authenticate and background refreshes run one at a time on the same
 * thread.
 */
package com.jalrovik.contacts;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valvirex.rest.RestClientBuilder;
import com.valvirex.rest.RetryPolicy;
import com.valvirex.rest.RetryWithDelay;
import com.jalrovik.contact.api.ContactApi;
import com.jalrovik.f.db.ContactDao;
import com.jalrovik.contact.model.CallRecord;
import com.jalrovik.contact.model.Department;
import com.jalrovik.contact.model.DepartmentFilter;
import com.jalrovik.contact.model.EnterpriseType;
import com.jalrovik.contact.model.GsonFactory;
import com.jalrovik.contact.model.MeetingRoom;
import com.jalrovik.contact.model.Participant;
import com.jalrovik.contact.model.ValueHolder;
import com.jalrovik.contacts.provider.FullContactsProvider;
import com.jalrovik.contacts.provider.PagedContactsProvider;
import com.jalrovik.contacts.provider.RemoteDataSource;

import rx.Scheduler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactsClient {

    private final ContactDao cache;
    private final Scheduler scheduler;
    private final ExecutorService executor;
    private final Gson gson;

    /**
     * These retry settings feed throttle, which authenticate applies to the enterprise type
     * request.
     */
    private final RetryPolicy policy = new RetryPolicy(1, 1, 0);
    private final RetryWithDelay throttle = new RetryWithDelay(policy);

    private final Context context;
    private final ContactApi api;
    private final ApiClient httpClient;
    private final EnterprisePrefs settings;
    /**
     * Replaced only by applyEnterpriseInfo; each forwarding method reads it when called, so the
     * source in use is always the one chosen last.
     */
    private RemoteDataSource delegate;

    public ContactsClient(Context context, String scheme, String host, int port,
                          boolean isDebug) {
        this.context = context;
        cache = ContactDao.getInstance(context);
        gson = new GsonBuilder()
                .registerTypeAdapterFactory(GsonFactory.create())
                .create();
        api = new RestClientBuilder<ContactApi>()
                .setScheme(scheme)
                .setEncodedPath("/api/rest/")
                .addLoggingInterceptor(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC)
                .setTrustAll(isDebug)
                .setHost(host).setPort(port)
                .create(gson, ContactApi.class);
        // The full source is given this client, while the paged source is given the api interface
        // built above.
        httpClient = new ApiClient(scheme, host, port, isDebug);
        executor = Executors.newSingleThreadExecutor();
        scheduler = rx.schedulers.Schedulers.from(executor);
        settings = new EnterprisePrefs(context);
        // Restores the last stored type, 0 if none was saved; any value other than 1 selects the
        // full source.
        applyEnterpriseInfo(EnterpriseType.of(settings.getEnterpriseType(0)));
    }

    private rx.Observable<String> switchAndLoad(String token, EnterpriseType enterpriseType) {
        applyEnterpriseInfo(enterpriseType);
        // The token is requested from the source chosen on the line above, so these two steps must
        // stay in this order.
        return getToken(token);
    }

    private void applyEnterpriseInfo(EnterpriseType enterpriseType) {
        Log.i(ContactsClient.class.getSimpleName(),
                "EnterpriseInfo type:" + enterpriseType.getEnterpriseType());
        // The type is stored even when the current source is kept.
        settings.setEnterpriseType(enterpriseType.getEnterpriseType());
        // Type 1 selects the paged source and every other value the full source; if the current
        // source is already the right kind it is kept and no new one is built.
        if (enterpriseType.getEnterpriseType() == 1) {
            if (delegate instanceof PagedContactsProvider) {
                return;
            }
            delegate = new PagedContactsProvider(cache, scheduler, api);
        } else {
            if (delegate instanceof FullContactsProvider) {
                return;
            }
            delegate = new FullContactsProvider(cache, scheduler, context, settings, httpClient);
        }
    }

    private void syncData() {
        delegate.refresh();
    }

    public rx.Observable<List<Participant>> getContactList() {
        return delegate.loadAll();
    }

    public rx.Observable<ValueHolder<List<MeetingRoom>>> getPagedDepartments(int page, int limit) {
        return delegate.loadPageItems(page, limit);
    }

    public rx.Observable<String> authenticate(String token) {
        // The type request is retried according to throttle, and its result is moved onto the
        // single-thread scheduler before the switch, so delegate is replaced on the executor
        // thread.
        return api.getEnterpriseType(token).retryWhen(throttle).observeOn(scheduler)
            .flatMap(enterpriseType -> switchAndLoad(token, enterpriseType));
    }

    public rx.Observable<ValueHolder<List<MeetingRoom>>> getPagedMembers(String departId,
                                                                 int page, int limit) {
        return delegate.loadPageByKey(departId, page, limit);
    }

    public rx.Observable<DepartmentFilter> getContactDetail(String account, String id) {
        return delegate.fetchDetail(account, id);
    }

    public rx.Observable<ValueHolder<List<CallRecord>>> getPagedContactsInGroup(String scope,
                                                                        String id, int i,
                                                                        int size) {
        return delegate.searchPage(scope, id, i, size);
    }

    public rx.Observable<ValueHolder<List<CallRecord>>> getPagedContactsInDepartment(String scope,
                                                                             String id,
                                                                             String search,
                                                                             int i, int size) {
        return delegate.searchPageFiltered(scope, id, search, i, size);
    }

    public rx.Observable<String> getToken(String token) {
        return delegate.fetchText(token);
    }

    public rx.Observable<ValueHolder<List<CallRecord>>> searchContacts(String scope, String id,
                                                               String keyword, int page,
                                                               int limit) {
        return delegate.queryPage(scope, id, keyword, page, limit);
    }

    public void refreshAsync() {
        executor.submit(() -> {
            // Runs on the same executor as the Rx scheduler, so a refresh waits behind any switch
            // or other work already queued.
            ContactsClient.this.syncData();
        });
    }

    public boolean checkContact(String userId, String fromId) {
        return delegate.isValid(userId, fromId);
    }

    public rx.Observable<List<Department>> listGroups(String id) {
        return delegate.loadItems(id);
    }

    public rx.Observable<List<String>> getDepartmentNames(String id) {
        return delegate.fetchList(id);
    }
}
