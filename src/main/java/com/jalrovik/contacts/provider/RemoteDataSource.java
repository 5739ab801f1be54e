/*
 * Wraps synchronous ContactDao queries in RxJava Observables that run on the scheduler given to
 * the constructor, and leaves remote fetches to subclasses as abstract methods. Each public loader
 * creates an Observable whose OnSubscribe calls a private request helper. The helper returns
 * without querying if the subscriber has unsubscribed, and otherwise emits the dao result once
 * with onNext. Paged loaders then map the list into a ValueHolder that also records whether a full
 * page came back.
 */
package com.jalrovik.contacts.provider;

import com.jalrovik.f.db.ContactDao;
import com.jalrovik.contact.model.CallRecord;
import com.jalrovik.contact.model.Department;
import com.jalrovik.contact.model.DepartmentFilter;
import com.jalrovik.contact.model.MeetingRoom;
import com.jalrovik.contact.model.Participant;
import com.jalrovik.contact.model.ValueHolder;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;

import java.util.List;

public abstract class RemoteDataSource {
    protected final ContactDao service;
    protected final Scheduler scheduler;

    /**
     * The scheduler is applied through subscribeOn, so every dao query in this class runs on it
     * rather than on the subscribing thread.
     */
    public RemoteDataSource(ContactDao contactDao, Scheduler scheduler) {
        this.service = contactDao;
        this.scheduler = scheduler;
    }

    /**
     * The flag is true when the list fills the page, e.g. pageSize 20 with 20 items gives true and
     * 7 items gives false; a null list would throw NullPointerException.
     */
    private static ValueHolder toPage(int pageSize, List list) {
        return new ValueHolder<>(list, list.size() >= pageSize);
    }


    /**
     * page request
     */
    private void requestPage(int p, int pageSize, Subscriber emitter) {
        // Skips the dao query when the emitter reports isUnsubscribed true.
        if (emitter.isUnsubscribed())
            return;
        // The page index p is turned into a row offset, e.g. page 3 with size 20 starts at row 60.
        emitter.onNext(service.getMeetingRoomPage(p * pageSize, pageSize));
    }

    private static ValueHolder toPageSized(int pageSize, List list) {
        return new ValueHolder<>(list, list.size() >= pageSize);
    }

    public Observable<List<Participant>> loadAll() {
        return Observable
                .create((Observable.OnSubscribe<List<Participant>>) emitter -> requestAll(emitter))
                .subscribeOn(scheduler);
    }

    /**
     * Emits the result of getGroups as the participant list, with no paging or mapping.
     */
    private void requestAll(Subscriber emitter) {
        if (emitter.isUnsubscribed())
            return;
        emitter.onNext(service.getGroups());
    }

    /**
     * pageOffset is a page index, not a row offset; requestPage multiplies it by pageSize.
     */
    public Observable<ValueHolder<List<MeetingRoom>>> loadPageItems(int pageOffset, int pageSize) {
        return Observable
                .create((Observable.OnSubscribe<List<MeetingRoom>>) emitter -> requestPage(pageOffset, pageSize, emitter))
                .<ValueHolder<List<MeetingRoom>>>map(items -> toPageSized(pageSize,items))
                .subscribeOn(scheduler);
    }

    public abstract Observable<String> fetchText(String path);

    private void requestPageOf(String namePattern, int pageOffset, int pageSize, Subscriber emitter) {
        if (emitter.isUnsubscribed())
            return;
        // Like requestPage, this multiplies the page index by pageSize to get the starting row for
        // the name search.
        emitter.onNext(service.searchMeetingRooms(namePattern, pageOffset * pageSize, pageSize));
    }

    public Observable<ValueHolder<List<MeetingRoom>>> loadPageByKey(String name, int pageOffset, int pageSize) {
        return Observable
                .create((Observable.OnSubscribe<List<MeetingRoom>>) emitter -> requestPageOf(name, pageOffset, pageSize, emitter))
                .<ValueHolder<List<MeetingRoom>>>map(items -> toPage(pageSize,items))
                .subscribeOn(scheduler);
    }

    public abstract Observable<DepartmentFilter> fetchDetail(String baseUrl, String accessKey);

    public abstract Observable<ValueHolder<List<CallRecord>>> searchPage(final String baseUrl, final String accessKey, final int cursor, final int pageSize);

    public abstract Observable<ValueHolder<List<CallRecord>>> searchPageFiltered(String baseUrl, String accessKey, final String blocked, int position, int countInfo);

    private void requestText(String pageValue, Subscriber rv) {
        if (rv.isUnsubscribed())
            return;
        rv.onNext(service.getDepartments(pageValue));
    }

    /**
     * The department list is emitted as the dao returns it, without a ValueHolder wrapper.
     */
    public Observable<List<Department>> loadItems(String pageValue) {
        return Observable
                .create((Observable.OnSubscribe<List<Department>>) emitter -> requestText(pageValue, emitter))
                .subscribeOn(scheduler);

    }

    public abstract Observable<ValueHolder<List<CallRecord>>> queryPage(final String accessKey, final String depart, final String menuId, final int position, final int count);

    public abstract void refresh();

    public abstract boolean isValid(String accessKey, String name);

    public abstract Observable<List<String>> fetchList(String accessKey);
}
