/*
 * Holds four device identification strings (a machine code, a package name, a model and a brand)
 * behind the ServerEntry accessors a() to d(). The constructor rejects the first three when null,
 * while brand is optional. equals and hashCode rely on that split: they dereference the required
 * three directly and handle brand null-safely.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class LoginRequestValue extends ServerEntry {

    private final String machineCode;

    private final String packageName;

    private final String model;

    private final String brand;

    /**
     * The checks run in argument order, so the first null among machineCode, packageName and model
     * decides the exception message; a null brand is stored.
     */
    LoginRequestValue(String machineCode, String packageName, String model, String brand) {
        if (machineCode == null) {
            throw new NullPointerException("Null machineCode");
        }
        this.machineCode = machineCode;
        if (packageName == null) {
            throw new NullPointerException("Null packageName");
        }
        this.packageName = packageName;
        if (model == null) {
            throw new NullPointerException("Null model");
        }
        this.model = model;
        this.brand = brand;
    }

    @Override
    public String a() {
        return machineCode;
    }

    @Override
    public String b() {
        return packageName;
    }

    @Override
    public String c() {
        return model;
    }

    @Override
    public String d() {
        return brand;
    }

    @Override
    public String toString() {
        return "LoginRequest{"
                + "machineCode=" + machineCode + ", "
                + "packageName=" + packageName + ", "
                + "model=" + model + ", "
                + "brand=" + brand
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ServerEntry can be equal. If another implementation's a(), b() or c() returns null,
        // the result is false rather than an exception, because equals is called on this side's
        // non-null field.
        if (o instanceof ServerEntry) {
            ServerEntry that = (ServerEntry) o;
            return (this.machineCode.equals(that.a()))
                    && (this.packageName.equals(that.b()))
                    && (this.model.equals(that.c()))
                    && ((this.brand == null) ? (that.d() == null) : this.brand.equals(that.d()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= machineCode.hashCode();
        h *= 1000003;
        h ^= packageName.hashCode();
        h *= 1000003;
        h ^= model.hashCode();
        h *= 1000003;
        h ^= (brand == null) ? 0 : brand.hashCode();
        return h;
    }

}
