/*
 * Holds addr, a TestDetail and an int timeout as final fields, requires addr and test to be
 * non-null, and provides equals, hashCode and toString over all three.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class ConnectionTestBody extends ConnectionTest {
    ConnectionTestBody(String addr, TestDetail test, int timeout) {
        // addr is checked before test; timeout is not checked, so 0 or a negative value is stored
        // as given.
        if (addr == null) {
            throw new NullPointerException("Null addr");
        } else {
            this.addr = addr;
            if (test == null) {
                throw new NullPointerException("Null test");
            } else {
                this.test = test;
                this.timeout = timeout;
            }
        }
    }

    @Override
    public String addr() {
        return this.addr;
    }

    @Override
    public TestDetail test() {
        return this.test;
    }

    @Override
    public int timeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        return "ConnectionTest{addr=" + this.addr + ", test=" + this.test + ", timeout=" + this.timeout + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else {
            if (o instanceof ConnectionTest) {
                ConnectionTest that = (ConnectionTest) o;
                // Equality of the test part depends on TestDetail's own equals, while timeout is
                // compared by value.
                return this.addr.equals(that.addr()) && this.test.equals(that.test()) && this.timeout == that.timeout();
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes in the addr and test hashes and then XORs timeout in directly, multiplying by
        // 1000003 before each step; a timeout of 0 leaves the last product unchanged.
        int h = 1;
        h *= 1000003;
        h ^= this.addr.hashCode();
        h *= 1000003;
        h ^= this.test.hashCode();
        h *= 1000003;
        h ^= this.timeout;
        return h;
    }

    private final String addr;
    private final TestDetail test;
    private final int timeout;
}
