/*
 * Lets the user pick an app language and then loads that language's text translations before
 * opening MainActivity. onCreate picks a TV or standard layout and requests the language list. The
 * reply is parsed on OkHttp's callback thread, and addViews builds the grid on the UI thread.
 * Pressing Continue requests translations for the language code held in PreferenceManager, stores
 * them through Util.parseLanguage and moves on. If a request fails, a NetworkErrorHelper dialog
 * lets the user retry that same request or close the app.
 */
package com.home.tvod.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.leanback.widget.HorizontalGridView;

import com.home.tvod.R;
import com.home.tvod.adaptor.LanguageAdapter;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.LanguageModel;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.NetworkErrorHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageListing extends AppCompatActivity {
    private static final String TAG = "LanguageListing";
    Context mContext;
    /**
     * Filled by handleLanguageListData and passed to LanguageAdapter as the grid's data. It only
     * ever grows, so every parse adds its entries to those already in the list.
     */
    ArrayList<LanguageModel> singleItem = new ArrayList<>();
    Button continue_button;
    TextView noDataTextView, selectlanguage_tv;
    /**
     * Starts as "en" and is replaced by the server's default_lang when the list loads with code
     * 200. optString returns an empty string if that key is missing.
     */
    String defaultLangCode = "en";
    ProgressBarHandler progressBarHandler;
    LinearLayout linearLayout;
    LanguagePreference languagePreference;
    PreferenceManager preferenceManager;
    /**
     * A single client shared by both the language list request and the translation request.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleLanguageHelper before the activity uses it, so this
        // screen's resources come from the returned context.
        super.attachBaseContext(LocaleLanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferenceManager = PreferenceManager.getPreferenceManager(this);
        languagePreference = new LanguagePreference(mContext);
        progressBarHandler = new ProgressBarHandler(mContext);

        // A stored value of 1 selects the TV layouts. The same check is made again in addViews for
        // the row and grid cell layouts.
        if (preferenceManager.getTvlayoutFromPref() == 1) {
            setContentView(R.layout.language_listing_tv);
        } else {
            setContentView(R.layout.language_listing);
        }

        linearLayout = findViewById(R.id.parentview);
        selectlanguage_tv = findViewById(R.id.tv);
        noDataTextView = findViewById(R.id.noDataTextView);
        continue_button = findViewById(R.id.continue_button);

        // The labels are read through LanguagePreference, with English fallbacks used when no
        // stored text exists for a key.
        selectlanguage_tv.setText(languagePreference.getTextofLanguage("APP_SELECT_LANGUAGE", "Select Language"));
        continue_button.setText(languagePreference.getTextofLanguage("CONTINUE_BUTTON", "Continue"));
        // Goes on with the language already stored (the default, or the one last chosen).
        continue_button.setOnClickListener(v -> getTranslateLanguage());

        // Connectivity is checked only once. When offline, only a toast appears and the list is
        // never requested, but Continue stays wired to the translation request.
        if (Util.checkNetwork(this)) {
            getLanguageList();
        } else {
            Util.showToastMessage(mContext, "No Internet Connection");
        }
    }

    /**
     * Builds a GET request to rootUrl plus "getLanguageList", with the auth token as a query
     * parameter, and sends it asynchronously. Both callbacks run off the UI thread.
     */
    private void getLanguageList() {
        showProgressDialog();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getLanguageList").newBuilder();
        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());

        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The spinner is dismissed on every path, failure or response, so it does not stay
                // on screen.
                dismissProgressDialog();
                Log.d(TAG, "IOException =>\n" + e.toString());

                new NetworkErrorHelper(mContext, new NetworkErrorHelper.NetworkErrorListener() {
                    @Override
                    public void onPositiveResponse() {
                        // Retry sends the whole request again. No entries were added on this path,
                        // so singleItem stays as it was.
                        getLanguageList();
                    }

                    @Override
                    public void onNegativeResponse() {
                        // Declining the retry closes every activity in this task, not just this
                        // screen.
                        finishAffinity();
                    }
                }).showNewDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressDialog();
                if (!response.isSuccessful()) {
                    Log.d(TAG, "IOException =>\n" + response);
                    // The response is closed before throwing so its connection is released. No
                    // list is parsed in this case.
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                if (response.body() != null) {
                    handleLanguageListData(response.body().string());
                }
            }
        });
    }

    /**
     * Reads the JSON body, keeping the status at 0 unless the body parses and has a "code". For
     * example, {"code":404} leads to status 404, and addViews shows the no-data text. Because
     * status is read before lang_list, a code-200 body whose lang_list is missing or malformed
     * throws after status is already 200. addViews then still builds the grid, using whatever
     * items were added before the error.
     */
    private void handleLanguageListData(String responseData) {
        int status = 0;
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            status = jsonObject.optInt("code", 0);

            if (status == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("lang_list");
                defaultLangCode = jsonObject.optString("default_lang");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String langCode = object.optString("code", "");
                    String language = object.optString("language", "");
                    singleItem.add(new LanguageModel(langCode, language));
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException =>\n" + e.toString());
        }

        // A final copy is needed because the anonymous Runnable can only capture effectively final
        // locals. The Runnable moves the view work onto the UI thread.
        int finalStatus = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addViews(finalStatus);
            }
        });
    }

    /**
     * Only status 200 shows the heading, the button and the grid. Any other value, including the 0
     * left by malformed JSON, shows only the no-data text.
     */
    private void addViews(int status) {
        if (status == 200) {
            selectlanguage_tv.setVisibility(View.VISIBLE);
            continue_button.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view;
            if (preferenceManager.getTvlayoutFromPref() == 1) {
                // Inflated without a parent, so the row gets its size only once it is added to
                // linearLayout.
                view = inflater.inflate(R.layout.language_row_tv, null);
            } else {
                view = inflater.inflate(R.layout.language_row, null);
            }

            HorizontalGridView gridView = view.findViewById(R.id.gridView);
            // Changes the width on the grid's existing layout params to MATCH_PARENT and sets them
            // back on the grid.
            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            gridView.setLayoutParams(layoutParams);

            int gridLayout;
            if (preferenceManager.getTvlayoutFromPref() == 1) {
                gridLayout = R.layout.language_grid_layout_tv;
            } else {
                gridLayout = R.layout.language_grid_layout;
            }

            // The adapter gets the grid view as well as the shared list and the cell layout picked
            // above.
            LanguageAdapter adapter = new LanguageAdapter(this, gridLayout, singleItem, gridView);
            gridView.setAdapter(adapter);

            linearLayout.addView(view);
        } else {
            noDataTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public so other code can call it. It requests "textTranslation" for the language code
     * currently stored in PreferenceManager, not the defaultLangCode field.
     */
    public void getTranslateLanguage() {
        showProgressDialog();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(Util.rootUrl().trim() + "textTranslation").newBuilder();
        urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
        urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());

        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                Log.d(TAG, "IOException =>\n" + e.toString());

                new NetworkErrorHelper(mContext, new NetworkErrorHelper.NetworkErrorListener() {
                    @Override
                    public void onPositiveResponse() {
                        // Retry sends the translation request again, reading the language code
                        // from preferences again.
                        getTranslateLanguage();
                    }

                    @Override
                    public void onNegativeResponse() {
                        finishAffinity();
                    }
                }).showNewDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressDialog();
                if (!response.isSuccessful()) {
                    Log.d(TAG, "IOException =>\n" + response);
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                if (response.body() != null) {
                    handleTranslateData(response.body().string());
                }
            }
        });
    }

    /**
     * For code 200, a non-empty "translation" object is passed to Util.parseLanguage as a string.
     * Navigation happens even if the object is missing. Any other code shows a toast and leaves
     * the user here. A JSONException is only logged, so the screen stays with the spinner already
     * dismissed.
     */
    private void handleTranslateData(String responseData) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int status = jsonObject.optInt("code", 0);
            JSONObject jsonObject1 = jsonObject.optJSONObject("translation");

            if (status == 200) {
                if (jsonObject1 != null && !jsonObject1.toString().trim().equals("")) {
                    Util.parseLanguage(languagePreference, jsonObject1.toString(), preferenceManager.getLanguageidFromPref());
                    Log.d("Splash", "Translation Updated");
                }
                navigateToMainActivity();
            } else {
                runOnUiThread(() -> Util.showToastMessage(mContext, "Network Error"));
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException =>\n" + e.toString());
        }
    }

    /**
     * The no-animation flag and finish() together replace this screen with MainActivity, so Back
     * from there does not return here.
     */
    private void navigateToMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    private void showProgressDialog() {
        // The isShowing checks keep repeated calls from showing or dismissing the spinner twice,
        // since both requests call show and dismiss.
        if (progressBarHandler != null && !progressBarHandler.isShowing()) {
            progressBarHandler.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressBarHandler != null && progressBarHandler.isShowing()) {
            progressBarHandler.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole task instead of returning to an earlier activity.
        finishAffinity();
    }
}
