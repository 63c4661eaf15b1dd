/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Input of SearchDataAsynTask.
 */
public class Search_Data_input {
    private String authToken;
    private String limit;
    private String language_code;
    private String country;
    private String q;
    private boolean parseSeasonData;
    private String isChildRequired;
    private String state;
    private String city;

    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
    public String getLimit() { return limit; }
    public void setLimit(String limit) { this.limit = limit; }
    public String getLanguage_code() { return language_code; }
    public void setLanguage_code(String language_code) { this.language_code = language_code; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getQ() { return q; }
    public void setQ(String q) { this.q = q; }
    public boolean isParseSeasonData() { return parseSeasonData; }
    public void setParseSeasonData(boolean parseSeasonData) { this.parseSeasonData = parseSeasonData; }
    public String getIsChildRequired() { return isChildRequired; }
    public void setIsChildRequired(String isChildRequired) { this.isChildRequired = isChildRequired; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}
