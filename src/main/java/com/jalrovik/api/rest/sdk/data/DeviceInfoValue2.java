/*
 * Holds one immutable set of twenty-two device attributes behind the ConferenceInfo2 accessors a()
 * through v(), and each accessor returns one constructor argument unchanged. The constructor takes
 * the values in the same order the accessors expose them, so the k-th argument is returned by the
 * k-th letter accessor. equals compares against any ConferenceInfo2 through those accessors rather
 * than through this class's fields. hashCode folds the same twenty-two values in the same order,
 * so equal instances hash alike. No argument is checked for null, so every reference field may be
 * null, and equals and hashCode handle that case.
 */
package com.jalrovik.api.rest.sdk.data;

import java.util.Map;

abstract class DeviceInfoValue2 extends ConferenceInfo2 {

    private final long id;

    private final int type;

    private final long userProfileId;

    private final String displayName;

    private final String deviceSn;

    private final String securityKey;

    private final long expirationTime;

    private final int presence;

    /**
     * The map is stored as passed, with no copy made here, so later changes made through the
     * caller's reference show up in i(), equals, hashCode and toString.
     */
    private final Map<String, String> config;

    private final String nemoNumber;

    private final long bindTimestamp;

    private final String deviceModel;

    private final String avatar;

    private final String adminDisplayName;

    private final long firstBindTime;

    private final boolean autoBound;

    private final String fingerprint;

    private final int subType;

    private final String category;

    private final String enterpriseId;

    private final String departmentId;

    private final boolean isOfficeDevice;

    /**
     * Assigns each argument to its field without validation, so null strings and a null config map
     * are accepted.
     */
    DeviceInfoValue2(long id, int type, long userProfileId, String displayName,
                     String deviceSn, String securityKey, long expirationTime, int presence,
                     Map<String, String> config, String nemoNumber, long bindTimestamp,
                     String deviceModel, String avatar, String adminDisplayName, long firstBindTime,
                     boolean autoBound, String fingerprint, int subType, String category,
                     String enterpriseId, String departmentId, boolean isOfficeDevice) {
        this.id = id;
        this.type = type;
        this.userProfileId = userProfileId;
        this.displayName = displayName;
        this.deviceSn = deviceSn;
        this.securityKey = securityKey;
        this.expirationTime = expirationTime;
        this.presence = presence;
        this.config = config;
        this.nemoNumber = nemoNumber;
        this.bindTimestamp = bindTimestamp;
        this.deviceModel = deviceModel;
        this.avatar = avatar;
        this.adminDisplayName = adminDisplayName;
        this.firstBindTime = firstBindTime;
        this.autoBound = autoBound;
        this.fingerprint = fingerprint;
        this.subType = subType;
        this.category = category;
        this.enterpriseId = enterpriseId;
        this.departmentId = departmentId;
        this.isOfficeDevice = isOfficeDevice;
    }

    @Override
    public long a() {
        return id;
    }

    @Override
    public int b() {
        return type;
    }

    @Override
    public long c() { return userProfileId; }

    @Override
    public String d() {
        return displayName;
    }

    @Override
    public String e() {
        return deviceSn;
    }

    @Override
    public String f() {
        return securityKey;
    }

    @Override
    public long g() {
        return expirationTime;
    }

    @Override
    public int h() {
        return presence;
    }

    @Override
    public Map<String, String> i() {
        return config;
    }

    @Override
    public String j() {
        return nemoNumber;
    }

    @Override
    public long k() {
        return bindTimestamp;
    }

    @Override
    public String l() {
        return deviceModel;
    }

    @Override
    public String m() {
        return avatar;
    }

    @Override
    public String n() {
        return adminDisplayName;
    }

    @Override
    public long o() {
        return firstBindTime;
    }

    @Override
    public boolean p() {
        return autoBound;
    }

    @Override
    public String q() {
        return fingerprint;
    }

    @Override
    public int r() {
        return subType;
    }

    @Override
    public String s() {
        return category;
    }

    @Override
    public String t() {
        return enterpriseId;
    }

    @Override
    public String u() {
        return departmentId;
    }

    @Override
    public boolean v() {
        return isOfficeDevice;
    }

    /**
     * Prints all twenty-two fields in constructor order, and null references appear as the text
     * null through string concatenation; the labels userProfileID and deviceSN differ in case from
     * the field names.
     */
    @Override
    public String toString() {
        return "DeviceInfo{"
            + "id=" + id + ", "
            + "type=" + type + ", "
            + "userProfileID=" + userProfileId + ", "
            + "displayName=" + displayName + ", "
            + "deviceSN=" + deviceSn +", "
            + "securityKey=" + securityKey + ", "
            + "expirationTime=" + expirationTime + ", "
            + "presence=" + presence + ", "
            + "config=" + config + ", "
            + "nemoNumber=" + nemoNumber + ", "
            + "bindTimestamp=" + bindTimestamp + ", "
            + "deviceModel=" + deviceModel + ", "
            + "avatar=" + avatar + ", "
            + "adminDisplayName=" + adminDisplayName + ", "
            + "firstBindTime=" + firstBindTime + ", "
            + "autoBound=" + autoBound + ", "
            + "fingerprint=" + fingerprint + ", "
            + "subType=" + subType + ", "
            + "category=" + category + ", "
            + "enterpriseId=" + enterpriseId + ", "
            + "departmentId=" + departmentId + ", "
            + "isOfficeDevice=" + isOfficeDevice
            + "}";
    }

    /**
     * Returns true at once for the same instance; otherwise each field is compared in constructor
     * order, primitives with == and references with equals, two nulls counting as equal, and
     * evaluation stops at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Objects that are not ConferenceInfo2, including null (instanceof is false for null),
        // fall through to false.
        if (o instanceof ConferenceInfo2) {
            ConferenceInfo2 that = (ConferenceInfo2) o;
            // Because the other side is read through that.a() to that.v(), an instance of another
            // ConferenceInfo2 subclass is equal exactly when its accessors return matching values;
            // for hash codes to agree as well, that subclass must compute hashCode with this same
            // scheme.
            return (this.id == that.a())
                    && (this.type == that.b())
                    && (this.userProfileId == that.c())
                    && ((this.displayName == null) ? (that.d() == null) : this.displayName.equals(that.d()))
                    && ((this.deviceSn == null) ? (that.e() == null) : this.deviceSn.equals(that.e()))
                    && ((this.securityKey == null) ? (that.f() == null) : this.securityKey.equals(that.f()))
                    && (this.expirationTime == that.g())
                    && (this.presence == that.h())
                    && ((this.config == null) ? (that.i() == null) : this.config.equals(that.i()))
                    && ((this.nemoNumber == null) ? (that.j() == null) : this.nemoNumber.equals(that.j()))
                    && (this.bindTimestamp == that.k())
                    && ((this.deviceModel == null) ? (that.l() == null) : this.deviceModel.equals(that.l()))
                    && ((this.avatar == null) ? (that.m() == null) : this.avatar.equals(that.m()))
                    && ((this.adminDisplayName == null) ? (that.n() == null) : this.adminDisplayName.equals(that.n()))
                    && (this.firstBindTime == that.o())
                    && (this.autoBound == that.p())
                    && ((this.fingerprint == null) ? (that.q() == null) : this.fingerprint.equals(that.q()))
                    && (this.subType == that.r())
                    && ((this.category == null) ? (that.s() == null) : this.category.equals(that.s()))
                    && ((this.enterpriseId == null) ? (that.t() == null) : this.enterpriseId.equals(that.t()))
                    && ((this.departmentId == null) ? (that.u() == null) : this.departmentId.equals(that.u()))
                    && (this.isOfficeDevice == that.v());
        }
        return false;
    }

    /**
     * Starts at 1 and, for each field in constructor order, multiplies by 1000003 and XORs in that
     * field's hash; int overflow simply wraps, which keeps the result deterministic.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // For a long, the high half is XORed onto the value and the compound ^= narrows the result
        // to its low 32 bits, as Long.hashCode does; e.g. id = 0x1_0000_0002 gives 0x1 ^
        // 0x1_0000_0002 = 0x1_0000_0003, narrowed to 3.
        h ^= (id >>> 32) ^ id;
        h *= 1000003;
        h ^= type;
        h *= 1000003;
        h ^= (userProfileId >>> 32) ^ userProfileId;
        h *= 1000003;
        // A null reference contributes 0, consistent with equals treating two nulls as equal.
        h ^= (displayName == null) ? 0 : displayName.hashCode();
        h *= 1000003;
        h ^= (deviceSn == null) ? 0 : deviceSn.hashCode();
        h *= 1000003;
        h ^= (securityKey == null) ? 0 : securityKey.hashCode();
        h *= 1000003;
        h ^= (expirationTime >>> 32) ^ expirationTime;
        h *= 1000003;
        h ^= presence;
        h *= 1000003;
        h ^= (config == null) ? 0 : config.hashCode();
        h *= 1000003;
        h ^= (nemoNumber == null) ? 0 : nemoNumber.hashCode();
        h *= 1000003;
        h ^= (bindTimestamp >>> 32) ^ bindTimestamp;
        h *= 1000003;
        h ^= (deviceModel == null) ? 0 : deviceModel.hashCode();
        h *= 1000003;
        h ^= (avatar == null) ? 0 : avatar.hashCode();
        h *= 1000003;
        h ^= (adminDisplayName == null) ? 0 : adminDisplayName.hashCode();
        h *= 1000003;
        h ^= (firstBindTime >>> 32) ^ firstBindTime;
        h *= 1000003;
        // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode
        // uses.
        h ^= autoBound ? 1231 : 1237;
        h *= 1000003;
        h ^= (fingerprint == null) ? 0 : fingerprint.hashCode();
        h *= 1000003;
        h ^= subType;
        h *= 1000003;
        h ^= (category == null) ? 0 : category.hashCode();
        h *= 1000003;
        h ^= (enterpriseId == null) ? 0 : enterpriseId.hashCode();
        h *= 1000003;
        h ^= (departmentId == null) ? 0 : departmentId.hashCode();
        h *= 1000003;
        // The last field is XORed in after the final multiply, so its contribution is not scaled
        // by 1000003.
        h ^= isOfficeDevice ? 1231 : 1237;
        return h;
    }

}
