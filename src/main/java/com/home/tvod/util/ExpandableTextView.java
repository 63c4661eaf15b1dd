/*
 * Each setText call stores the original text, builds a trimmed copy and displays that copy,
 * because the trim flag starts true and is never changed. setTrimLength rebuilds and redisplays
 * the trimmed copy from the stored original. The popup data comes from setters and is read only
 * when the view is clicked. The trim length comes from the first entry of the ExpandableTextView
 * styleable, with 200 as the default.
 */
package com.home.tvod.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.home.tvod.R;

/**
 * A TextView that trims text longer than the trim length and appends
 * a "See Full Bio" link. Clicking the view opens a popup with the
 * artist's image, name and story.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int DEFAULT_TRIM_LENGTH = 200;
    private static final String ELLIPSIS = "See Full Bio";
    private String artistName;

    private CharSequence originalText;
    private String story;
    private CharSequence trimmedText;
    private BufferType bufferType;
    private boolean trim = true;
    private int trimLength;
    private String imageurl;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Index 0 is the first attribute of the ExpandableTextView styleable; if it is absent, 200
        // is used.
        this.trimLength = typedArray.getInt(0, DEFAULT_TRIM_LENGTH);
        typedArray.recycle();

        // A click anywhere on the view, not only on the link, opens the popup.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                showPopup(context, getImageurl(), getStory(), getArtistName());
            }
        });
    }

    /**
     * Reapplies the buffer type stored by the last public setText call.
     */
    private void setText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // originalText must be set before getTrimmedText runs, because that method reads the
        // field, not its argument.
        originalText = text;
        trimmedText = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    /**
     * Text longer than trimLength keeps characters 0 to trimLength, then gets the white,
     * underlined label: with length 200, 250 characters become the first 201 plus "See Full Bio",
     * while exactly 200 characters are shown whole.
     */
    private CharSequence getTrimmedText(CharSequence text) {

        if(originalText != null && originalText.length() > trimLength) {

            SpannableString elipsis = new SpannableString(ELLIPSIS);
            elipsis.setSpan(new ForegroundColorSpan(Color.WHITE), 0, elipsis.length(), 0);
            elipsis.setSpan(new UnderlineSpan(), 0, elipsis.length(), 0);
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(elipsis);
        } else {

            return originalText;
        }
    }

    public CharSequence getOriginalText() {

        return originalText;
    }

    /**
     * Rebuilds the trimmed copy from the stored original and redisplays it, so the new length
     * takes effect at once.
     */
    public void setTrimLength(int trimLength) {

        this.trimLength = trimLength;
        trimmedText = getTrimmedText(originalText);
        setText();
    }

    public int getTrimLength() {

        return trimLength;
    }

    /**
     * Always uses the standard layout; because it is not cancelable, back presses and outside
     * touches do not close it, only the close button does. The image URL must be non-null, since
     * it is trimmed.
     */
    public void showPopup(Context context, String imageurl, String story, String artistName){
        // Using a LayoutInflater to inflate our custom view

        LayoutInflater mInflater = LayoutInflater.from(context);

        View alertView = mInflater.inflate(R.layout.custom_download_dialog, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setView(alertView);

        ImageView close_img = (ImageView) alertView.findViewById(R.id.close_img);
        ImageView castImage = (ImageView) alertView.findViewById(R.id.Cast_iv);
        TextView descriptionTv=(TextView)alertView.findViewById(R.id.description);
        TextView artist_name=(TextView)alertView.findViewById(R.id.artist_name_popup);


        // Creating and Building the Dialog
        AlertDialog alertDialogadd = adb.create();
        alertDialogadd.getWindow().setBackgroundDrawableResource(R.color.transparent);
        alertDialogadd.setCancelable(false);

        // The story is shown as plain text, without HTML parsing.
        descriptionTv.setText(story);
        artist_name.setText(artistName);

        if (imageurl.trim().length() == 0) {
            Glide.with(context).load(R.drawable.no_image).into(castImage);

        } else {
            // A non-empty URL is loaded with no placeholder.
            Glide.with(context).load(imageurl).into(castImage);

        }

        close_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // dismiss() removes the dialog's window; every click on the view builds a new
                // one.
                alertDialogadd.dismiss();

            }
        });

        alertDialogadd.show();
    }

    public String getStory(){
        return story;
    }
    public void setStory(String story){
        this.story=story;
    };

    public String getArtistName(){
        return artistName;
    }
    public void setArtistName(String artistName){
        this.artistName=artistName;
    };

    public String getImageurl(){
        return imageurl;
    }
    public void setImageurl(String imageurl){
        this.imageurl=imageurl;
    };

}
