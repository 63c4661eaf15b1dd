/*
 * Holds the details of one in-app purchase in a form Gson can turn into JSON. Each field is
 * written under the snake_case key in its @SerializedName annotation rather than under its Java
 * name. One constructor fills the plan-level fields and the other fills the content-level fields.
 * The receipt, SKU and user fields start null and are filled only through their setters. Values
 * are kept as plain strings, so the amount is neither checked nor parsed here.
 */
package com.home.tvod.model;

import com.google.gson.annotations.SerializedName;

public class AmazonIAPData {

    /**
     * Gson reads and writes this field, not the isSubscription() accessor, so renaming the
     * accessor leaves the JSON key unchanged.
     */
    @SerializedName("is_subscription")
    private boolean isSubscription;

    @SerializedName("item_name")
    private String itemName;

    @SerializedName("plan_id")
    private String planID;

    @SerializedName("plan_unique_id")
    private String planUniqueID;

    @SerializedName("movie_id")
    private String movieID;

    @SerializedName("season_id")
    private String seasonID;

    @SerializedName("episode_id")
    private String episodeID;

    @SerializedName("purchase_type")
    private String purchaseType;

    @SerializedName("amount")
    private String amount;

    /**
     * Neither constructor sets receiptID, amazonSKU or amazonUserID. With Gson's default settings,
     * a field that is still null at serialization is left out of the output.
     */
    @SerializedName("receipt_id")
    private String receiptID;

    @SerializedName("amazon_sku")
    private String amazonSKU;

    @SerializedName("amazon_user_id")
    private String amazonUserID;

    /**
     * Plan form: sets planUniqueID but leaves movieID, seasonID, episodeID and purchaseType null.
     */
    public AmazonIAPData(boolean isSubscription, String itemName, String planID, String planUniqueID, String amount) {
        this.isSubscription = isSubscription;
        this.itemName = itemName;
        this.planID = planID;
        this.planUniqueID = planUniqueID;
        this.amount = amount;
    }

    /**
     * Content form: sets the movie, season and episode ids and purchaseType, but leaves
     * planUniqueID null. Both constructors take similar lists of strings, so argument order alone
     * decides which field each string lands in.
     */
    public AmazonIAPData(boolean isSubscription, String itemName, String planID, String movieID, String seasonID, String episodeID, String purchaseType, String amount) {
        this.isSubscription = isSubscription;
        this.itemName = itemName;
        this.planID = planID;
        this.movieID = movieID;
        this.seasonID = seasonID;
        this.episodeID = episodeID;
        this.purchaseType = purchaseType;
        this.amount = amount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    public void setSubscription(boolean subscription) {
        isSubscription = subscription;
    }

    public String getPlanID() {
        return planID;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public String getPlanUniqueID() {
        return planUniqueID;
    }

    public void setPlanUniqueID(String planUniqueID) {
        this.planUniqueID = planUniqueID;
    }

    public String getMovieID() {
        return movieID;
    }

    public void setMovieID(String movieID) {
        this.movieID = movieID;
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

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReceiptID() {
        return receiptID;
    }

    public void setReceiptID(String receiptID) {
        this.receiptID = receiptID;
    }

    public String getAmazonSKU() {
        return amazonSKU;
    }

    public void setAmazonSKU(String amazonSKU) {
        this.amazonSKU = amazonSKU;
    }

    public String getAmazonUserID() {
        return amazonUserID;
    }

    public void setAmazonUserID(String amazonUserID) {
        this.amazonUserID = amazonUserID;
    }
}
