/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Input of GetValidateUserAsynTask.
 */
public class ValidateUserInput {
    private String authToken;
    private String muviUniqueId;
    private String seasonId;
    private String episodeStreamUniqueId;
    private String purchaseType;
    private String userId;
    private String languageCode;

    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public String getMuviUniqueId() { return muviUniqueId; }
    public void setMuviUniqueId(String muviUniqueId) { this.muviUniqueId = muviUniqueId; }
    public String getSeasonId() { return seasonId; }
    public void setSeasonId(String seasonId) { this.seasonId = seasonId; }
    public String getEpisodeStreamUniqueId() { return episodeStreamUniqueId; }
    public void setEpisodeStreamUniqueId(String episodeStreamUniqueId) { this.episodeStreamUniqueId = episodeStreamUniqueId; }
    public String getPurchaseType() { return purchaseType; }
    public void setPurchaseType(String purchaseType) { this.purchaseType = purchaseType; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getLanguageCode() { return languageCode; }
    public void setLanguageCode(String languageCode) { this.languageCode = languageCode; }
}
