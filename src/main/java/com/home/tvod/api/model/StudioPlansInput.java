package com.home.tvod.api.model;

/**
 * Request for the studio's subscription plans. GetStudioPlanLists sends the token, language and
 * country; state and city are set by the caller but not sent.
 */
public class StudioPlansInput {
    private String authToken = "";
    private String langCode = "";
    private String countryCode = "";
    private String state = "";
    private String city = "";

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
