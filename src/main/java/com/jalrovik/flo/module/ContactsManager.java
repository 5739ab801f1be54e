/*
 * Fetches contacts, groups, departments and meeting rooms through a ContactsClient and maps each
 * raw reply into ContactInfo objects, mostly wrapped in a PagedList whose more-pages flag comes
 * from the reply's present field. Public load methods return cold Observables, so nothing is
 * fetched until a caller subscribes. Most requests pass config.getSecurity(), and several also
 * pass currentGroupId(), which is derived from the device id. Between start() and stop() it
 * listens on the event bus for sync, clear and sync-done messages and answers by re-running the
 * authenticate call or asking the client to refresh.
 */
package com.jalrovik.flo.module;

import android.content.Context;
import android.text.TextUtils;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.DeviceAddress;
import com.jalrovik.contacts.ContactsClient;
import com.jalrovik.contact.model.CallRecord;
import com.jalrovik.contact.model.Department;
import com.jalrovik.contact.model.DepartmentFilter;
import com.jalrovik.contact.model.MeetingRoom;
import com.jalrovik.contact.model.Participant;
import com.jalrovik.contact.model.ValueHolder;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.ContactInfo;
import com.jalrovik.flo.data.PagedList;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This module is responsible for loading/syncing contacts
 *
 */
public class ContactsManager implements ModuleLifecycle {
    private static final Logger2 log = LoggerManager.getLogger("ContactsManager");

    private final EventBus eventBus;
    private final AppConfig config;
    /**
     * Built once in the constructor and used by every request; the class never swaps it.
     */
    private ContactsClient repository;
    /**
     * Stays null until start() creates it, so stop() must not run before start().
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    public ContactsManager(Context context, AppConfig config, EventBus eventBus) {
        this.eventBus = eventBus;
        this.config = config;
        String host = config.getServerHost();
        // The scheme is always "https"; host, port and the private-cloud flag all come from the
        // config.
        repository = new ContactsClient(context, "https", host, config.getServerPort(), config.isPrivateServerCloudMode());
    }

    /**
     * 从服务器同步联系人
     */
    public Observable<String> syncEnterpriseContacts() {
        log.debug("syncEnterpriseContacts......");
        // Syncing is only the client's authenticate call; the emitted String goes to
        // logSyncSuccess or reportSyncStatus, depending on which bus message triggered it.
        return repository.authenticate(config.getSecurity());
    }

    public Observable<String> loadDepartments() {
        // Emits the client's getToken result for the configured security value; no department data
        // is mapped here.
        return repository.getToken(config.getSecurity());
    }

    /**
     * 加载联系人组
     */
    public Observable<PagedList> getGroups() {
        // This request sends no security value; toGroups then filters the participants.
        return repository.getContactList().map(this::toGroups);
    }

    /**
     * 加载当前组联系人清单(分页)
     */
    public Observable<PagedList> searchContacts(String groupId, int offset, int limit) {
        // Uses only the caller's groupId, while the next two methods also send the device-derived
        // currentGroupId().
        return repository.getPagedContactsInGroup(config.getSecurity(), groupId, offset, limit)
                .map(this::toContactsPage);
    }

    /**
     * 搜索联系人(分页)
     */
    public Observable<PagedList> getGroupMembers(String groupId, int offset, int limit) {
        // Sends currentGroupId() followed by the caller's groupId, and maps the reply into the
        // same contact page shape as the other contact lists.
        return repository.searchContacts(config.getSecurity(),
                currentGroupId(), groupId, offset, limit)
                .map(this::toContactsPageInfo);
    }

    /**
     * 加载当前组联系人清单(分页)
     */
    public Observable<PagedList> getDepartmentMembers(String groupId, int offset, int limit) {
        return repository.getPagedContactsInDepartment(config.getSecurity(),
                currentGroupId(), groupId, offset, limit)
                .map(this::toContactsPageData);
    }

    /**
     * 加载企业根部门信息
     */
    public Observable<ContactInfo> loadDepartmentStruct(final boolean[] bools,
                                               final List<ContactInfo> departmentList) {
        // bools and departmentList are out-parameters that are written only when the returned
        // Observable emits. bools needs at least two slots, and departmentList is appended to, not
        // cleared.
        return repository.getContactDetail(config.getSecurity(), currentGroupId())
                .map(departmentConfig ->
                        loadDepartmentStruct(bools, departmentList, departmentConfig));
    }

    public Observable<PagedList> searchCloudContacts(String groupName, int offset, int limit) {
        // groupName goes to the client unchanged, and the reply is read as meeting rooms.
        return repository.getPagedMembers(groupName, offset, limit)
                .map(this::toConferencesPage);
    }

    public Observable<PagedList> getConferences(int offset, int limit) {
        return repository.getPagedDepartments(offset, limit)
                .map(this::toConferencesPageInfo);
    }

    /**
     * 加载多个部门
     */
    public Observable<List<ContactInfo>> getSubDepartments(String departmentIds) {
        return repository.listGroups(departmentIds)
                .map(this::toDepartmentsPage);
    }

    /**
     * 查询部门名称
     */
    public Observable<String> getDepartmentNamesByCid(String departmentCodes) {
        // The codes string goes to the client unchanged; the names that come back are joined with
        // "、".
        return repository.getDepartmentNames(departmentCodes)
                .map(ContactsManager::joinDepartmentNames);
    }

    /**
     * 清空联系人
     */
    public void clearContacts() {
        log.debug("clear contacts!");
        // Clearing is only a refreshAsync request to the client; nothing is removed locally.
        repository.refreshAsync();
    }

    /**
     * 当前群组
     */
    public String currentGroupId() {
        long deviceId = config.getDeviceId();
        // A device id of 0 gives an empty string and any other id its decimal text, so 12345 gives
        // "12345".
        return deviceId == 0 ? "" : String.valueOf(deviceId);
    }

    /**
     * 联系人缓存是否存在
     *
     * @param src  联系人组id
     * @param dest 联系人id
     */
    private boolean containsContact(String src, String dest) {
        return repository.checkContact(src, dest);
    }

    /**
     * The page flag is always false here. A null or empty list gives an empty page.
     */
    private PagedList toGroups(List<Participant> participants) {
        if (participants == null || participants.isEmpty()) {
            log.warn("load groups is empty!");
            return PagedList.of(Collections.emptyList(), false);
        }
        log.debug("load groups size is:" + participants.size());
        List<ContactInfo> contacts = new ArrayList<>();
        String groupId = currentGroupId();
        for (Participant participant : participants) {
            ContactInfo contact = new ContactInfo.ContactInfoBuilder()
                    .id(participant.getId())
                    .name(participant.getName())
                    .type("GROUP")
                    .build();
            // A group is kept when it is public or checkContact reports it for the current group
            // id. For example, from three participants (one public, one reported by checkContact,
            // one neither) two are kept. checkContact is called only for groups that are not
            // public.
            if (participant.isPublic() || containsContact(groupId, participant.getId())) {
                contacts.add(contact);
            }
        }
        return PagedList.of(contacts, false);
    }

    private void onEnterpriseSyncRequested(Message2 msg) {
        // The subscription is not added to subscriptions, so stop() does not cancel a sync that
        // has already started.
        syncEnterpriseContacts().subscribe(ContactsManager::logSyncSuccess,
                ContactsManager::logConferenceSyncError);
    }

    private void onSyncDone(Message2 msg) {
        // Message 19 is posted before the refresh is requested, so listeners receive it first.
        eventBus.post(Message2.obtain(19));
        clearContacts();
    }

    private ContactInfo loadDepartmentStruct(boolean[] bools, List<ContactInfo> departmentList,
                                             DepartmentFilter departmentConfig) {
        if (departmentConfig == null) {
            log.warn("No enterprise!");
            return null;
        }
        // Both flags are written before the root department is checked, so they are set even when
        // null is returned.
        bools[0] = departmentConfig.includeChildren;
        bools[1] = departmentConfig.showEmpty;
        if (departmentConfig.department != null) {
            // Child departments are added only when a root department exists.
            departmentList.addAll(toDepartments(departmentConfig.departments));
            return toDepartment(departmentConfig.department);
        } else {
            log.warn("getDepartmentStruct rootDepartment is null!");
            return null;
        }
    }

    private ContactInfo toDepartment(Department participant) {
        return new ContactInfo.ContactInfoBuilder()
                .id(participant.getId())
                .name(participant.getName())
                .type("DEPARTMENT")
                .build();
    }

    private void onSyncRequested(Message2 msg) {
        // Unlike onEnterpriseSyncRequested, a successful result is posted back to the bus through
        // reportSyncStatus.
        syncEnterpriseContacts()
                .subscribe(this::reportSyncStatus, ContactsManager::logSyncError);
    }

    /**
     * 释放资源
     */
    @Override
    public void stop() {
        subscriptions.unsubscribe();
    }

    /**
     * 开始监听事件
     */
    @Override
    public void start() {
        // A fresh composite is created on every start(), because an RxJava 1 CompositeSubscription
        // that has been unsubscribed immediately unsubscribes anything added later.
        subscriptions = new rx.subscriptions.CompositeSubscription();
        // Message 4006 syncs with logging only, 13001 syncs and reports the result, 4005 clears,
        // and 4181 announces that syncing is done and then clears.
        subscriptions.add(eventBus.observe(4006)
                .subscribe(this::onEnterpriseSyncRequested));
        subscriptions.add(eventBus.observe(13001)
                .subscribe(this::onSyncRequested));
        subscriptions.add(eventBus.observe(4005)
                .subscribe(this::onClearRequested));
        subscriptions.add(eventBus.observe(4181)
                .subscribe(this::onSyncDone));
    }

    /**
     * 清空联系人请求
     */
    private void onClearRequested(Message2 msg) {
        clearContacts();
    }

    /**
     * 通知联系人同步状态
     */
    private void reportSyncStatus(String token) {
        // Message 18 carries the string emitted by the authenticate call.
        eventBus.post(Message2.obtain(18, token));
    }

    private static void logSyncSuccess(String tokenResult) {
        log.error("syncEnterpriseContacts success!");
    }

    private static void logSyncError(Throwable throwable) {
        log.debug("syncEnterpriseContacts error:", throwable);
    }

    private static void logConferenceSyncError(Throwable throwable) {
        log.debug("syncEnterpriseContacts error:", throwable);
    }

    private PagedList toContactsPage(ValueHolder holder) {
        // The cast is unchecked, so a value that holds anything other than CallRecord elements
        // fails only when toContacts reads those elements.
        List<ContactInfo> conferences = toContacts(((List<CallRecord>) holder.value));
        return PagedList.of(conferences, holder.present);
    }

    private List toDepartmentsPage(List groups) {
        return toDepartments(groups);
    }

    private List<ContactInfo> toDepartments(List<Department> groups) {
        if (groups == null || groups.isEmpty()) {
            log.warn("load departments is empty!");
            return Collections.emptyList();
        }
        log.debug("load departments size is " + groups.size());
        List<ContactInfo> mlgDepartments = new ArrayList<>();
        // The order of the source list is kept.
        for (int index = 0; index < groups.size(); index++) {
            ContactInfo contactInfo = toDepartment(groups.get(index));
            mlgDepartments.add(contactInfo);
        }
        return mlgDepartments;
    }

    private PagedList toConferencesPage(ValueHolder holder) {
        List<ContactInfo> conferences = toConferences(((List<MeetingRoom>) holder.value));
        return PagedList.of(conferences, holder.present);
    }

    private static String joinDepartmentNames(List<String> mlgStrings) {
        // mlgStrings must not be null, because isEmpty is called on it directly. An empty list
        // gives "", and a list of "A" and "B" gives "A、B".
        String ids = "";
        if (!mlgStrings.isEmpty()) {
            ids = TextUtils.join("、", mlgStrings);
        }
        log.debug("query department names:" + ids);
        return ids;
    }

    private PagedList toConferencesPageInfo(ValueHolder holder) {
        List<ContactInfo> conferences = toConferences((List<MeetingRoom>) holder.value);
        return PagedList.of(conferences, holder.present);
    }

    private List<ContactInfo> toConferences(List<MeetingRoom> mlgConferences) {
        if (mlgConferences == null || mlgConferences.isEmpty()) {
            log.warn("load conferences size is empty!");
            return Collections.emptyList();
        }
        log.debug("load conferences size is " + mlgConferences.size());
        List<ContactInfo> mlgConfList = new ArrayList<>(mlgConferences.size());
        ContactInfo mlgContactInfo;
        for (MeetingRoom mlgConference : mlgConferences) {
            // name and displayName both take getDisplayName, and phone and callNumber both take
            // getMeetingNumber.
            mlgContactInfo = new ContactInfo.ContactInfoBuilder()
                    .id(mlgConference.getId())
                    .name(mlgConference.getDisplayName())
                    .displayName(mlgConference.getDisplayName())
                    .type("CONFNO")
                    .phone(mlgConference.getMeetingNumber())
                    .callNumber(mlgConference.getMeetingNumber())
                    .build();
            mlgConfList.add(mlgContactInfo);
        }
        return mlgConfList;
    }

    private PagedList toContactsPageInfo(ValueHolder holder) {
        List<ContactInfo> contacts = toContacts((List<CallRecord>) holder.value);
        return PagedList.of(contacts, holder.present);
    }

    private PagedList toContactsPageData(ValueHolder holder) {
        List<ContactInfo> contacts = toContacts(((List<CallRecord>) holder.value));
        return PagedList.of(contacts, holder.present);
    }

    private List<ContactInfo> toContacts(List<CallRecord> callHistories) {
        if (callHistories == null || callHistories.isEmpty()) {
            log.warn("load contacts is empty!");
            return Collections.emptyList();
        }
        log.debug("load contacts size is " + callHistories.size());
        // Both values are reassigned on every iteration, so nothing carries over from the previous
        // record.
        String displayName = "", callType = "";
        List<ContactInfo> contactInfoList = new ArrayList<>();
        boolean softType;
        for (CallRecord callHistory : callHistories) {
            // A device type of 0 takes the record's display name with type "SOFT"; any other code
            // takes the device display name and the type string that DeviceAddress.typeFromCode
            // gives for that code.
            softType = callHistory.getDeviceType() == 0;
            if (softType) {
                displayName = callHistory.getDisplayName();
                callType = "SOFT";
            } else {
                displayName = callHistory.getDeviceDisplayName();
                callType = DeviceAddress.typeFromCode((int) callHistory.getDeviceType());
            }
            ContactInfo mlgContactInfo = new ContactInfo.ContactInfoBuilder()
                    .id(callHistory.getId())
                    .userId(callHistory.getUserId())
                    .name(callHistory.getName())
                    .phone(callHistory.getPhone())
                    .displayName(displayName)
                    .type("CONFNO")
                    .type(callType)
                    .departmentName(callHistory.getDepartmentName())
                    .email(callHistory.getEmail())
                    .avatar(callHistory.getAvatar())
                    .remark(callHistory.getRemark())
                    .numberPrefix(callHistory.getCCode())
                    .callNumber(callHistory.getCallNum())
                    .build();
            contactInfoList.add(mlgContactInfo);
        }
        return contactInfoList;
    }
}
