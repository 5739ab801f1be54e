/*
 * Carries a login result as twelve immutable values exposed through the LoginResponse accessors
 * a() to l(), in constructor order. The constructor validates the required strings before storing
 * them, so no instance exists with one of them null, and equals and hashCode can call methods on
 * those fields directly. The three booleans and the day count are primitives, so only
 * conferenceNumber and confDisplayName need null-safe branches. hashCode folds the twelve values
 * in the same order that equals compares them.
 */
package com.jalrovik.api.rest.sdk.data;

/**
 * Value holder behind LoginResponse; securityKey, sn, number, name and expTime are required, while
 * conferenceNumber and confDisplayName may be null.
 */
abstract class LoginResponseValue extends LoginResponse {

    private final long id;

    private final String securityKey;

    private final String sn;

    private final String number;

    private final String name;

    private final String expTime;

    private final int effectiveDays;

    private final boolean probation;

    private final boolean showTip;

    private final boolean distributor;

    private final String conferenceNumber;

    private final String confDisplayName;

    /**
     * The null checks run in argument order, so the exception names the first required argument
     * that is null; the range of id and effectiveDays is not validated.
     */
    LoginResponseValue(long id, String securityKey, String sn, String number, String name, String expTime, int effectiveDays, boolean probation, boolean showTip, boolean distributor, String conferenceNumber, String confDisplayName) {
        this.id = id;
        // Each required field is assigned right after its check, but because the constructor
        // throws on the first failure, no partly built instance reaches the caller.
        if (securityKey == null) {
            throw new NullPointerException("Null securityKey");
        }
        this.securityKey = securityKey;
        if (sn == null) {
            throw new NullPointerException("Null sn");
        }
        this.sn = sn;
        if (number == null) {
            throw new NullPointerException("Null number");
        }
        this.number = number;
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        if (expTime == null) {
            throw new NullPointerException("Null expTime");
        }
        this.expTime = expTime;
        this.effectiveDays = effectiveDays;
        this.probation = probation;
        this.showTip = showTip;
        this.distributor = distributor;
        this.conferenceNumber = conferenceNumber;
        this.confDisplayName = confDisplayName;
    }

    @Override
    public long a() {
        return id;
    }

    @Override
    public String b() {
        return securityKey;
    }

    @Override
    public String c() {
        return sn;
    }

    @Override
    public String d() {
        return number;
    }

    @Override
    public String e() {
        return name;
    }

    @Override
    public String f() {
        return expTime;
    }

    @Override
    public int g() {
        return effectiveDays;
    }

    @Override
    public boolean h() {
        return probation;
    }

    @Override
    public boolean i() {
        return showTip;
    }

    @Override
    public boolean j() {
        return distributor;
    }

    @Override
    public String k() {
        return conferenceNumber;
    }

    @Override
    public String l() {
        return confDisplayName;
    }

    /**
     * Lists all twelve fields in constructor order, and the optional conference fields print as
     * null when absent.
     */
    @Override
    public String toString() {
        return "LoginResponse{"
                + "id=" + id + ", "
                + "securityKey=" + securityKey + ", "
                + "sn=" + sn + ", "
                + "number=" + number + ", "
                + "name=" + name + ", "
                + "expTime=" + expTime + ", "
                + "effectiveDays=" + effectiveDays + ", "
                + "probation=" + probation + ", "
                + "showTip=" + showTip + ", "
                + "distributor=" + distributor + ", "
                + "conferenceNumber=" + conferenceNumber + ", "
                + "confDisplayName=" + confDisplayName
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any LoginResponse implementation can be equal if all twelve accessors match.
        if (o instanceof LoginResponse) {
            LoginResponse that = (LoginResponse) o;
            // Required strings are compared with this side's equals, so a null from another
            // LoginResponse's accessor gives false rather than an exception, and the two optional
            // strings match when both are null.
            return (this.id == that.a())
                    && (this.securityKey.equals(that.b()))
                    && (this.sn.equals(that.c()))
                    && (this.number.equals(that.d()))
                    && (this.name.equals(that.e()))
                    && (this.expTime.equals(that.f()))
                    && (this.effectiveDays == that.g())
                    && (this.probation == that.h())
                    && (this.showTip == that.i())
                    && (this.distributor == that.j())
                    && ((this.conferenceNumber == null) ? (that.k() == null) : this.conferenceNumber.equals(that.k()))
                    && ((this.confDisplayName == null) ? (that.l() == null) : this.confDisplayName.equals(that.l()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the 1000003 multiply-and-XOR chain. For the long id, the high 32 bits are XORed
        // onto the value before the compound assignment narrows it to int, as Long.hashCode does;
        // e.g. id = 5 has a zero high half and contributes 5.
        int h = 1;
        h *= 1000003;
        h ^= (id >>> 32) ^ id;
        h *= 1000003;
        h ^= securityKey.hashCode();
        h *= 1000003;
        h ^= sn.hashCode();
        h *= 1000003;
        h ^= number.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= expTime.hashCode();
        h *= 1000003;
        h ^= effectiveDays;
        h *= 1000003;
        // Each boolean adds 1231 for true or 1237 for false, so the same flag set to true or to
        // false yields different hashes.
        h ^= probation ? 1231 : 1237;
        h *= 1000003;
        h ^= showTip ? 1231 : 1237;
        h *= 1000003;
        h ^= distributor ? 1231 : 1237;
        h *= 1000003;
        // An absent optional field adds 0, consistent with equals treating two nulls as equal.
        h ^= (conferenceNumber == null) ? 0 : conferenceNumber.hashCode();
        h *= 1000003;
        h ^= (confDisplayName == null) ? 0 : confDisplayName.hashCode();
        return h;
    }

}
