package com.jalrovik.flo.module.business;

import c.ab;
import c.e_2;
import c.x;

import com.jalrovik.api.rest.sdk.data.CheckData;
import com.jalrovik.api.rest.sdk.data.CheckDataPage;
import com.jalrovik.api.rest.sdk.data.ConnectionTest;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.log.Logger2;

import f.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Probes each connection test address and gathers every result into one page.
 */
public class NetTopologyChecker {

    private static final Logger2 log = LoggerManager.getLogger("NetTopologyChecker");

    private AtomicInteger requestCounter = new AtomicInteger(0);

    private final x client = new x.a_2()
            .a(3, TimeUnit.SECONDS)
            .b(1, TimeUnit.SECONDS)
            .a();

    public f_2<CheckDataPage> checkAll(
            final List<ConnectionTest> suites) {
        // Each call takes the next id, starting at 0, so pages from successive calls carry
        // distinct numbers.
        final int requestId = requestCounter.getAndIncrement();
        return f_2
                .a(suites)
                .e(this::checkOne)
                .b(f.h.a_2.e())
                .c(NetTopologyChecker::passThrough)
                .o()
                .e(list -> toResponse(requestId, list));
    }

    private static f_2 passThrough(final f_2 o) {
        return o;
    }

    private static CheckDataPage toResponse(final int pageNumber,
                                            final List dataList) {
        return newResponse(pageNumber, dataList);
    }

    static CheckDataPage newResponse(final int pageNumber,
                                     final List<CheckData> dataList) {
        // The page size is fixed at 8 whatever the list length. The list is copied, so later
        // changes to the input do not reach the page.
        return CheckDataPage.create(pageNumber, 8, new ArrayList<>(dataList));
    }

    private f_2 checkOne(final ConnectionTest test) {
        final String url = test.addr();
        final ab request = new ab.a_2().a(url).a();
        final e_2 call = client.a(request);
        // The request is built at once but only executed when the callable runs.
        return f_2.a((Callable<CheckData>) () -> checkR(url, call));
    }

    private static CheckData checkR(
            final String url,
            final e_2 nativeCall) throws Exception {
        return checkTopology(url, nativeCall);
    }

    // Executes the request; only a successful response counts as OK.
    static CheckData checkTopology(
            final String url,
            final e_2 call) {
        try {
            final boolean ok = call.b().d();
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
