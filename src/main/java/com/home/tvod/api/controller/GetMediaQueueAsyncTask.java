/*
 * Requests the previous and next items around one stream from the getMediaQueue endpoint and
 * reports them to a listener. onPreExecute tells the listener a request is starting and clears the
 * result fields. doInBackground builds the GET URL from the input, runs the call synchronously on
 * the worker thread and parses the JSON into the output object. onPostExecute hands the output,
 * code and status back on the main thread. A network or parse failure leaves code 0 and an empty
 * output, which the listener receives like any other reply.
 */
package com.home.tvod.api.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.home.tvod.api.model.GetMediaQueueInput;
import com.home.tvod.api.model.GetMediaQueueOutput;
import com.home.tvod.util.Util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the items queued before and after one stream (for up-next and auto-play) and hands them
 * to the listener. A queue neighbour exists only when the reply carries its object, so a true
 * hasPrev/hasNext flag always comes with non-null data.
 */
public class GetMediaQueueAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Shared client, so this task uses the app-wide timeouts and connection pool.
     */
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    private GetMediaQueueInput getMediaQueueInput;
    private GetMediaQueueListener getMediaQueueListener;
    /**
     * Created up front so that the listener gets a non-null output even when the request fails.
     */
    private GetMediaQueueOutput getMediaQueueOutput = new GetMediaQueueOutput();
    private String responseStr = "";
    private String status = "";
    private int code = 0;

    public GetMediaQueueAsyncTask(GetMediaQueueInput getMediaQueueInput, GetMediaQueueListener getMediaQueueListener) {
        this.getMediaQueueInput = getMediaQueueInput;
        this.getMediaQueueListener = getMediaQueueListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before the network call, so the host can show a loader first.
        getMediaQueueListener.onGetMediaQueuePreExecuteStarted();
        responseStr = "";
        status = "";
        code = 0;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The endpoint name is appended directly to rootUrl, so rootUrl must end with a slash.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getMediaQueue").newBuilder();
        httpBuilder.addQueryParameter("authToken", getMediaQueueInput.getAuthToken());
        httpBuilder.addQueryParameter("stream_uniq_id", getMediaQueueInput.getStream_uniq_id());
        httpBuilder.addQueryParameter("content_info", getMediaQueueInput.getContent_info());
        httpBuilder.addQueryParameter("lang_code", getMediaQueueInput.getLangCode());
        httpBuilder.addQueryParameter("country", getMediaQueueInput.getCountry());
        String url = httpBuilder.build().toString();

        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
        try {
            Response response = client.newCall(request).execute();
            // An absent body is handled like a network failure: responseStr becomes null and the
            // parse step is skipped.
            if (response.body() != null) {
                responseStr = response.body().string();
                Log.v("GetMediaQueue", "Response =>\n" + responseStr);
            } else {
                responseStr = null;
            }
        } catch (IOException exp) {
            Util.logD("GetMediaQueue", exp.toString());
            responseStr = null;
        }

        if (responseStr != null) {
            try {
                JSONObject mainObject = new JSONObject(responseStr);
                // A missing code or status defaults to 0 or empty, so a reply without them reaches
                // the listener as a failure.
                code = mainObject.optInt("code", 0);
                status = mainObject.optString("status", Util.emptyString);
                getMediaQueueOutput.setCode(code);
                getMediaQueueOutput.setStatus(status);
                getMediaQueueOutput.setMsg(mainObject.optString("msg", Util.emptyString));

                // Queue data is read only on code 200; any other code passes on just code, status
                // and msg.
                if (code == 200) {
                    JSONObject prevObject = mainObject.optJSONObject("prev_media");
                    JSONObject nextObject = mainObject.optJSONObject("next_media");
                    // The flags follow the objects. A missing or non-object prev_media or
                    // next_media gives false and no data; for example, a reply with only
                    // next_media yields hasPrev false and hasNext true.
                    getMediaQueueOutput.setHasPrevMedia(prevObject != null);
                    getMediaQueueOutput.setHasNextMedia(nextObject != null);
                    if (prevObject != null) {
                        getMediaQueueOutput.setPrevMediaData(parseMediaData(prevObject));
                    }
                    if (nextObject != null) {
                        getMediaQueueOutput.setNextMediaData(parseMediaData(nextObject));
                    }
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
                // Malformed JSON discards everything set so far, including code and msg, so the
                // listener sees the same empty result as after a network failure.
                code = 0;
                status = "";
                getMediaQueueOutput = new GetMediaQueueOutput();
            }
        }
        return null;
    }

    /**
     * Every string defaults to "" (never null), because the up-next screens compare the season and
     * episode numbers with "" and parse the content type.
     */
    private GetMediaQueueOutput.MediaQueueData parseMediaData(JSONObject media) {
        GetMediaQueueOutput.MediaQueueData data = new GetMediaQueueOutput.MediaQueueData(
                optString(media, "name"),
                optString(media, "content_types_id"),
                optString(media, "muvi_uniq_id"),
                optString(media, "movie_stream_uniq_id"),
                optString(media, "poster_url"),
                optString(media, "story"),
                optString(media, "video_duration"),
                optString(media, "episode_no"),
                optString(media, "season_no"));
        // A missing isFreeContent reads as 0.
        data.setIsFreeContent(media.optInt("isFreeContent", 0));
        data.setPosterForTv(optString(media, "posterForTv"));
        return data;
    }

    /**
     * optString would return the text "null" for a JSON null; isNull maps that case, and a missing
     * key, to the empty string, and real values are trimmed.
     */
    private String optString(JSONObject object, String key) {
        return object.isNull(key) ? Util.emptyString : object.optString(key, Util.emptyString).trim();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread, so the listener can update views directly.
        getMediaQueueListener.onGetMediaQueuePostExecuteCompleted(getMediaQueueOutput, code, status);
    }

    public interface GetMediaQueueListener {
        void onGetMediaQueuePreExecuteStarted();

        void onGetMediaQueuePostExecuteCompleted(GetMediaQueueOutput getMediaQueueOutput, int statusCode, String status);
    }
}
