package com.syteza.camera.device;

/**
 * A camera's id as the camera2 API names it (a string such as "0"), with its number for the
 * places that index cameras by int.
 */
public final class CameraId {
    private final String mValue;

    private CameraId(String value) {
        mValue = value;
    }

    /** The id for a camera2 id string; a null string gives an id whose value is null. */
    public static CameraId from(String value) {
        return new CameraId(value);
    }

    /** The camera2 id string. */
    public String getValue() {
        return mValue;
    }

    /**
     * The id as a number.
     *
     * @throws NumberFormatException when the id is not a number
     */
    public int getLegacyValue() {
        return Integer.parseInt(mValue);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CameraId)) {
            return false;
        }
        CameraId id = (CameraId) other;
        return mValue == null ? id.mValue == null : mValue.equals(id.mValue);
    }

    @Override
    public int hashCode() {
        return mValue == null ? 0 : mValue.hashCode();
    }

    @Override
    public String toString() {
        return "CameraId{" + mValue + "}";
    }
}
