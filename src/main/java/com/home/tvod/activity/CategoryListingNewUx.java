/*
 * Runs a D-pad-driven category browser: a left list of categories, a detail pane that shows the
 * chosen category's content, and a full-screen filter and sort dialog. onCreate picks a layout and
 * wires the views, then AsyncGetFilterDetails fetches genre filter names and sort options,
 * publishes them to Util static fields and preference flags, and chains AsyncLoadCategoryListing,
 * which fills the list and opens the first category. Clicking a category, or applying the dialog,
 * goes through fragmentTransaction, which swaps the season_detailsview container for a
 * SubCategoryFragment or a CategoryNewUxFragment carrying the current sort_by and filters. The
 * filter fetch must finish before the category load, because getSetDefaultFilterData reads
 * Util.sortMetaData. dispatchKeyEvent then reroutes left, right and up presses according to
 * isSubcategory and the two override flags.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.home.tvod.R;
import com.home.tvod.adaptor.CategoryNewListAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.fragment.CategoryNewUxFragment;
import com.home.tvod.fragment.SubCategoryFragment;
import com.home.tvod.model.CategoryNewItemModel;
import com.home.tvod.model.SortMetaData;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main thread owns the activity state. The exceptions are singleItem, filterMetaData and
 * sortMetaData, which the two tasks replace inside doInBackground before their onPostExecute reads
 * them.
 */
public class CategoryListingNewUx extends AppCompatActivity {
    public static final String TAG = "CategoryListingNewUx";
    Toolbar mActionBarToolbar;
    Context mContext;
    TextView filterText;
    PreferenceManager preferenceManager;
    LinearLayout listViewLinear;
    /**
     * Working lists that AsyncGetFilterDetails fills on its background thread. They reach
     * Util.filterMetaData and Util.sortMetaData only when the response is usable, and the dialog
     * reads those Util fields, not these.
     */
    ArrayList<String> filterMetaData = new ArrayList<>();
    ArrayList<SortMetaData> sortMetaData = new ArrayList<>();
    TextView category_title, category_name;
    ListView listView;
    CategoryNewListAdapter listAdapter;
    ImageView imageViewArrow;
    FrameLayout season_detailsview;
    CategoryNewUxFragment fragment;
    FragmentManager fragmentManager;
    /**
     * Query state handed to every fragment that fragmentTransaction builds; an empty string means
     * no filter or no sort. getSetDefaultFilterData resets both, and the dialog's apply button
     * overwrites them.
     */
    String filters = "", sort_by = "";
    /**
     * Index into Util.sortMetaData that the dialog highlights when it opens. It comes from the
     * saved sort, the default sort, or a sort-row click.
     */
    int lastSortPos = 0;
    String lastFilters = "";
    /**
     * While overrideDpad is true, left and right presses are intercepted in dispatchKeyEvent;
     * while overrideDpadUp is true, an up press in the plain-category handler jumps to filterText.
     * Fragment changes and list or filter-button focus changes set both false; only the public
     * setters can set them true.
     */
    boolean overrideDpad = false, overrideDpadUp = false;
    /**
     * Categories in server order. List click positions index straight into this list, and each
     * category load starts a new one.
     */
    ArrayList<CategoryNewItemModel> singleItem;
    AsyncLoadCategoryListing asyncLoadCategoryListing;
    LanguagePreference languagePreference;
    ProgressBarHandler progressBarHandler;
    ProgressBarHandler mProgressBarHandler;
    TextView category;
    TextView home;
    TextView favorite;
    TextView mylibrary;
    TextView accounts;
    TextView watchhistory;
    TextView search;
    TextView login;
    /**
     * The category whose fragment is shown. It stays null until the first load completes, and
     * getContents does nothing while it is null.
     */
    CategoryNewItemModel curCategoryNewItemModel;
    /**
     * Chooses the key handler that dispatchKeyEvent uses. It starts true, so until a fragment is
     * shown every key goes through handleDispatchSubEvent.
     */
    public boolean isSubcategory = true;
    View vertical_line2, vertical_line3, vertical_line4, vertical_line5, vertical_line6,vertical_line1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocaleLanguageHelper returns before anything
        // else uses it, so resources resolve through that context.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    ProgressBar progressBar;
    Fragment subCategoryFragment;
    /**
     * One shared OkHttpClient serves both background requests.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        // A stored value of 1 selects the TV layouts, both here and in the filter dialog.
        // initialize enlarges the nav text only when the value is 0.
        if(preferenceManager.getTvlayoutFromPref()==1){
            setContentView(R.layout.activity_category_listing_new_ux_tv);
        } else {
            setContentView(R.layout.activity_category_listing_new_ux);
        }

        // initialize has to run before the fetch starts, because both tasks' onPostExecute touch
        // views it looks up, such as filterText, progressBar and listView.
        initialize();

        // Offline, no task starts. The list stays empty, and the filter and sort flags keep
        // whatever the preferences held from an earlier run.
        if (Util.checkNetwork(CategoryListingNewUx.this)) {
            new AsyncGetFilterDetails().execute();
        } else {
            Util.showToastMessage(CategoryListingNewUx.this, "No internet connection available");
        }


    }

    /**
     * Looks up the views, applies localized labels and fonts, and wires the navigation bar,
     * category list and filter button. It ends by setting the filter button's state from the saved
     * flags.
     */
    public void initialize() {
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        languagePreference = new LanguagePreference(this);
        setSupportActionBar(mActionBarToolbar);
        category_title = (TextView) findViewById(R.id.category_title);
        listView = (ListView) findViewById(R.id.listview);
        category_name = (TextView) findViewById(R.id.category_name);
        filterText = (TextView) findViewById(R.id.filterText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listViewLinear = (LinearLayout) findViewById(R.id.listViewLinear);
        season_detailsview = (FrameLayout) findViewById(R.id.season_detailsview);
        imageViewArrow = (ImageView) findViewById(R.id.imageViewArrow);
        progressBarHandler = new ProgressBarHandler(CategoryListingNewUx.this);

        home = (TextView) findViewById(R.id.home);
        category = (TextView) findViewById(R.id.category);
        watchhistory = (TextView) findViewById(R.id.watchhistory);
        favorite = (TextView) findViewById(R.id.favorite);
        mylibrary = (TextView) findViewById(R.id.mylibrary);
        accounts = (TextView) findViewById(R.id.accounts);
        search = (TextView) findViewById(R.id.search);
        login = (TextView) findViewById(R.id.login);

        vertical_line1=findViewById(R.id.vertical_line1);
        vertical_line2=findViewById(R.id.vertical_line2);
        vertical_line3=findViewById(R.id.vertical_line3);
        vertical_line4=findViewById(R.id.vertical_line4);
        vertical_line5=findViewById(R.id.vertical_line5);
        vertical_line6=findViewById(R.id.vertical_line6);

        FontUtls.loadFont(CategoryListingNewUx.this, getResources().getString(R.string.bold_fonts), category_title);
        // Each label comes from languagePreference by key, with the English text as the fallback
        // when no translation is stored.
        category_title.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        home.setText(languagePreference.getTextofLanguage("HOME", "Home"));
        category.setText(languagePreference.getTextofLanguage("CONTENT_CATEGORY", "Category"));
        search.setText(languagePreference.getTextofLanguage("TEXT_SEARCH_PLACEHOLDER", "Search"));
        favorite.setText(languagePreference.getTextofLanguage("MY_FAVOURITE", "My Favourite"));
        watchhistory.setText(languagePreference.getTextofLanguage("WATCH_HISTORY", "Watch History"));
        mylibrary.setText(languagePreference.getTextofLanguage("MY_LIBRARY", "My Library"));
        accounts.setText(languagePreference.getTextofLanguage("PROFILE", "Profile"));
        login.setText(languagePreference.getTextofLanguage("LOGIN", "Login"));

        // Only a stored value of 0 enlarges the nav labels to 21; any other value keeps the
        // layout's sizes.
        if (preferenceManager.getTvlayoutFromPref() == 0) {
            home.setTextSize(21);
            category.setTextSize(21);
            favorite.setTextSize(21);
            mylibrary.setTextSize(21);
            watchhistory.setTextSize(21);
            accounts.setTextSize(21);
            search.setTextSize(21);
            login.setTextSize(21);
        }

        FontUtls.loadFont(mContext, this.getResources().getString(R.string.regular_fonts), home);
        FontUtls.loadFont(mContext, this.getResources().getString(R.string.regular_fonts), search);
        FontUtls.loadFont(mContext, this.getResources().getString(R.string.regular_fonts), mylibrary);
        FontUtls.loadFont(mContext, this.getResources().getString(R.string.regular_fonts), category);
        FontUtls.loadFont(mContext, this.getResources().getString(R.string.regular_fonts), favorite);
        FontUtls.loadFont(mContext, this.getResources().getString(R.string.regular_fonts), accounts);
        FontUtls.loadFont(mContext, this.getResources().getString(R.string.regular_fonts), watchhistory);
        FontUtls.loadFont(mContext, this.getResources().getString(R.string.regular_fonts), login);
        FontUtls.loadFont(CategoryListingNewUx.this, getResources().getString(R.string.semibold_fonts), filterText);
        filterText.setText(languagePreference.getTextofLanguage("FILTER", "Filter"));


        // Focus starts on the Category nav item; the category load later moves it to listView.
        category.requestFocus();

        // Home finishes this screen after starting MainActivity, while the other nav items leave
        // it on the back stack. Category starts a fresh instance of this same activity.
        home.setOnClickListener(view -> {
            navigateToActivity(MainActivity.class);
            finish();
        });

        search.setOnClickListener(view -> navigateToActivity(SearchActivity.class));

        category.setOnClickListener(view -> navigateToActivity(CategoryListingNewUx.class));

        favorite.setOnClickListener(view -> {
            // Favourites open only when the stored feature flag is 1; otherwise a localized toast
            // explains that the feature is off.
            if (preferenceManager.getfavoriteFeatureFromPref() == 1) {
                navigateToActivity(FavoriteListing.class);
            } else {
                Util.showToastMessage(mContext, languagePreference.getTextofLanguage("ADD_TO_FAV_NOT_ENABLED", "Add to favourite is not enable"));
            }
        });

        watchhistory.setOnClickListener(view -> navigateToActivity(WatchhistoryListing.class));

        mylibrary.setOnClickListener(view -> navigateToActivity(MylibraryListing.class));

        accounts.setOnClickListener(view -> navigateToActivity(ProfileSettingsActivity.class));

        login.setOnClickListener(view -> navigateToActivity(LoginActivity.class));


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlighting: the clicked row's title is bolded and activated. The first visible
                // row (child 0 of the ListView, not necessarily adapter position 0) loses its
                // highlight, and the previously clicked title is reset unless it is the same view.
                TextView catTNameTextView = (TextView) view.findViewById(R.id.categorytitle);

                TextView textView = (TextView) parent.getChildAt(0).findViewById(R.id.categorytitle);

                if (textView.isActivated()) {
                    textView.setActivated(false);
                    FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.regular_fonts), textView);
                }

                FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.bold_fonts), catTNameTextView);
                catTNameTextView.setActivated(true);

                if (prevCatTextView != null && !prevCatTextView.equals(catTNameTextView)) {
                    prevCatTextView.setActivated(false);
                    FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.regular_fonts), prevCatTextView);

                }

                setPrevCatTextView(catTNameTextView);
                // Each category choice resets the filters and sort to the defaults before the
                // fragment is built, so dialog choices never carry over to another category.
                getSetDefaultFilterData();
                fragmentTransaction(singleItem.get(position), sort_by, filters);
                curCategoryNewItemModel = singleItem.get(position);
                category_name.setText(singleItem.get(position).getCatName());
            }
        });

        // This fires on both gaining and losing focus, and either way both D-pad overrides are
        // dropped.
        listView.setOnFocusChangeListener((view, b) -> {
            setOverrideDpad(false);
            setOverrideDpadUp(false);
        });

        filterText.setOnClickListener(view -> showFilterSortDialog());

        // When the filter button gains focus it drops the overrides and tints the arrow with the
        // primary colour; losing focus turns the arrow back to white.
        filterText.setOnFocusChangeListener((view, b) -> {
            if (b) {
                setOverrideDpad(false);
                setOverrideDpadUp(false);
                imageViewArrow.setColorFilter(ContextCompat.getColor(this, R.color.primaryColor), PorterDuff.Mode.SRC_IN);

            } else {
                imageViewArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            }

        });

        // At this point updateUI sees only the flags saved by an earlier run;
        // AsyncGetFilterDetails calls it again once fresh flags are stored.
        updateUI();

    }

    /**
     * Starts the given screen with the transition animation turned off; callers decide whether
     * this activity also finishes.
     */
    private void navigateToActivity(Class<?> cls) {
        Intent i = new Intent(mContext, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private void updateUI() {
        // The filter button is clickable and focusable only if at least one of filtering or
        // sorting is enabled.
        if (preferenceManager.isFilterEnabled() || preferenceManager.isSortEnabled()) {
            filterText.setEnabled(true);
            filterText.setFocusable(true);
        } else {
            filterText.setEnabled(false);
            filterText.setFocusable(false);
        }
    }

    /**
     * Records the last clicked category title so the next click can clear its highlight.
     */
    public void setPrevCatTextView(TextView prevCatTextView) {
        this.prevCatTextView = prevCatTextView;
    }

    TextView prevCatTextView = null;

    /**
     * Forwards a row index to the subcategory fragment if one was ever created. The field is never
     * cleared, so it can still point at a SubCategoryFragment after a plain category has replaced
     * it.
     */
    public void setCurrentSelectedRow(int row) {

        if (subCategoryFragment != null) {
            ((SubCategoryFragment) subCategoryFragment).updateRowData(row);
        }

    }

    /**
     * Shows a full-screen dialog with a multi-select genre list and a single-choice sort list,
     * both seeded from the saved preferences. Choices stay in local one-element arrays until apply
     * writes them to preferences and to sort_by and filters, then rebuilds the current fragment.
     * Close only dismisses the dialog.
     */
    private void showFilterSortDialog() {
        lastFilters = preferenceManager.getFilterBy();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view;

        if (preferenceManager.getTvlayoutFromPref() == 1) {
            view = LayoutInflater.from(this).inflate(R.layout.layout_sort_filter_dialog_tv, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.layout_sort_filter_dialog, null);
        }

        ImageView imageViewClose = (ImageView) view.findViewById(R.id.imageViewClose);
        ImageView imageViewApply = (ImageView) view.findViewById(R.id.imageViewApply);
        ListView listViewFilter = (ListView) view.findViewById(R.id.listViewFilter);
        ListView listViewSort = (ListView) view.findViewById(R.id.listViewSort);
        FrameLayout btnFrame = (FrameLayout) view.findViewById(R.id.btnFrame);
        TextView textViewFilter = (TextView) view.findViewById(R.id.textViewFilter);
        TextView textViewSort = (TextView) view.findViewById(R.id.textViewSort);

        FrameLayout filterFrame = (FrameLayout) view.findViewById(R.id.filterFrame);
        FrameLayout sortFrame = (FrameLayout) view.findViewById(R.id.sortFrame);
        FontUtls.loadFont(CategoryListingNewUx.this, getResources().getString(R.string.semibold_fonts), textViewFilter);
        FontUtls.loadFont(CategoryListingNewUx.this, getResources().getString(R.string.semibold_fonts), textViewSort);
        textViewFilter.setText(languagePreference.getTextofLanguage("FILTER_BY", "Filter By"));
        textViewSort.setText(languagePreference.getTextofLanguage("SORT_BY", "Sort By"));

        // Each section and its list are hidden when the server reported no entries for it, so only
        // the parts with data appear.
        if (preferenceManager.isFilterEnabled()) {
            filterFrame.setVisibility(View.VISIBLE);
            listViewFilter.setVisibility(View.VISIBLE);
        } else {
            filterFrame.setVisibility(View.GONE);
            listViewFilter.setVisibility(View.GONE);
        }


        if (preferenceManager.isSortEnabled()) {
            sortFrame.setVisibility(View.VISIBLE);
            listViewSort.setVisibility(View.VISIBLE);
        } else {
            sortFrame.setVisibility(View.GONE);
            listViewSort.setVisibility(View.GONE);
        }

        listViewFilter.invalidate();

        // A one-element array lets the anonymous click listeners below replace the working filter
        // string.
        String filterData[] = {""};
        lastSortPos = preferenceManager.getSortBy();
        List<String> listName = new ArrayList<>();
        // Sort names keep Util.sortMetaData order, so sort-list position i always matches
        // Util.sortMetaData.get(i).
        for (SortMetaData item : Util.sortMetaData) {
            listName.add(item.getName());
        }
        String[] sortName = listName.toArray(new String[listName.size()]);
        listViewFilter.setAdapter(new ArrayAdapter(this, R.layout.list_filter_layout, R.id.checkBox, Util.filterMetaData));
        // The saved filter is a comma-joined list of genre names. For example, "Action,Drama"
        // gives two entries, "Drama" gives one, and null or "" leaves every row unchecked.
        String str = preferenceManager.getFilterBy();
        List<String> items = new ArrayList<>();
        if (str != null && str.length() != 0) {
            if (str.contains(",")) {
                items = Arrays.asList(str.split(","));
            } else
                items.add(str);
        }
        // A row is checked only if its genre name exactly matches (case-sensitive) an entry in the
        // saved list; every other row is unchecked.
        for (int i = 0; i < Util.filterMetaData.length; i++) {
            if (items.contains(Util.filterMetaData[i]))
                listViewFilter.setItemChecked(i, true);
            else
                listViewFilter.setItemChecked(i, false);
        }
        // Seeding the working value with the saved string means that applying without touching the
        // genre list keeps the saved filter.
        filterData[0] = str;
        listViewFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click rebuilds the whole string from the checked positions, which the
                // SparseBooleanArray keeps in ascending order. With genres Action, Drama, Comedy
                // and rows 0 and 2 checked, the loop builds "Action,Comedy," and the trailing
                // comma is then stripped.
                SparseBooleanArray positionChecker = listViewFilter.getCheckedItemPositions();
                String item = "";
                for (int i = 0; i < positionChecker.size(); i++) {
                    if (positionChecker.valueAt(i)) {
                        item += Util.filterMetaData[positionChecker.keyAt(i)] + ",";
                    }
                }
                // strip trailing commas
                item = item.replaceAll("(,)*$", "");
                // When no rows are checked the result is "", which clears the filter on apply.
                filterData[0] = item;
            }
        });

        listViewSort.setAdapter(new ArrayAdapter(this, R.layout.list_sort_layout, R.id.textView, sortName));
        String newSortName[] = {""};
        // Starts at the saved sort, so applying without a sort click keeps it.
        int[] selectedPosition = {lastSortPos};
        listViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setActivated(true);
                newSortName[0] = Util.sortMetaData.get(position).getName();
                selectedPosition[0] = position;
                // lastSortPos changes immediately, but the next opening reloads it from the saved
                // sort, so a choice made before closing without apply is not kept.
                lastSortPos = position;
            }
        });
        imageViewApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With sorting enabled, the chosen index is saved and its permalink becomes
                // sort_by. Otherwise both reset to 0 and "".
                if (preferenceManager.isSortEnabled()) {
                    preferenceManager.setSortBy(selectedPosition[0]);
                    sort_by = Util.sortMetaData.get(selectedPosition[0]).getPermalink();
                } else {
                    preferenceManager.setSortBy(0);
                    sort_by = "";
                }

                // The same rule applies to filters: save the working string when filtering is
                // enabled, otherwise clear both the preference and the field.
                if (preferenceManager.isFilterEnabled()) {
                    preferenceManager.setFilterBy(filterData[0]);
                    filters = filterData[0];
                } else {
                    preferenceManager.setFilterBy("");
                    filters = "";
                }
                // Closes the dialog through its close listener, then rebuilds the current
                // category's fragment with the new sort and filters. With no category loaded yet,
                // getContents rebuilds nothing.
                imageViewClose.performClick();
                getContents();
            }
        });
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        // A semi-transparent background is drawn behind the full-screen dialog content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.full_dialog_bg_semi_trans)));
        dialog.show();
        // After the dialog shows, the saved sort row is selected, focused and checked, so a D-pad
        // user starts on it.
        listViewSort.setSelection(lastSortPos);
        listViewSort.requestFocus();
        listViewSort.setItemChecked(lastSortPos, true);
        // The close listener is registered after show. Apply reaches it through performClick at
        // click time, by which point it is already in place.
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Focused dialog buttons grow to 1.3 times their size around their centre over 300 ms and
        // shrink back over 200 ms; fill-after keeps the end scale between animations.
        final ScaleAnimation fade_in = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        fade_in.setDuration(300);
        fade_in.setFillAfter(true);
        final ScaleAnimation fade_out = new ScaleAnimation(1.300f, 1f, 1.300f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        fade_out.setDuration(200);
        fade_out.setFillAfter(true);

        imageViewApply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imageViewApply.startAnimation(fade_in);
                } else {
                    imageViewApply.startAnimation(fade_out);
                }
            }
        });

        imageViewClose.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imageViewClose.startAnimation(fade_in);
                } else {
                    imageViewClose.startAnimation(fade_out);
                }
            }
        });
    }


    /**
     * Builds a plain category fragment for a list position without sort_by or filters arguments,
     * and leaves curCategoryNewItemModel and isSubcategory unchanged.
     */
    private void changeFragment(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = new CategoryNewUxFragment();
        Bundle args = new Bundle();
        args.putString("c_name", singleItem.get(position).getCatName());
        args.putString("PERMALINK", singleItem.get(position).getCatPermalink());
        fragment.setArguments(args);
        // The tag CategoryListingNewUx.class.getSimpleName() is the same string as TAG, which
        // fragmentTransaction uses.
        fragmentManager.beginTransaction().replace(R.id.season_detailsview, fragment, CategoryListingNewUx.class.getSimpleName()).commit();
    }

    /**
     * Writes the same field as setOverrideDpad.
     */
    public void setOverrideDPadAction(boolean b) {
        overrideDpad = b;
    }

    public void setOverrideDpadUp(boolean b) {
        overrideDpadUp = b;
    }

    public void setOverrideDpad(boolean b) {
        overrideDpad = b;
    }


    /**
     * Toggles between VISIBLE and GONE, so a hidden progress bar takes no layout space.
     */
    public void showHideProgressBar(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches genre filter names and sort options, stores the enabled flags and default sort in
     * preferences, and on success starts the category load.
     */
    private class AsyncGetFilterDetails extends AsyncTask<String, Void, Void> {
        String responseStr;
        int status = 0;

        @Override
        protected Void doInBackground(String... strings) {
            filterMetaData = new ArrayList<>();
            sortMetaData = new ArrayList<>();

            HttpUrl url = null;
            // The request URL is the root URL plus "getFilterDetails", with the auth token and
            // language code as query parameters.
            url = HttpUrl.parse(Util.rootUrl().trim() + "getFilterDetails");

            HttpUrl.Builder urlBuilder = null;
            String urlLod = "";

            urlBuilder = url.newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            urlLod = urlBuilder.build().toString();

            Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(urlLod).build();
            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null)
                    responseStr = response.body().string();
            } catch (IOException e) {
                Util.logD(TAG, getClass().getSimpleName() + " IOException :\n" + e.toString());
            }
            Util.logD(TAG, getClass().getSimpleName() + " Response :\n" + responseStr);
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                // The "code" field is read as a string and parsed. A missing or non-numeric value
                // throws NumberFormatException, which the RuntimeException catch handles.
                status = Integer.parseInt(jsonObject.optString("code"));

                if (status == 200) {
                    JSONArray genre = jsonObject.getJSONArray("genre");
                    JSONArray sortBy = jsonObject.getJSONArray("sort_by");

                    if (genre.length() > 0) {
                        preferenceManager.setFilterEnabled(true);

                        for (int i = 0; i < genre.length(); i++) {
                            JSONObject jsonObjectG = null;
                            jsonObjectG = genre.getJSONObject(i);
                            String name = jsonObjectG.getString("name");
                            filterMetaData.add(name);
                        }
                    } else {
                        preferenceManager.setFilterEnabled(false);
                        // With no genres, any saved filter is cleared as well, so later requests
                        // cannot carry a stale genre.
                        preferenceManager.setFilterBy("");

                    }

                    if (sortBy.length()>0) {
                        preferenceManager.setSortEnabled(true);
                        String name;
                        String permalink;

                        for (int i = 0; i < sortBy.length(); i++) {
                            JSONObject jsonObjectS = null;
                            jsonObjectS = sortBy.getJSONObject(i);
                            name = jsonObjectS.getString("name");
                            permalink = jsonObjectS.getString("permalink");
                            String is_default = jsonObjectS.getString("is_default");
                            // is_default is compared as the string "1". If several entries are
                            // defaults, the last one wins; if none is, the stored default index is
                            // left as it was.
                            if (is_default.equals("1")) {
                                preferenceManager.setDefaultSortBy(i);
                            }
                            sortMetaData.add(new SortMetaData(name, permalink, is_default));
                        }
                    } else {
                        preferenceManager.setSortEnabled(false);
                        // With no sort options, the default index returns to 0.
                        preferenceManager.setDefaultSortBy(0);
                    }

                } else {
                    // A non-200 code disables both features, but responseStr stays non-null.
                    // onPostExecute therefore still publishes the empty lists and loads the
                    // categories.
                    preferenceManager.setFilterEnabled(false);
                    preferenceManager.setSortEnabled(false);
                }

            } catch (JSONException | RuntimeException e) {
                // Nulling responseStr is the failure signal: onPostExecute then skips publishing
                // metadata and loading categories, and shows the error toast. It also stays null
                // when the request throws an IOException.
                responseStr = null;
                Util.logD(TAG, "JSONException => \n" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // updateUI runs on failure too, so the filter button always reflects the flags just
            // stored.
            updateUI();
            if (responseStr != null) {
                // The Util fields are what the dialog and getSetDefaultFilterData read, so they
                // are assigned before either can run.
                Util.filterMetaData = filterMetaData.toArray(new String[filterMetaData.size()]);
                Util.sortMetaData = sortMetaData;

                // This must follow the Util.sortMetaData assignment, because the default sort
                // permalink is looked up there.
                getSetDefaultFilterData(); // set default filter data
                asyncLoadCategoryListing = new AsyncLoadCategoryListing();
                asyncLoadCategoryListing.execute();
            } else {
                Util.showToastMessage(mContext, "Error in fetching data");
            }

        }
    }


    /**
     * Loads the category list for listView. On success it shows the first category with default
     * sort and no filter; on failure it shows an error toast.
     */
    private class AsyncLoadCategoryListing extends AsyncTask<String, Void, Void> {
        int status;
        String responseStr, CategoryID = "", CategoryPermalinkStr = "", CategoryName = "", CategoryImageStr = "";
        Integer hasSubcategory = 0;

        @Override
        protected void onPreExecute() {
            showHideProgressBar(true);
        }

        @Override
        protected Void doInBackground(String... f_url) {
            // A new list replaces singleItem before the request, so entries from an earlier load
            // never mix in.
            singleItem = new ArrayList<>();
            HttpUrl url = null;
            url = HttpUrl.parse(Util.rootUrl().trim() + "getCategoryList");

            HttpUrl.Builder urlBuilder = null;
            String urlLod = "";

            urlBuilder = url.newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            // content_flag is sent as the string "0".
            urlBuilder.addQueryParameter("content_flag", 0 + "");
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            urlLod = urlBuilder.build().toString();

            Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(urlLod).build();
            try {
                Response response = client.newCall(request).execute();
                if (response.body() != null) {
                    responseStr = response.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }

            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                responseStr = null;
            }

            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                Util.logD(TAG, "AsyncLoadCategoryListing: => " + responseStr);
                status = Integer.parseInt(jsonObject.optString("code"));

                if (status == 200) {
                    // optJSONArray returns null when "category_list" is missing. The loop then
                    // throws NullPointerException, and the outer catch nulls responseStr, which
                    // leads to the error toast.
                    JSONArray category_filter_list = jsonObject.optJSONArray("category_list");
                    for (int i = 0; i < category_filter_list.length(); i++) {
                        // A malformed entry is skipped by this inner catch, and the remaining
                        // entries still load.
                        try {
                            JSONObject jsonobject = category_filter_list.optJSONObject(i);
                            CategoryID = jsonobject.optString("category_id", "");
                            CategoryName = jsonobject.optString("category_name", "");
                            CategoryImageStr = jsonobject.optString("category_img_url", "");
                            CategoryPermalinkStr = jsonobject.optString("permalink", "");
                            // A missing has_subcategory defaults to 0, which makes
                            // fragmentTransaction build a plain category fragment.
                            hasSubcategory = jsonobject.optInt("has_subcategory", 0);
                            singleItem.add(new CategoryNewItemModel(CategoryID, CategoryName, CategoryImageStr, CategoryPermalinkStr, hasSubcategory));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    responseStr = null;
                }

            } catch (Exception e1) {
                responseStr = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showHideProgressBar(false);
            if (responseStr != null) {
                // A successful response with no categories shows nothing and no toast; the list
                // and detail pane stay empty.
                if (singleItem.size() > 0) {
                    listAdapter = new CategoryNewListAdapter(CategoryListingNewUx.this, R.layout.item_list_category_new, singleItem);
                    listView.setAdapter(listAdapter);
                    listView.setSelection(0);
                    listView.requestFocus();
                    // Defaults are reset again before the first category's fragment is built, so
                    // it opens unfiltered with the default sort.
                    getSetDefaultFilterData();
                    fragmentTransaction(singleItem.get(0), sort_by, filters);
                    curCategoryNewItemModel = singleItem.get(0);
                    category_name.setText(singleItem.get(0).getCatName());
                }
            } else {
                Util.showToastMessage(mContext, "Error in fetching data");
            }
        }
    }


    @Override
    protected void onResume() {
        // Each nav item and its separator take the same Util visibility result, so they appear or
        // vanish together.
        mylibrary.setVisibility(Util.setMyLibraryVisibility(mContext));
        vertical_line5.setVisibility(Util.setMyLibraryVisibility(mContext));
        favorite.setVisibility(Util.setFavoriteVisibility(mContext));
        vertical_line3.setVisibility(Util.setFavoriteVisibility(mContext));
        watchhistory.setVisibility(Util.setWatchHistoryVisibility(mContext));
        vertical_line4.setVisibility(Util.setWatchHistoryVisibility(mContext));
        accounts.setVisibility(Util.setProfileVisibility(mContext));
        vertical_line2.setVisibility(Util.setProfileVisibility(mContext));
        login.setVisibility(Util.setLoginVisibility(mContext));
        vertical_line6.setVisibility(Util.setLoginVisibility(mContext));
        super.onResume();
    }

    /**
     * Clears the saved and working filters, then points sort_by, lastSortPos and the saved sort at
     * the default sort entry when sorting is enabled. Otherwise sort_by becomes "".
     */
    private void getSetDefaultFilterData() {
        preferenceManager.setFilterBy("");
        filters = "";
        lastFilters = "";
        if (preferenceManager.isSortEnabled()) {
            // For example, a default index of 2 makes sort_by the third entry's permalink, and
            // lastSortPos and the saved sort both become 2.
            sort_by = Util.sortMetaData.get(preferenceManager.getDefaultSortBy()).getPermalink();
            int defaultSort = preferenceManager.getDefaultSortBy();
            lastSortPos = defaultSort;
            preferenceManager.setSortBy(defaultSort);
        } else {
            sort_by = "";
        }
    }

    /**
     * Replaces the detail pane with the right fragment for a category. hasSubcategory equal to 1
     * selects SubCategoryFragment; any other value selects CategoryNewUxFragment. It also records
     * which key handler applies.
     */
    public void fragmentTransaction(CategoryNewItemModel item, String sortBy, String filters) {
        Integer hasSubcategory = item.getHasSubcategory();
        String permalink = item.getCatPermalink();
        String categoryId = item.getCatID();
        // The new fragment starts with no key interception until something sets the overrides
        // again.
        overrideDpadUp = false;
        overrideDpad = false;
        fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (hasSubcategory == 1) {
            isSubcategory = true;
            // The subcategory branch turns the progress bar on and this method does not turn it
            // off; the plain branch hides it.
            showHideProgressBar(true);
            setLayoutMargin(0);
            // The subcategory fragment gets the parent's permalink and id plus the current sort_by
            // and filters under the bundle keys below.
            subCategoryFragment = new SubCategoryFragment();Bundle bundle = new Bundle();
            bundle.putBoolean("parent_has_child", true);
            bundle.putString("parent_category_permalink", permalink);
            bundle.putString("parent_category_id", categoryId);
            bundle.putString("sort_by", sortBy);
            bundle.putString("filters", filters);
            subCategoryFragment.setArguments(bundle);
            // commit() schedules the replacement instead of running it at once, and the fragment
            // is tagged with TAG.
            transaction.replace(R.id.season_detailsview, subCategoryFragment, TAG).commit();

        } else {
            setLayoutMargin(0);
            isSubcategory = false;
            showHideProgressBar(false);
            fragment = new CategoryNewUxFragment();
            Bundle args = new Bundle();
            args.putString("c_name", item.getCatName());
            args.putString("PERMALINK", item.getCatPermalink());
            args.putString("sort_by", sortBy);
            args.putString("filters", filters);
            fragment.setArguments(args);
            transaction.replace(R.id.season_detailsview, fragment, TAG).commit();
        }
    }

    /**
     * Rebuilds the current category's fragment with the current sort_by and filters; used after
     * the dialog's apply.
     */
    public void getContents() {
        if (curCategoryNewItemModel == null) {
            return;
        }
        fragmentTransaction(curCategoryNewItemModel, sort_by, filters);
    }


    /**
     * The value is converted from dp to pixels and applied as the container's top margin, with new
     * match-parent layout params; both callers pass 0.
     */
    public void setLayoutMargin(int left) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, Util.convertDpToPixel(this, left), 0, 0);
        season_detailsview.setLayoutParams(params);
    }

    /**
     * isSubcategory, set by fragmentTransaction, decides which handler gets each key event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isSubcategory){
            return handleDispatchSubEvent(event);
        } else {
            return handleDispatchEvent(event);
        }
    }


    /**
     * With overrideDpad on, a key-down toward the list (left in left-to-right layouts, right in
     * right-to-left ones) focuses listView, clears overrideDpadUp and returns false without
     * calling super, so no view receives that press. Every other key takes the default dispatch.
     */
    public boolean handleDispatchSubEvent(KeyEvent event) {
        boolean isRtl = getResources().getBoolean(R.bool.isRtl);
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (overrideDpad) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                            (!isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)) {
                        listView.requestFocus();
                        setOverrideDpadUp(false);
                        return false;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                } else return super.dispatchKeyEvent(event);
            } else return super.dispatchKeyEvent(event);
        } else return super.dispatchKeyEvent(event);
    }

    /**
     * With overrideDpad on, a key-down toward the content (right in left-to-right layouts, left in
     * right-to-left ones) goes to the fragment and is consumed. With overrideDpadUp on, up moves
     * focus to filterText on key-down, and both its down and up events are consumed. Key-ups for
     * left and right fall through to super.
     */
    public boolean handleDispatchEvent(KeyEvent event) {
        boolean isRtl = getResources().getBoolean(R.bool.isRtl);
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (overrideDpad) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((!isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                            (isRtl && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)) {
                        // fragment is set here because isSubcategory is false only after the
                        // plain-category branch of fragmentTransaction has built a
                        // CategoryNewUxFragment.
                        fragment.handleDPadRight();
                        return true;
                    }else return super.dispatchKeyEvent(event);
                } else return super.dispatchKeyEvent(event);
            } else return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (overrideDpadUp) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    filterText.requestFocus();
                }
                return true;
            } else return super.dispatchKeyEvent(event);
        } else return super.dispatchKeyEvent(event);
    }

}
