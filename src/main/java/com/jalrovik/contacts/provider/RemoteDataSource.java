package com.jalrovik.contacts.provider;

import com.jalrovik.f.db.ContactDao;
import com.jalrovik.contact.model.CallRecord;
import com.jalrovik.contact.model.Department;
import com.jalrovik.contact.model.DepartmentFilter;
import com.jalrovik.contact.model.MeetingRoom;
import com.jalrovik.contact.model.Participant;
import com.jalrovik.contact.model.ValueHolder;

import f.f_2;
import f.i_2;
import f.l;

import java.util.List;

public abstract class RemoteDataSource {
    protected final ContactDao dao;
    protected final i_2 scheduler;

    public RemoteDataSource(ContactDao contactDao, i_2 scheduler) {
        this.dao = contactDao;
        this.scheduler = scheduler;
    }

    /**
     * hasMore is true when the page came back full, e.g. 20 of pageSize 20; an exactly full last
     * page still reports more, so the next request returns an empty page.
     */
    private static ValueHolder toPage(int pageSize, List list) {
        return new ValueHolder<>(list, list.size() >= pageSize);
    }


    /**
     * page request
     */
    private void requestPage(int p, int pageSize, l emitter) {
        // Skips the dao query when the emitter reports b_ true.
        if (emitter.b_())
            return;
        emitter.a(dao.getMeetingRooms(p * pageSize, pageSize));
    }

    private static ValueHolder toPageSized(int pageSize, List list) {
        return new ValueHolder<>(list, list.size() >= pageSize);
    }

    /**
     * Emits the whole participant list in one value with no paging flag.
     */
    public f_2<List<Participant>> loadAll() {
        return f_2
                .a((f_2.a_2<List<Participant>>) emitter -> requestAll(emitter))
                .b(scheduler);
    }

    private void requestAll(l emitter) {
        if (emitter.b_())
            return;
        emitter.a(dao.getParticipants());
    }

    /**
     * The page query runs on scheduler, as do the other loaders here.
     */
    public f_2<ValueHolder<List<MeetingRoom>>> loadPageItems(int pageOffset, int pageSize) {
        return f_2
                .a((f_2.a_2<List<MeetingRoom>>) emitter -> requestPage(pageOffset, pageSize, emitter))
                .<ValueHolder<List<MeetingRoom>>>e(items -> toPageSized(pageSize,items))
                .b(scheduler);
    }

    public abstract f_2<String> fetchText(String path);

    /**
     * pageOffset is a page index, converted to a row offset as in requestPage.
     */
    private void requestPageOf(String namePattern, int pageOffset, int pageSize, l emitter) {
        if (emitter.b_())
            return;
        emitter.a(dao.searchMeetingRooms(namePattern, pageOffset * pageSize, pageSize));
    }

    public f_2<ValueHolder<List<MeetingRoom>>> loadPageByKey(String name, int pageOffset, int pageSize) {
        return f_2
                .a((f_2.a_2<List<MeetingRoom>>) emitter -> requestPageOf(name, pageOffset, pageSize, emitter))
                .<ValueHolder<List<MeetingRoom>>>e(items -> toPage(pageSize,items))
                .b(scheduler);
    }

    public abstract f_2<DepartmentFilter> fetchDetail(String baseUrl, String accessKey);

    public abstract f_2<ValueHolder<List<CallRecord>>> searchPage(final String baseUrl, final String accessKey, final int cursor, final int pageSize);

    public abstract f_2<ValueHolder<List<CallRecord>>> searchPageFiltered(String baseUrl, String accessKey, final String blocked, int position, int countInfo);

    /**
     * pageValue is passed to getDepartments unchanged; the result is a plain list without a paging
     * flag.
     */
    private void requestText(String pageValue, l rv) {
        if (rv.b_())
            return;
        rv.a(dao.getDepartments(pageValue));
    }

    public f_2<List<Department>> loadItems(String pageValue) {
        return f_2
                .a((f_2.a_2<List<Department>>) emitter -> requestText(pageValue, emitter))
                .b(scheduler);

    }

    public abstract f_2<ValueHolder<List<CallRecord>>> queryPage(final String accessKey, final String depart, final String menuId, final int position, final int count);

    public abstract void refresh();

    public abstract boolean isValid(String accessKey, String name);

    public abstract f_2<List<String>> fetchList(String accessKey);
}
