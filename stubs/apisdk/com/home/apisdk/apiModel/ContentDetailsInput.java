/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Input of GetContentDetailsAsynTask.
 */
public class ContentDetailsInput {
    private String authToken;
    private String permalink;
    private String user_id;
    private String language;
    private String country;
    private String state;
    private String city;

    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public String getPermalink() { return permalink; }
    public void setPermalink(String permalink) { this.permalink = permalink; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}
