/*
 * Forwards each level's message and optional throwable unchanged to android.util.Log, using a tag
 * string that is prefixed once when the Tag is built.
 */
package com.syteza.camera.developer.debug;

/**
 * The camera's logger: android.util.Log under a camera-wide prefix, with a Tag object per class.
 */
public class Log {

    /**
     * Example: new Tag("ExifInterface") logs under "CAM_ExifInterface".
     */
    private static final String PREFIX = "CAM_";

    public static final class Tag {
        /**
         * Prefixed once in the constructor, so each log call reuses the finished string instead of
         * concatenating it again.
         */
        final String mValue;

        public Tag(String tag) {
            mValue = PREFIX + tag;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public static void v(Tag tag, String msg) {
        android.util.Log.v(tag.mValue, msg);
    }

    public static void v(Tag tag, String msg, Throwable tr) {
        android.util.Log.v(tag.mValue, msg, tr);
    }

    public static void d(Tag tag, String msg) {
        android.util.Log.d(tag.mValue, msg);
    }

    public static void d(Tag tag, String msg, Throwable tr) {
        android.util.Log.d(tag.mValue, msg, tr);
    }

    public static void i(Tag tag, String msg) {
        android.util.Log.i(tag.mValue, msg);
    }

    public static void i(Tag tag, String msg, Throwable tr) {
        android.util.Log.i(tag.mValue, msg, tr);
    }

    public static void w(Tag tag, String msg) {
        android.util.Log.w(tag.mValue, msg);
    }

    public static void w(Tag tag, String msg, Throwable tr) {
        android.util.Log.w(tag.mValue, msg, tr);
    }

    public static void e(Tag tag, String msg) {
        android.util.Log.e(tag.mValue, msg);
    }

    public static void e(Tag tag, String msg, Throwable tr) {
        android.util.Log.e(tag.mValue, msg, tr);
    }

    /** A message and its detail, as callers log an exception's message. */
    public static void e(Tag tag, String msg, String detail) {
        // The detail is appended after one space into a single message; no throwable is passed, so
        // no stack trace is logged, and a null detail prints as "null".
        android.util.Log.e(tag.mValue, msg + " " + detail);
    }
}
