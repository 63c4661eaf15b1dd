/*
 * Shows a horizontal row of language choices and switches the app language when one is clicked.
 * Binding scrolls the grid until the row whose code matches the saved language id is bound, and
 * then keeps focus on that row. A click saves the chosen code to preferences and sets the locale.
 * It then starts an AsyncTask that fetches that language's translation table, stores it through
 * Util.parseLanguage, and opens MainActivity or AuthenticationActivity depending on whether a user
 * id is saved. The isclick flag is shared by the click path and the task, and it blocks a second
 * request while one is running.
 */
package com.home.tvod.adaptor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.home.tvod.R;
import com.home.tvod.activity.AuthenticationActivity;
import com.home.tvod.activity.MainActivity;
import com.home.tvod.activity.ProfileSettingsActivity;
import com.home.tvod.activity.SplashActivity;
import com.home.tvod.activity.TvSplashActivity;
import com.home.tvod.api.controller.DefaultOkHttpClient;
import com.home.tvod.model.LanguageModel;
import com.home.tvod.util.LanguagePreference;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;
import com.home.tvod.util.ProgressBarHandler;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileLanguageAdapter extends RecyclerView.Adapter<ProfileLanguageAdapter.SimpleViewHolder> {

    private ArrayList<LanguageModel> data = new ArrayList<>();
    private int layoutResourceId;
    private List<String> elements;
    private Context context;
    /**
     * Set to true in onPreExecute and cleared when the task handles its result; while it is true,
     * language clicks are ignored.
     */
    boolean isclick = false;
    OkHttpClient client;
    ProgressBarHandler progressBarHandler;

    LanguagePreference languagePreference;
    PreferenceManager preferenceManager;
    HorizontalGridView chGrid1;
    /**
     * Becomes true once the saved language's row has been bound. After that, binding stops
     * auto-scrolling, so the grid stays on that row.
     */
    boolean is_default_lang_selected=false;


    /**
     * A new task is created for each click because an AsyncTask instance can be executed only
     * once.
     */
    GetTranslateLanguageAsync getTranslateLanguageAsync;

    /**
     * The grid passed in is the view this adapter fills; onBindViewHolder scrolls it and gives it
     * focus.
     */
    public ProfileLanguageAdapter(Context context, int layoutResourceId, ArrayList<LanguageModel> data, HorizontalGridView profile_list) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.chGrid1 = profile_list;

        preferenceManager = PreferenceManager.getPreferenceManager(context);
        languagePreference = LanguagePreference.getLanguagePreference(context);

        progressBarHandler = new ProgressBarHandler(context);
        client = DefaultOkHttpClient.getOkHttpClient();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);

        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        final LanguageModel item = data.get(position);
        // Until the saved language row has appeared, the grid smoothly scrolls to each row as it
        // is bound.
        if(!is_default_lang_selected) {
            chGrid1.smoothScrollToPosition(position);
        }
        // When the bound row's code equals the stored language id, the grid jumps there without
        // animation and takes focus. A null stored id never matches.
        if(preferenceManager.getLanguageidFromPref()!=null && preferenceManager.getLanguageidFromPref().equals(data.get(position).getLcode())){
            is_default_lang_selected=true;
            chGrid1.scrollToPosition(position);
            chGrid1.requestFocus();
        }

        holder.title.setText(item.getLanguage());

        holder.videoImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageChangeDialog(context, item);
            }
        });
    }

    /**
     * The code is saved before the task starts because doInBackground reads lang_code back from
     * preferences; in the other order the request would carry the previous language.
     */
    private void showLanguageChangeDialog(Context context, LanguageModel item) {
        if (!isclick) {
            preferenceManager.setLanguageidToPref(item.getLcode());
            LocaleLanguageHelper.setLocale(this.context, item.getLcode());
            getTranslateLanguageAsync = new GetTranslateLanguageAsync();
            getTranslateLanguageAsync.execute();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Chooses the TV or the phone splash screen by the current UI mode, schedules it 100 ms ahead
     * through AlarmManager, then ends the process.
     */
    private void restartApp(Context context) {
        Intent mStartActivity ;
        if (((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            mStartActivity = new Intent(context, TvSplashActivity.class);
        } else {
            mStartActivity = new Intent(context, SplashActivity.class);
        }

        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView videoImageview;

        public SimpleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.movieTitle);
            videoImageview = view.findViewById(R.id.movieImageView);

        }
    }


    /**
     * Sends the translation request off the main thread. status stays 0 unless the response JSON
     * has a numeric "code", so any network, body or parse failure ends in the error branch of
     * onPostExecute.
     */
    public class GetTranslateLanguageAsync extends AsyncTask<Void, Void, String> {
        String resultJsonString = "";
        private String responseStr;
        int status;

        @Override
        protected String doInBackground(Void... voids) {
            // The builder percent-encodes the auth token and language code as query parameters on
            // the textTranslation endpoint.
            HttpUrl baseURL = HttpUrl.parse(Util.rootUrl().trim() + "textTranslation");
            HttpUrl.Builder urlBuilder = baseURL.newBuilder();
            urlBuilder.addQueryParameter("authToken", Util.authTokenStr.trim());
            urlBuilder.addQueryParameter("lang_code", preferenceManager.getLanguageidFromPref());

            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .url(url).build();

            try {
                //Sending network request
                Response response = client.newCall(request).execute();

                if (response.body() != null) {
                    //Convert response to string
                    responseStr = response.body().string();
                    Util.logD("TAG", "Response =>\n" + responseStr);
                } else {
                    Util.logD("TAG", "Null Data Received");
                    responseStr = null;
                }
            } catch (IOException e) {
                //If network error, or conversion error
                Util.logD("TAG", "IOException =>\n" + e.toString());
                responseStr = null;
            }

            try {
                // The response must contain a "translation" object. If it is missing,
                // getJSONObject throws, the outer catch swallows it, and the result stays "" with
                // status 0.
                if (responseStr != null) {
                    JSONObject obj_response = new JSONObject(responseStr);

                    JSONObject obj = obj_response.getJSONObject("translation");
                    resultJsonString = obj.toString();

                    try {
                        // For example, a code of "200" gives 200. A missing code reads as "",
                        // parseInt throws, and status is set to 0.
                        status = Integer.parseInt(obj_response.optString("code"));
                    } catch (Exception e) {
                        status = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJsonString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isclick = true;
            progressBarHandler.show();
        }

        @Override
        protected void onPostExecute(String resultJsonString) {
            // Only a code of 200 stores the translation and moves on to the next screen.
            if (status == 200) {
                try {
                    Util.parseLanguage(languagePreference, resultJsonString, preferenceManager.getLanguageidFromPref());
                    // The isclick reset and the navigation happen only while the progress bar is
                    // still showing.
                    if(progressBarHandler!=null && progressBarHandler.isShowing()){
                        progressBarHandler.hide();
                        isclick = false;
                        // With a saved user id the app goes to the main screen, otherwise to
                        // authentication. The settings activity is finished when it is the host.
                        if(preferenceManager.getUseridFromPref()!=null) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(intent);
                            if (context instanceof ProfileSettingsActivity) {
                                ((ProfileSettingsActivity) context).finish();
                            }
                        }else{
                            Intent intent = new Intent(context, AuthenticationActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(intent);
                            if (context instanceof ProfileSettingsActivity) {
                                ((ProfileSettingsActivity) context).finish();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any status other than 200 hides the progress bar, re-enables clicks and shows a
                // toast.
                if(progressBarHandler!=null && progressBarHandler.isShowing()){
                    progressBarHandler.hide();
                    isclick = false;
                    Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                }
            }
        }


    }

}
