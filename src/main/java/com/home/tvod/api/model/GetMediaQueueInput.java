package com.home.tvod.api.model;

/**
 * Request for the items queued before and after one stream. GetMediaQueueAsyncTask sends each
 * field as a query parameter of the same snake_case name.
 */
public class GetMediaQueueInput {
    private String authToken = "";
    private String stream_uniq_id = "";
    private String content_info = "";
    private String langCode = "";
    private String country = "";

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getStream_uniq_id() {
        return stream_uniq_id;
    }

    public void setStream_uniq_id(String stream_uniq_id) {
        this.stream_uniq_id = stream_uniq_id;
    }

    public String getContent_info() {
        return content_info;
    }

    public void setContent_info(String content_info) {
        this.content_info = content_info;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
