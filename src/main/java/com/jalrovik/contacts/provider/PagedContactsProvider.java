/*
 * Serves the directory straight from the server. Each paging and detail request is a ContactApi
 * call retried with RetryWithDelay and mapped into the same ValueHolder and DepartmentFilter
 * shapes the full provider produces. The department request also flattens the returned tree and,
 * on the scheduler, replaces the local DAO tables with it in the background. There is no download
 * step, so fetchText reports "200" at once and fetchList emits nothing.
 */
package com.jalrovik.contacts.provider;

import android.util.Log;

import com.valvirex.rest.RetryWithDelay;
import com.jalrovik.contact.api.ContactApi;
import com.jalrovik.contact.api.ContactPage;
import com.jalrovik.contact.api.DepartmentGroup;
import com.jalrovik.contact.api.DepartmentNode;
import com.jalrovik.contact.api.Response;
import com.jalrovik.f.db.ContactDao;
import com.jalrovik.contact.model.CallRecord;
import com.jalrovik.contact.model.Department;
import com.jalrovik.contact.model.DepartmentFilter;
import com.jalrovik.contact.model.ValueHolder;

import rx.Observable;
import rx.Scheduler;

import java.util.LinkedList;
import java.util.List;

/**
 * Contacts provider that loads the directory from the server page by page.
 */
public class PagedContactsProvider extends RemoteDataSource {
    private final ContactApi api;

    public PagedContactsProvider(ContactDao service, Scheduler scheduler, ContactApi api) {
        super(service, scheduler);
        this.api = api;
    }

    @Override
    public Observable<String> fetchText(String id) {
        // Nothing is downloaded. The constant equals the success value of a full import.
        return Observable.just("200");
    }

    @Override
    public Observable<DepartmentFilter> fetchDetail(String departmentId, String userId) {
        return api.getDepartments(departmentId).retryWhen(new RetryWithDelay())
                .map(this::toDepartmentResult);
    }

    @Override
    public Observable<ValueHolder<List<CallRecord>>> searchPage(String contactId, String cid,
                                                                int offset, int pageSize) {
        return api.getAllContactsByEnterprise(contactId, cid, offset, pageSize)
                .retryWhen(new RetryWithDelay()).map(PagedContactsProvider::toPagedMembers);
    }

    @Override
    public Observable<ValueHolder<List<CallRecord>>> searchPageFiltered(String id, String parent,
                                                                        String userId, int offset, int pageSize) {
        return api.getMembersByDepartment(id, userId, offset, pageSize)
                .retryWhen(new RetryWithDelay()).map(PagedContactsProvider::toMemberPage);
    }

    @Override
    public Observable<ValueHolder<List<CallRecord>>> queryPage(String id, String name,
                                                               String userId, int offset, int pageSize) {
        return api.getMembersByGroup(id, userId, offset, pageSize)
                .retryWhen(new RetryWithDelay()).map(PagedContactsProvider::toGroupPage);
    }

    @Override
    public void refresh() {
        service.clearAll();
    }

    @Override
    public boolean isValid(String id, String cId) {
        // Every member is treated as visible, and no local membership check is made.
        return true;
    }

    private DepartmentFilter toDepartmentResult(Response<DepartmentGroup> response) {
        Log.i("PagedContactsProvider", "department struct load finish!");
        DepartmentGroup pagedDepartmentGroup = response.getData();
        if (pagedDepartmentGroup == null)
            return null;

        List groups = pagedDepartmentGroup.getGroups();
        boolean hasGroup = groups != null && !groups.isEmpty();
        List meetingRooms = pagedDepartmentGroup.getMeetingRooms();
        boolean hasMeetingRoom = meetingRooms != null && !meetingRooms.isEmpty();
        DepartmentNode pagedDepartment = pagedDepartmentGroup.getDepartments();
        if (pagedDepartment == null) {
            Log.w("PagedContactsProvider", "pagedDepartment is null!");
            return new DepartmentFilter(null, hasGroup, hasMeetingRoom, null);
        }

        //exhaustive department struct list
        List<Department> departments = new LinkedList<>();
        List<Department> rootDepartments = new LinkedList<>();
        // The top node is stored at level 0 with parent "0", the parent id FullContactsProvider
        // uses to find top-level departments.
        collectDepartments(departments, pagedDepartment, 0, "0", rootDepartments);
        // The database write runs on the scheduler and is not awaited, so the filter may reach the
        // caller before the tables are replaced. Failures are only logged.
        Observable.just(0).subscribeOn(scheduler).subscribe(value -> insertDepartments(departments, groups, meetingRooms, value), PagedContactsProvider::logDepartmentError);

        //the first is root department
        Department rootDepartment = departments.get(0);
        return new DepartmentFilter(rootDepartment, hasGroup, hasMeetingRoom, rootDepartments);
    }

    private void insertDepartments(List<Department> departments, List groups, List meetingRooms, Integer value) {
        // Clears everything first, so stored contacts are removed along with the old department
        // tree.
        service.clearAll();
        service.saveAll(departments, groups, meetingRooms);
        Log.i("PagedContactsProvider", "insert department struct finish!");
    }

    /**
     * Depth-first, parent before children. For A with children B (which has D) and C, result
     * becomes A at 0, B at 1, D at 2, C at 1, and rootDepartments gets B and C.
     */
    private void collectDepartments(List<Department> result, DepartmentNode node, int level, String parentId, List<Department> rootDepartments) {
        Department department = Department.create(node.getId(), level, node.getName(), node.getLevel(), parentId);
        result.add(department);
        if (level == 1)
            rootDepartments.add(department);
        List<DepartmentNode> children = node.getChildren();
        if (children == null || children.isEmpty())
            return;

        // Incremented once before the loop, so all siblings share the child level.
        level++;

        for (DepartmentNode childNode : children) {
            collectDepartments(result, childNode, level, node.getId(), rootDepartments);
        }
    }

    private static void logDepartmentError(Throwable e) {
        Log.e("PagedContactsProvider", "increase department struct:", e);
    }

    private static ValueHolder<List<CallRecord>> toMemberPage(Response<ContactPage> contactPageResponse) {
        ContactPage contactPage = contactPageResponse.getData();
        if (contactPage == null)
            return new ValueHolder<>(null, false);

        // pageIndex is zero-based. With pageCount 3, indexes 0 and 1 report more pages and index 2
        // does not; pageCount 0 gives false at index 0.
        return new ValueHolder<>(contactPage.getContacts(), contactPage.getPageIndex() < contactPage.getPageCount() - 1);
    }

    private static ValueHolder<List<CallRecord>> toGroupPage(Response<ContactPage> contactPageResponse) {
        ContactPage contactPage = contactPageResponse.getData();
        if (contactPage == null)
            return new ValueHolder<>(null, false);

        return new ValueHolder<>(contactPage.getContacts(), contactPage.getPageIndex() < contactPage.getPageCount() - 1);
    }

    private static ValueHolder<List<CallRecord>> toPagedMembers(Response<ContactPage> contactPageResponse) {
        ContactPage contactPage = contactPageResponse.getData();
        if (contactPage == null)
            return new ValueHolder<>(null, false);

        return new ValueHolder<>(contactPage.getContacts(), contactPage.getPageIndex() < contactPage.getPageCount() - 1);
    }

    @Override
    public Observable<List<String>> fetchList(String contactId) {
        return Observable.empty();
    }
}
