/*
 * Describes one page of the topology check as an abstract value with three accessors, and gives
 * Gson the TestBatch adapter that writes it. The test list holds one CheckData entry for each
 * tested address.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.ArrayList;

/**
 * One page of the network topology check that is uploaded to the server, under its JSON names:
 * the page sequence, the page type and the results of the tested addresses.
 */
public abstract class TopologyCheckResult {
    public abstract int sequence();

    public abstract int type();

    public abstract ArrayList<CheckData> test();

    /**
     * Returns the adapter defined in TestBatch, which writes every topology check page.
     */
    public static TypeAdapter<CheckDataPage> typeAdapter(Gson gson) {
        return new TestBatch.TestBatchAdapter(gson);
    }
}
