/*
 * Requests a PayPal checkout for one pay-per-view purchase from getPPVPayPalToken and passes the
 * result to a listener. onPreExecute notifies the listener and resets code, message and
 * responseStr. doInBackground sends the purchase details as query parameters, runs the call
 * synchronously and maps the JSON reply onto PPVPayPalTokenOutput with Gson. onPostExecute returns
 * output, code and message on the main thread. A failed call or an unparseable reply arrives as
 * code 0, an empty message and the initial empty output.
 */
package com.home.tvod.api.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.home.tvod.api.model.PPVPayPalTokenInput;
import com.home.tvod.api.model.PPVPayPalTokenOutput;
import com.home.tvod.util.Util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Pay-per-view PayPal token request: asks the server to open a PayPal checkout for one
 * pay-per-view purchase and hands the checkout page's URL to the listener with the server's code
 * and msg. PlanSelectionActivity opens the hosted PayPal page at that URL on code 200.
 */
public class GetPPVPayPalToken extends AsyncTask<Void, Void, Void> {

    /**
     * Shared client, so this request uses the app-wide timeouts and connection pool.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    /**
     * Reset to 0 and empty in onPreExecute and changed only when Gson yields an object, so these
     * values also serve as the failure result.
     */
    int code;
    String message;
    String responseStr;
    private PPVPayPalTokenInput ppvPayPalTokenInput;
    /**
     * Replaced only by a successfully parsed reply; otherwise the listener gets this empty
     * instance rather than null.
     */
    private PPVPayPalTokenOutput ppvPayPalTokenOutput = new PPVPayPalTokenOutput();
    private GetPPVPayPalTokenListener getPPVPayPalTokenListener;

    public GetPPVPayPalToken(PPVPayPalTokenInput ppvPayPalTokenInput, GetPPVPayPalTokenListener getPPVPayPalTokenListener) {
        this.ppvPayPalTokenInput = ppvPayPalTokenInput;
        this.getPPVPayPalTokenListener = getPPVPayPalTokenListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getPPVPayPalTokenListener.onGetPPVPayPalTokenPreExecuted();
        code = 0;
        message = "";
        responseStr = "";
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The parameter names are the input's JSON keys.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getPPVPayPalToken").newBuilder();
        // With OkHttp, a null input value still adds the parameter name, with no value.
        httpBuilder.addQueryParameter("authToken", ppvPayPalTokenInput.getAuthToken());
        httpBuilder.addQueryParameter("user_id", ppvPayPalTokenInput.getUserID());
        httpBuilder.addQueryParameter("movie_id", ppvPayPalTokenInput.getMovieID());
        httpBuilder.addQueryParameter("is_a_guestuser", ppvPayPalTokenInput.getIsGuestUser());
        httpBuilder.addQueryParameter("season_id", ppvPayPalTokenInput.getSeasonID());
        httpBuilder.addQueryParameter("episode_id", ppvPayPalTokenInput.getEpisodeID());
        httpBuilder.addQueryParameter("content_title", ppvPayPalTokenInput.getContentTitle());
        httpBuilder.addQueryParameter("plan_id", ppvPayPalTokenInput.getPlanID());
        httpBuilder.addQueryParameter("timeframe_id", ppvPayPalTokenInput.getTimeFrameID());
        httpBuilder.addQueryParameter("coupon", ppvPayPalTokenInput.getCoupon());
        httpBuilder.addQueryParameter("is_advance_purchase", ppvPayPalTokenInput.getIsAdvancePurchase());
        httpBuilder.addQueryParameter("lang_code", ppvPayPalTokenInput.getLangCode());
        httpBuilder.addQueryParameter("country", ppvPayPalTokenInput.getCountryCode());
        httpBuilder.addQueryParameter("state", ppvPayPalTokenInput.getState());
        httpBuilder.addQueryParameter("city", ppvPayPalTokenInput.getCity());
        String url = httpBuilder.build().toString();

        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
        try {
            // A blocking execute is used because doInBackground already runs off the main thread.
            Response response = client.newCall(request).execute();
            // An absent body is handled like a network failure: responseStr becomes null and
            // parsing is skipped.
            if (response.body() != null) {
                responseStr = response.body().string();
                Log.v("GetPPVPayPalToken", "Response =>\n" + responseStr);
            } else {
                responseStr = null;
            }
        } catch (IOException exp) {
            Util.logD("GetPPVPayPalToken", exp.toString());
            responseStr = null;
        }

        if (responseStr != null) {
            try {
                // Gson returns null for an empty body, and the check below turns that into the
                // code-0 result.
                PPVPayPalTokenOutput parsed = new Gson().fromJson(responseStr, PPVPayPalTokenOutput.class);
                if (parsed != null) {
                    ppvPayPalTokenOutput = parsed;
                    code = parsed.getCode();
                    // A missing message becomes empty, so the listener never receives null.
                    message = parsed.getMessage() == null ? "" : parsed.getMessage();
                }
            } catch (JsonParseException exp) {
                Util.logD("GetPPVPayPalToken", exp.toString());
                code = 0;
                message = "";
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread, so the listener can open the checkout page or show the message
        // directly.
        getPPVPayPalTokenListener.onGetPPVPayPalTokenPostExecuted(ppvPayPalTokenOutput, code, message);
    }

    public interface GetPPVPayPalTokenListener {
        void onGetPPVPayPalTokenPreExecuted();

        void onGetPPVPayPalTokenPostExecuted(PPVPayPalTokenOutput response, int status_code, String message);
    }
}
