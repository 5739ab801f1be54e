/*
 * Probes a list of connection-test addresses over HTTP and gathers one OK or FAILURE result per
 * address into a numbered page. checkAll maps each test to a deferred call and runs the work on
 * the io scheduler. It flattens the results and collects them with toList, so the single page
 * arrives once every probe has finished. Page numbers come from a shared counter, so successive
 * calls get 0, 1, 2 and so on.
 */
package com.jalrovik.flo.module.business;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.jalrovik.api.rest.sdk.data.CheckData;
import com.jalrovik.api.rest.sdk.data.CheckDataPage;
import com.jalrovik.api.rest.sdk.data.ConnectionTest;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.log.Logger2;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetTopologyChecker {

    private static final Logger2 log = LoggerManager.getLogger("NetTopologyChecker");

    /**
     * getAndIncrement gives each checkAll call a distinct number even across threads.
     */
    private AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * Short timeouts bound each probe: 3 seconds to connect, 1 second per read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .build();

    public Observable<CheckDataPage> checkAll(
            final List<ConnectionTest> suites) {
        final int requestId = requestCounter.getAndIncrement();
        // Each inner fromCallable runs synchronously when flatMap subscribes on the io thread, so
        // probes run one after another and results keep input order. An empty list still emits a
        // page with no entries.
        return Observable
                .from(suites)
                .map(this::checkOne)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .flatMap(NetTopologyChecker::passThrough)
                .toList()
                .map(list -> toResponse(requestId, list));
    }

    private static Observable<CheckData> passThrough(final Observable<CheckData> o) {
        return o;
    }

    private static CheckDataPage toResponse(final int pageNumber,
                                            final List dataList) {
        return newResponse(pageNumber, dataList);
    }

    static CheckDataPage newResponse(final int pageNumber,
                                     final List<CheckData> dataList) {
        // Copies the collected results into a new ArrayList; the 8 is passed through unchanged.
        return CheckDataPage.create(pageNumber, 8, new ArrayList<>(dataList));
    }

    private Observable<CheckData> checkOne(final ConnectionTest test) {
        final String url = test.addr();
        final Request request = new Request.Builder().url(url).build();
        final Call call = client.newCall(request);
        // The Call is created here but executed only when the Callable runs, so the network is hit
        // on subscription, not during mapping.
        return Observable.fromCallable((Callable<CheckData>) () -> checkR(url, call));
    }

    private static CheckData checkR(
            final String url,
            final Call nativeCall) throws Exception {
        return checkTopology(url, nativeCall);
    }

    // Executes the request; only a successful response counts as OK.
    static CheckData checkTopology(
            final String url,
            final Call call) {
        try {
            final boolean ok;
            // try-with-resources closes the response so its connection is released, and only the
            // success flag leaves the block. Any status outside 200–299 gives FAILURE. Timeouts
            // and other throwables reach the catch and give the same result, so the stream never
            // errors.
            try (final Response response = call.execute()) {
                ok = response.isSuccessful();
            }
            if (ok) {
                return CheckData.create(url, "OK", "");
            } else {
                return CheckData.create(url, "FAILURE", "");
            }
        } catch (final Throwable e) {
            log.warn("check net topo: " + e.getMessage());
            return CheckData.create(url, "FAILURE", "");
        }
    }
}
