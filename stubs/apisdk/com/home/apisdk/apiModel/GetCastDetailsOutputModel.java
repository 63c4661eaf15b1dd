/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

import java.util.ArrayList;

/**
 * Answer of GetCastDetailsAsynTask: a cast member's profile and filmography.
 */
public class GetCastDetailsOutputModel {
    private String summary = "";
    private String castImage = "";
    private ArrayList<CastDetails> castdetails = new ArrayList<>();

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary == null ? "" : summary; }
    public String getCastImage() { return castImage; }
    public void setCastImage(String castImage) { this.castImage = castImage == null ? "" : castImage; }
    public ArrayList<CastDetails> getCastdetails() { return castdetails; }
    public void setCastdetails(ArrayList<CastDetails> castdetails) { this.castdetails = castdetails; }

    /** One content of the filmography. */
    public static class CastDetails {
        private String name = "";
        private String permalink = "";
        private String contentTypesId = "";
        private String posterUrl = "";
        private String tvUrl = "";

        public String getName() { return name; }
        public void setName(String v) { name = v == null ? "" : v; }
        public String getPermalink() { return permalink; }
        public void setPermalink(String v) { permalink = v == null ? "" : v; }
        public String getContentTypesId() { return contentTypesId; }
        public void setContentTypesId(String v) { contentTypesId = v == null ? "" : v; }
        public String getPosterUrl() { return posterUrl; }
        public void setPosterUrl(String v) { posterUrl = v == null ? "" : v; }
        public String getTvUrl() { return tvUrl; }
        public void setTvUrl(String v) { tvUrl = v == null ? "" : v; }
    }
}
