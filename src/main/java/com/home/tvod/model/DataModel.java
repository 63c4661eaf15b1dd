/*
 * Mutable holder whose only logic is null handling. Every string setter turns null into "", and
 * each list setter turns null into a new empty ArrayList. The int and boolean setters store their
 * value as given, and those fields start at 0 or false. Getters return the stored objects
 * themselves, so a list taken from a getter and then changed alters the model.
 */
package com.home.tvod.model;

import java.util.ArrayList;

/**
 * The item about to be played: its ids, titles, stream URLs, resume position, ad settings,
 * resolutions, skip-intro times and thumbnail sprite. The details screens fill one and put it in
 * Util.dataModel before the player opens.
 * <p>
 * Text fields start as "" and lists start empty; a null given to a setter is stored as "" or as an
 * empty list, since readers call matches, trim or size on the values.
 */
public class DataModel {

    /** Name of the resolution the server marked as the default. */
    public String defaultResolutionName = "";
    /** Index of the default resolution in the resolution lists. */
    public int defaultResolutionPosn = 0;

    private String videoUrl = "";
    private String thirdPartyUrl = "";
    private String videoTitle = "";
    private String videoStory = "";
    /**
     * Ids of the content and of the stream, kept as strings that default to "".
     */
    private String movieUniqueId = "";
    private String streamUniqueId = "";
    /**
     * Episode and season ids stay "" until a setter gives them a non-null value.
     */
    private String episode_id = "";
    private String season_id = "";
    /**
     * A plain int with no range check, 0 until set.
     */
    private int contentTypesId;
    private String tvPoster = "";
    private String parentTitle = "";
    private String episodeText = "";
    /**
     * isFreeContent and isConverted are int flags, not booleans; they start at 0 and any int is
     * stored.
     */
    private int isFreeContent;
    private int isConverted;
    private String purchase_type = "";
    /**
     * The resume position stays 0 until setPlayPos is called, and negative values are not
     * rejected.
     */
    private int playPos;
    /**
     * streamingAllowed, streamingDevices and restrictStreamID are stored as set; they are false
     * and 0 until then.
     */
    private boolean streamingAllowed;
    private int streamingDevices;
    private int restrictStreamID;
    private String channel_id = "";
    private String vastTag = "";
    private int adNetworkId;
    /**
     * preRoll, postRoll and midRoll are ints, 0 until set; the mid-roll positions are kept apart,
     * as strings, in midRollPositions.
     */
    private int preRoll;
    private int postRoll;
    private int midRoll;
    /**
     * One string per position. The list is never null, since its setter replaces null with an
     * empty list.
     */
    private ArrayList<String> midRollPositions = new ArrayList<>();
    private String adDetails = "";
    /**
     * resolutionFormat and resolutionUrl are set by separate calls; nothing here checks that they
     * are the same size or that defaultResolutionPosn is a valid index into them.
     */
    private ArrayList<String> resolutionFormat = new ArrayList<>();
    private ArrayList<String> resolutionUrl = new ArrayList<>();
    /**
     * The skip-intro flag and its two times are independent fields; nothing here checks that the
     * start comes before the end.
     */
    private boolean skipIntroEnabled;
    private int startingIntroTime;
    private int endingIntroTime;
    /**
     * The thumbnail settings are a flag, the sprite's row and column counts, an interval and the
     * sprite string. They stay false, 0 or "" until set.
     */
    private boolean thumbnailPreviewEnabled;
    private int thumbRows;
    private int thumbColumns;
    private int thumbInterval;
    private String thumbSprite = "";

    /**
     * Leaves every field at its initialiser: "" for text, empty lists, 0 for ints and false for
     * booleans.
     */
    public DataModel() {
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        // A null URL becomes "", so readers can call string methods on the result without checking
        // for null.
        this.videoUrl = videoUrl == null ? "" : videoUrl;
    }

    public String getThirdPartyUrl() {
        return thirdPartyUrl;
    }

    public void setThirdPartyUrl(String thirdPartyUrl) {
        this.thirdPartyUrl = thirdPartyUrl == null ? "" : thirdPartyUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle == null ? "" : videoTitle;
    }

    public String getVideoStory() {
        return videoStory;
    }

    public void setVideoStory(String videoStory) {
        this.videoStory = videoStory == null ? "" : videoStory;
    }

    public String getMovieUniqueId() {
        return movieUniqueId;
    }

    public void setMovieUniqueId(String movieUniqueId) {
        this.movieUniqueId = movieUniqueId == null ? "" : movieUniqueId;
    }

    public String getStreamUniqueId() {
        return streamUniqueId;
    }

    public void setStreamUniqueId(String streamUniqueId) {
        this.streamUniqueId = streamUniqueId == null ? "" : streamUniqueId;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id == null ? "" : episode_id;
    }

    public String getSeason_id() {
        return season_id;
    }

    public void setSeason_id(String season_id) {
        this.season_id = season_id == null ? "" : season_id;
    }

    public int getContentTypesId() {
        return contentTypesId;
    }

    public void setContentTypesId(int contentTypesId) {
        this.contentTypesId = contentTypesId;
    }

    public String getTvPoster() {
        return tvPoster;
    }

    public void setTvPoster(String tvPoster) {
        this.tvPoster = tvPoster == null ? "" : tvPoster;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle == null ? "" : parentTitle;
    }

    public String getEpisodeText() {
        return episodeText;
    }

    public void setEpisodeText(String episodeText) {
        this.episodeText = episodeText == null ? "" : episodeText;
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

    public String getPurchase_type() {
        return purchase_type;
    }

    public void setPurchase_type(String purchase_type) {
        this.purchase_type = purchase_type == null ? "" : purchase_type;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        // No check is made: any int, a negative one included, is stored.
        this.playPos = playPos;
    }

    public boolean isStreamingAllowed() {
        return streamingAllowed;
    }

    public void setStreamingAllowed(boolean streamingAllowed) {
        this.streamingAllowed = streamingAllowed;
    }

    public int getStreamingDevices() {
        return streamingDevices;
    }

    public void setStreamingDevices(int streamingDevices) {
        this.streamingDevices = streamingDevices;
    }

    public int getRestrictStreamID() {
        return restrictStreamID;
    }

    public void setRestrictStreamID(int restrictStreamID) {
        this.restrictStreamID = restrictStreamID;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id == null ? "" : channel_id;
    }

    public String getVastTag() {
        return vastTag;
    }

    public void setVastTag(String vastTag) {
        // A null tag is stored as "", so an empty tag can't be told apart from a null one
        // afterwards.
        this.vastTag = vastTag == null ? "" : vastTag;
    }

    public int getAdNetworkId() {
        return adNetworkId;
    }

    public void setAdNetworkId(int adNetworkId) {
        this.adNetworkId = adNetworkId;
    }

    public int getPreRoll() {
        return preRoll;
    }

    public void setPreRoll(int preRoll) {
        this.preRoll = preRoll;
    }

    public int getPostRoll() {
        return postRoll;
    }

    public void setPostRoll(int postRoll) {
        this.postRoll = postRoll;
    }

    public int getMidRoll() {
        return midRoll;
    }

    public void setMidRoll(int midRoll) {
        this.midRoll = midRoll;
    }

    public ArrayList<String> getMidRollPositions() {
        // Returns the live list, not a copy, so adding to it changes this model.
        return midRollPositions;
    }

    public void setMidRollPositions(ArrayList<String> midRollPositions) {
        // Keeps the given list object itself, so later changes the caller makes to it show here
        // too. A null becomes a fresh empty list: after setMidRollPositions(null),
        // getMidRollPositions().size() gives 0.
        this.midRollPositions = midRollPositions == null ? new ArrayList<>() : midRollPositions;
    }

    public String getAdDetails() {
        return adDetails;
    }

    public void setAdDetails(String adDetails) {
        this.adDetails = adDetails == null ? "" : adDetails;
    }

    public ArrayList<String> getResolutionFormat() {
        return resolutionFormat;
    }

    public void setResolutionFormat(ArrayList<String> resolutionFormat) {
        // Same rule as the mid-roll setter: the list object is kept, and null becomes a new empty
        // list.
        this.resolutionFormat = resolutionFormat == null ? new ArrayList<>() : resolutionFormat;
    }

    public ArrayList<String> getResolutionUrl() {
        return resolutionUrl;
    }

    public void setResolutionUrl(ArrayList<String> resolutionUrl) {
        // Set on its own, apart from resolutionFormat, so the two lists can end up with different
        // lengths.
        this.resolutionUrl = resolutionUrl == null ? new ArrayList<>() : resolutionUrl;
    }

    public boolean isSkipIntroEnabled() {
        return skipIntroEnabled;
    }

    public void setSkipIntroEnabled(boolean skipIntroEnabled) {
        this.skipIntroEnabled = skipIntroEnabled;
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

    public boolean isThumbnailPreviewEnabled() {
        return thumbnailPreviewEnabled;
    }

    public void setThumbnailPreviewEnabled(boolean thumbnailPreviewEnabled) {
        this.thumbnailPreviewEnabled = thumbnailPreviewEnabled;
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
        // Null becomes "", like every other string setter in this class.
        this.thumbSprite = thumbSprite == null ? "" : thumbSprite;
    }
}
