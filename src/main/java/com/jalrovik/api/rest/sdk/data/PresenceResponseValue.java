/*
 * Wraps a required list of presence items behind the ItemList accessor a(). The constructor
 * rejects null, so equals and hashCode use the list without null checks.
 */
package com.jalrovik.api.rest.sdk.data;

import java.util.List;

abstract class PresenceResponseValue extends ItemList {

    private final List<Item> presenceInfoList;

    /**
     * The list is stored as passed and an empty list is accepted; later changes made through the
     * caller's reference alter the results of equals and hashCode.
     */
    PresenceResponseValue(List<Item> presenceInfoList) {
        if (presenceInfoList == null) {
            throw new NullPointerException("Null presenceInfoList");
        }
        this.presenceInfoList = presenceInfoList;
    }

    @Override
    public List<Item> a() {
        return presenceInfoList;
    }

    @Override
    public String toString() {
        return "PresenceResponse{"
                + "presenceInfoList=" + presenceInfoList
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ItemList) {
            ItemList that = (ItemList) o;
            return (this.presenceInfoList.equals(that.a()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= presenceInfoList.hashCode();
        return h;
    }

}
