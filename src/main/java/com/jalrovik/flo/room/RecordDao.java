/*
 * Operations on stored call records: lookup by number or pattern, listing, insert, delete and
 * profile lookup by uri.
 */
package com.jalrovik.flo.room;

import com.jalrovik.flo.data.CallRecord;

import java.util.List;

public interface RecordDao {

    CallRecord findByRemoteNumber(String remoteNumber);


    List<CallRecord> findByNumberLike(String remoteNumber);

    List<CallRecord> findAll();

    void insert(CallRecord record);

    String getProfile(String remoteUri);

    void delete(CallRecord record);
}
