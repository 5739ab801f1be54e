/*
 * Immutable login result: whether the device is logged in, a numeric device id and a security key
 * string.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

import java.util.Locale;

/**
 * 登录状态数据
 *
 */
@Keep
public class LoginStatus {

    public final boolean isLogin;
    public final long deviceId;
    public final String securityKey;

    public LoginStatus(boolean isLogin, long deviceId, String securityKey) {
        this.isLogin = isLogin;
        this.deviceId = deviceId;
        this.securityKey = securityKey;
    }

    /**
     * The long device id goes through %s, so it prints as its plain decimal digits under the label
     * sn.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "LoginStatus(login: %b, sn: %s, sk: %s)", isLogin, deviceId, securityKey);
    }
}
