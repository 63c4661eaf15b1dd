/*
 * Gathers what is known about a title before playback: its content type, two identifiers, display
 * text and numbers, and flags for trailer, child, resume, playlist and audio modes. The
 * constructor requires only the three identifying values. Every other field starts at a declared
 * default and is changed through its setter, so a new object has every boolean flag false until
 * setters change them.
 */
package com.home.tvod.model;

public class PrePlayingData {

    /**
     * Fields have no access modifier, so classes in com.home.tvod.model can read and write them
     * without the accessors.
     */
    int contentTypesId;
    String muviUniqueId;
    String streamUniqueId;
    /**
     * Text fields default to "" rather than null, so callers reading them before any setter get an
     * empty string.
     */
    String contentTitle = "";
    String contentDesc = "";
    String parentTitle = "";

    /**
     * Season and episode numbers are strings defaulting to "0", not ints.
     */
    String seasonNo = "0";
    String episodeNo = "0";
    String contentBanner = "";

    /**
     * isFreeContent and isConverted are int flags starting at 0, unlike the boolean flags below.
     */
    int isFreeContent = 0;
    int isConverted = 0;
    boolean isTrailerPlayback = false;

    /**
     * All four mode flags start false and are set independently; nothing here stops more than one
     * from being true at once.
     */
    boolean isChildContent = false;
    boolean resumePlayback = false;
    boolean isPlaylist = false;
    boolean isAudioContent = false;

    /**
     * Sets only the type id and the two identifiers, which stay null if null is passed; nothing is
     * checked.
     */
    public PrePlayingData(int contentTypesId, String muviUniqueId, String streamUniqueId) {
        this.contentTypesId = contentTypesId;
        this.muviUniqueId = muviUniqueId;
        this.streamUniqueId = streamUniqueId;
    }

    public int getContentTypesId() {
        return contentTypesId;
    }

    public void setContentTypesId(int contentTypesId) {
        this.contentTypesId = contentTypesId;
    }

    public String getMuviUniqueId() {
        return muviUniqueId;
    }

    public void setMuviUniqueId(String muviUniqueId) {
        this.muviUniqueId = muviUniqueId;
    }

    public String getStreamUniqueId() {
        return streamUniqueId;
    }

    public void setStreamUniqueId(String streamUniqueId) {
        this.streamUniqueId = streamUniqueId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentDesc() {
        return contentDesc;
    }

    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public String getSeasonNo() {
        return seasonNo;
    }

    public void setSeasonNo(String seasonNo) {
        this.seasonNo = seasonNo;
    }

    public String getEpisodeNo() {
        return episodeNo;
    }

    public void setEpisodeNo(String episodeNo) {
        this.episodeNo = episodeNo;
    }

    public String getContentBanner() {
        return contentBanner;
    }

    public void setContentBanner(String contentBanner) {
        this.contentBanner = contentBanner;
    }

    public int getIsFreeContent() {
        return isFreeContent;
    }

    public void setIsFreeContent(int isFreeContent) {
        this.isFreeContent = isFreeContent;
    }

    public int getIsConverted() {
        return isConverted;
    }

    public void setIsConverted(int isConverted) {
        this.isConverted = isConverted;
    }

    public boolean isTrailerPlayback() {
        return isTrailerPlayback;
    }

    public void setTrailerPlayback(boolean trailerPlayback) {
        isTrailerPlayback = trailerPlayback;
    }

    public boolean isChildContent() {
        return isChildContent;
    }

    public void setChildContent(boolean childContent) {
        isChildContent = childContent;
    }

    public boolean isResumePlayback() {
        return resumePlayback;
    }

    public void setResumePlayback(boolean resumePlayback) {
        this.resumePlayback = resumePlayback;
    }

    public boolean isPlaylist() {
        return isPlaylist;
    }

    public void setPlaylist(boolean playlist) {
        isPlaylist = playlist;
    }

    public boolean isAudioContent() {
        return isAudioContent;
    }

    public void setAudioContent(boolean audioContent) {
        isAudioContent = audioContent;
    }
}
