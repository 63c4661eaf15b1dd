/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Input of UpadteUserProfileAsynctask; empty passwords change the name only.
 */
public class Update_UserProfile_Input {
    private String authToken;
    private String name;
    private String password;
    private String current_password;
    private String user_id;

    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getCurrent_password() { return current_password; }
    public void setCurrent_password(String current_password) { this.current_password = current_password; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
}
