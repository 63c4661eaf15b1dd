/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Input of GetUserProfileAsynctask.
 */
public class Get_UserProfile_Input {
    private String authToken;
    private String email;
    private String user_id;
    private String lang_code;

    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public String getLang_code() { return lang_code; }
    public void setLang_code(String lang_code) { this.lang_code = lang_code; }
}
