/*
 * Shows one category's titles in a grid, with a full-screen dialog for choosing genre filters and
 * a sort order. The fragment builds its views, then getContents starts an AsyncLoadContentListing
 * that fetches the category's contents and then chains a second request for its playlists. Both
 * requests add to the shared itemData list, and the grid is built only after the playlist call
 * finishes. The filter dialog writes its choices to PreferenceManager and to the sort_by and
 * filters fields, then reloads. Grid selection events tell the host CategoryListingNewUx activity
 * when D-pad key presses at the grid's edges should be overridden.
 */
package com.home.tvod.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.home.tvod.R;
import com.home.tvod.activity.AudioDetailsActivity;
import com.home.tvod.activity.CategoryListingNewUx;
import com.home.tvod.activity.MultipartActivity;
import com.home.tvod.activity.PlaylistActivity;
import com.home.tvod.activity.SinglepartActivity;
import com.home.tvod.adaptor.ConteListingAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.GridItem;
import com.home.tvod.model.SortMetaData;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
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
import org.json.JSONObject;

public class CategoryNewUxFragment extends Fragment {

    public static final String TAG = "CategoryNewUxFragment";

    /**
     * Last position reported by the grid's item-selected listener; the D-pad helpers step from it,
     * so it is only current after the grid has been built and an item selected.
     */
    int gridSelectedPosn;

    TextView filterText, category_name, noDataTextView;
    ImageView imageViewArrow;
    private Bundle arguments;

    String permalink = "";
    String c_name = "";
    /**
     * Holds the task currently loading, so that getContents can cancel it; the content task
     * replaces it with the playlist task it chains.
     */
    AsyncLoadContentListing asyncLoadContentListing;
    String filters = "";
    String sort_by = "";

    GridView gridView;
    LanguagePreference languagePreference;
    PreferenceManager preferenceManager;
    ProgressBarHandler videoPDialog;
    ArrayList<GridItem> itemData = new ArrayList<>();

    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    Context context;

    /**
     * Sort row index, read from preferences when the dialog opens and updated on each sort click;
     * it is also used to re-select that row once the dialog is shown.
     */
    int lastSortPos = 0;
    /**
     * Captures the stored filter string each time the dialog opens.
     */
    String lastFilters = "";

    /**
     * Passed as result_type in the request; the value also decides how a response row is parsed
     * and whether onPostExecute builds the grid or chains the next call.
     */
    private static final String RESULT_TYPE_CONTENT = "1"; // Flag to fetch contents in response
    private static final String RESULT_TYPE_PLAYLIST = "2"; // Flag to fetch playlist in response

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached here because initialize and the async task's callbacks use this context after the
        // view is created.
        context = requireContext();
        preferenceManager = PreferenceManager.getPreferenceManager(context);
        // A stored layout flag of 1 selects the TV variant of each layout, here and in the dialog
        // and grid item layouts.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            return inflater.inflate(R.layout.fragment_category_new_ux_tv, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_category_new_ux, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up first, because getContents and the task's onPostExecute use
        // gridView and noDataTextView.
        initialize(view);
        getContents();
    }

    public void initialize(View v) {

        gridView = v.findViewById(R.id.imagesGridView);
        category_name = v.findViewById(R.id.category_title);
        filterText = v.findViewById(R.id.filterText);
        imageViewArrow = v.findViewById(R.id.imageViewArrow);

        languagePreference = new LanguagePreference(context);

        arguments = getArguments();
        // Keeps the default empty name when the argument is an empty string, the text "null" or a
        // single space.
        if (!arguments.getString("c_name").equals("") && !arguments.getString("c_name").equals("null") && !arguments.getString("c_name").equals(" ")) {
            c_name = arguments.getString("c_name");
        }

        permalink = arguments.getString("PERMALINK");
        // Both keys are required, because doInBackground calls trim() on these values. The filter
        // dialog changes them later.
        sort_by = arguments.getString("sort_by");
        filters = arguments.getString("filters");

        noDataTextView = v.findViewById(R.id.noDataTextView);
        noDataTextView.setText(languagePreference.getTextofLanguage("NOT_FOUND", "No content found"));

        FontUtls.loadFont(requireContext(), getResources().getString(R.string.semibold_fonts), filterText);
        filterText.setText(languagePreference.getTextofLanguage("FILTER", "Filter"));
        // The filter label opens the dialog, and it can only be clicked when the check below
        // enables it.
        filterText.setOnClickListener(view -> {
            showFilterSortDialog();
        });

        // Tints the arrow next to the filter label with the primary colour while the label has
        // focus, so D-pad focus is visible, and white otherwise.
        filterText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                imageViewArrow.setColorFilter(ContextCompat.getColor(context, R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            } else {
                imageViewArrow.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            }
        });

        // Enables the filter label only if at least one of filtering or sorting is turned on in
        // preferences, since otherwise the dialog would have nothing to show.
        if (preferenceManager.isFilterEnabled() || preferenceManager.isSortEnabled()) {
            filterText.setEnabled(true);
            filterText.setFocusable(true);
        } else {
            filterText.setEnabled(false);
            filterText.setFocusable(false);
        }
    }

    // DPAD Right keypress on GridView
    // Avoid selection out of list
    public void handleDPadRight() {
        // Moves the selection one item forward unless it is already on the last item. For example,
        // with 7 items, position 6 stays where it is.
        if (gridSelectedPosn != itemData.size()-1) {
            gridView.setSelection(gridSelectedPosn + 1);
            gridView.requestFocus();
        }
    }


    // DPAD Left keypress on GridView
    // Avoid selection out of list
    public void handleDPadLeft() {
        // Moves the selection one item back unless it is on the first item, so it never goes below
        // index 0.
        if (gridSelectedPosn != 0) {
            gridView.setSelection(gridSelectedPosn - 1);
            gridView.requestFocus();
        }
    }

    /**
     * Builds the filter and sort dialog afresh on each call, seeded with the choices stored in
     * preferences. Apply and Continue both store the new choices and reload the grid.
     */
    private void showFilterSortDialog() {

        lastFilters = preferenceManager.getFilterBy();

        // The full-screen theme makes the dialog cover the screen; its window background is set to
        // a semi-transparent colour after it is created.
        AlertDialog.Builder adb = new AlertDialog.Builder(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        View dialogLayout;
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            dialogLayout = LayoutInflater.from(requireContext()).inflate(R.layout.layout_sort_filter_dialog_tv, null);
        } else {
            dialogLayout = LayoutInflater.from(requireContext()).inflate(R.layout.layout_sort_filter_dialog, null);
        }

        ImageView imageViewClose = dialogLayout.findViewById(R.id.imageViewClose);
        ImageView imageViewApply = dialogLayout.findViewById(R.id.imageViewApply);
        ListView listViewFilter = dialogLayout.findViewById(R.id.listViewFilter);
        ListView listViewSort = dialogLayout.findViewById(R.id.listViewSort);
        FrameLayout btnFrame = dialogLayout.findViewById(R.id.btnFrame);
        TextView textViewFilter = dialogLayout.findViewById(R.id.textViewFilter);
        TextView textViewSort = dialogLayout.findViewById(R.id.textViewSort);
        Button button = dialogLayout.findViewById(R.id.btn_continue);
        FrameLayout filterFrame = dialogLayout.findViewById(R.id.filterFrame);
        FrameLayout sortFrame = dialogLayout.findViewById(R.id.sortFrame);

        FontUtls.loadFont(requireContext(), getResources().getString(R.string.semibold_fonts), textViewFilter);
        FontUtls.loadFont(requireContext(), getResources().getString(R.string.semibold_fonts), textViewSort);

        textViewFilter.setText(languagePreference.getTextofLanguage("FILTER_BY", "Filter By"));
        textViewSort.setText(languagePreference.getTextofLanguage("SORT_BY", "Sort By"));
        button.setText(languagePreference.getTextofLanguage("CONTINUE_BUTTON", "Continue"));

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
        // Single-element arrays let the anonymous listeners below change these values, as locals
        // captured by them must be effectively final.
        final String[] filterData = {""};

        lastSortPos = preferenceManager.getSortBy();

        List<String> sort_name = new ArrayList<>();
        for (SortMetaData sortMetaData : Util.sortMetaData) {
            sort_name.add(sortMetaData.getName());
        }

        String[] sortData = sort_name.toArray(new String[sort_name.size()]);

        // Filter rows come straight from Util.filterMetaData, so a row index maps back to the same
        // array entry in the click listener.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.list_filter_layout, R.id.checkBox, Util.filterMetaData);
        listViewFilter.setAdapter(adapter);

        String previousFilter = preferenceManager.getFilterBy();
        List<String> filterList = new ArrayList<>();
        // Turns the stored comma-separated filter string into a list. For example, "Action,Drama"
        // gives two entries and "Action" gives one, while null or empty leaves the list empty and
        // no row checked.
        if (previousFilter != null) {
            if (previousFilter.length() != 0) {
                if (previousFilter.contains(",")) {
                    String[] filters = previousFilter.split(",");
                    filterList = Arrays.asList(filters);
                } else {
                    filterList.add(previousFilter);
                }
            }
        }
        // Checks each row whose text matches a stored filter exactly, and unchecks the rest.
        for (int i = 0; i < Util.filterMetaData.length; i++) {
            if (filterList.contains(Util.filterMetaData[i])) {
                listViewFilter.setItemChecked(i, true);
            } else {
                listViewFilter.setItemChecked(i, false);
            }
        }
        // Starts with the stored filters, so applying without touching the filter list keeps them.
        filterData[0] = previousFilter;

        listViewFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Rebuilds the whole selection from the list's checked positions on every click,
                // rather than toggling one entry, so the string always matches what is shown.
                SparseBooleanArray sparseBooleanArray = listViewFilter.getCheckedItemPositions();
                String selected_item = "";

                for (int p = 0; p < sparseBooleanArray.size(); p++) {
                    if (sparseBooleanArray.valueAt(p)) {
                        selected_item = selected_item + Util.filterMetaData[sparseBooleanArray.keyAt(p)] + ",";
                    }
                }

                // Strips the trailing comma added by the loop. For example, rows 0 and 2 of
                // {"A","B","C"} give "A,C," and then "A,C"; with nothing checked the result is "".
                selected_item = selected_item.replaceAll("(,)*$", "");
                filterData[0] = selected_item;
            }
        });

        listViewSort.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.list_sort_layout, R.id.textView, sortData));

        final String[] sortText = {""};
        // Defaults to the stored sort position, so Apply without a sort click re-applies the
        // current order.
        final int[] sortPos = {lastSortPos};

        listViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Marks the clicked row as activated and remembers both its index and its name;
                // only the index is saved, while the name is used only in the log line.
                TextView textView = view.findViewById(R.id.textView);
                textView.setActivated(true);
                sortText[0] = Util.sortMetaData.get(i).getName();
                sortPos[0] = i;
                lastSortPos = i;
            }
        });

        imageViewApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With sorting on, saves the chosen index and sends that entry's permalink as
                // orderby; with it off, resets both to the first index and an empty order.
                if (preferenceManager.isSortEnabled()) {
                    preferenceManager.setSortBy(sortPos[0]);
                    sort_by = Util.sortMetaData.get(sortPos[0]).getPermalink();
                } else {
                    preferenceManager.setSortBy(0);
                    sort_by = "";
                }

                // The same rule for filters: the joined string is saved and sent as genre only
                // when filtering is turned on.
                if (preferenceManager.isFilterEnabled()) {

                    preferenceManager.setFilterBy(filterData[0]);
                    filters = filterData[0];
                } else {
                    preferenceManager.setFilterBy("");
                    filters = "";
                }

                Util.logD(TAG, "Filters => \"" + filterData[0] + "\" & Sort by => \"" + sortText[0] + "\"");

                // Closes through the close icon's click listener because the dialog object does
                // not exist yet when this listener is created; that listener is attached after the
                // dialog is built.
                imageViewClose.performClick();
                getContents();
            }
        });
        adb.setView(dialogLayout);
        AlertDialog ad = adb.create();
        // getWindow is only available once create has run, so the background is set between create
        // and show.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.full_dialog_bg_semi_trans)));
        ad.show();

        // Done after show, so that the stored sort row is scrolled to, focused and shown as
        // checked when the dialog appears.
        listViewSort.setSelection(lastSortPos);
        listViewSort.requestFocus();
        listViewSort.setItemChecked(lastSortPos, true);

        // This listener must be set before Apply or Continue are clicked, because both close the
        // dialog through performClick on this icon.
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With filtering on, Continue saves the chosen filters but resets the sort to the
                // first index and an empty order; with filtering off it only closes and reloads
                // with the current values.
                if (preferenceManager.isFilterEnabled()) {
                    preferenceManager.setSortBy(0);
                    preferenceManager.setFilterBy(filterData[0]);
                    filters = filterData[0];
                    sort_by = "";
                }
                imageViewClose.performClick();
                getContents();
            }
        });

        // Grows an icon to 130% around its centre over 300 ms, and fillAfter keeps it enlarged
        // while focused; the second animation returns it to full size in 200 ms.
        ScaleAnimation fade_in = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        fade_in.setDuration(300);
        fade_in.setFillAfter(true);

        ScaleAnimation fade_out = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        fade_out.setDuration(200);
        fade_out.setFillAfter(true);

        // Both icons share these two animations, so the focused icon shows enlarged for D-pad
        // users.
        imageViewApply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    imageViewApply.startAnimation(fade_in);
                else
                    imageViewApply.startAnimation(fade_out);
            }
        });

        imageViewClose.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    imageViewClose.startAnimation(fade_in);
                else
                    imageViewClose.startAnimation(fade_out);
            }
        });
    }

    /**
     * Starts a fresh load with the current permalink, filters and sort, always beginning with the
     * content request.
     */
    private void getContents() {
        // Without a connection the grid keeps what it showed before and only a toast appears.
        if (Util.checkNetwork(requireContext())) {
            // A load still running would add its items to the new list and chain its own
            // playlist call.
            if (asyncLoadContentListing != null)
                asyncLoadContentListing.cancel(true);
            (asyncLoadContentListing = new AsyncLoadContentListing(RESULT_TYPE_CONTENT)).execute();
        } else
            Util.showToastMessage(requireContext(), "No Internet connection available");
    }


    private void showHideProgressBar(boolean status) {
        // The isAdded check keeps a task that finishes after the fragment is detached from calling
        // requireActivity, which would throw.
        if (isAdded() && requireActivity() instanceof CategoryListingNewUx) {
            ((CategoryListingNewUx) requireActivity()).showHideProgressBar(status);
        }
    }

    /**
     * Forwards to the host activity whether D-pad key presses should be overridden; the grid's
     * selection listener sets it from the item's place in the grid.
     */
    private void setOverrideDpad(boolean enable) {
        if (isAdded()) {
            ((CategoryListingNewUx) requireActivity()).setOverrideDpad(enable);
        }
    }

    private void setOverrideDpadUp(boolean enable) {
        if (isAdded()) {
            ((CategoryListingNewUx) requireActivity()).setOverrideDpadUp(enable);
        }
    }

    /**
     * Used to perform AsyncTask to load data.
     * Edits layout contents after loading data.
     */
    private class AsyncLoadContentListing extends AsyncTask<Void, Void, Void> {
        /**
         * Raw body of the last response, or null when the request failed or the status was not
         * 200; onPostExecute uses null to report an error.
         */
        String responseStr;
        int status;

        String resultType; // 1 for content   2 for playlist

        /**
         * Only the content task clears itemData, so the playlist task chained after it adds its
         * rows to the content rows and the grid shows both.
         */
        public AsyncLoadContentListing(String resultType) {
            this.resultType = resultType;

            if (resultType.equalsIgnoreCase(RESULT_TYPE_CONTENT)) {
                itemData.clear();
                itemData = new ArrayList<>();
            }
        }

        String tvimage = "";
        String name = "";
        String moviePermalinkStr = "";
        String contentTypeIdStr = "";

        /**
         * Marks each playlist row as a playlist, which the grid's click listener reads to choose
         * the playlist screens.
         */
        String is_play_list = "1";
        String play_list_type = "0";
        String list_id = "";

        @Override
        protected void onPreExecute() {
            showHideProgressBar(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread, so the blocking OkHttp execute call is allowed here;
            // parsed rows go into itemData for onPostExecute.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getContentList").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("permalink", permalink.trim());
            urlBuilder.addQueryParameter("limit", "200");
            // The genre parameter is sent only when a filter string is present, while orderby is
            // always sent, even when empty.
            if (filters.trim().length() != 0) {
                urlBuilder.addQueryParameter("genre", filters.trim());
            }
            urlBuilder.addQueryParameter("orderby", sort_by.trim());
            urlBuilder.addQueryParameter("result_type", resultType);
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());// add language id from shared preference
            urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref()); // Send country value to get content accordingly
            urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref()); // Send province value to get content accordingly
            urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref()); // Send city value to get content accordingly

            String urlData = urlBuilder.build().toString();
            Util.logD(TAG, "Category Request URL =>\n" + urlData);

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(urlData).build();
            try {
                // The body can be read only once, so it is kept in responseStr for parsing below.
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
            // status is 0 for a new task, so a missing response also takes the null branch below.
            try {
                JSONObject jsonRootObject = null;
                if (responseStr != null) {
                    jsonRootObject = new JSONObject(responseStr);
                    status = Integer.parseInt(jsonRootObject.optString("status"));
                }

                // Any status other than 200, or no parsed JSON, turns into a null response, which
                // onPostExecute reports as an error.
                if (status != 200 || jsonRootObject == null) {
                    responseStr = null;
                } else {
                    JSONArray jsonArray = jsonRootObject.getJSONArray("movieList");
                    int lengthJsonArr = jsonArray.length();

                    // Stops adding rows once the task has been cancelled, so a load replaced by
                    // getContents stops adding to the list.
                    for (int i = 0; i < lengthJsonArr && !isCancelled(); i++) {
                        // Each row has its own try, so one malformed entry is skipped without
                        // losing the rest of the list.
                        try {
                            JSONObject jsonMovieObject = jsonArray.getJSONObject(i);
                            if (resultType.equalsIgnoreCase(RESULT_TYPE_CONTENT)) {

                                contentTypeIdStr = jsonMovieObject.optString("content_types_id");

                                tvimage = jsonMovieObject.optString("posterForTv");
                                name = jsonMovieObject.optString("name");
                                moviePermalinkStr = jsonMovieObject.optString("permalink");
                                contentTypeIdStr = jsonMovieObject.optString("content_types_id");

                                itemData.add(new GridItem(tvimage, moviePermalinkStr, name, contentTypeIdStr));

                            } else {
                                // For playlist rows a JSON null becomes Util.emptyString, and a
                                // missing key falls back to the default given to optString.
                                name = jsonMovieObject.isNull("list_name") ? Util.emptyString : jsonMovieObject.optString("list_name", Util.emptyString);
                                moviePermalinkStr = jsonMovieObject.isNull("permalink") ? Util.emptyString : jsonMovieObject.optString("permalink", Util.emptyString);
                                // A missing type defaults to "0", while an explicit JSON null
                                // becomes the empty string; only "2" later opens PlaylistActivity.
                                play_list_type = jsonMovieObject.isNull("type") ? Util.emptyString : jsonMovieObject.optString("type", "0");
                                list_id = jsonMovieObject.isNull("list_id") ? Util.emptyString : jsonMovieObject.optString("list_id", Util.emptyString);

                                tvimage = jsonMovieObject.isNull("poster_playlist") ? Util.emptyString : jsonMovieObject.optString("poster_playlist", Util.emptyString);
                                // A poster URL containing "no-image" is blanked, so the row is
                                // given an empty image path instead.
                                if (tvimage.contains("no-image")) {
                                    tvimage = "";
                                }


                                itemData.add(new GridItem(tvimage, moviePermalinkStr, name, is_play_list, play_list_type, list_id));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Both tasks hide the progress bar and clear the grid here; the content task then
            // starts the playlist task, whose onPreExecute shows the bar again.
            showHideProgressBar(false);
            noDataTextView.setVisibility(View.GONE);
            gridView.setAdapter(null);

            // Only the playlist result fills the grid, and by then itemData holds the content rows
            // followed by the playlist rows.
            if (resultType.equalsIgnoreCase(RESULT_TYPE_PLAYLIST)) { // Second call to fetch playlist data under category
                if (responseStr != null) {
                    // A successful response with no rows from either request shows the empty-state
                    // text instead of a grid.
                    if (itemData.size() > 0) {
                        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
                        // The three-column count also drives the edge checks in the selection
                        // listener below.
                        gridView.setNumColumns(3);

                        if (preferenceManager.getTvlayoutFromPref() == 1) {
                            gridView.setAdapter(new ConteListingAdapter(context, R.layout.viewalllisting_layout_tv, itemData));
                        } else {
                            gridView.setAdapter(new ConteListingAdapter(context, R.layout.viewalllisting_layout, itemData));
                        }

                        gridView.requestFocus();

                        // Select first item from the list on container focus
                        gridView.setOnFocusChangeListener((view, hasFocus) -> {
                            if (hasFocus) {
                                // Child 0 is the first visible cell, so focus entering the grid
                                // goes to it; losing focus turns the D-pad override off.
                                if (gridView.getChildAt(0) != null) {
                                    gridView.getChildAt(0).requestFocus();
                                }
                            } else {
                                setOverrideDpad(false);
                            }
                        });


                        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                gridSelectedPosn = position;
                                // One-based position for the column checks. With 3 columns and 7
                                // items, position 2 is a right edge (3 % 3 == 0) and so is
                                // overridden; position 3 is a left edge but not last and is not
                                // overridden; position 6 is left and last and is overridden;
                                // position 4 is not overridden.
                                int posi = position + 1;
                                if (posi % gridView.getNumColumns() == 0) { //Right edge
                                    setOverrideDpad(true);
                                } else if (position % (gridView.getNumColumns()) == 0) { //Left
                                    if (posi == parent.getCount()) { //Left && last item
                                        setOverrideDpad(true);
                                    } else {
                                        setOverrideDpad(false);
                                    }
                                } else if (posi == parent.getCount()) { //Last item
                                    setOverrideDpad(true);
                                } else {
                                    setOverrideDpad(false);
                                }

                                // Positions 0 to 2 are the top row with 3 columns, where the D-pad
                                // up key is overridden.
                                if (position < gridView.getNumColumns()) { //First row fix up key
                                    setOverrideDpadUp(true);
                                } else {
                                    setOverrideDpadUp(false);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                setOverrideDpad(false);
                            }
                        });

                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The click position indexes itemData directly, which matches the
                                // adapter built from the same list.
                                GridItem gridItem = itemData.get(position);
                                String perma_link = gridItem.getPermalink();
                                String content_type_id = gridItem.getContentTypeIdStr();
                                String isPlayList = gridItem.getIs_play_list();
                                String listId = gridItem.getList_id();
                                String playListtype = gridItem.getPlay_list_type();

                                Intent intent = null;
                                // Playlist rows go to PlaylistActivity when their type is "2", and
                                // otherwise to AudioDetailsActivity flagged as a playlist; both
                                // get the list id.
                                if (isPlayList.equalsIgnoreCase("1")) {
                                    if (playListtype.equals("2")) {
                                        intent = new Intent(context, PlaylistActivity.class);
                                    } else {
                                        intent = new Intent(context, AudioDetailsActivity.class);
                                        intent.putExtra("isPlaylist", true);
                                    }
                                    intent.putExtra("list_id", listId);
                                } else if (content_type_id.trim().equalsIgnoreCase("1")
                                        || content_type_id.trim().equalsIgnoreCase("2")
                                        || content_type_id.trim().equalsIgnoreCase("4")) {
                                    // Content types 1, 2 and 4 open SinglepartActivity, 3 opens
                                    // MultipartActivity, and 5 and 6 open AudioDetailsActivity,
                                    // with 6 also flagged as multipart.
                                    intent = new Intent(context, SinglepartActivity.class);
                                    intent.putExtra("permalink", perma_link);
                                } else if (content_type_id.trim().equalsIgnoreCase("3")) {
                                    intent = new Intent(context, MultipartActivity.class);
                                    intent.putExtra("permalink", perma_link);
                                } else if (content_type_id.trim().equalsIgnoreCase("5")
                                        || content_type_id.trim().equalsIgnoreCase("6")) {
                                    intent = new Intent(context, AudioDetailsActivity.class);
                                    intent.putExtra("permalink", perma_link);
                                    if (content_type_id.trim().equalsIgnoreCase("6")) {
                                        intent.putExtra("isMultipart", true);
                                    }
                                } else {
                                    Util.showToastMessage(context,
                                            "Content not Supported");
                                }
                                // Unsupported types leave intent null and only show a toast; every
                                // screen that is opened is told it came from a category and starts
                                // without an animation.
                                if (intent != null) {
                                    intent.putExtra("flow_from", "flow_from_category");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                } else {

                    // When the playlist request fails the grid stays empty, even if the content
                    // request succeeded.
                    Util.showToastMessage(context, "Error in fetching data");
                }
            } else if (resultType.equalsIgnoreCase(RESULT_TYPE_CONTENT)) { // First call to fetch contents under category
                // The chained task is stored in the field, so a later getContents call can cancel
                // it too.
                asyncLoadContentListing = new AsyncLoadContentListing(RESULT_TYPE_PLAYLIST);
                asyncLoadContentListing.execute();
            }
        }
    }
}
