/*
 * Represents one tile in a grid of content, holding its image, permalink and name along with
 * playlist, episode and publishing details. Four constructors set different subsets of fields, so
 * which fields carry real data depends on which one built the object. The remaining fields keep
 * the defaults declared here, or stay null until a setter is called.
 */
package com.home.tvod.model;

public class GridItem {
    private String tvImage;
    private String permalink;
    private String name;
    /**
     * Defaults to an empty string, so getContentTypeIdStr returns "" rather than null when the
     * playlist or no-argument constructor is used.
     */
    private String contentTypeIdStr = "";
    private boolean isSelected = false;
    /**
     * No constructor sets ID, so it stays 0 until setID is called.
     */
    private int ID;
    /**
     * Playlist fields default to "0" and "". Only the six-argument constructor sets them;
     * otherwise list_id stays null.
     */
    private String is_play_list = "0";
    private String play_list_type = "";
    private String list_id;
    /**
     * Like seasonPermalink, muviUniqueId and movieStreamUniqueId are set by no constructor and
     * stay null until their setters run.
     */
    private String muviUniqueId;
    private String movieStreamUniqueId;

    /**
     * Flags here use two types. isEpisode and isConverted are strings defaulting to "0", while
     * isMediaPublished and isFreeContent are ints defaulting to 0, so a comparison must use the
     * matching type.
     */
    private String isEpisode = "0";
    private String seasonPermalink;
    private int isMediaPublished = 0;
    private int isFreeContent = 0;
    private String isConverted = "0";

    /**
     * The parent title defaults to "", and the season and episode numbers default to "0". All
     * three are changed only through setters.
     */
    private String parentTitle = "";
    private String seasonNo = "0";
    private String episodeNo = "0";

    /**
     * Leaves tvImage, permalink and name null; every other field keeps its declared default.
     */
    public GridItem() {
    }

    /**
     * Stores the content type id string. isSelected stays false and the playlist fields keep their
     * defaults.
     */
    public GridItem(String tvImage, String permalink, String name,String content_types_id) {
        this.tvImage = tvImage;
        this.permalink = permalink;
        this.name = name;
        this.contentTypeIdStr=content_types_id;
    }

    public GridItem(String tvImage, String permalink, String name, String is_play_list, String play_list_type, String list_id) {
        this.tvImage = tvImage;
        this.permalink = permalink;
        this.name = name;
        this.is_play_list = is_play_list;
        this.play_list_type = play_list_type;
        this.list_id = list_id;
    }

    /**
     * Like the four-argument form, but also sets isSelected.
     */
    public GridItem(String tvImage, String permalink, String name, String contentTypeIdStr, boolean isSelected) {
        this.tvImage = tvImage;
        this.permalink = permalink;
        this.name = name;
        this.contentTypeIdStr = contentTypeIdStr;
        this.isSelected = isSelected;
    }

    public String getTvImage() {
        return tvImage;
    }

    public void setTvImage(String tvImage) {
        this.tvImage = tvImage;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentTypeIdStr() {
        return contentTypeIdStr;
    }

    public void setContentTypeIdStr(String contentTypeIdStr) {
        this.contentTypeIdStr = contentTypeIdStr;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getIs_play_list() {
        return is_play_list;
    }

    public void setIs_play_list(String is_play_list) {
        this.is_play_list = is_play_list;
    }

    public String getPlay_list_type() {
        return play_list_type;
    }

    public void setPlay_list_type(String play_list_type) {
        this.play_list_type = play_list_type;
    }

    public String getList_id() {
        return list_id;
    }

    public void setList_id(String list_id) {
        this.list_id = list_id;
    }

    public String getIsEpisode() {
        return isEpisode;
    }

    public void setIsEpisode(String isEpisode) {
        this.isEpisode = isEpisode;
    }

    public String getSeasonPermalink() {
        return seasonPermalink;
    }

    public void setSeasonPermalink(String seasonPermalink) {
        this.seasonPermalink = seasonPermalink;
    }

    public int getIsMediaPublished() {
        return isMediaPublished;
    }

    public void setIsMediaPublished(int isMediaPublished) {
        this.isMediaPublished = isMediaPublished;
    }

    public int getIsFreeContent() {
        return isFreeContent;
    }

    public void setIsFreeContent(int isFreeContent) {
        this.isFreeContent = isFreeContent;
    }

    public String getIsConverted() {
        return isConverted;
    }

    public void setIsConverted(String isConverted) {
        this.isConverted = isConverted;
    }

    public String getMuviUniqueId() {
        return muviUniqueId;
    }

    public void setMuviUniqueId(String muviUniqueId) {
        this.muviUniqueId = muviUniqueId;
    }

    public String getMovieStreamUniqueId() {
        return movieStreamUniqueId;
    }

    public void setMovieStreamUniqueId(String movieStreamUniqueId) {
        this.movieStreamUniqueId = movieStreamUniqueId;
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
}
