package com.jalrovik.flo.room;

import android.text.TextUtils;

import com.jalrovik.flo.data.CallRecord;
import com.jalrovik.flo.data.UpdateInfo;

import java.util.List;

/**
 * Thin layer over RecordDao, adding the save rule below.
 */
public class RecordRepository {

    private final FloRoomDatabase database;

    public RecordRepository(FloRoomDatabase database) {
        this.database = database;
    }

    public CallRecord findByRemoteNumber(String remoteNumber){
        return database.recordDao().findByRemoteNumber(remoteNumber);
    }

    public List<CallRecord> getAll(){
        return database.recordDao().findAll();
    }

    /**
     * Keeps one row per remoteNumber. An older row with the same number but a different remoteUri
     * is deleted first. A row with the same remoteUri is replaced by the insert. Only the first
     * match found is removed.
     */
    public void save(CallRecord record){
        CallRecord old = findByRemoteNumber(record.getRemoteNumber());
        if (old != null && !TextUtils.equals(record.getRemoteUri(), old.getRemoteUri())){
            database.recordDao().delete(old);
        }
        database.recordDao().insert(record);
    }

    public String getProfileUrl(String remoteUri){
        return database.recordDao().getProfile(remoteUri);
    }

    public List<CallRecord> search(String remoteNumber) {
        return database.recordDao().findByNumberLike(remoteNumber);
    }

    public void insert(CallRecord record) {
        save(record);
    }

    /**
     * Screens that build their record as an UpdateInfo (meeting tab, conference and incoming call
     * screens) store it through these; it carries the same eight values in the same constructor
     * order as CallRecord. Its tags are not stored.
     */
    public void insert(UpdateInfo info) {
        save(toRecord(info));
    }

    public void insertRecord(UpdateInfo info) {
        save(toRecord(info));
    }

    public void save(UpdateInfo info) {
        save(toRecord(info));
    }

    /**
     * The stored record for a number, or null.
     */
    public UpdateInfo find(String remoteNumber) {
        return toInfo(findByRemoteNumber(remoteNumber));
    }

    public UpdateInfo findContact(String remoteNumber) {
        return find(remoteNumber);
    }

    /**
     * The profile (avatar URL) stored for a remote uri, or null; a new record of the same uri
     * keeps it.
     */
    public String findContactName(String remoteUri) {
        return getProfileUrl(remoteUri);
    }

    public String getAvatarFile(String remoteUri) {
        return getProfileUrl(remoteUri);
    }

    private static CallRecord toRecord(UpdateInfo info) {
        return new CallRecord(info.getAppUrl(), info.getVersionName(), info.getReleaseNotes(),
                info.getChannel(), info.getMd5(), info.getFileSize(), info.getSignature(),
                info.getVersionCode());
    }

    private static UpdateInfo toInfo(CallRecord record) {
        if (record == null) {
            return null;
        }
        return new UpdateInfo(record.getRemoteUri(), record.getRemoteName(), record.getNumberType(),
                record.getRemoteNumber(), record.getProfile(), record.getStartTime(),
                record.getCountryCode(), record.getCallDirection());
    }
}
