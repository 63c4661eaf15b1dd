/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Answer of IsRegistrationEnabledAsynTask: the studio's feature flags (1 = on).
 */
public class IsRegistrationEnabledOutputModel {
    private int is_login;
    private int has_favourite;
    private int isMylibrary;
    private int isWatchHistory;
    private String defaultLangCode = "";
    private int isRestrictDevice;
    private int is_streaming_restriction;
    private int autoPlayEnabled;

    public int getIs_login() { return is_login; }
    public void setIs_login(int is_login) { this.is_login = is_login; }
    public int getHas_favourite() { return has_favourite; }
    public void setHas_favourite(int has_favourite) { this.has_favourite = has_favourite; }
    public int getIsMylibrary() { return isMylibrary; }
    public void setIsMylibrary(int isMylibrary) { this.isMylibrary = isMylibrary; }
    public int getIsWatchHistory() { return isWatchHistory; }
    public void setIsWatchHistory(int isWatchHistory) { this.isWatchHistory = isWatchHistory; }
    public String getDefaultLangCode() { return defaultLangCode; }
    public void setDefaultLangCode(String defaultLangCode) { this.defaultLangCode = defaultLangCode == null ? "" : defaultLangCode; }
    public int getIsRestrictDevice() { return isRestrictDevice; }
    public void setIsRestrictDevice(int isRestrictDevice) { this.isRestrictDevice = isRestrictDevice; }
    public int getIs_streaming_restriction() { return is_streaming_restriction; }
    public void setIs_streaming_restriction(int is_streaming_restriction) { this.is_streaming_restriction = is_streaming_restriction; }
    public int getAutoPlayEnabled() { return autoPlayEnabled; }
    public void setAutoPlayEnabled(int autoPlayEnabled) { this.autoPlayEnabled = autoPlayEnabled; }
}
