/*
 * Holds the result of a media-queue lookup: a numeric code, a status and message string, and up to
 * two neighbouring entries, one before and one after the current item, each paired with a flag
 * saying whether it exists. The flags and the entry fields are set separately, by the full
 * constructor or by setters, so nothing forces hasPrevMedia to match prevMediaData being non-null.
 * Readers should check the flag and still guard against null. Both the outer class and its nested
 * entry type implement Serializable, so a whole result can be written with Java object
 * serialization.
 */
package com.home.tvod.api.model;

import java.io.Serializable;

public class GetMediaQueueOutput implements Serializable {
    /**
     * The defaults of 0 and empty strings mean a result built with the no-argument constructor has
     * non-null status and msg. The entry references, by contrast, stay null until set.
     */
    private int code = 0;
    private String status = "";
    private String msg = "";
    /**
     * Both flags start false, so a result that was never filled reports no neighbour in either
     * direction.
     */
    private boolean hasPrevMedia = false, hasNextMedia = false;
    /**
     * These are null until assigned. Serializing the outer object also writes these nested
     * objects, which works only because MediaQueueData is itself Serializable; a non-serializable
     * type here would throw NotSerializableException.
     */
    private MediaQueueData prevMediaData, nextMediaData;

    public GetMediaQueueOutput() {
    }

    /**
     * The parameter order differs from the field order: the two entry objects come before the two
     * flags. Arguments must therefore be passed as prev data, next data, prev flag, next flag.
     */
    public GetMediaQueueOutput(int code, String status, String msg, MediaQueueData prevMediaData, MediaQueueData nextMediaData, boolean hasPrevMedia, boolean hasNextMedia) {
        this.code = code;
        this.status = status;
        this.msg = msg;
        this.prevMediaData = prevMediaData;
        this.nextMediaData = nextMediaData;
        this.hasPrevMedia = hasPrevMedia;
        this.hasNextMedia = hasNextMedia;
    }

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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MediaQueueData getPrevMediaData() {
        return prevMediaData;
    }

    public void setPrevMediaData(MediaQueueData prevMediaData) {
        this.prevMediaData = prevMediaData;
    }

    public MediaQueueData getNextMediaData() {
        return nextMediaData;
    }

    public void setNextMediaData(MediaQueueData nextMediaData) {
        this.nextMediaData = nextMediaData;
    }

    public boolean isHasPrevMedia() {
        return hasPrevMedia;
    }

    public void setHasPrevMedia(boolean hasPrevMedia) {
        this.hasPrevMedia = hasPrevMedia;
    }

    public boolean isHasNextMedia() {
        return hasNextMedia;
    }

    public void setHasNextMedia(boolean hasNextMedia) {
        this.hasNextMedia = hasNextMedia;
    }

    /**
     * Declared as a static nested type, so it can be created and serialized without an enclosing
     * GetMediaQueueOutput instance and carries no hidden reference to one.
     */
    public static class MediaQueueData implements Serializable {
        /**
         * These fields are package-private, so code in com.home.tvod.api.model can read them
         * without the getters. Duration, episode and season numbers are kept as strings, so
         * callers must parse them before doing arithmetic.
         */
        String contentTitle, contentTypeID, contentUniqueID, streamUniqueID, defaultPoster, description, duration, episodeNo, seasonNo;
        /**
         * Stored as an int rather than a boolean. The code here gives no meaning to particular
         * values beyond the default of 0.
         */
        int isFreeContent = 0;
        /**
         * Unlike the other strings in this class, this one starts empty rather than null.
         */
        String posterForTv = "";

        public MediaQueueData() {
        }

        /**
         * Sets only the nine string fields. isFreeContent and posterForTv keep their defaults
         * until their own setters are called.
         */
        public MediaQueueData(String contentTitle, String contentTypeID, String contentUniqueID, String streamUniqueID, String defaultPoster, String description, String duration, String episodeNo, String seasonNo) {
            this.contentTitle = contentTitle;
            this.contentTypeID = contentTypeID;
            this.contentUniqueID = contentUniqueID;
            this.streamUniqueID = streamUniqueID;
            this.defaultPoster = defaultPoster;
            this.description = description;
            this.duration = duration;
            this.episodeNo = episodeNo;
            this.seasonNo = seasonNo;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public void setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
        }

        public String getContentTypeID() {
            return contentTypeID;
        }

        public void setContentTypeID(String contentTypeID) {
            this.contentTypeID = contentTypeID;
        }

        public String getContentUniqueID() {
            return contentUniqueID;
        }

        public void setContentUniqueID(String contentUniqueID) {
            this.contentUniqueID = contentUniqueID;
        }

        public String getStreamUniqueID() {
            return streamUniqueID;
        }

        public void setStreamUniqueID(String streamUniqueID) {
            this.streamUniqueID = streamUniqueID;
        }

        public String getDefaultPoster() {
            return defaultPoster;
        }

        public void setDefaultPoster(String defaultPoster) {
            this.defaultPoster = defaultPoster;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getEpisodeNo() {
            return episodeNo;
        }

        public void setEpisodeNo(String episodeNo) {
            this.episodeNo = episodeNo;
        }

        public String getSeasonNo() {
            return seasonNo;
        }

        public void setSeasonNo(String seasonNo) {
            this.seasonNo = seasonNo;
        }

        public int getIsFreeContent() {
            return isFreeContent;
        }

        public void setIsFreeContent(int isFreeContent) {
            this.isFreeContent = isFreeContent;
        }

        public String getPosterForTv() {
            return posterForTv;
        }

        public void setPosterForTv(String posterForTv) {
            this.posterForTv = posterForTv;
        }
    }
}
