/*
 * Maps one pay-per-view plan from JSON through Gson, binding each field to the key in its
 * @SerializedName annotation. It holds the plan id, name and external id, plus prices for
 * subscribed and unsubscribed buyers at several scopes: a general pair and separate pairs for
 * show, season and episode. Every price is a String, so callers parse it themselves. The class has
 * only the default constructor and no field defaults, so a key missing from the input leaves its
 * field null.
 */
package com.home.tvod.model;

import com.google.gson.annotations.SerializedName;

public class PPVPlanItem {

    /**
     * Each scope has a subscribed field and an unsubscribed field, declared in mixed order. When
     * adding one, check the key name rather than the position.
     */
    @SerializedName("episode_unsubscribed_price")
    private String episodeUnsubscribedPrice;

    /**
     * priceForSubscribed and priceForUnsubscribed carry no scope in their key, unlike the show,
     * season and episode prices.
     */
    @SerializedName("price_for_subscribed")
    private String priceForSubscribed;

    @SerializedName("season_unsubscribed_price")
    private String seasonUnsubscribedPrice;

    @SerializedName("show_subscribed_price")
    private String showSubscribedPrice;

    @SerializedName("episode_subscribed_price")
    private String episodeSubscribedPrice;

    @SerializedName("external_id")
    private String externalId;

    @SerializedName("season_subscribed_price")
    private String seasonSubscribedPrice;

    @SerializedName("plan_id")
    private String planId;

    @SerializedName("plan_name")
    private String planName;

    @SerializedName("price_for_unsubscribed")
    private String priceForUnsubscribed;

    @SerializedName("show_unsubscribed_price")
    private String showUnsubscribedPrice;

    /**
     * Each setter and getter pair only stores and returns its field; no price is checked,
     * formatted or derived from another.
     */
    public void setShowUnsubscribedPrice(String showUnsubscribedPrice) {
        this.showUnsubscribedPrice = showUnsubscribedPrice;
    }

    public String getShowUnsubscribedPrice() {
        return showUnsubscribedPrice;
    }

    public void setEpisodeUnsubscribedPrice(String episodeUnsubscribedPrice) {
        this.episodeUnsubscribedPrice = episodeUnsubscribedPrice;
    }

    public String getEpisodeUnsubscribedPrice() {
        return episodeUnsubscribedPrice;
    }

    public void setPriceForSubscribed(String priceForSubscribed) {
        this.priceForSubscribed = priceForSubscribed;
    }

    public String getPriceForSubscribed() {
        return priceForSubscribed;
    }

    public void setSeasonUnsubscribedPrice(String seasonUnsubscribedPrice) {
        this.seasonUnsubscribedPrice = seasonUnsubscribedPrice;
    }

    public String getSeasonUnsubscribedPrice() {
        return seasonUnsubscribedPrice;
    }

    public void setShowSubscribedPrice(String showSubscribedPrice) {
        this.showSubscribedPrice = showSubscribedPrice;
    }

    public String getShowSubscribedPrice() {
        return showSubscribedPrice;
    }

    public void setEpisodeSubscribedPrice(String episodeSubscribedPrice) {
        this.episodeSubscribedPrice = episodeSubscribedPrice;
    }

    public String getEpisodeSubscribedPrice() {
        return episodeSubscribedPrice;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setSeasonSubscribedPrice(String seasonSubscribedPrice) {
        this.seasonSubscribedPrice = seasonSubscribedPrice;
    }

    public String getSeasonSubscribedPrice() {
        return seasonSubscribedPrice;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPriceForUnsubscribed(String priceForUnsubscribed) {
        this.priceForUnsubscribed = priceForUnsubscribed;
    }

    public String getPriceForUnsubscribed() {
        return priceForUnsubscribed;
    }
}
