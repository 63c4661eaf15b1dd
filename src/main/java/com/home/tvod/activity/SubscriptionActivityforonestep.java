/*
 * Loads the active subscription plans from the server's getStudioPlanLists endpoint, shows them as
 * a horizontal focus-driven row, and passes the focused plan on to PaymentInfoActivity. onCreate
 * binds the views and, only when the network check passes, starts AsyncStudioPlans, whose
 * doInBackground fills movieList with PlanModel entries and whose onPostExecute either leaves the
 * screen on the "0" failure marker or binds movieList to a PlanAdapter. Focus changes in the list
 * update selected_subscription_plan, prevPosition and planId, and the activation button reads
 * movieList at selected_subscription_plan when it builds the payment intent. The skip button goes
 * to MainActivity instead, so movieList and the two position fields are state shared by the task,
 * the focus listener and both click handlers.
 */
package com.home.tvod.activity;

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

/**
 * Activity to show the list of plan in subscription
 */
public class SubscriptionActivityforonestep extends AppCompatActivity {

    /**
     * Tag for class name
     */
    private static final String TAG = SubscriptionActivityforonestep.class.getSimpleName();
    /**
     * Button to skip the hole functionality
     */
    Button skipButton;
    String responseStr;
    /**
     * Context
     */
    Context mContext;
    /**
     * Preference manager
     */

    PreferenceManager preferenceManager;
    /**
     * Button to go for next page
     */
    Button activation_plan;
    /**
     * Selected plan id
     */
    String planId;

    /**
     * TextView for title
     */
    TextView subscriptionTitleTextView;
    /**
     * ImageView for back action
     */
    ImageView backImage;
    /**
     * Grid recycler view
     */
    private TvRecyclerView mTvRecyclerView;
    /**
     * List for display
     */
    ArrayList<PlanModel> movieList = new ArrayList<>();
    /**
     * Core pool size of the thread pool
     */
    int corePoolSize = 60;
    /**
     * Maximum pool size of the thread pool
     */
    int maximumPoolSize = 80;
    /**
     * Keep alive time
     */
    int keepAliveTime = 10;
    /**
     * Previous position of subscription plan
     */
    int prevPosition = 0;
    /**
     * Selected position of subscription plan
     */
    int selected_subscription_plan = 0;
    HashMap<Integer, ArrayList<PlanModel>> gridhashmap = new HashMap<>();
    /**
     * Work queue to store the value
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    /**
     * Thread pool executor
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
            workQueue);

    /**
     * Language class object
     */
    LanguagePreference languagePreference;
    /**
     * Progress loader
     */
    ProgressBarHandler progressBarHandler;
    /**
     * Class object for okhttp
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocaleLanguageHelper.onAttach returns before the
        // activity uses it, so resource lookups made later in onCreate go through that wrapped
        // context.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    /**
     * Create subscription page
     * @param savedInstanceState instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before any findViewById call below, otherwise those lookups
        // find nothing.
        setContentView(R.layout.activity_subscription);

        mContext = this;
        activation_plan = findViewById(R.id.activationplan);
        subscriptionTitleTextView = findViewById(R.id.subscriptionTitleTextView);
        mTvRecyclerView = findViewById(R.id.tv_recycler_view);
        languagePreference = LanguagePreference.getLanguagePreference(mContext);
        /**
         * To skip subscription details
         */
        skipButton = findViewById(R.id.skipButton);
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        /**
         * To load back option
         */
        backImage = findViewById(R.id.back_image);

        // The title uses the text stored for key SELECT_PLAN, falling back to "Select Your Plan",
        // and always appends " :".
        subscriptionTitleTextView.setText(languagePreference.getTextofLanguage("SELECT_PLAN", "Select Your Plan") + " :");
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), activation_plan);
        FontUtls.loadFont(mContext, getResources().getString(R.string.regular_fonts), skipButton);

        skipButton.setText(languagePreference.getTextofLanguage("SKIP_BUTTON_TITLE", "Skip"));
        // Plans are requested only when Util.checkNetwork passes; otherwise no task runs,
        // movieList stays empty and onPostExecute never sets up the list.
        if (Util.checkNetwork(SubscriptionActivityforonestep.this))
            new AsyncStudioPlans().execute();
        activation_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PaymentInfoActivity.class);
                // selected_subscription_plan starts at 0 and is moved only by the focus listener,
                // so if focus never changes the first list entry is the one sent to payment.
                intent.putExtra("currencyId", movieList.get(selected_subscription_plan).getPlanCurrencyIdStr());
                intent.putExtra("currencyCountryCode", movieList.get(selected_subscription_plan).getCurrencyCountryCodeStr());
                intent.putExtra("currencySymbol", movieList.get(selected_subscription_plan).getPlanCurrencySymbolstr());
                intent.putExtra("price", movieList.get(selected_subscription_plan).getPurchaseValueStr());
                // Five extras are read from the same PlanModel: currency id, country code, symbol,
                // price and plan id.
                intent.putExtra("selected_plan_id", movieList.get(selected_subscription_plan).getPlanIdStr());
                startActivity(intent);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
                // finish() then drops this screen so back does not return to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * To back to previous or skip the page
     */
    @Override
    public void onBackPressed() {
        // Finishing with a zero transition makes the exit immediate; onPostExecute also calls this
        // method to leave the screen when loading fails.
        finish();
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    /**
     * To get all available studio plans list
     */


    private class AsyncStudioPlans extends AsyncTask<String, Void, Void> {
        /**
         * status holds the response-level "code" and statusstr the current plan's "status"; both
         * stay 0 when the values are absent, and 0 means "not usable" in the checks below.
         */
        int status = 0, statusstr = 0;
        ProgressBarHandler pDialog;
        /**
         * This task keeps its own responseStr: it holds the body text, null after a failed call,
         * or "0" as the failure marker that onPostExecute tests.
         */
        String responseStr;
        /**
         * These per-plan values are fields reused across loop iterations and are overwritten only
         * when the JSON value is present and non-blank, so a plan missing, for example, "price" is
         * built with the previous plan's price.
         */
        String language_id = "", price = "";
        String isEpisodeStr = "";
        int isAPV = 0, isPPV = 0, isConverted = 0;
        String permalink, movieImageStr = "", movieName = "";
        String recurrence = "", frequency = "";
        String id = "";
        String studio_id = "";

        String trial_period = "";
        String trial_recurrence = "";
        String prm;

        /**
         * The currency fields are reset to "" when a key is missing inside a "currency" object,
         * but keep the previous plan's values when the plan has no "currency" object at all.
         */
        String currencyIdStr = "";
        String currencyCountryCodeStr = "";
        String currencySymbolStr = "";

        @Override
        protected void onPreExecute() {
            // The progress loader is shown on the UI thread before the blocking request starts.
            pDialog = new ProgressBarHandler(mContext);
            /**
             * To show progress bar
             */
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The request URL is the root URL plus the endpoint, with the auth token, language id
            // and the stored country, state and city added as query parameters.
            HttpUrl.Builder builder = HttpUrl.parse(Util.rootUrl().trim() + "getStudioPlanLists")
                    .newBuilder();
            builder.addQueryParameter("authToken", Util.authTokenStr.trim());
            builder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());
            builder.addQueryParameter("country", preferenceManager.getCountryCodeFromPref());
            builder.addQueryParameter("state", preferenceManager.getStateFromPref());
            builder.addQueryParameter("city", preferenceManager.getCityFromPref());


            String url = builder.build().toString();

            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url)
                    .build();

            try {
                // execute() blocks until the response arrives, which is acceptable here because
                // doInBackground runs off the UI thread.
                Response myresponse = client.newCall(request).execute();

                if (myresponse.body() != null) {
                    // string() reads the whole body at once; the text is kept for parsing below.
                    responseStr = myresponse.body().string();
                    Util.logD(TAG, "Response =>\n" + responseStr);
                } else {
                    Util.logD(TAG, "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                Util.logD(TAG, "IOException =>\n" + e.toString());
                // A network failure leaves responseStr null, which onPostExecute converts to "0"
                // and treats as a failure.
                responseStr = null;
            }
            JSONObject main = null;

            try {
                if (responseStr != null) {
                    main = new JSONObject(responseStr);
                    // A non-numeric "code" makes parseInt throw, which the outer catch turns into
                    // the "0" marker; when responseStr is null this block is skipped and status
                    // stays 0.
                    status = Integer.parseInt(main.optString("code"));
                }

                // status 0 means nothing was parsed, so responseStr is left as it is; any other
                // code except 200, for example 401, sets the failure marker.
                if (status > 0) {
                    if (status != 200) {
                        responseStr = "0";
                    } else {

                        // A missing or non-array "plans" value throws here and is handled by the
                        // outer catch as a failure.
                        JSONArray data = main.getJSONArray("plans");


                        for (int i = 0, count = data.length(); i < count; i++) {
                            // Each plan is parsed inside its own try, so an error on one element
                            // only skips that element and the loop continues with the next index.
                            try {
                                JSONObject jsonObject = data.getJSONObject(i);
                                // A value is taken only when the key exists, its trimmed text is
                                // not empty, and it is not the literal text "null"; the same test
                                // is repeated for every field below.
                                if (jsonObject.has("id") && jsonObject.optString("id").trim() != null && !jsonObject.optString("id").trim().isEmpty() && !jsonObject.optString("id").trim().equals("null") && !jsonObject.optString("id").trim().matches("")) {
                                    id = jsonObject.optString("id");
                                }
                                if (jsonObject.has("name") && jsonObject.optString("name").trim() != null && !jsonObject.optString("name").trim().isEmpty() && !jsonObject.optString("name").trim().equals("null") && !jsonObject.optString("name").trim().matches("")) {
                                    movieImageStr = jsonObject.optString("name");
                                }
                                Log.v("PLAN_DEBUG","name for plan"+movieImageStr);
                                if (jsonObject.has("recurrence") && jsonObject.optString("recurrence").trim() != null && !jsonObject.optString("recurrence").trim().isEmpty() && !jsonObject.optString("recurrence").trim().equals("null") && !jsonObject.optString("recurrence").trim().matches("")) {
                                    recurrence = jsonObject.optString("recurrence");
                                }

                                if (jsonObject.has("frequency") && jsonObject.optString("frequency").trim() != null && !jsonObject.optString("frequency").trim().isEmpty() && !jsonObject.optString("frequency").trim().equals("null") && !jsonObject.optString("frequency").trim().matches("")) {
                                    frequency = jsonObject.optString("frequency");
                                }
                                if (jsonObject.has("studio_id") && jsonObject.optString("studio_id").trim() != null && !jsonObject.optString("studio_id").trim().isEmpty() && !jsonObject.optString("studio_id").trim().equals("null") && !jsonObject.optString("studio_id").trim().matches("")) {
                                    studio_id = jsonObject.optString("studio_id");
                                }

                                // status is read with getString and parseInt, so a non-numeric
                                // value throws and the per-plan catch skips this plan; a missing
                                // or blank status becomes 0.
                                if (jsonObject.has("status") && jsonObject.getString("status").trim() != null && !jsonObject.getString("status").trim().isEmpty() && !jsonObject.getString("status").trim().equals("null") && !jsonObject.getString("status").trim().matches("")) {
                                    statusstr = Integer.parseInt(jsonObject.getString("status"));
                                } else {
                                    statusstr = 0;
                                }


                                if (jsonObject.has("language_id") && jsonObject.optString("language_id").trim() != null && !jsonObject.optString("language_id").trim().isEmpty() && !jsonObject.optString("language_id").trim().equals("null") && !jsonObject.optString("language_id").trim().matches("")) {
                                    language_id = jsonObject.optString("language_id");
                                }
                                if (jsonObject.has("price") && jsonObject.optString("price").trim() != null && !jsonObject.optString("price").trim().isEmpty() && !jsonObject.optString("price").trim().equals("null") && !jsonObject.optString("price").trim().matches("")) {
                                    price = jsonObject.optString("price");
                                }


                                if (jsonObject.has("trial_period") && jsonObject.optString("trial_period").trim() != null && !jsonObject.optString("trial_period").trim().isEmpty() && !jsonObject.optString("trial_period").trim().equals("null") && !jsonObject.optString("trial_period").trim().matches("")) {
                                    trial_period = jsonObject.optString("trial_period");
                                }

                                if (jsonObject.has("trial_recurrence") && jsonObject.optString("trial_recurrence").trim() != null && !jsonObject.optString("trial_recurrence").trim().isEmpty() && !jsonObject.optString("trial_recurrence").trim().equals("null") && !jsonObject.optString("trial_recurrence").trim().matches("")) {
                                    trial_recurrence = jsonObject.optString("trial_recurrence");
                                }

                                boolean isCurrency = jsonObject.has("currency");

                                if (isCurrency) {
                                    // getJSONObject throws when "currency" is not an object, which
                                    // again drops only this plan.
                                    JSONObject currency = jsonObject.getJSONObject("currency");

                                    if (currency.has("id") && currency.getString("id").trim() != null && !currency.getString("id").trim().isEmpty() && !currency.getString("id").trim().equals("null") && !currency.getString("id").trim().matches("")) {
                                        currencyIdStr = currency.getString("id");
                                    } else {
                                        currencyIdStr = "";
                                    }

                                    if (currency.has("country_code") && currency.getString("country_code").trim() != null && !currency.getString("country_code").trim().isEmpty() && !currency.getString("country_code").trim().equals("null") && !currency.getString("country_code").trim().matches("")) {
                                        currencyCountryCodeStr = currency.getString("country_code");
                                    } else {
                                        currencyCountryCodeStr = "";
                                    }

                                    if (currency.has("symbol") && currency.getString("symbol").trim() != null && !currency.getString("symbol").trim().isEmpty() && !currency.getString("symbol").trim().equals("null") && !currency.getString("symbol").trim().matches("")) {
                                        currencySymbolStr = currency.getString("symbol");
                                    } else {
                                        currencySymbolStr = "";
                                    }

                                }


                                // Only plans with status 1 are added. The element at array index 0
                                // is added pre-selected and sets planId; if index 0 is inactive,
                                // for example statuses [0,1,1], both added plans start unselected.
                                if (statusstr == 1) {
                                    if (i == 0) {
                                        planId = id;
                                        movieList.add(new PlanModel(movieImageStr, price, recurrence,
                                                frequency, true, studio_id, statusstr, language_id, id, currencyIdStr, currencySymbolStr, trial_period, trial_recurrence, currencyCountryCodeStr));
                                    } else {
                                        movieList.add(new PlanModel(movieImageStr, price, recurrence,
                                                frequency, false, studio_id, statusstr, language_id, id, currencyIdStr, currencySymbolStr, trial_period, trial_recurrence, currencyCountryCodeStr));
                                        Log.v("PLAN_DEBUG","movieList"+movieList.size());
                                    }
                                }


                            } catch (Exception e) {

                            }


                        }

                    }
                }
            } catch (Exception e) {
                // Any exception not caught per plan, such as a bad "code" or missing "plans", ends
                // parsing with the "0" failure marker.
                Log.v("PLAN_DEBUG","exception "+e.toString());
                responseStr = "0";

            }
            return null;
        }

        /**
         * To show method result or error
         */
        @Override
        protected void onPostExecute(Void result) {
            // Mapping null to "0" lets one check below cover both network and parsing failures.
            if (responseStr == null) {
                responseStr = "0";
            }


            // On failure the screen is closed through onBackPressed rather than showing an empty
            // list.
            if (responseStr.trim().equals("0")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                onBackPressed();

            } else {

                // On success the progress loader is hidden and the button and list are made
                // visible before the adapter is attached.
                pDialog.hide();
                activation_plan.setVisibility(View.VISIBLE);
                mTvRecyclerView.setVisibility(View.VISIBLE);
                // One span with horizontal orientation lays the plans out as a single row that
                // scrolls sideways.
                GridLayoutManager gridlayoutManager = new GridLayoutManager(mContext, 1);
                gridlayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                gridlayoutManager.supportsPredictiveItemAnimations();
                mTvRecyclerView.setLayoutManager(gridlayoutManager);

                // The spacing comes from a dimension resource and is applied to both sides of each
                // item, so neighbouring plans end up twice that value apart.
                int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.recyclerView_item_space1);
                mTvRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
                DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                mTvRecyclerView.setItemAnimator(itemAnimator);
                // The adapter receives the same movieList instance, so setSelected calls in the
                // focus listener show up after notifyDataSetChanged.
                final PlanAdapter mAdapter = new PlanAdapter(mContext, movieList, mTvRecyclerView);
                mTvRecyclerView.setAdapter(mAdapter);
                mTvRecyclerView.setOnItemStateListener(new TvRecyclerView.OnItemStateListener() {
                    @Override
                    public void onItemViewClick(View view, int position) {

                    }

                    @Override
                    public void onItemViewFocusChanged(boolean gainFocus, View itemView, final int rowPosition) {
                        // The listener runs on every focus change without checking gainFocus.
                        // Example: moving from 0 to 2 deselects entry 0, sets prevPosition to 2
                        // and selects 2; moving back to 0 deselects 2 because prevPosition 2 is
                        // greater than 0, resets prevPosition and selects 0.
                        selected_subscription_plan = rowPosition;
                        if (rowPosition > 0) {
                            movieList.get(prevPosition).setSelected(false);
                            prevPosition = rowPosition;
                        } else {
                            if (rowPosition == 0) {
                                if (prevPosition > rowPosition) {
                                    movieList.get(prevPosition).setSelected(false);
                                    prevPosition = rowPosition;
                                }
                            }
                        }

                        // planId follows the focused row, but the activation button reads
                        // movieList through selected_subscription_plan, which is set to the same
                        // row above.
                        planId = movieList.get(rowPosition).getPlanIdStr();
                        movieList.get(rowPosition).setSelected(true);
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }
        }
    }


    /**
     * To set space in recyclerview
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * The horizontal gap in pixels, applied unchanged to every item.
         */
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only left and right offsets are set, so the top and bottom offsets stay at zero.
            outRect.left = space;
            outRect.right = space;

        }
    }

}
