/*
 * Fetches the studio's plan list from the getStudioPlanLists endpoint on a background thread and
 * hands the parsed result back through a listener. onPreExecute notifies the listener and resets
 * the result fields. doInBackground performs a blocking GET and fills those fields from the JSON
 * body using Gson. onPostExecute then passes the output, code and message to the listener on the
 * UI thread. On any failure the code stays 0, the message stays empty and the output is the
 * freshly constructed default instance.
 */
package com.home.tvod.api.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.home.tvod.api.model.StudioPlansInput;
import com.home.tvod.api.model.StudioPlansOutput;
import com.home.tvod.util.Util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetStudioPlanLists extends AsyncTask<Void, Void, Void> {

    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * These result fields are written in doInBackground and read in onPostExecute. AsyncTask runs
     * those two steps one after the other, so no locking is used.
     */
    int code;
    String status;
    String message;
    String responseStr;
    private StudioPlansInput studioPlansInput;
    /**
     * Starts as an empty instance and is only ever replaced by a non-null parse result, so the
     * listener never receives null, even when the request or parsing fails.
     */
    private StudioPlansOutput studioPlansOutput = new StudioPlansOutput();
    private GetStudioPlanListsListener getStudioPlanListsListener;

    public GetStudioPlanLists(StudioPlansInput studioPlansInput, GetStudioPlanListsListener getStudioPlanListsListener) {
        this.studioPlansInput = studioPlansInput;
        this.getStudioPlanListsListener = getStudioPlanListsListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getStudioPlanListsListener.onGetStudioPlanListsPreExecuted();
        code = 0;
        status = "";
        message = "";
        responseStr = "";

    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The auth token, language code and country are sent as query parameters on a GET request.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getStudioPlanLists").newBuilder();
        httpBuilder.addQueryParameter("authToken", studioPlansInput.getAuthToken());
        httpBuilder.addQueryParameter("lang_code", studioPlansInput.getLangCode());
        httpBuilder.addQueryParameter("country", studioPlansInput.getCountryCode());
        String url = httpBuilder.build().toString();

        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
        try {

            Response response = client.newCall(request).execute();
            if (response.body() != null) {
                // string() reads the whole body into memory and consumes it, so it can be called
                // only once per response.
                responseStr = response.body().string();
                Log.v("GetStudioPlanLists", "Response =>\n" + responseStr);
            } else {
                code = 0;
                message = "";
                status = "";
                responseStr = null;
            }
        } catch (IOException exp) {
            Util.logD("GetStudioPlanLists", exp.toString());
            code = 0;
            message = "";
            status = "";
            responseStr = null;
        }
        // A null here means there was no body or an IOException, and the output keeps its default
        // instance, as it does for an empty or unreadable body.
        if (responseStr != null) {
            Gson gson = new Gson();
            try {
                StudioPlansOutput parsed = gson.fromJson(responseStr, StudioPlansOutput.class);
                if (parsed != null) {
                    studioPlansOutput = parsed;
                    // message is set to a fixed string whenever any JSON object parses, whatever
                    // the server's code or status. A parsed code of 401, for example, still
                    // arrives with "Operation Complete", so callers must check code.
                    code = studioPlansOutput.getCode();
                    status = studioPlansOutput.getStatus();
                    message = "Operation Complete";
                }
            } catch (JsonParseException exp) {
                // A malformed body is only logged. code stays 0 and message stays empty, as reset
                // in onPreExecute.
                Util.logD("GetStudioPlanLists", exp.toString());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread, so the listener may update views directly.
        getStudioPlanListsListener.onGetStudioPlanListsPostExecuted(studioPlansOutput, code, message);

    }

    public interface GetStudioPlanListsListener {
        void onGetStudioPlanListsPreExecuted();

        void onGetStudioPlanListsPostExecuted(StudioPlansOutput studioPlansOutput, int code, String message);
    }



}
