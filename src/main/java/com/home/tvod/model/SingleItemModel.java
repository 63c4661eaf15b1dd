/*
 * Holds the display and playback fields of one item, including text metadata, playlist flags,
 * episode placement, and publish and free flags, filled through setters after the implicit
 * no-argument constructor. Most fields start with non-null defaults, empty strings for text and
 * "0" for flags and numbers, so a partly filled object can be read without null checks. Title,
 * permalink and the two unique ids are the exceptions and read null until set.
 */
package com.home.tvod.model;

public class SingleItemModel {
    /**
     * title and permalink get no initialiser, so they are null until set, unlike posterimage,
     * story and contentTypeId on the same line, which start as empty strings.
     */
    private String title, permalink, posterimage = "", story = "", contentTypeId = "";
    private String movieGenre = "";

    private String relesedate = "";
    private String contentbanner = "";
    private String rating = "";
    private String vdoduration = "";
    /**
     * Playlist flags are strings defaulting to "0", so callers must compare them as text, e.g.
     * "0".equals(value); an Integer 0 never equals the String.
     */
    private String is_play_list = "0", play_list_type = "0";
    private String list_id = "";
    /**
     * isEpisode defaults to "0", while seasonPermalink and previewVideoUrl default to empty
     * strings, so an item never marked as an episode still returns non-null values for both.
     */
    private String isEpisode = "0", seasonPermalink = "", previewVideoUrl = "";
    /**
     * Unlike the String flags around them, these two are ints defaulting to 0, and their setters
     * accept any int without range checks.
     */
    private int isMediaPublished = 0;
    private int isFreeContent = 0;
    private String isConverted = "0";
    /**
     * Both unique ids have no initialiser and read null until set, so callers must guard before
     * calling methods on them.
     */
    private String muviUniqueId;
    private String movieStreamUniqueId;
    private String parentTitle = "";
    /**
     * Season and episode numbers default to the text "0" and stay strings, so sorting them as text
     * puts "10" before "9".
     */
    private String seasonNo = "0", episodeNo = "0";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getPosterimage() {
        return posterimage;
    }

    public void setPosterimage(String posterimage) {
        this.posterimage = posterimage;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(String contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public String getMovieGenre() {
        return movieGenre;
    }

    public void setMovieGenre(String movieGenre) {
        this.movieGenre = movieGenre;
    }

    public String getRelesedate() {
        return relesedate;
    }

    public void setRelesedate(String relesedate) {
        this.relesedate = relesedate;
    }

    public String getContentbanner() {
        return contentbanner;
    }

    public void setContentbanner(String contentbanner) {
        this.contentbanner = contentbanner;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getVdoduration() {
        return vdoduration;
    }

    public void setVdoduration(String vdoduration) {
        this.vdoduration = vdoduration;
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

    public String getPreviewVideoUrl() {
        return previewVideoUrl;
    }

    public void setPreviewVideoUrl(String previewVideoUrl) {
        this.previewVideoUrl = previewVideoUrl;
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
