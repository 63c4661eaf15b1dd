package com.home.tvod.model;

import java.util.ArrayList;

/**
 * One section (row) of the home page and its items.
 */
public class HomeSectionData {
    private String title = "";
    private String section_id = "";
    private String section_type = "";
    /**
     * The section's total item count, kept as text: it is passed on as a String extra.
     */
    private String total = "";
    private ArrayList<SingleItemModel> singleItems = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setSection_type(String section_type) {
        this.section_type = section_type;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public ArrayList<SingleItemModel> getSingleItems() {
        return singleItems;
    }

    public void setSingleItems(ArrayList<SingleItemModel> singleItems) {
        this.singleItems = singleItems;
    }
}
