/*
 * Holds one capture's settings as mutable fields, mostly strings, with defaults until set. The
 * defaults are "NA" for settings not recorded, "0" for flags, and values derived from constants in
 * DataUtils. Fields are package-private, so same-package code can read them directly as well as
 * through the getters. No setter checks its argument, so null or any text is stored as given.
 */
package com.syteza.camera.util;

public class PhotoAndVideoDataInfo {
    /**
     * Defaults to the app's own package name.
     */
    String pkg = "com.syteza.camera";

    /**
     * Type and position hold enum ordinals, so reordering those enum constants changes the stored
     * numbers; to get the constant back, index the enum's values() with it.
     */
    int type = DataUtils.CAMERA_MODULE.CAPTURE.ordinal();

    int position = DataUtils.CAMERA_POSITION.INVALID.ordinal();

    /**
     * The camera id is kept as text and defaults to "0".
     */
    String cameraid = "0";

    /**
     * "NA" marks a value not recorded, while on/off style settings such as hdr, flash, countdown
     * and watermark start at "0" instead.
     */
    String videoDuration = "NA";

    String videoQuality = "NA";

    String pictureSize = "NA";

    String brightness = "NA";

    String hdr = "0";

    String bokeh = "NA";

    String beauty = "NA";

    String filter = "NA";

    /**
     * Zoom is stored as text, so callers format the level themselves.
     */
    String zoom = "NA"; // zoom level;

    String flash = "0";

    String countdown = "0";

    String aiassistant = "0";

    /**
     * These hold the text form of a DataUtils constant rather than a number, so readers must
     * compare against String.valueOf of the same constant.
     */
    String line = String.valueOf(DataUtils.SettingSwitch.OFF);

    String location = String.valueOf(DataUtils.SettingSwitch.OFF);

    String watermark = "0";

    String mirror = "NA";

    String dynamic = "NA";

    String shutter = String.valueOf(DataUtils.CallFrom.NORMAL);

    /**
     * The constant name NOMAL is used as spelled in DataUtils.
     */
    String window = String.valueOf(DataUtils.WIN_STATUS.NOMAL);

    /**
     * Leaves every field at its default above.
     */
    public PhotoAndVideoDataInfo() {

    }

    public String getPkg() {
        return this.pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * Returns the raw ordinal stored by setType, with no range check.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Any int is accepted, including values outside CAMERA_POSITION's ordinals.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public String getCameraid() {
        return cameraid;
    }

    /**
     * Stored as given; nothing checks that the id names an existing camera.
     */
    public void setCameraid(String cameraid) {
        this.cameraid = cameraid;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    /**
     * Accepts any text, including null, so getters may return null after a setter call.
     */
    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoQuality() {
        return this.videoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    public String getPictureSize() {
        return this.pictureSize;
    }

    public void setPictureSize(String pictureSize) {
        this.pictureSize = pictureSize;
    }

    public String getBrightness() {
        return this.brightness;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public String getHdr() {
        return this.hdr;
    }

    /**
     * Whatever the caller passes replaces the "0" default; no format is enforced.
     */
    public void setHdr(String hdr) {
        this.hdr = hdr;
    }

    public String getBokeh() {
        return this.bokeh;
    }

    public void setBokeh(String bokeh) {
        this.bokeh = bokeh;
    }

    public String getBeauty() {
        return this.beauty;
    }

    public void setBeauty(String beauty) {
        this.beauty = beauty;
    }

    public String getFilter() {
        return this.filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getZoom() {
        return this.zoom;
    }

    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    public String getFlash() {
        return this.flash;
    }

    public void setFlash(String flash) {
        this.flash = flash;
    }

    public String getCountdown() {
        return this.countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public String getAiassistant() {
        return this.aiassistant;
    }

    public void setAiassistant(String aiassistant) {
        this.aiassistant = aiassistant;
    }

    public String getLine() {
        return this.line;
    }

    /**
     * Callers should pass the same String.valueOf form used by the default to keep values
     * comparable.
     */
    public void setLine(String line) {
        this.line = line;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWatermark() {
        return this.watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public String getMirror() {
        return this.mirror;
    }

    public void setMirror(String mirror) {
        this.mirror = mirror;
    }

    public String getDynamic() {
        return this.dynamic;
    }

    public void setDynamic(String dynamic) {
        this.dynamic = dynamic;
    }

    public String getShutter() {
        return this.shutter;
    }

    public void setShutter(String shutter) {
        this.shutter = shutter;
    }

    public String getWindow() {
        return this.window;
    }

    /**
     * Expected in the same text form as the WIN_STATUS default.
     */
    public void setWindow(String window) {
        this.window = window;
    }
}
