package com.home.tvod.util;

import android.content.Context;

/**
 * Cuts a cast member's biography to a few lines with a clickable "View All" that opens the
 * profile popup (picture, name, biography). It is ContentDetailsResizableCustomView for people:
 * a person has no release date, genre or duration, so those start empty and the popup hides its
 * detail row.
 */
public class CastCrewResizableCustomView extends ContentDetailsResizableCustomView {

    public CastCrewResizableCustomView(Context context) {
        super(context);
        setReleasedate("");
        setGen("");
        setDuratin("");
    }
}
