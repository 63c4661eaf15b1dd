/*
 * Shows the subscription plans fetched from the server and passes the chosen plan on to payment.
 * onCreate picks a layout, sets localized button texts and, when the network is up, starts
 * AsyncStudioPlans. That task calls getStudioPlanLists off the main thread and keeps only plans
 * whose status is 1 in movieList. Back on the main thread it either shows those plans in a one-row
 * horizontal TvRecyclerView, shows an error toast, or opens PlayerActivity when no plan qualifies.
 * Focus changes in the list update selected_subscription_plan and the selected flags in movieList.
 * Continue reads that index to fill the PaymentInfoActivity extras, and Skip returns to
 * MainActivity.
 */
package com.home.tvod.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.tvrecyclerview.TvRecyclerView;

import com.home.tvod.R;
import com.home.tvod.adaptor.PlanAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.PlanModel;
import com.home.tvod.player.PlayerActivity;
import com.home.tvod.util.FontUtls;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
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

public class SubscriptionActivity extends AppCompatActivity {

    private static final String TAG = "SubscriptionActivity";
    /**
     * Refers to the most recently created instance; onCreate assigns it, and nothing in this class
     * clears it.
     */
    public static Activity mactivity = null;
    private TvRecyclerView mTvRecyclerView;
    PreferenceManager preferenceManager;
    Button activation_plan;
    String planId;
    /**
     * Active plans in server order, filled by AsyncStudioPlans on a background thread. The same
     * list is handed to PlanAdapter, so selection flags set on its entries show up after
     * notifyDataSetChanged.
     */
    ArrayList<PlanModel> movieList = new ArrayList<>();
    Context mContext;
    String responseStr;
    TextView subscriptionTitleTextView;
    TextView messageTextView;
    OkHttpClient client;
    Button skipButton;
    ImageView backImage;
    ProgressBarHandler progressBarHandler;
    LanguagePreference languagePreference;
    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Index of the plan whose selected flag is currently set, so the focus listener can clear that
     * flag when focus moves.
     */
    int prevPosition = 0;
    /**
     * Position last reported by a focus change. It starts at 0, so Continue sends the first kept
     * plan if focus never moves.
     */
    int selected_subscription_plan = 0;
    HashMap<Integer, ArrayList<PlanModel>> gridhashmap = new HashMap<>();

    BlockingQueue<Runnable> workQueue =
            new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    Executor threadPoolExecutor =
            new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                   TimeUnit.SECONDS, workQueue);

    public SubscriptionActivity() {
        // The client is obtained at construction, before onCreate, and AsyncStudioPlans uses it
        // for its blocking call.
        client = DefaultOkHttpClient.getOkHttpClient();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context handed up is whatever LocaleLanguageHelper.onAttach returns, so this
        // activity's resources and strings resolve through it.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        // A stored value of 1 selects the TV layout and any other value falls back to the standard
        // one. Both layouts must define every view id looked up below.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.activity_subscription_tv);
        } else {
            setContentView(R.layout.activity_subscription);
        }
        activation_plan = findViewById(R.id.activationplan);
        subscriptionTitleTextView = findViewById(R.id.subscriptionTitleTextView);
        messageTextView = findViewById(R.id.messageTextView);
        mactivity = this;
        mTvRecyclerView = findViewById(R.id.tv_recycler_view);
        languagePreference = LanguagePreference.getLanguagePreference(mContext);
        skipButton = findViewById(R.id.skipButton);
        backImage = findViewById(R.id.back_image);
        // Each text comes from the language preference, with the English string as the fallback
        // when no translation is stored.
        subscriptionTitleTextView.setText(languagePreference.getTextofLanguage("SELECT_PLAN", "Select Your Plan"));
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), activation_plan);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), skipButton);
        skipButton.setText(languagePreference.getTextofLanguage("SKIP_BUTTON_TITLE", "Skip"));
        activation_plan.setText(languagePreference.getTextofLanguage("CONTINUE_BUTTON", "Continue"));

        // Without a network the task never starts, so no plans load, no progress dialog shows and
        // movieList stays empty.
        if (Util.checkNetwork(SubscriptionActivity.this)) {

            new AsyncStudioPlans().execute();
        }
        activation_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubscriptionActivity.this.mContext, PaymentInfoActivity.class);
                // Every extra comes from the plan at the last focused position. The list and this
                // button are made visible only after movieList has entries.
                i.putExtra("currencyId", movieList.get(selected_subscription_plan).getPlanCurrencyIdStr());
                i.putExtra("currencyCountryCode", movieList.get(selected_subscription_plan).getCurrencyCountryCodeStr());
                i.putExtra("currencySymbol", movieList.get(selected_subscription_plan).getPlanCurrencySymbolstr());
                i.putExtra("price", movieList.get(selected_subscription_plan).getPurchaseValueStr());
                i.putExtra("selected_plan_id", movieList.get(selected_subscription_plan).getPlanIdStr());
                i.putExtra("finishingallact", "yes");
                SubscriptionActivity.this.startActivity(i);
                // This activity finishes after launching payment, so going back from payment does
                // not return to the plan list.
                SubscriptionActivity.this.finish();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubscriptionActivity.this.mContext, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity in the task and drops what sits above
                // it; NO_ANIMATION suppresses the transition.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                SubscriptionActivity.this.startActivity(i);
                SubscriptionActivity.this.finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // finish and overridePendingTransition(0, 0) run before the default handling, so the
        // activity closes with no exit animation.
        SubscriptionActivity.this.finish();
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    /**
     * Adds the same horizontal margin on both sides of every item, so two neighbours end up 2 *
     * space apart; top and bottom stay at zero.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
        }
    }


    /**
     * Loads the plan list: doInBackground fetches the response and parses it into movieList, and
     * onPostExecute decides what the screen shows. The fields below persist across loop
     * iterations, so a value missing from one plan keeps the value parsed for the previous plan.
     */
    private class AsyncStudioPlans extends AsyncTask<String, Void, Void> {
        ProgressBarHandler pDialog;
        int status = 0;
        int statusstr = 0;
        String language_id = "", trial_recurrence = "", currencyIdStr = "", currencyCountryCodeStr = "", currencySymbolStr = "";
        String price = "", trial_period = "";
        /**
         * This responseStr belongs to the task and shadows the activity field of the same name;
         * null here means the fetch or parse failed.
         */
        String responseStr, isEpisodeStr = "", id = "", prm, permalink;
        int isAPV = 0, isPPV = 0, isConverted = 0;
        String movieName = "", recurrence = "", frequency = "", studio_id = "", movieImageStr = "";

        @Override
        protected void onPreExecute() {
            // Created on the main thread before the request starts; onPostExecute hides it
            // whatever the outcome.
            pDialog = new ProgressBarHandler(SubscriptionActivity.this.mContext);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Builds a GET request to the root URL plus getStudioPlanLists, with the auth token
            // and the stored language, country, state and city as query parameters.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getStudioPlanLists").newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            urlBuilder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            urlBuilder.addQueryParameter("state", preferenceManager.getStateFromPref());
            urlBuilder.addQueryParameter("city", preferenceManager.getCityFromPref());
            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                // A blocking call, which is why it runs in doInBackground. An IOException leaves
                // responseStr null, which later yields the error toast.
                Response responses = client.newCall(request).execute();
                if (responses.body() != null) {
                    responseStr = responses.body().string();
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
                JSONObject json_data = null;
                if (responseStr != null) {
                    json_data = new JSONObject(responseStr);
                    // A missing code makes optString return an empty string and parseInt throw.
                    // The outer catch turns that into responseStr = null and the error toast.
                    status = Integer.parseInt(json_data.optString("code"));
                }
                // Reached with status 0 when the fetch failed. If a response did arrive with a
                // zero or negative code, responseStr stays set and movieList stays empty, so
                // onPostExecute opens PlayerActivity.
                if (status <= 0) {
                    return null;
                }
                // Any positive code other than 200 counts as a failure, because responseStr is
                // cleared below.
                if (status == 200) {
                    JSONArray movieArray = json_data.getJSONArray("plans");
                    for (int i = 0, size = movieArray.length(); i < size; i++) {
                        try {
                            // Each plan is parsed inside its own try, so one malformed entry is
                            // skipped and the loop continues with the next.
                            JSONObject jsonMovieObj = movieArray.getJSONObject(i);
                            // A field is taken only when the key exists and its trimmed text is
                            // neither empty nor the literal null. Otherwise the variable keeps its
                            // earlier value, which is an empty string for the first plan.
                            if (jsonMovieObj.has("id") && jsonMovieObj.optString("id").trim() != null && !jsonMovieObj.optString("id").trim().isEmpty() && !jsonMovieObj.optString("id").trim().equals("null") && !jsonMovieObj.optString("id").trim().matches("")) {
                                id = jsonMovieObj.optString("id");
                            }


                            if (jsonMovieObj.has("name") && jsonMovieObj.optString("name").trim() != null && !jsonMovieObj.optString("name").trim().isEmpty() && !jsonMovieObj.optString("name").trim().equals("null") && !jsonMovieObj.optString("name").trim().matches("")) {
                                // The plan's name is stored in movieImageStr and becomes the first
                                // PlanModel argument.
                                movieImageStr = jsonMovieObj.optString("name");

                            }

                            Log.v("SUBHA", "name for plan" + movieImageStr);
                            if (jsonMovieObj.has("recurrence") && jsonMovieObj.optString("recurrence").trim() != null && !jsonMovieObj.optString("recurrence").trim().isEmpty() && !jsonMovieObj.optString("recurrence").trim().equals("null") && !jsonMovieObj.optString("recurrence").trim().matches("")) {
                                recurrence = jsonMovieObj.optString("recurrence");

                            }

                            if (jsonMovieObj.has("frequency") && jsonMovieObj.optString("frequency").trim() != null && !jsonMovieObj.optString("frequency").trim().isEmpty() && !jsonMovieObj.optString("frequency").trim().equals("null") && !jsonMovieObj.optString("frequency").trim().matches("")) {
                                frequency = jsonMovieObj.optString("frequency");
                            }


                            if (jsonMovieObj.has("studio_id") && jsonMovieObj.optString("studio_id").trim() != null && !jsonMovieObj.optString("studio_id").trim().isEmpty() && !jsonMovieObj.optString("studio_id").trim().equals("null") && !jsonMovieObj.optString("studio_id").trim().matches("")) {
                                studio_id = jsonMovieObj.optString("studio_id");
                            }

                            if (jsonMovieObj.has("status") && jsonMovieObj.getString("status").trim() != null && !jsonMovieObj.getString("status").trim().isEmpty() && !jsonMovieObj.getString("status").trim().equals("null") && !jsonMovieObj.getString("status").trim().matches("")) {
                                // Unlike the other fields, status resets to 0 when absent, so a
                                // plan without it is never added. A non-numeric status throws, and
                                // the inner catch skips the plan.
                                statusstr = Integer.parseInt(jsonMovieObj.getString("status"));
                            } else {
                                statusstr = 0;
                            }


                            if (jsonMovieObj.has("language_id") && jsonMovieObj.optString("language_id").trim() != null && !jsonMovieObj.optString("language_id").trim().isEmpty() && !jsonMovieObj.optString("language_id").trim().equals("null") && !jsonMovieObj.optString("language_id").trim().matches("")) {
                                language_id = jsonMovieObj.optString("language_id");
                            }


                            if (jsonMovieObj.has("price") && jsonMovieObj.optString("price").trim() != null && !jsonMovieObj.optString("price").trim().isEmpty() && !jsonMovieObj.optString("price").trim().equals("null") && !jsonMovieObj.optString("price").trim().matches("")) {
                                price = jsonMovieObj.optString("price");
                            }


                            if (jsonMovieObj.has("trial_period") && jsonMovieObj.optString("trial_period").trim() != null && !jsonMovieObj.optString("trial_period").trim().isEmpty() && !jsonMovieObj.optString("trial_period").trim().equals("null") && !jsonMovieObj.optString("trial_period").trim().matches("")) {
                                trial_period = jsonMovieObj.optString("trial_period");
                            }


                            if (jsonMovieObj.has("trial_recurrence") && jsonMovieObj.optString("trial_recurrence").trim() != null && !jsonMovieObj.optString("trial_recurrence").trim().isEmpty() && !jsonMovieObj.optString("trial_recurrence").trim().equals("null") && !jsonMovieObj.optString("trial_recurrence").trim().matches("")) {
                                trial_recurrence = jsonMovieObj.optString("trial_recurrence");
                            }

                            // When the currency object is absent, the three currency values carry
                            // over from the previous plan. When it is present, each missing
                            // subfield resets to an empty string.
                            boolean hasCurrency = jsonMovieObj.has("currency");
                            if (hasCurrency) {
                                JSONObject jsonCurrencyObject = jsonMovieObj.getJSONObject("currency");
                                if (jsonCurrencyObject.has("id") && jsonCurrencyObject.getString("id").trim() != null && !jsonCurrencyObject.getString("id").trim().isEmpty() && !jsonCurrencyObject.getString("id").trim().equals("null") && !jsonCurrencyObject.getString("id").trim().matches("")) {
                                    currencyIdStr = jsonCurrencyObject.getString("id");
                                } else {
                                    currencyIdStr = "";
                                }
                                if (jsonCurrencyObject.has("country_code") && jsonCurrencyObject.getString("country_code").trim() != null && !jsonCurrencyObject.getString("country_code").trim().isEmpty() && !jsonCurrencyObject.getString("country_code").trim().equals("null") && !jsonCurrencyObject.getString("country_code").trim().matches("")) {
                                    currencyCountryCodeStr = jsonCurrencyObject.getString("country_code");
                                } else {
                                    currencyCountryCodeStr = "";
                                }
                                if (jsonCurrencyObject.has("symbol") && jsonCurrencyObject.getString("symbol").trim() != null && !jsonCurrencyObject.getString("symbol").trim().isEmpty() && !jsonCurrencyObject.getString("symbol").trim().equals("null") && !jsonCurrencyObject.getString("symbol").trim().matches("")) {
                                    currencySymbolStr = jsonCurrencyObject.getString("symbol");
                                } else {
                                    currencySymbolStr = "";
                                }
                            }

                            // Only plans with status 1 are kept. The initial selected flag and
                            // planId are set only for the array entry at index 0, so if that entry
                            // is inactive, no kept plan starts selected.
                            if (statusstr == 1) {
                                if (i == 0) {
                                    planId = id;
                                    movieList.add(new PlanModel(movieImageStr, price, recurrence, frequency, true, studio_id, statusstr, language_id, id, currencyIdStr, currencySymbolStr, trial_period, trial_recurrence, currencyCountryCodeStr));
                                } else {
                                    movieList.add(new PlanModel(movieImageStr, price, recurrence, frequency, false, studio_id, statusstr, language_id, id, currencyIdStr, currencySymbolStr, trial_period, trial_recurrence, currencyCountryCodeStr));
                                    Log.v("SUBHA", "movieList" + movieList.size());
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    responseStr = null;
                }
            } catch (Exception e) {
                // A malformed top-level response, such as a missing plans array, clears
                // responseStr so the error toast shows. Plans added before the failure remain in
                // movieList.
                Log.v("SUBHA", "exception " + e.toString());
                responseStr = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // An IllegalArgumentException from hiding is caught, so the result below is still
                // handled.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.hide();
                    pDialog = null;
                }
            } catch (final IllegalArgumentException e) {
                status = 0;
            }
            // There are three outcomes. A failed fetch or a non-200 code gives a toast, at least
            // one active plan shows the list, and an accepted response with no active plan opens
            // PlayerActivity.
            if (responseStr == null) {
                Util.showToastMessage(SubscriptionActivity.this.mContext, "Error in fetching data");
            } else if (movieList.size() > 0) {
                activation_plan.setVisibility(View.VISIBLE);
                mTvRecyclerView.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(View.GONE);
                // One span with horizontal orientation gives a single row that scrolls sideways.
                GridLayoutManager mGridLayoutManager = new GridLayoutManager(SubscriptionActivity.this.mContext, 1);
                mGridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                mGridLayoutManager.supportsPredictiveItemAnimations();
                mTvRecyclerView.setLayoutManager(mGridLayoutManager);
                final int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.recyclerView_item_space1);
                mTvRecyclerView.addItemDecoration(new SubscriptionActivity.SpaceItemDecoration(spacingInPixels));
                DefaultItemAnimator animator = new DefaultItemAnimator();
                mTvRecyclerView.setItemAnimator(animator);
                // The adapter shares movieList, so the setSelected changes below are visible to it
                // once notified.
                final PlanAdapter mAdapter = new PlanAdapter(SubscriptionActivity.this.mContext, movieList, mTvRecyclerView);
                mTvRecyclerView.setAdapter(mAdapter);
                mTvRecyclerView.setOnItemStateListener(new TvRecyclerView.OnItemStateListener() {
                    @Override
                    public void onItemViewClick(View view, int position) {

                    }

                    @Override
                    public void onItemViewFocusChanged(boolean hasFocus, View itemView, int position) {

                        // Worked case: when focus moves from 0 to 2, plan 0 is deselected and
                        // prevPosition becomes 2. When focus moves back to 0, prevPosition 2 is
                        // greater, so plan 2 is deselected and prevPosition becomes 0. The focused
                        // plan is then marked selected.
                        selected_subscription_plan = position;
                        if (position > 0) {
                            movieList.get(prevPosition).setSelected(false);
                            prevPosition = position;


                        } else if (position == 0) {
                            if (prevPosition > position) {
                                movieList.get(prevPosition).setSelected(false);
                                prevPosition = position;
                            }
                        }

                        planId = movieList.get(position).getPlanIdStr();
                        movieList.get(position).setSelected(true);
                        // Rebinds every item so that both the old and the new selection redraw.
                        mAdapter.notifyDataSetChanged();

                    }

                });
            } else {
                // Reached only when the response was accepted but held no active plan. Unlike
                // Continue and Skip, this path does not finish the activity.
                Intent i = new Intent(SubscriptionActivity.this.mContext, PlayerActivity.class);
                Util.adDirectedFrom = Util.AD_DIRECTED_FROM.NONE;
                SubscriptionActivity.this.startActivity(i);
            }
        }
    }
}
