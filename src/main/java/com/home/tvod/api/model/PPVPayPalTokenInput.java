/*
 * Gathers the fields for a pay-per-view PayPal token request: the auth token, user, movie, season
 * and episode ids, title, plan and time-frame choice, coupon, advance-purchase flag, language and
 * location. Each field's @SerializedName gives the JSON key Gson uses, so a serialized instance
 * uses keys such as "movie_id" and "is_a_guestuser" rather than the Java names. Every value is a
 * String that starts empty. Yes/no items are therefore text too, and unset fields are written as
 * "" instead of being left out, as Gson does by default with nulls.
 */
package com.home.tvod.api.model;

import com.google.gson.annotations.SerializedName;

public class PPVPayPalTokenInput {

    @SerializedName("authToken")
    private String authToken = "";

    @SerializedName("user_id")
    private String userID = "";

    @SerializedName("movie_id")
    private String movieID = "";

    /**
     * This flag is kept as a string; the class does not fix which texts mean yes or no.
     */
    @SerializedName("is_a_guestuser")
    private String isGuestUser = "";

    /**
     * Season and episode ids stay empty unless set, and nothing here checks that they belong to
     * movieID.
     */
    @SerializedName("season_id")
    private String seasonID = "";

    @SerializedName("episode_id")
    private String episodeID = "";

    @SerializedName("content_title")
    private String contentTitle = "";

    @SerializedName("plan_id")
    private String planID = "";

    /**
     * planID and timeFrameID are independent strings; this class does not check that they fit
     * together.
     */
    @SerializedName("timeframe_id")
    private String timeFrameID = "";

    @SerializedName("coupon")
    private String coupon = "";

    /**
     * Another flag stored as a string, like isGuestUser.
     */
    @SerializedName("is_advance_purchase")
    private String isAdvancePurchase = "";

    @SerializedName("lang_code")
    private String langCode = "";

    /**
     * The JSON key is "country" while the Java name is countryCode. The field can be renamed as
     * long as the annotation keeps the key.
     */
    @SerializedName("country")
    private String countryCode = "";

    @SerializedName("state")
    private String state = "";

    @SerializedName("city")
    private String city = "";

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getMovieID() {
        return movieID;
    }

    public void setMovieID(String movieID) {
        this.movieID = movieID;
    }

    public String getIsGuestUser() {
        return isGuestUser;
    }

    public void setIsGuestUser(String isGuestUser) {
        this.isGuestUser = isGuestUser;
    }

    public String getSeasonID() {
        return seasonID;
    }

    public void setSeasonID(String seasonID) {
        this.seasonID = seasonID;
    }

    public String getEpisodeID() {
        return episodeID;
    }

    public void setEpisodeID(String episodeID) {
        this.episodeID = episodeID;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getPlanID() {
        return planID;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public String getTimeFrameID() {
        return timeFrameID;
    }

    public void setTimeFrameID(String timeFrameID) {
        this.timeFrameID = timeFrameID;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getIsAdvancePurchase() {
        return isAdvancePurchase;
    }

    public void setIsAdvancePurchase(String isAdvancePurchase) {
        this.isAdvancePurchase = isAdvancePurchase;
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
