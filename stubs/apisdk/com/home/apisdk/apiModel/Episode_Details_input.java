/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Input of GetEpisodeDeatailsAsynTask.
 */
public class Episode_Details_input {
    private String authtoken;
    private String permalink;
    private String series_number;
    private String limit;
    private String userid;
    private String lang_code;
    private String country;
    private String state;
    private String city;

    public String getAuthtoken() { return authtoken; }
    public void setAuthtoken(String authtoken) { this.authtoken = authtoken; }
    public String getPermalink() { return permalink; }
    public void setPermalink(String permalink) { this.permalink = permalink; }
    public String getSeries_number() { return series_number; }
    public void setSeries_number(String series_number) { this.series_number = series_number; }
    public String getLimit() { return limit; }
    public void setLimit(String limit) { this.limit = limit; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getLang_code() { return lang_code; }
    public void setLang_code(String lang_code) { this.lang_code = lang_code; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}
