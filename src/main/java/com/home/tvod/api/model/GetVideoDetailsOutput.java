/*
 * Collects what a video-details response yields for playback. That includes the result code,
 * status and message; the stream, third-party and license URLs; the resume position; the
 * streaming-restriction flag and device count; subtitles and selectable resolutions; ad settings;
 * intro timing; and a thumbnail sprite. It is a mutable holder with only getters and setters.
 * Every field starts non-null, so a partly filled object can be read without null checks unless a
 * setter was passed null. The subtitle and resolution data are kept in separate parallel lists
 * that line up only by index.
 */
package com.home.tvod.api.model;

import java.util.ArrayList;

public class GetVideoDetailsOutput {

    private int code = 0;
    /**
     * All of these start empty, so an unset videoUrl reads as "" rather than null; test with
     * isEmpty() instead of comparing to null.
     */
    private String status = "", message = "", videoUrl = "",thirdparty_url = "",licenseUrl = "";
    private int played_length = 0;
    /**
     * This defaults to true, the opposite of the other flags here, so a holder that was never
     * filled reports streaming as restricted.
     */
    private boolean isStreamingRestricted = true;
    private int no_streaming_device = 0;
    /**
     * subtitleName, subtitlePath and subtitleLang are parallel lists: entries at the same index
     * describe one track. Add, remove or reorder all three together, or names, files and languages
     * will mismatch. For example, index 1 in each list gives the second track's name, path and
     * language.
     */
    private ArrayList<String> subtitleName = new ArrayList<>();
    private ArrayList<String> subtitlePath = new ArrayList<>();
    private ArrayList<String> subtitleLang = new ArrayList<>();
    /**
     * resolutionFormat and resolutionUrls are paired by index in the same way, so keep their
     * lengths and order in step.
     */
    private ArrayList<String> resolutionFormat = new ArrayList<>();
    private ArrayList<String> resolutionUrls = new ArrayList<>();
    private String defaultResolutionName = "";
    /**
     * This is an index into the resolution lists, and the default 0 names the first entry. If the
     * lists are empty, reading element 0 throws IndexOutOfBoundsException.
     */
    private int defaultResolutionPosn = 0;
    /**
     * All ad flags default to false, so nothing ad-related reads as active unless it is set.
     */
    private boolean isAdActive = false, isPreRoll = false, isPostRoll = false, isMidRoll = false;
    /**
     * The entries are plain strings; nothing in this class parses them.
     */
    private ArrayList<String> midRollData = new ArrayList<>();
    private String adID = "", studioID = "", adMenu = "";
    /**
     * Unlike the other ad strings, this defaults to "0" rather than empty, so a check against ""
     * will not treat it as unset.
     */
    private String adNetworkID = "0";
    private String adChannelID = "";
    private String vastTag = "";
    /**
     * Package-private, like the thumbnail fields below, so classes in this package can reach them
     * directly. Both default to 0, and this class fixes no unit for them.
     */
    int startingIntroTime = 0,endingIntroTime = 0;
    /**
     * Rows, columns and interval all default to 0, so code that divides by thumbInterval or sizes
     * a grid from these values must handle zero.
     */
    int thumbRows = 0, thumbColumns = 0,thumbInterval = 0;
    String thumbSprite = "";


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThirdparty_url() {
        return thirdparty_url;
    }

    public void setThirdparty_url(String thirdparty_url) {
        this.thirdparty_url = thirdparty_url;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public int getPlayed_length() {
        return played_length;
    }

    public void setPlayed_length(int played_length) {
        this.played_length = played_length;
    }

    public boolean isStreamingRestricted() {
        return isStreamingRestricted;
    }

    public void setStreamingRestricted(boolean streamingRestricted) {
        isStreamingRestricted = streamingRestricted;
    }

    public int getNo_streaming_device() {
        return no_streaming_device;
    }

    public void setNo_streaming_device(int no_streaming_device) {
        this.no_streaming_device = no_streaming_device;
    }

    public ArrayList<String> getSubtitleName() {
        return subtitleName;
    }

    /**
     * Each list setter stores the reference it is given. Later changes the caller makes to that
     * list show up here, and passing null replaces the non-null default.
     */
    public void setSubtitleName(ArrayList<String> subtitleName) {
        this.subtitleName = subtitleName;
    }

    public ArrayList<String> getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(ArrayList<String> subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public ArrayList<String> getSubtitleLang() {
        return subtitleLang;
    }

    public void setSubtitleLang(ArrayList<String> subtitleLang) {
        this.subtitleLang = subtitleLang;
    }

    public ArrayList<String> getResolutionFormat() {
        return resolutionFormat;
    }

    public void setResolutionFormat(ArrayList<String> resolutionFormat) {
        this.resolutionFormat = resolutionFormat;
    }

    public ArrayList<String> getResolutionUrls() {
        return resolutionUrls;
    }

    public void setResolutionUrls(ArrayList<String> resolutionUrls) {
        this.resolutionUrls = resolutionUrls;
    }

    public String getDefaultResolutionName() {
        return defaultResolutionName;
    }

    public void setDefaultResolutionName(String defaultResolutionName) {
        this.defaultResolutionName = defaultResolutionName;
    }

    public int getDefaultResolutionPosn() {
        return defaultResolutionPosn;
    }

    public void setDefaultResolutionPosn(int defaultResolutionPosn) {
        this.defaultResolutionPosn = defaultResolutionPosn;
    }

    public boolean isAdActive() {
        return isAdActive;
    }

    public void setAdActive(boolean adActive) {
        isAdActive = adActive;
    }

    public boolean isPreRoll() {
        return isPreRoll;
    }

    public void setPreRoll(boolean preRoll) {
        isPreRoll = preRoll;
    }

    public boolean isPostRoll() {
        return isPostRoll;
    }

    public void setPostRoll(boolean postRoll) {
        isPostRoll = postRoll;
    }

    public boolean isMidRoll() {
        return isMidRoll;
    }

    public void setMidRoll(boolean midRoll) {
        isMidRoll = midRoll;
    }

    public ArrayList<String> getMidRollData() {
        return midRollData;
    }

    public void setMidRollData(ArrayList<String> midRollData) {
        this.midRollData = midRollData;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public String getStudioID() {
        return studioID;
    }

    public void setStudioID(String studioID) {
        this.studioID = studioID;
    }

    public String getAdMenu() {
        return adMenu;
    }

    public void setAdMenu(String adMenu) {
        this.adMenu = adMenu;
    }

    public String getAdNetworkID() {
        return adNetworkID;
    }

    public void setAdNetworkID(String adNetworkID) {
        this.adNetworkID = adNetworkID;
    }

    public String getAdChannelID() {
        return adChannelID;
    }

    public void setAdChannelID(String adChannelID) {
        this.adChannelID = adChannelID;
    }

    public String getVastTag() {
        return vastTag;
    }

    public void setVastTag(String vastTag) {
        this.vastTag = vastTag;
    }

    public int getStartingIntroTime() {
        return startingIntroTime;
    }

    public void setStartingIntroTime(int startingIntroTime) {
        this.startingIntroTime = startingIntroTime;
    }

    public int getEndingIntroTime() {
        return endingIntroTime;
    }

    public void setEndingIntroTime(int endingIntroTime) {
        this.endingIntroTime = endingIntroTime;
    }

    public int getThumbRows() {
        return thumbRows;
    }

    public void setThumbRows(int thumbRows) {
        this.thumbRows = thumbRows;
    }

    public int getThumbColumns() {
        return thumbColumns;
    }

    public void setThumbColumns(int thumbColumns) {
        this.thumbColumns = thumbColumns;
    }

    public int getThumbInterval() {
        return thumbInterval;
    }

    public void setThumbInterval(int thumbInterval) {
        this.thumbInterval = thumbInterval;
    }

    public String getThumbSprite() {
        return thumbSprite;
    }

    public void setThumbSprite(String thumbSprite) {
        this.thumbSprite = thumbSprite;
    }
}
