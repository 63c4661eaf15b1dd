/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Input of DeleteFavAsync.
 */
public class DeleteFavInputModel {
    private String authTokenStr;
    private String loggedInStr;
    private String movieUniqueId;
    private String isEpisode;
    private String language;

    public String getAuthTokenStr() { return authTokenStr; }
    public void setAuthTokenStr(String authTokenStr) { this.authTokenStr = authTokenStr; }
    public String getLoggedInStr() { return loggedInStr; }
    public void setLoggedInStr(String loggedInStr) { this.loggedInStr = loggedInStr; }
    public String getMovieUniqueId() { return movieUniqueId; }
    public void setMovieUniqueId(String movieUniqueId) { this.movieUniqueId = movieUniqueId; }
    public String getIsEpisode() { return isEpisode; }
    public void setIsEpisode(String isEpisode) { this.isEpisode = isEpisode; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
}
