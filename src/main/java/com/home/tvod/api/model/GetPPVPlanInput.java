/*
 * Holds the eight values GetPPVPlan reads through the getters and sends as the query parameters
 * authToken, movie_id, stream_id, user_id, lang_code, country, state and city. Every field starts
 * as "", so an unset value is sent as an empty parameter rather than left out. The setters store
 * what they are given, null included.
 */
package com.home.tvod.api.model;

/**
 * Request for the pay-per-view plans of one content/stream pair. The user id may be null when
 * nobody is logged in; OkHttp then sends the parameter without a value.
 */
public class GetPPVPlanInput {
    private String authToken = "";
    /**
     * Sent as movie_id.
     */
    private String movieID = "";
    /**
     * Sent as stream_id.
     */
    private String streamID = "";
    private String userID = "";
    private String langCode = "";
    private String country = "";
    /**
     * State and city are sent as given, next to country; no value is checked here.
     */
    private String state = "";
    private String city = "";

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getMovieID() {
        return movieID;
    }

    public void setMovieID(String movieID) {
        this.movieID = movieID;
    }

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String streamID) {
        this.streamID = streamID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
