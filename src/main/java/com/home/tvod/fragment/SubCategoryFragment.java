/*
 * Shows a category's subcategories as stacked horizontal rows of content, each filled from a web
 * API. When the arguments say the parent has children, a background task fetches the subcategory
 * list, and its completion starts a content fetch for the first subcategory. Each content fetch
 * adds a row when it yields items, then chains the next fetch until four rows have been added in
 * the batch or the subcategories run out. The shared counters tie these steps together, and
 * isLoadCompleted lets updateRowData start one more batch only when no chain is running. If a
 * batch ends with no row ever added, a "not found" message replaces the scroll view.
 */
package com.home.tvod.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.home.tvod.R;
import com.home.tvod.activity.CategoryListingNewUx;
import com.home.tvod.adaptor.SubCatAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.GridItem;
import com.home.tvod.model.SubCategoryModel;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryFragment extends Fragment {

    public static final String TAG = SubCategoryFragment.class.getSimpleName();
    LinearLayout parentView;
    NestedScrollView scrollView;
    AsyncLoadSubcategoryListing asyncLoadSubcategoryListing;
    AsyncLoadContentListing asyncLoadContentListing;
    /**
     * The pool keeps up to 60 core threads, grows to 80, and lets idle extra threads go after 10
     * seconds.
     */
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    ArrayList<GridItem> itemData;
    String filters = "";
    String sort_by = "";
    TextView noDataTextView;
    LanguagePreference languagePreference;
    /**
     * Field initializers run in textual order, so this queue is created with a capacity of 80.
     * Moved above maximumPoolSize, it would see 0, and LinkedBlockingQueue rejects a capacity of 0
     * with IllegalArgumentException.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    /**
     * Content fetches run here through executeOnExecutor instead of AsyncTask's default serial
     * executor. The pool is shut down in onDestroy.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
            TimeUnit.SECONDS, workQueue);
    ArrayList<SubCategoryModel> subCategoryModels;
    /**
     * counter is the index in subCategoryModels of the subcategory last requested, checkCounter
     * counts rows added in the current batch, and rowCounter is the id given to the next row's
     * grid view.
     */
    int counter = 0, checkCounter = 0,
            rowCounter = 0;
    /**
     * initialNumOfItems caps how many rows a batch adds before chaining stops. reloadCounter is
     * how close a row index must be to rowCounter to start another batch.
     */
    static final int initialNumOfItems = 4, reloadCounter = 3;
    /**
     * Keyed by each row's grid view id, which is the rowCounter value at the time the row was
     * added.
     */
    HashMap<Integer, ArrayList<GridItem>> gridhashmap = new HashMap<Integer, ArrayList<GridItem>>();
    /**
     * Set false in each content task's onPreExecute and true only when a batch ends, so it is
     * false while a chain is running.
     */
    private boolean isLoadCompleted = false;
    /**
     * Becomes true once any row is added, and never resets. It decides whether the empty message
     * appears when a batch ends.
     */
    private boolean hasContent = false;

    String parent_category_permalink, parent_category_id;
    boolean parent_has_child;

    PreferenceManager preferenceManager;

    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    public SubCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sub_cat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentView = view.findViewById(R.id.parentView);
        noDataTextView = view.findViewById(R.id.noDataTextView);
        scrollView = view.findViewById(R.id.scrollView);
        preferenceManager = PreferenceManager.getPreferenceManager(requireContext());
        languagePreference = new LanguagePreference(requireContext());
        noDataTextView.setText(languagePreference.getTextofLanguage("NOT_FOUND", "No content found"));

        Bundle bundle = this.getArguments();
        // Only a true parent_has_child starts loading. Otherwise the inflated layout stays as it
        // is and nothing is fetched.
        parent_has_child = bundle.getBoolean("parent_has_child", false);
        parent_category_permalink =  bundle.getString("parent_category_permalink");
        parent_category_id = bundle.getString("parent_category_id");
        filters = bundle.getString("filters");
        sort_by = bundle.getString("sort_by");

        Util.logD(TAG,  "parent_has_child" +" => "+ parent_has_child);
        Util.logD(TAG, "parent_category" +" => "+ parent_category_id);
        Util.logD(TAG,  "filters" +" => "+ filters);
        Util.logD(TAG,  "sort_by" +" => "+ sort_by);

        if(parent_has_child) {
            asyncLoadSubcategoryListing = new AsyncLoadSubcategoryListing();
            asyncLoadSubcategoryListing.execute(parent_category_id);
        }
    }

    /**
     * Shutdown rejects new tasks but lets submitted ones finish. The isAdded checks in each
     * onPostExecute stop a finished task from touching views or chaining more work once the
     * fragment is detached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ThreadPoolExecutor) threadPoolExecutor).shutdown();
    }

    /**
     * Loads one more subcategory when the given row is within reloadCounter of rowCounter and the
     * last subcategory has not been requested yet. For example, after the first batch ends with
     * rowCounter 4, any rowIndex of 1 or more qualifies. The counters are advanced before the
     * fetch, so the new row gets the next id and counts as the first of a new batch, and
     * onPostExecute then chains until checkCounter reaches 4. executeOnExecutor runs onPreExecute
     * synchronously, so isLoadCompleted is already false when this returns. That stops repeated
     * calls from starting a second chain.
     */
    public void updateRowData(int rowIndex) {
        if(isLoadCompleted) {
            if(rowIndex >= (rowCounter - reloadCounter) && (counter != (subCategoryModels.size() - 1))) {
                counter++;
                checkCounter++;
                rowCounter++;
                String permalink =  parent_category_permalink  +"_subcategory_"+subCategoryModels.get(counter).getPermalink();
                asyncLoadContentListing = new AsyncLoadContentListing();
                asyncLoadContentListing.executeOnExecutor(threadPoolExecutor, permalink);
            }
        }
    }

    /**
     * Builds one row for the subcategory at counter and appends it under parentView. It uses the
     * TV row and item layouts when the TV layout preference is 1.
     */
    private void addView(ArrayList<GridItem> itemData) {
        LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
        View view;
        if(preferenceManager.getTvlayoutFromPref() ==1) {
            view = layoutInflater.inflate(R.layout.sub_category_row_tv, null);
        }
        else {
            view = layoutInflater.inflate(R.layout.sub_category_row, null);
        }
        HorizontalGridView gridView = view.findViewById(R.id.gridView);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        // The row's id doubles as its key in gridhashmap and is passed to the adapter as its row
        // number.
        gridView.setId(rowCounter);

        gridhashmap.put(gridView.getId(), itemData);

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is set only when titles sit below posters. On the TV layout it is 66+41 dp plus a
        // 28 sp term plus 32, otherwise 85+56 dp plus a 36 sp term plus 20. Without the flag the
        // height from the inflated layout is kept.
        if(requireContext().getResources().getBoolean(R.bool.titleOverlayBelowPoster)) {
            int titleTextHeight;

            if (preferenceManager.getTvlayoutFromPref() == 1) {
                titleTextHeight = Util.convertDpToPixel(requireContext(), 66 + 41);
                titleTextHeight += Util.convertSpToPx(requireContext(), 28.0F) + 32;
            }
            else {
                titleTextHeight = Util.convertDpToPixel(requireContext(), 85 + 56);
                titleTextHeight += Util.convertSpToPx(requireContext(), 36.0F) + 20;
            }
            params.height = titleTextHeight;
        }

        gridView.setLayoutParams(params);

        // This gets the right title because onPostExecute calls addView before it advances
        // counter.
        txtTitle.setText(subCategoryModels.get(counter).getSubcategoryName());

        if(preferenceManager.getTvlayoutFromPref() ==1) {
            gridView.setAdapter(new SubCatAdapter(requireActivity(), R.layout.item_grid_category_layout_tv, itemData, rowCounter));
            parentView.addView(view);
        }
        else {
            gridView.setAdapter(new SubCatAdapter(requireActivity(), R.layout.item_grid_category_layout, itemData, rowCounter));
            parentView.addView(view);
        }

        gridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
            }
        });

        // Only the first row asks for focus, so rows added later do not move focus away from where
        // the user is.
        if(rowCounter == 0) {
            gridView.requestFocus();
        }
    }

     /**
      * Forwards only while the fragment is attached and hosted by CategoryListingNewUx. Under any
      * other host, no progress is shown.
      */
     private void showHideProgressBar(boolean val) {
        if (isAdded() && requireActivity() instanceof CategoryListingNewUx) {
            ((CategoryListingNewUx) requireActivity()).showHideProgressBar(val);
        }
    }

    /**
     * Fetches the subcategory list for the category id passed as the first parameter and parses it
     * into subCategoryModels. A null responseStr tells onPostExecute that the fetch or parse
     * failed.
     */
    private class AsyncLoadSubcategoryListing extends AsyncTask<String, Void, Void> {

        JSONArray subImageSize;

        String responseStr;
        int status;

        String subCatID = "";
        String subCatPermalink = "";
        String subCatName = "";
        String subCatImageUrl = "";


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Replaced on each run, so a repeat run discards the earlier list.
            subCategoryModels = new ArrayList<>();

            HttpUrl.Builder httpBuider = HttpUrl
                    .parse(Util.rootUrl().trim()+"getSubCategoryList")
                    .newBuilder();
            httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuider.addQueryParameter("category_id", strings[0]);
            httpBuider.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            String url = httpBuider.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type","application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (response.body() != null)
                    responseStr = response.body().string();
            } catch (IOException e) {
                Util.logD(TAG, this.getClass().getSimpleName() +
                        " IOException :\n" + e);
            }

            Util.logD(TAG, this.getClass().getSimpleName() +
                    " Response :\n" + responseStr);

            try {
                // After an IOException, responseStr is null, so this construction fails and the
                // outer catch nulls responseStr, which leads to the error toast.
                JSONObject jsonObject = new JSONObject(responseStr);
                Util.logD(TAG, "AsyncLoadSubcategoryListing: => "+responseStr);
                // A missing "code" gives an empty string, which parseInt rejects. That also ends
                // in the outer catch.
                status = Integer.parseInt(jsonObject.optString("code"));

                if (status == 200) {

                    JSONArray movie = jsonObject.optJSONArray("sub_category_list");

                    int movieslength = movie.length();
                    for (int i = 0; i < movieslength; i++) {
                        // The per-item catch skips an entry whose sub_img_size is missing, too
                        // short or not numeric, and keeps the rest.
                        try {
                            JSONObject movielistObject = movie.optJSONObject(i);
                            subCatID = movielistObject.optString("subcategory_id", "");
                            subCatName = movielistObject.optString("subcat_name", "");
                            subCatImageUrl = movielistObject.optString("subcategory_img_url", "");
                            subCatPermalink = movielistObject.optString("permalink", "");

                            subImageSize = movielistObject.optJSONArray("sub_img_size");
                            int width = Integer.parseInt(subImageSize.getString(0));
                            int height = Integer.parseInt(subImageSize.getString(1));

                            SubCategoryModel subCategoryModel = new SubCategoryModel(subCatID, subCatName,
                                    subCatPermalink, subCatImageUrl, width, height);
                            subCategoryModels.add(subCategoryModel);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    responseStr = null;
                }
            }catch (Exception exception) {
                responseStr = null;
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(!isAdded()) return;
            if (responseStr != null) {

                // An empty list starts no content fetch, so neither rows nor the empty message
                // appear.
                if(subCategoryModels.size() > 0) {
                    // For example, parent permalink "movies" and subcategory permalink "drama"
                    // give "movies_subcategory_drama".
                    String permalink =  parent_category_permalink  +"_subcategory_"+subCategoryModels.get(0).getPermalink();
                    asyncLoadContentListing = new AsyncLoadContentListing();
                    asyncLoadContentListing.executeOnExecutor(threadPoolExecutor, permalink);
                }
            } else {
                Toast.makeText(requireContext(), "Error in fetching data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches up to 200 items for one subcategory permalink, applying the genre filter, sort order
     * and the saved language and location. It then adds a row and decides whether to chain the
     * next subcategory.
     */
    private class AsyncLoadContentListing extends AsyncTask<String, Void, Void> {
        String responseStr;
        int status;
        String tvimage = "";
        String name = "";
        String moviePermalinkStr = "";
        String contentTypeIdStr = "";
        String CategoryID = "";

        int item_count = 0;

        @Override
        protected void onPreExecute() {
            isLoadCompleted = false;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // A new list is assigned instead of clearing the old one, so the list already given to
            // the previous row's adapter stays unchanged.
            itemData = new ArrayList<>();

            HttpUrl.Builder httpBuider = HttpUrl
                    .parse(Util.rootUrl().trim() + "getContentList")
                    .newBuilder();
            httpBuider.addQueryParameter("authToken", Util.authTokenStr.trim());
            httpBuider.addQueryParameter("permalink", strings[0]);
            httpBuider.addQueryParameter("limit", "200");
            // The genre parameter is sent only when filters is non-blank. The sort order is always
            // sent, even when empty.
            if(!filters.trim().equals(""))
                httpBuider.addQueryParameter("genre", filters.trim());
            httpBuider.addQueryParameter("orderby", sort_by.trim());
            httpBuider.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            httpBuider.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            httpBuider.addQueryParameter("state", preferenceManager.getStateFromPref());
            httpBuider.addQueryParameter("city", preferenceManager.getCityFromPref());

            String url = httpBuider.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (response.body() != null)
                    responseStr = response.body().string();
            } catch (IOException e) {
                Util.logD(TAG, this.getClass().getSimpleName() +
                        " IOException :\n" + e);
            }

            Util.logD(TAG, this.getClass().getSimpleName() +
                    " Response (" + strings[0] + ") :\n" + responseStr);

            try {
                JSONObject jsonObject = null;
                // With no response, status keeps its default of 0. No items are parsed and the
                // subcategory adds no row.
                if(responseStr != null) {
                    jsonObject = new JSONObject(responseStr);
                    // This endpoint reports its result under "status", while the subcategory call
                    // uses "code".
                    status = Integer.parseInt(jsonObject.optString("status"));
                    item_count = Integer.parseInt(jsonObject.optString("item_count", "0"));
                    Util.logD(TAG, " Item Count for \"" + strings[0] +"\" => "+item_count+"" +
                            "\n<---------------------------->");
                }

                if (status == 200) {

                    JSONArray movie = jsonObject.getJSONArray("movieList");
                    int movieslength = movie.length();
                    for (int i = 0; i < movieslength; i++) {
                        try {
                            JSONObject movielistObject = movie.getJSONObject(i);
                            contentTypeIdStr = movielistObject.optString("content_types_id").trim();

                            // Only entries whose content_types_id is 1, 2, 3 or 4 become grid
                            // items. Any other entry is dropped.
                            if (contentTypeIdStr.equals("1") || contentTypeIdStr.equals("2")
                                    || contentTypeIdStr.equals("3") || contentTypeIdStr.equals("4")) {
                                tvimage = movielistObject.optString("posterForTv");
                                name = movielistObject.optString("name");
                                moviePermalinkStr = movielistObject.optString("permalink");
                                contentTypeIdStr = movielistObject.optString("content_types_id");
                                // getString throws when category_id is absent, and the inner catch
                                // then skips that entry.
                                CategoryID = movielistObject.getString("category_id");

                                itemData.add(new GridItem(tvimage,
                                        moviePermalinkStr,
                                        name,
                                        contentTypeIdStr));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(!isAdded()) return;
            // The row is added before counter moves, so addView titles it with the subcategory
            // just fetched.
            if(itemData.size() > 0) {
                addView(itemData);
                hasContent = true;
            }

            // The chain continues while the batch has fewer than four added rows and a later
            // subcategory exists. In the first batch, rows with ids 0 to 4 get added, because
            // checkCounter is compared before it is incremented.
            if((checkCounter < initialNumOfItems) && (counter < (subCategoryModels.size() - 1))) {
                counter++;
                // A response yielding no grid items adds no view. So it neither uses up a row id
                // nor counts toward the batch, and the next row reuses the same rowCounter.
                if(itemData.size() > 0) {
                    checkCounter++;
                    rowCounter++;
                }
                // The progress indicator stays visible while the batch keeps chaining.
                showHideProgressBar(true);
                String permalink =  parent_category_permalink  +"_subcategory_"+subCategoryModels.get(counter).getPermalink();
                asyncLoadContentListing = new AsyncLoadContentListing();
                asyncLoadContentListing.executeOnExecutor(threadPoolExecutor, permalink);
            }
            else {
                showHideProgressBar(false);
                // Resetting checkCounter lets a later updateRowData call start a fresh batch of
                // four.
                checkCounter = 0;
                isLoadCompleted = true;
                // The empty message appears only if no fetch so far has added a row.
                if(!hasContent) {
                    noDataTextView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            }
        }
    }

}
