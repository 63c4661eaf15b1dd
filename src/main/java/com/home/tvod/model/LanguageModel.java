package com.home.tvod.model;

/**
 * One language the app can be shown in: its code and its display name.
 */
public class LanguageModel {
    private String lcode = "";
    private String language = "";

    public LanguageModel(String lcode, String language) {
        this.lcode = lcode;
        this.language = language;
    }

    public String getLcode() {
        return lcode;
    }

    public String getLanguage() {
        return language;
    }
}
