/*
 * Holds three strings (an id, an admin name and an enterprise name) behind the AuxInfo accessors
 * a(), b() and c(), and null is allowed for each. equals accepts any AuxInfo and compares the
 * three accessor values null-safely. hashCode combines the same three values in the same order.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class EnterpriseInfoValue extends AuxInfo {

    private final String id;

    private final String adminName;

    private final String enterpriseName;

    EnterpriseInfoValue(String id, String adminName, String enterpriseName) {
        this.id = id;
        this.adminName = adminName;
        this.enterpriseName = enterpriseName;
    }

    @Override
    public String a() {
        return id;
    }

    @Override
    public String b() {
        return adminName;
    }

    @Override
    public String c() {
        return enterpriseName;
    }

    @Override
    public String toString() {
        return "EnterpriseInfo{"
                + "id=" + id + ", "
                + "adminName=" + adminName + ", "
                + "enterpriseName=" + enterpriseName
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // An instance of another AuxInfo implementation compares equal when its three accessors
        // match, whatever its class.
        if (o instanceof AuxInfo) {
            AuxInfo that = (AuxInfo) o;
            return ((this.id == null) ? (that.a() == null) : this.id.equals(that.a()))
                     && ((this.adminName == null) ? (that.b() == null) : this.adminName.equals(that.b()))
                     && ((this.enterpriseName == null) ? (that.c() == null) : this.enterpriseName.equals(that.c()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR chain as the other value classes, and a null
        // field contributes 0.
        int h = 1;
        h *= 1000003;
        h ^= (id == null) ? 0 : id.hashCode();
        h *= 1000003;
        h ^= (adminName == null) ? 0 : adminName.hashCode();
        h *= 1000003;
        h ^= (enterpriseName == null) ? 0 : enterpriseName.hashCode();
        return h;
    }

}
