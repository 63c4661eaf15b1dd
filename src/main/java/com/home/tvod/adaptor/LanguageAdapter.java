package com.home.tvod.adaptor;

import android.content.Context;
import android.view.View;

import androidx.leanback.widget.HorizontalGridView;

import com.home.tvod.activity.LanguageListing;
import com.home.tvod.model.LanguageModel;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;

import java.util.ArrayList;

/**
 * The language grid of the first-run language screen. Rows are bound as in the profile's language
 * grid; a tap saves the language code, sets the app locale and leaves the translation fetch and
 * the move on to LanguageListing.getTranslateLanguage().
 */
public class LanguageAdapter extends ProfileLanguageAdapter {

    private Context ctx;
    private ArrayList<LanguageModel> languages;

    public LanguageAdapter(Context ctx, int layoutResourceId, ArrayList<LanguageModel> data, HorizontalGridView gridView) {
        super(ctx, layoutResourceId, data, gridView);
        this.ctx = ctx;
        this.languages = data;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final LanguageModel item = languages.get(position);
        // Replaces the profile grid's tap handler.
        holder.videoImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getTranslateLanguage sends whichever code is stored, so it is stored first.
                PreferenceManager.getPreferenceManager(ctx).setLanguageidToPref(item.getLcode());
                LocaleLanguageHelper.setLocale(ctx, item.getLcode());
                ((LanguageListing) ctx).getTranslateLanguage();
            }
        });
    }
}
