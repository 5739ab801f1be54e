/*
 * Pairs an authorize flag with a required recording URL string behind the Health accessors a() and
 * b(). The constructor rejects a null URL, so equals and hashCode call its methods directly.
 * equals accepts any Health whose two accessors match.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class RecordingAuthorizationResultValue extends Health {

    private final boolean authorize;

    private final String recordingUrl;

    /**
     * Only recordingUrl is validated and the flag may be any boolean; the throw comes after the
     * flag is assigned, but a failed call returns no instance.
     */
    RecordingAuthorizationResultValue(boolean authorize, String recordingUrl) {
        this.authorize = authorize;
        if (recordingUrl == null) {
            throw new NullPointerException("Null recordingUrl");
        }
        this.recordingUrl = recordingUrl;
    }

    @Override
    public boolean a() {
        return authorize;
    }

    @Override
    public String b() {
        return recordingUrl;
    }

    @Override
    public String toString() {
        return "RecordingAuthorizationResult{"
                + "authorize=" + authorize + ", "
                + "recordingUrl=" + recordingUrl
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Health) {
            Health that = (Health) o;
            return (this.authorize == that.a())
                    && (this.recordingUrl.equals(that.b()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= authorize ? 1231 : 1237;
        h *= 1000003;
        h ^= recordingUrl.hashCode();
        return h;
    }

}
