/*
 * Runs one GET request for pay-per-view plans as an AsyncTask. onPreExecute tells the listener and
 * clears the result fields. doInBackground builds the URL from the input, calls the server
 * synchronously and parses the JSON body with Gson. onPostExecute then hands the output, code and
 * message to the listener. The fields code, message and getPPVPlanOutput carry the result from the
 * worker thread to that callback. A missing body, an I/O error or JSON that fails to parse all end
 * with code 0 and message "".
 */
package com.home.tvod.api.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.home.tvod.api.model.GetPPVPlanInput;
import com.home.tvod.api.model.GetPPVPlanOutput;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the pay-per-view plans of one content/stream pair on a background thread and hands the
 * result to the listener with the server's code and msg.
 */
public class GetPPVPlan extends AsyncTask<Void, Void, Void> {

    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    int code;
    /**
     * Never null once onPreExecute has run: it is set to "" there, and a null msg from the server
     * is swapped for "".
     */
    String message;
    /**
     * Raw body text; null marks that no body was read, and the parse step is then skipped.
     */
    String responseStr;
    private GetPPVPlanInput getPPVPlanInput;
    /**
     * Starts as an empty output and is never set to null, so the listener always gets an object,
     * with default fields when the call fails.
     */
    private GetPPVPlanOutput getPPVPlanOutput = new GetPPVPlanOutput();
    private GetPPVPlanListener getPPVPlanListener;

    public GetPPVPlan(GetPPVPlanInput getPPVPlanInput, GetPPVPlanListener getPPVPlanListener) {
        this.getPPVPlanInput = getPPVPlanInput;
        this.getPPVPlanListener = getPPVPlanListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Called on the UI thread before the fields are reset and before any network work starts.
        getPPVPlanListener.onGetPPVPlanPreExecuted();
        code = 0;
        message = "";
        responseStr = "";
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The root URL is trimmed so stray spaces around it don't end up in the endpoint address.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getPPVPlan").newBuilder();
        // The builder URL-encodes each value; a null value is sent as a bare parameter name with
        // no "=".
        httpBuilder.addQueryParameter("authToken", getPPVPlanInput.getAuthToken());
        httpBuilder.addQueryParameter("movie_id", getPPVPlanInput.getMovieID());
        httpBuilder.addQueryParameter("stream_id", getPPVPlanInput.getStreamID());
        httpBuilder.addQueryParameter("user_id", getPPVPlanInput.getUserID());
        httpBuilder.addQueryParameter("lang_code", getPPVPlanInput.getLangCode());
        httpBuilder.addQueryParameter("country", getPPVPlanInput.getCountry());
        httpBuilder.addQueryParameter("state", getPPVPlanInput.getState());
        httpBuilder.addQueryParameter("city", getPPVPlanInput.getCity());
        String url = httpBuilder.build().toString();

        // The request has no body, so it goes out as a GET; the Content-Type header is sent as
        // set.
        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
        try {
            // execute() blocks until the reply arrives, which is allowed here because
            // doInBackground runs off the UI thread.
            Response response = client.newCall(request).execute();
            if (response.body() != null) {
                // string() reads the whole body in one go; the body can't be read a second time.
                responseStr = response.body().string();
                Log.v("GetPPVPlan", "Response =>\n" + responseStr);
            } else {
                responseStr = null;
            }
        } catch (IOException exp) {
            Util.logD("GetPPVPlan", exp.toString());
            // No body means no parsing below, so the listener gets code 0 and "".
            responseStr = null;
        }

        if (responseStr != null) {
            try {
                // Gson fills GetPPVPlanOutput from the JSON keys; an empty body parses to null,
                // which the check below leaves as the default output.
                GetPPVPlanOutput parsed = new Gson().fromJson(responseStr, GetPPVPlanOutput.class);
                if (parsed != null) {
                    getPPVPlanOutput = parsed;
                    code = parsed.getCode();
                    message = parsed.getMessage() == null ? "" : parsed.getMessage();
                    // The caller adds every plan to its list on 200, so an absent "plan" becomes
                    // an empty list rather than null.
                    if (getPPVPlanOutput.getPlan() == null) {
                        getPPVPlanOutput.setPlan(new ArrayList<>());
                    }
                }
            } catch (JsonParseException exp) {
                // Malformed JSON drops any partial result, so the listener sees the same state as
                // a failed call: an empty output, code 0 and "".
                Util.logD("GetPPVPlan", exp.toString());
                getPPVPlanOutput = new GetPPVPlanOutput();
                code = 0;
                message = "";
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after doInBackground; whenever the body parsed, the plan list
        // passed here is non-null.
        getPPVPlanListener.onGetPPVPlanPostExecuted(getPPVPlanOutput, code, message);
    }

    /**
     * Callbacks of one run: the pre callback fires before the request, and the post callback fires
     * once with the output, the server code and the message.
     */
    public interface GetPPVPlanListener {
        void onGetPPVPlanPreExecuted();

        void onGetPPVPlanPostExecuted(GetPPVPlanOutput response, int status_code, String message);
    }
}
