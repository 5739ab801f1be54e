package com.jalrovik.flo.room;

import android.text.TextUtils;

import com.jalrovik.flo.data.CallRecord;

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

    public List<CallRecord> findAll(){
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

    public String getProfile(String remoteUri){
        return database.recordDao().getProfile(remoteUri);
    }

    public List<CallRecord> findByNumberLike(String remoteNumber) {
        return database.recordDao().findByNumberLike(remoteNumber);
    }
}
