/*
 * Holds a uri string and a state string, both nullable, as one ItemList.Item, the element type
 * that PresenceResponseValue holds. equals accepts any ItemList.Item and compares a() and b()
 * null-safely. hashCode combines the two values in the same order.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class PresenceStateValue extends ItemList.Item {

    private final String uri;

    private final String state;

    /**
     * Neither argument is checked, so an item with a null uri or state is valid and equals another
     * item holding the same nulls.
     */
    PresenceStateValue(String uri, String state) {
        this.uri = uri;
        this.state = state;
    }

    // Serialized under the key "id"
    @com.google.gson.annotations.SerializedName("id")
    @Override
    public String a() {
        return uri;
    }

    @Override
    public String b() {
        return state;
    }

    @Override
    public String toString() {
        return "PresenceState{"
                + "uri=" + uri + ", "
                + "state=" + state
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ItemList.Item) {
            ItemList.Item that = (ItemList.Item) o;
            return ((this.uri == null) ? (that.a() == null) : this.uri.equals(that.a()))
                    && ((this.state == null) ? (that.b() == null) : this.state.equals(that.b()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (uri == null) ? 0 : uri.hashCode();
        h *= 1000003;
        h ^= (state == null) ? 0 : state.hashCode();
        return h;
    }

}
