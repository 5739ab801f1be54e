/*
 * Carries one contacts-screen row as a Parcelable with public fields, so screens can pass it in an
 * Intent and read or set its fields directly. The type checks compare deviceType with fixed names.
 * They call equals on the literal, so a null deviceType just gives false. Builder fills the fixed
 * entries and ContactInfoBuilder fills directory rows. Parcel writing and reading must keep the
 * same field order.
 */
package com.jalrovik.flo.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the contacts screens: a contact, a device, a department, a group, a meeting room or
 * one of the "all groups" / "all conferences" entries. The kind is held in deviceType, as the
 * names ContactsManager gives ("GROUP", "DEPARTMENT", "CONFNO") or the device type names of
 * DeviceAddress.typeFromCode ("SOFT", "HARD", "BRUCE", "H323", "NEMONO", "TVBOX", "TEL", ...).
 * Screens hand it to each other as the "contact_info" extra.
 */
public class ContactInfo implements Parcelable {
    /**
     * The row id, set by ContactInfoBuilder.id. It is not the presence key, which is deviceId.
     */
    public String id;
    public String name;
    /**
     * Phone number shown in the list and the detail page; for a meeting room its number.
     */
    public String number;
    /**
     * Country code dialed before number, joined with "-".
     */
    public String numberPrefix;
    /**
     * Number dialed for a row that has no detail page.
     */
    public String callNumber;
    public String email;
    /**
     * Filled from ContactInfoBuilder.remark.
     */
    public String post;
    /**
     * Set by ContactInfoBuilder.avatar.
     */
    public String avatarUrl;
    /**
     * Set by ContactInfoBuilder.departmentName.
     */
    public String department;
    /**
     * Set by ContactInfoBuilder.displayName, so the builder's display name lands here and not in
     * name.
     */
    public String alias;
    /**
     * Id the presence query is keyed by.
     */
    public String deviceId;
    /**
     * Decides which of the is checks below holds; a null value makes all of them false.
     */
    public String deviceType;
    /**
     * Section header shown above the row; set by the list screens, not by ContactsManager.
     */
    public String title;
    /**
     * "IDLE", "INCALL" or "OFFLINE" once the presence query answered.
     */
    public String presence;

    /**
     * Leaves every field null; both builders start from this state.
     */
    public ContactInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ContactInfo(Parcel in) {
        // Each readString must match the writeString at the same position in writeToParcel. A new
        // field has to be added at the same place in both methods, or every later field reads the
        // wrong value.
        id = in.readString();
        name = in.readString();
        number = in.readString();
        numberPrefix = in.readString();
        callNumber = in.readString();
        email = in.readString();
        post = in.readString();
        avatarUrl = in.readString();
        department = in.readString();
        alias = in.readString();
        deviceId = in.readString();
        deviceType = in.readString();
        title = in.readString();
        presence = in.readString();
    }

    public boolean isGroup() {
        // Calling equals on the literal keeps this null-safe: deviceType null gives false, not an
        // exception.
        return "GROUP".equals(deviceType);
    }

    public boolean isDepartment() {
        return "DEPARTMENT".equals(deviceType);
    }

    /**
     * A cloud meeting room.
     */
    public boolean isConference() {
        return "CONFNO".equals(deviceType);
    }

    /**
     * Gives the same answer as isConference.
     */
    public boolean isCloud() {
        return isConference();
    }

    /**
     * A person using the soft client; only these rows open the detail page.
     */
    public boolean isUser() {
        return "SOFT".equals(deviceType);
    }

    /**
     * Gives the same answer as isUser.
     */
    public boolean isContact() {
        return isUser();
    }

    public boolean isNemo() {
        // Three device types count as a nemo. A "TVBOX" row gives true here and false from isUser.
        return "HARD".equals(deviceType) || "NEMONO".equals(deviceType) || "TVBOX".equals(deviceType);
    }

    public boolean isBruce() {
        return "BRUCE".equals(deviceType);
    }

    public boolean isH323() {
        return "H323".equals(deviceType);
    }

    /**
     * Telephone, desk and browser entries show the default profile picture.
     */
    public boolean isDefaultProfile() {
        // A null or unlisted deviceType gives false, so such rows do not get the default picture
        // from this check.
        return "TEL".equals(deviceType) || "DESK".equals(deviceType) || "BROWSER".equals(deviceType);
    }

    /**
     * Departments show the plain profile picture.
     */
    public boolean isPlainProfile() {
        // Gives the same answer as isDepartment.
        return isDepartment();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(numberPrefix);
        dest.writeString(callNumber);
        dest.writeString(email);
        dest.writeString(post);
        dest.writeString(avatarUrl);
        dest.writeString(department);
        dest.writeString(alias);
        dest.writeString(deviceId);
        dest.writeString(deviceType);
        dest.writeString(title);
        dest.writeString(presence);
    }

    /**
     * Android looks up this public static final field named CREATOR to rebuild the object from a
     * Parcel, so its name and modifiers must stay as they are.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new ContactInfo[size];
        }
    };

    @Override
    public String toString() {
        // Shows only id, name and type, which keeps number, email and the other fields out of
        // logs.
        return "ContactInfo{id=" + id + ", name=" + name + ", deviceType=" + deviceType + "}";
    }

    /**
     * Builds the fixed entries of the contacts tab, such as "all groups".
     */
    public static class Builder {
        /**
         * Each Builder owns a single ContactInfo, and build returns that same object. A setter
         * called after build changes the built row, and two calls to build give the same instance.
         */
        private final ContactInfo info = new ContactInfo();

        /**
         * Writes deviceType, which decides the is checks.
         */
        public Builder setType(String type) {
            info.deviceType = type;
            return this;
        }

        public Builder setName(String name) {
            info.name = name;
            return this;
        }

        public ContactInfo build() {
            return info;
        }
    }

    /**
     * Builds rows from the directory models in ContactsManager. A later call of the same setter
     * replaces the earlier value.
     */
    public static class ContactInfoBuilder {
        /**
         * Like Builder, this owns a single instance, so reusing one builder for a second row
         * changes the first.
         */
        private final ContactInfo info = new ContactInfo();

        public ContactInfoBuilder id(String id) {
            info.id = id;
            return this;
        }

        public ContactInfoBuilder userId(String userId) {
            // userId goes to deviceId, the presence key, and not to id.
            info.deviceId = userId;
            return this;
        }

        public ContactInfoBuilder name(String name) {
            info.name = name;
            return this;
        }

        public ContactInfoBuilder displayName(String displayName) {
            // The display name goes to alias while name() sets name, so a row can carry both.
            info.alias = displayName;
            return this;
        }

        public ContactInfoBuilder type(String type) {
            info.deviceType = type;
            return this;
        }

        public ContactInfoBuilder phone(String phone) {
            // The phone goes to number.
            info.number = phone;
            return this;
        }

        public ContactInfoBuilder numberPrefix(String numberPrefix) {
            info.numberPrefix = numberPrefix;
            return this;
        }

        public ContactInfoBuilder callNumber(String callNumber) {
            info.callNumber = callNumber;
            return this;
        }

        public ContactInfoBuilder departmentName(String departmentName) {
            info.department = departmentName;
            return this;
        }

        public ContactInfoBuilder email(String email) {
            info.email = email;
            return this;
        }

        public ContactInfoBuilder avatar(String avatar) {
            info.avatarUrl = avatar;
            return this;
        }

        public ContactInfoBuilder remark(String remark) {
            // The remark goes to post.
            info.post = remark;
            return this;
        }

        public ContactInfo build() {
            return info;
        }
    }
}
