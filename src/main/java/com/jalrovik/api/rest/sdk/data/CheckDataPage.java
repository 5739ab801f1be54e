/*
 * A page of CheckData results that also fills in TopologyCheckResult: sequence, type and test
 * return pageNumber, pageSize and items. create builds a TestBatch with the arguments in that
 * order, and typeAdapter uses TestBatch.TestBatchAdapter.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.ArrayList;

abstract public class CheckDataPage extends TopologyCheckResult {
    public abstract int pageNumber();

    public abstract int pageSize();

    public abstract ArrayList<CheckData> items();

    @Override
    public int sequence() {
        return pageNumber();
    }

    @Override
    public int type() {
        return pageSize();
    }

    @Override
    public ArrayList<CheckData> test() {
        return items();
    }

    public static TypeAdapter<CheckDataPage> typeAdapter(Gson gson) {
        return new TestBatch.TestBatchAdapter(gson);
    }

    public static CheckDataPage create(int pageNumber, int pageSize, ArrayList<CheckData> items) {
        return new TestBatch(pageNumber, pageSize, items);
    }
}
