/*
 * Holds one immutable payload for a Response and gives it value semantics: equality, hashing and
 * text all depend only on that payload.
 */
package com.jalrovik.contact.api;

abstract class HttpResponse<T>
        extends Response<T> {
    
    private final T data;
    
    HttpResponse(T data) {
        this.data = data;
    }
    
    @Override
    public T getData() {
        return data;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Response) {
            Response that = (Response) o;
            return (this.data == null ? that.getData() == null : this.data.equals(that.getData()));
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        int h = 1;
        // With null data the hash is 1 * 1000003 ^ 0 = 1000003; otherwise the payload's hash is
        // XORed into that same constant.
        h *= 1000003;
        h ^= (data == null) ? 0 : data.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "HttpResponse{"
                + "data=" + data
                + "}";
    }
}
