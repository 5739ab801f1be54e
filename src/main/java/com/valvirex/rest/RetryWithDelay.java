/*
 * Decides, for each error from an RxJava retryWhen stream, whether to resubscribe after a growing
 * delay or end the stream with that error. Network failures and HTTP 5xx responses are retried
 * until the policy's limit is used up. A 401 response is handed to an optional login callback
 * along with the request's securityKey parameter, then passed on. A single counter, shared by all
 * errors this instance sees, drives both the limit and the delay.
 */
package com.valvirex.rest;

import okhttp3.Request;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import retrofit2.HttpException;

import rx.functions.Func1;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RetryWithDelay implements Func1<rx.Observable<? extends Throwable>, rx.Observable<?>> {

  private static final Logger2 LOG = LoggerManager.getLogger("RetryWithDelay");

  private final RetryPolicy policy;

  /**
   * Never reset, so the limit and the delays count every retry made through this instance.
   */
  private int retryCount;

  private final rx.functions.Action1<String> loginCallback;

  public RetryWithDelay() {
    this(RetryPolicy.DEFAULT, null);
  }

  public RetryWithDelay(RetryPolicy policy) {
    this(policy, null);
  }

  public RetryWithDelay(RetryPolicy policy, final rx.functions.Action1<String> loginCallback) {
    this.policy = policy;
    this.loginCallback = loginCallback;
  }

  public RetryWithDelay(rx.functions.Action1<String> loginCallback) {
    this(RetryPolicy.DEFAULT, loginCallback);
  }

  /**
   * With RetryPolicy.DEFAULT (5 retries, 1 s start, 5 s step), the delays run 1, 6, 11, 16 and 21
   * seconds.
   */
  private int computeDelay() {
    return policy.initialDelay + (retryCount - 1) * policy.delayIncrement;
  }

  private static boolean isRetryableError(Throwable t) {
    return t instanceof ConnectException || t instanceof SocketTimeoutException
            || t instanceof TimeoutException || t instanceof UnknownHostException;
  }

  private static boolean isHttpError(Throwable t) {
    return t instanceof HttpException;
  }

  private rx.Observable handleError(Throwable t) {

    if (isHttpError(t)) {
      HttpException httpException = (HttpException) t;
      final Request request = httpException.response().raw().request();
      // Every HTTP error uses up one count, 4xx included, even when no retry follows.
      if (++retryCount <= policy.maxRetries) {
        int status = httpException.code();
        // Any status of 500 or above is retried; other statuses other than 401 fall through to the
        // final error.
        boolean retry = status >= 500;
        if (retry) {
          int delay = computeDelay();
          LOG.info("Retry %d time, delay %d seconds, request is %s", retryCount, delay, request);
          return rx.Observable.timer(delay, TimeUnit.SECONDS);
        } else if (status == 401) {
          LOG.debug("Need login again since invalid securityKey, request is %s", request);
          if (loginCallback != null) {
            // Gives null when the request has no securityKey parameter. Once the limit is passed,
            // a 401 never reaches this callback.
            String key = request.url().queryParameter("securityKey");
            loginCallback.call(key);
          }
          // Passes the error on after a login callback.
          return rx.Observable.error(t);
        }
      } else {
        LOG.debug("Max retries hit, request is %s", request);
      }
    } else if (isRetryableError(t)) {
      if (++retryCount <= policy.maxRetries) {
        int delay = computeDelay();
        LOG.info("Retry %d time, delay %d seconds since %s", retryCount, delay, t);
        return rx.Observable.timer(delay, TimeUnit.SECONDS);
      } else {
        LOG.info("Max retries hit since %s", t);
      }
    }
    // Non-retryable errors, HTTP statuses under 500 other than 401, and errors after the limit all
    // end the stream here.
    LOG.error("RestApi error:" + t);
    return rx.Observable.error(t);
  }

  public rx.Observable<?> retryWhen(rx.Observable<? extends Throwable> attempts) {
    // Each error from the upstream is mapped to a delay signal or a re-emitted error.
    return attempts.flatMap(t -> handleError(t));
  }

  @Override
  public rx.Observable<?> call(rx.Observable<? extends Throwable> o) {
    // The raw cast makes the stream fit retryWhen's generic signature, so this instance can be
    // passed to retryWhen directly.
    return retryWhen((rx.Observable) o);
  }
}
