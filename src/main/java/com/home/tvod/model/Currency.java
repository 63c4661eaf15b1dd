/*
 * Maps one currency record from JSON through Gson, binding each field to the key named in its
 * @SerializedName annotation. With no setters or constructor, values come only from
 * deserialization, and any key missing from the input leaves its field null.
 */
package com.home.tvod.model;

import com.google.gson.annotations.SerializedName;

public class Currency {

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("symbol")
    private String symbol;

    @SerializedName("code")
    private String code;

    @SerializedName("iso_num")
    private String isoNum;

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    /**
     * Arrives as a String and is returned unparsed.
     */
    @SerializedName("is_zero_decimal")
    private String isZeroDecimal;

    public String getCountryCode() {
        return countryCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getCode() {
        return code;
    }

    public String getIsoNum() {
        return isoNum;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIsZeroDecimal() {
        return isZeroDecimal;
    }
}
