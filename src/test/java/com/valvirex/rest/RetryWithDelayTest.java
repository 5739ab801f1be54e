package com.valvirex.rest;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;
import rx.Observable;
import rx.observers.TestSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A request refused with 401 asks for a new login with the rejected key, then ends with its error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryWithDelayTest {

    @Test
    public void unauthorisedRequestAsksForLoginAndEnds() {
        okhttp3.Response raw = new okhttp3.Response.Builder()
                .request(new Request.Builder().url("https://127.0.0.1/api/rest/x?securityKey=k1").build())
                .protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized").build();
        HttpException refused = new HttpException(Response.error(ResponseBody.create(null, ""), raw));
        List<String> keys = new ArrayList<>();
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        Observable.error(refused).retryWhen(new RetryWithDelay(keys::add)).subscribe(subscriber);
        subscriber.awaitTerminalEvent(5, TimeUnit.SECONDS);
        assertEquals(List.of("k1"), keys);
        subscriber.assertError(refused);
    }
}
