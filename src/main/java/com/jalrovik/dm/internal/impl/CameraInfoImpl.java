/*
 * Immutable CameraInfo value with a non-null id and model, compared by id, model and type. Because
 * of this, the HashSets in DeviceManager merge repeated reports of one camera, and syncCameras can
 * match cameras across refreshes.
 */
package com.jalrovik.dm.internal.impl;

final class CameraInfoImpl extends CameraInfo {
    private final String id;
    private final String model;
    private final int type;

    CameraInfoImpl(String id, String model, int type) {
        // A null id or model throws NullPointerException, but type is not checked; type 0 later
        // makes the camera invalid.
        if (id == null) {
            throw new NullPointerException("Null id");
        } else {
            this.id = id;
            if (model == null) {
                throw new NullPointerException("Null model");
            } else {
                this.model = model;
                this.type = type;
            }
        }
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getModel() {
        return this.model;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CameraInfo)) {
            return false;
        } else {
            CameraInfo that = (CameraInfo) obj;
            return this.id.equals(that.getId()) && this.model.equals(that.getModel()) && this.type == that.getType();
        }
    }

    @Override
    public int hashCode() {
        // Folds id, model and type with multiply-by-1000003-then-xor, using the same fields equals
        // compares.
        int h = 1;
        h = h * 1000003 ^ this.id.hashCode();
        h = h * 1000003 ^ this.model.hashCode();
        h = h * 1000003 ^ this.type;
        return h;
    }

    @Override
    public String toString() {
        return "CameraInfo{id=" + this.id + ", model=" + this.model + ", type=" + this.type + "}";
    }
}
