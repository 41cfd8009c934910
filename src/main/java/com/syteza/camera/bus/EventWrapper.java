/*
 * Identifies one bus event by group, event name and value type name, and can be written to and
 * read back from a Parcel.
 */
package com.syteza.camera.bus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 事件包裹
 */
public class EventWrapper implements Parcelable {

    /**
     * Lets Android rebuild instances from a Parcel and create arrays of them.
     */
    public static final Creator<EventWrapper> CREATOR = new Creator<EventWrapper>() {
        @Override
        public EventWrapper createFromParcel(Parcel in) {
            return new EventWrapper(in);
        }

        @Override
        public EventWrapper[] newArray(int size) {
            return new EventWrapper[size];
        }
    };


    /*以进程为基础的最大的分组*/
    String group;
    /*事件名*/
    String event;
    /*返回参数的类型*/
    String type;

    public EventWrapper(String group, String event, String type) {
        this.group = group;
        this.event = event;
        this.type = type;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would swap the fields.
     */
    protected EventWrapper(Parcel in) {
        group = in.readString();
        event = in.readString();
        type = in.readString();
    }

    @SuppressWarnings("unused")
    String getKey() {
        return group + event + type;
    }

    @Override
    public String toString() {
        return "{" +
                "group='" + group + '\'' +
                ", event='" + event + '\'' +
                ", type='" + type +
                '}';
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(group);
        dest.writeString(event);
        dest.writeString(type);
    }
}
