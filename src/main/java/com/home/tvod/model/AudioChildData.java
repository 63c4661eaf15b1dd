/*
 * Describes one item in an audio list, carrying titles, artwork, duration, identifiers and integer
 * flags. All of these are set together through a single thirteen-argument constructor and changed
 * afterward through plain setters. Beside the per-item data, the class keeps one static list of
 * these items that every instance shares. That list is read through a static getter and replaced
 * through an instance setter.
 */
package com.home.tvod.model;

import java.util.ArrayList;

public class AudioChildData {

    private String title;
    private String parentTitle;
    private String celeb_name;
    private String duration;
    private String bannerForTv;
    private String posterForTv;
    private String movieUniqeId;
    private String movieStreamUniqId;
    private String partIs;
    private String parentPosterForTv;
    /**
     * mediaPublished, isConverted and contentTypesId are held as ints and passed through
     * unchanged; nothing here limits their range.
     */
    private int mediaPublished;
    private int isConverted;
    private int contentTypesId;

    /**
     * This field is static, so there is one list for the whole process rather than one per item.
     * It is null until setAodPlayListInstance is first called.
     */
    private static ArrayList<AudioChildData> aodPlayListInstance;
    /**
     * Parameter order differs from field order. bannerForTv comes after partIs and before
     * parentPosterForTv, and posterForTv follows parentPosterForTv. Every one of these is a
     * String, so a swap still compiles and callers must match this order.
     */
    public AudioChildData(String title, String parentTitle, String celeb_name, String duration, String movieUniqeId, String movieStreamUniqId, String partIs, String bannerForTv, String parentPosterForTv, String posterForTv, int mediaPublished, int isConverted, int contentTypesId) {

        this.title = title;
        this.parentTitle = parentTitle;
        this.celeb_name = celeb_name;
        this.duration = duration;
        this.movieUniqeId = movieUniqeId;
        this.movieStreamUniqId = movieStreamUniqId;
        this.partIs = partIs;
        this.bannerForTv=bannerForTv;
        this.parentPosterForTv = parentPosterForTv;
        this.posterForTv=posterForTv;
        this.mediaPublished=mediaPublished;
        this.isConverted=isConverted;
        this.contentTypesId=contentTypesId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public String getCeleb_name() {
        return celeb_name;
    }

    public void setCeleb_name(String celeb_name) {
        this.celeb_name = celeb_name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMovieUniqeId() {
        return movieUniqeId;
    }

    public void setMovieUniqeId(String movieUniqeId) {
        this.movieUniqeId = movieUniqeId;
    }

    public String getMovieStreamUniqId() {
        return movieStreamUniqId;
    }

    public void setMovieStreamUniqId(String movieStreamUniqId) {
        this.movieStreamUniqId = movieStreamUniqId;
    }

    public String getPartIs() {
        return partIs;
    }

    public void setPartIs(String partIs) {
        this.partIs = partIs;
    }

    public String getBannerForTv() {
        return bannerForTv;
    }

    public void setBannerForTv(String bannerForTv) {
        this.bannerForTv = bannerForTv;
    }

    public String getParentPosterForTv() {
        return parentPosterForTv;
    }

    public void setParentPosterForTv(String parentPosterForTv) {
        this.parentPosterForTv = parentPosterForTv;
    }

    public String getPosterForTv() {
        return posterForTv;
    }

    public void setPosterForTv(String posterForTv) {
        this.posterForTv = posterForTv;
    }

    public int getMediaPublished() {
        return mediaPublished;
    }

    public void setMediaPublished(int mediaPublished) {
        this.mediaPublished = mediaPublished;
    }

    public int getIsConverted() {
        return isConverted;
    }

    public void setIsConverted(int isConverted) {
        this.isConverted = isConverted;
    }

    public int getContentTypesId() {
        return contentTypesId;
    }

    public void setContentTypesId(int contentTypesId) {
        this.contentTypesId = contentTypesId;
    }

    /**
     * Returns the shared list itself, not a copy, so changes the caller makes to it are seen by
     * every other reader.
     */
    public static ArrayList<AudioChildData> getAodPlayListInstance() {
        return aodPlayListInstance;
    }

    /**
     * Although called on an instance, this assigns the static field, so calling it on any item
     * replaces the list for all items. Passing null clears it.
     */
    public void setAodPlayListInstance(ArrayList<AudioChildData> aodPlayListInstance) {
        this.aodPlayListInstance = aodPlayListInstance;
    }
}
