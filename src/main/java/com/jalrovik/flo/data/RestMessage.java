package com.jalrovik.flo.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import okhttp3.ResponseBody;

import com.valvirex.json.JsonUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import retrofit2.HttpException;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RestMessage {
  private static final Logger2 logger = LoggerManager.getLogger("RestMessage");

  @Keep
  public int errorCode;
  @Keep
  public String userMessage;

  /**
   * Returns a parsed body only for an HTTP 400 error of type HttpException with a non-empty body. Every other
   * case returns null, including other status codes, other throwables, null input, an empty body
   * and an IOException.
   */
  public static RestMessage from(Throwable retrofitError) {
    if (retrofitError instanceof HttpException) {
      HttpException error = (HttpException) retrofitError;
      if (error.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
        try {
          // try-with-resources closes the body even when parsing returns early.
          try (ResponseBody body = error.response().errorBody()) {
            if (body != null) {
              String bodyString = body.string();
              if (!TextUtils.isEmpty(bodyString)) {
                return JsonUtils.fromJson(bodyString, RestMessage.class);
              }
            }
          }
        } catch (IOException e) {
          logger.error("mapThrowable error", e);
        }
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return "RestMessage{" +
        "errorCode=" + errorCode +
        ", userMessage='" + userMessage + '\'' +
        '}';
  }
}
