/*
 * Profile of a recognized person keyed by a face id, with name and title, plus company, profile
 * text and phone when known.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class AiUserInfo {
    public int faceId;
    public String userName;
    public String title;
    public String company;
    public String profile;
    public String phone;

    /**
     * The short form leaves company, profile and phone null.
     */
    public AiUserInfo(int faceId, String userName, String title) {
        this.faceId = faceId;
        this.userName = userName;
        this.title = title;
    }

    public AiUserInfo(int faceId, String userName, String title, String company,String profile, String phone) {
        this.faceId = faceId;
        this.userName = userName;
        this.title = title;
        this.company = company;
        this.profile = profile;
        this.phone = phone;

    }
}
