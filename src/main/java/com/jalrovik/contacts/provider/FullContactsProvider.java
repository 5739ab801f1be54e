/*
 * Keeps a full copy of the enterprise directory on the device. A sync call fetches a zip archive,
 * which is unpacked under the app's files directory, parsed as JSON and written through the DAO,
 * and every later read is served from the database. fetchText drives the chain startDownload,
 * executeDownload, downloadContacts and importDirectory and emits a status string. The paging,
 * detail and list methods each wrap a DAO query in an Observable whose work runs on the shared
 * scheduler. The cache folder, the enterprise values in the preferences store and the DAO tables
 * are shared state, and refresh resets all three together.
 */
package com.jalrovik.contacts.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.check.CollectionUtils;
import com.jalrovik.contacts.ApiClient;
import com.jalrovik.contacts.EnterprisePrefs;
import com.jalrovik.f.db.ContactDao;
import com.jalrovik.contact.model.CallLog;
import com.jalrovik.contact.model.CallRecord;
import com.jalrovik.contact.model.ContactItem;
import com.jalrovik.contact.model.Department;
import com.jalrovik.contact.model.DepartmentFilter;
import com.jalrovik.contact.model.DirectoryData;
import com.jalrovik.contact.model.GsonFactory;
import com.jalrovik.contact.model.MeetingRoom;
import com.jalrovik.contact.model.Participant;
import com.jalrovik.contact.model.ValueHolder;
import com.jalrovik.file.util.FileUtils;
import com.jalrovik.util2.IoUtil;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FullContactsProvider extends RemoteDataSource {

    private static final String TAG = "FullContactsProvider";
    /**
     * Absolute path of the "contact" folder under the app's private files directory. The zip is
     * written and unpacked here, and the folder is deleted after an import or a refresh.
     */
    private final String cacheDir;
    private final ApiClient api;
    private final EnterprisePrefs store;
    /**
     * Gson configured with the model package's adapter factory; it reads every JSON file during
     * import.
     */
    private final Gson gson;
    /**
     * Captures the generic List<CallRecord> type so Gson can build typed records from a member
     * file's top-level JSON array, which a plain class literal cannot express because of erasure.
     */
    private final TypeToken<List<CallRecord>> listType;

    public FullContactsProvider(ContactDao service, Scheduler scheduler, Context context,
                                EnterprisePrefs store, ApiClient api) {
        super(service, scheduler);
        this.store = store;
        this.api = api;
        this.cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "contact";
        this.gson = new GsonBuilder().registerTypeAdapterFactory(GsonFactory.create()).create();
        this.listType = new TypeToken<List<CallRecord>>() {
        };
        // Created up front so the folder exists before the first download writes into it.
        FileUtils.ensureDir(cacheDir);
    }

    @Override
    public Observable<String> fetchText(String id) {
        // observeOn moves everything after just onto the scheduler, so the blocking sync call and
        // the whole import run there. The emitted string is "200" after a full import, the raw
        // status header for the two handled statuses, or "-1" otherwise.
        return Observable.just(id).observeOn(scheduler).map(unused -> startDownload(id))
                .map(this::executeDownload).filter(FullContactsProvider::nonEmpty);
    }

    @Override
    public Observable<DepartmentFilter> fetchDetail(String departmentId, String userId) {
        // subscribeOn runs the database reads of buildDepartment on the scheduler.
        return Observable.create((Observable.OnSubscribe<DepartmentFilter>) emitter -> loadDepartmentNode(userId, emitter))
                .subscribeOn(scheduler);
    }

    /**
     * Blocking. Returns "-1" on an IOException, on a null or unsuccessful response, or on a
     * non-empty status other than the two handled ones.
     */
    private String executeDownload(Call call) {
        try {
            Response response = call.execute();
            if (response != null) {
                try {
                    if (response.isSuccessful()) {
                        String status = response.header("X-JalroVik-Status");
                        String enterpriseName = response.header("X-JalroVik-EnterpriseName");
                        Log.i(TAG, String.format(Locale.US, "X-JalroVik-Status:%s, X-JalroVik-EnterpriseName:%s", status, enterpriseName));
                        if ("1011".equalsIgnoreCase(status)) {// clear local contacts
                            // The reset finishes before the status is returned, so subscribers see
                            // "1011" only after local data and the store are cleared.
                            refresh();
                            return status;
                        } else if ("1013".equalsIgnoreCase(status)) {
                            return status;
                        } else if (TextUtils.isEmpty(status))//current status is empty, download the contacts
                        {
                            // Only an empty status header leads to reading the body as the
                            // archive.
                            return downloadContacts(response);
                        }
                    }
                } finally {
                    // Closing here releases the connection on every path, including the early
                    // status returns that never read the body.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "-1";
    }

    private String downloadContacts(Response response) {
        //1. save contacts zip file
        try (ResponseBody body = response.body()) {
            if (body == null) {
                Log.w(TAG, "ResponseBody is empty.");
            } else {
                // Removes leftovers of an earlier sync before the new archive is written.
                FileUtils.deleteDir(cacheDir);
                File file = new File(cacheDir, "contact.zip");
                try (InputStream source = body.byteStream(); FileOutputStream sink = new FileOutputStream(file)) {
                    // A copy failure is only logged. The method still tries to unzip whatever was
                    // written, and a failed unzip ends in "-1".
                    IoUtil.copy(source, sink);
                } catch (IOException e) {
                    Log.e(TAG, "CopyStream error", e);
                }

                //2.save contacts to database
                Log.i(TAG, "Finish download contact.zip... file length is " + file.length());
                if (FileUtils.unzip(file)) {
                    // Existing rows are cleared only after the archive unpacks, so an archive that
                    // fails to unzip leaves the previous directory data in place.
                    service.clearAll();
                    // The archive's parent is cacheDir, where the unpacked JSON files land.
                    importDirectory(file.getParentFile());
                    FileUtils.deleteDir(cacheDir);
                    Log.i(TAG, "Finish insert contacts to database...");
                    return "200";
                }
            }
        }

        return "-1";
    }

    private static <T> ValueHolder<List<T>> toPage(int pageSize, List<T> data) {
        // A full page signals that more may follow. With pageSize 20, 20 rows gives true and 19
        // gives false; when the last page is exactly full, the next request returns an empty list
        // with false.
        return new ValueHolder<>(data, data.size() >= pageSize);
    }

    @Override
    public Observable<ValueHolder<List<CallRecord>>> searchPage(String contactId, String cid,
                                                                int offset, int pageSize) {
        return Observable.create((Observable.OnSubscribe<List<CallRecord>>) emitter -> requestPageOf(cid, offset, pageSize, emitter))
                .map(data -> toPage(pageSize, data))
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<ValueHolder<List<CallRecord>>> searchPageFiltered(String id, String parent,
                                                                        String userId, int offset, int pageSize) {
        // The 0L query in loadDepartmentMembersPage uses the same type number that
        // importMemberFile gives to depMembers links.
        return Observable.create((Observable.OnSubscribe<List<CallRecord>>) emitter -> loadDepartmentMembersPage(parent, userId, offset, pageSize, emitter))
                .map(data -> toGroupPage(pageSize, data))
                .subscribeOn(scheduler);
    }

    @Override
    public Observable<ValueHolder<List<CallRecord>>> queryPage(String id, String name,
                                                               String userId, int offset, int pageSize) {
        // The 1L query in loadGroupMembersPage uses the same type number that importMemberFile
        // gives to groupMembers links.
        return Observable.create((Observable.OnSubscribe<List<CallRecord>>) emitter -> loadGroupMembersPage(name, userId, offset, pageSize, emitter))
                .map(data -> toPageSized(pageSize, data))
                .subscribeOn(scheduler);
    }

    private static <T> ValueHolder<List<T>> toGroupPage(int pageSize, List<T> data) {
        return new ValueHolder<>(data, data.size() >= pageSize);
    }

    private static <T> ValueHolder<List<T>> toPageSized(int pageSize, List<T> data) {
        return new ValueHolder<>(data, data.size() >= pageSize);
    }

    @Override
    public void refresh() {
        FileUtils.deleteDir(cacheDir);
        // Resets the stored enterprise values to 0 and an empty label. importHeadFile later
        // overwrites them through the same call.
        store.saveEnterprise(0L, "");
        service.clearAll();
    }

    @Override
    public boolean isValid(String id, String cId) {
        return service.hasDepartContact(id, cId);
    }

    /**
     * Departments whose parent id is "0" form the top level, and the first of them is taken as
     * root and returned with its direct children. The member flag turns true at the first group
     * that is public or passes isValid for this user.
     */
    private DepartmentFilter buildDepartment(String userId) {
        List<Department> departments = service.getDepartments("0");
        //check whether has members
        boolean hasMember = false;
        List<Participant> allDepartments = service.getGroups();
        for (Participant p : allDepartments) {
            if (p.isPublic() || isValid(userId, p.getId())) {
                hasMember = true;
                break;
            }
        }
        //check whether has meeting Rooms
        boolean hasMeetingRoom = service.countMeetingRooms() > 0;
        if (departments == null || departments.isEmpty()) {
            Log.w(TAG, "departments is empty!");
            return new DepartmentFilter(null, hasMember, hasMeetingRoom, null);
        }
        Department root = departments.get(0);
        List<Department> children = service.getDepartments(root.getId());
        return new DepartmentFilter(root, hasMember, hasMeetingRoom, children);
    }

    private void requestPageOf(String parent, int offset, int limit, Subscriber<? super List<CallRecord>> emitter) {
        if (emitter.isUnsubscribed()) {
            return;
        }
        // offset is a page index, so the row offset is offset * limit; page 2 with limit 20 starts
        // at row 40.
        emitter.onNext(service.searchContacts(parent, offset * limit, limit));
    }

    private void loadGroupMembersPage(String cid, String pid, int offset, int limit,
                                      Subscriber<? super List<CallRecord>> emitter) {
        if (emitter.isUnsubscribed()) {
            return;
        }
        // Passes 1L, the type number importMemberFile gives to links from groupMembers files; the
        // department variant below passes 0L.
        List<CallRecord> contacts = service.getContactPage(cid, pid, 1L, offset * limit, limit);
        emitter.onNext(contacts);
    }

    private void loadDepartmentMembersPage(String cid, String pid, int offset, int limit,
                                           Subscriber<? super List<CallRecord>> emitter) {
        if (emitter.isUnsubscribed()) {
            return;
        }
        List<CallRecord> contacts = service.getContactPage(cid, pid, 0L, offset * limit, limit);
        emitter.onNext(contacts);
    }

    private void loadDepartmentNode(String userId, Subscriber<? super DepartmentFilter> emitter) {
        if (emitter.isUnsubscribed()) {
            return;
        }
        DepartmentFilter root = buildDepartment(userId);
        emitter.onNext(root);
    }

    @Override
    public Observable<List<String>> fetchList(String contactId) {
        return Observable.create((Observable.OnSubscribe<List<String>>) emitter -> requestText(contactId, emitter))
                .subscribeOn(scheduler);
    }

    private void requestText(String contactId, Subscriber<? super List<String>> emitter) {
        if (emitter.isUnsubscribed()) return;
        List<String> ids = service.getContactNames(contactId);
        emitter.onNext(ids);
    }

    /**
     * parse json file to memory and import
     *
     * @param directory:parent directory
     */
    private void importDirectory(File directory) {
        // Files are dispatched by a substring of their name, in whatever order listFiles returns
        // them. Names matching none of the four patterns are ignored.
        File[] childFiles = directory.listFiles(FullContactsProvider::acceptNonEmptyName);
        File headFile = null;
        for (File childFile : childFiles) {
            String fileName = childFile.getName();
            if (fileName.contains("department")) {
                importDepartmentFile(childFile);
            } else if (fileName.contains("depMembers")) {
                importMemberFile(childFile, 0);
            } else if (fileName.contains("groupMembers")) {
                importMemberFile(childFile, 1);
            } else if (fileName.contains("head")) {
                headFile = childFile;
            }
        }

        // The head file is remembered and imported last, after all department and member files,
        // whatever its place in the listing.
        if (headFile != null) {
            importHeadFile(headFile);
        }
    }

    private static boolean acceptNonEmptyName(File dir, String name) {
        return !TextUtils.isEmpty(name);
    }

    private void importHeadFile(File headFile) {
        try (Reader reader = new FileReader(headFile)) {
            ContactItem item = gson.fromJson(reader, ContactItem.class);
            // Stores the head item's priority and label as the enterprise values, replacing the 0
            // and empty label written by refresh.
            store.saveEnterprise(item.getPriority(), item.getLabel());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void importDepartmentFile(File departmentFile) {
        List<Department> allDepartments = new ArrayList<>(); //full departments
        List<Participant> depMembers = new ArrayList<>();
        List<MeetingRoom> meetingRooms = new ArrayList<>();
        try (Reader reader = new FileReader(departmentFile)) {
            DirectoryData data = gson.fromJson(reader, DirectoryData.class);
            // Null or empty sections are skipped, so saveAll always receives non-null lists.
            if (!CollectionUtils.isEmpty(data.getDepartments())) {
                allDepartments.addAll(data.getDepartments());
            }
            if (!CollectionUtils.isEmpty(data.getGroups())) {
                depMembers.addAll(data.getGroups());
            }
            if (!CollectionUtils.isEmpty(data.getMeetingRooms())) {
                meetingRooms.addAll(data.getMeetingRooms());
            }
            service.saveAll(allDepartments, depMembers, meetingRooms);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void importMemberFile(File memberFile, int type) {
        List<CallRecord> contacts = new ArrayList<>();
        List<CallLog> participants = new ArrayList<>();
        try (Reader reader = new FileReader(memberFile)) {
            List<CallRecord> records = gson.fromJson(reader, listType.getType());
            contacts.addAll(records);
            for (CallRecord c : records) {
                // Each record gets one link row. Type 0 takes its department id and type 1 its
                // group id, plus its order, so a person listed in two member files gets one link
                // per file.
                CallLog callLog = CallLog.creator.creator.create(c.getId(),
                        type == 0 ? c.getDepartmentId() : c.getGroupId(), type, c.getOrder());
                participants.add(callLog);
            }
            service.saveContacts(contacts, participants);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Call startDownload(String id) {
        Log.i(TAG, "Start download contact...");
        // Reads the version and enterprise id kept in the preferences store and builds, without
        // executing, the sync call for this id.
        long version = store.getVersion();
        String enterpriseId = store.getEnterpriseId();
        return api.newSyncCall(id, version, enterpriseId);
    }

    private static Boolean nonEmpty(String status) {
        return !TextUtils.isEmpty(status);
    }
}
