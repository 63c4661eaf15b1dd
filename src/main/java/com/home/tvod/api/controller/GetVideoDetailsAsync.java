/*
 * Requests playback details for one content stream from the getVideoDetails endpoint and turns the
 * JSON reply into a GetVideoDetailsOutput for a listener. onPreExecute notifies the listener and
 * resets the raw response and the code. doInBackground builds the query and makes a blocking call.
 * Only when the reply's code is 200 does it copy stream URLs, resume position, subtitles, ad
 * settings, resolution choices, skip-intro times and thumbnail sprite data into the output.
 * onPostExecute hands the output, code and message to the listener on the UI thread.
 */
package com.home.tvod.api.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.home.tvod.api.model.GetVideoDetailsInput;
import com.home.tvod.api.model.GetVideoDetailsOutput;
import com.home.tvod.util.Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoDetailsAsync extends AsyncTask<GetVideoDetailsInput, Void, Void> {
    OkHttpClient client = DefaultOkHttpClient.getOkHttpClient();
    private GetVideoDetailsInput getVideoDetailsInput;
    private GetVideoDetailsListener getVideoDetailsListener;
    private String responseStr = "";
    private GetVideoDetailsOutput getVideoDetailsOutput;
    private String message = "";
    private String status = "";
    private int code = 0;
    /**
     * These are parallel lists. Entry i of the subtitle name, path and language lists all come
     * from subtitle i, and entry i of ResolutionFormat pairs with entry i of ResolutionUrl. An
     * AsyncTask executes only once, so they start empty for each request.
     */
    private ArrayList<String> SubTitleName = new ArrayList<>();
    private ArrayList<String> FakeSubTitlePath = new ArrayList<>();
    private ArrayList<String> SubTitleLanguage = new ArrayList<>();
    private ArrayList<String> ResolutionFormat = new ArrayList<>();
    private ArrayList<String> ResolutionUrl = new ArrayList<>();
    private ArrayList<String> midRollData = new ArrayList<>();

    public GetVideoDetailsAsync(GetVideoDetailsInput getVideoDetailsInput, GetVideoDetailsListener getVideoDetailsListener) {
        this.getVideoDetailsInput = getVideoDetailsInput;
        this.getVideoDetailsListener = getVideoDetailsListener;
    }

    @Override
    protected Void doInBackground(GetVideoDetailsInput... getVideoDetailsInputs) {
        HttpUrl.Builder httpBuilder = HttpUrl.parse(Util.rootUrl().trim() + "getVideoDetails").newBuilder();
        httpBuilder.addQueryParameter("authToken", getVideoDetailsInput.getAuthToken());
        httpBuilder.addQueryParameter("content_uniq_id", getVideoDetailsInput.getContent_uniq_id());
        httpBuilder.addQueryParameter("stream_uniq_id", getVideoDetailsInput.getStream_uniq_id());
        httpBuilder.addQueryParameter("user_id", getVideoDetailsInput.getUser_id());
        // Audio requests leave out internet_speed entirely rather than sending it empty.
        if (!getVideoDetailsInput.isAudio()) {
            httpBuilder.addQueryParameter("internet_speed", getVideoDetailsInput.getInternet_speed());
        }
        httpBuilder.addQueryParameter("ads_network", getVideoDetailsInput.getAds_network());
        httpBuilder.addQueryParameter("ads_parameter", getVideoDetailsInput.getAds_parameter());

        String url = httpBuilder.build().toString();
        Request request = new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").url(url).build();
        try {
            Response response = client.newCall(request).execute();
            if (response.body() != null) {
                responseStr = response.body().string();
                Log.v("VIDEOSDK", "RES" + responseStr);
            } else {
                code = 0;
                message = "";
                status = "";
                responseStr = null;
            }
        } catch (IOException exp) {
            code = 0;
            message = "";
            status = "";
            responseStr = null;
        }
        // A fresh output is created even when the request failed, so the listener always gets a
        // non-null object. When responseStr is null that object carries only its default values.
        getVideoDetailsOutput = new GetVideoDetailsOutput();
        if (responseStr != null) {
            try {
                JSONObject mainObject = new JSONObject(responseStr);
                // A missing code becomes 0. Any reply without code 200 therefore skips the detail
                // parsing, and the output holds only code, message and status.
                code = mainObject.optInt("code", 0);
                message = mainObject.optString("msg", Util.emptyString);
                status = mainObject.optString("status", Util.emptyString);

                getVideoDetailsOutput.setCode(code);
                getVideoDetailsOutput.setMessage(message);
                getVideoDetailsOutput.setStatus(status);

                if (code == 200) {
                    // isNull is checked first because optString turns a JSON null into the text
                    // "null". Both a missing key and a null value map to the fallback.
                    String videoUrl = mainObject.isNull("videoUrl") ? Util.emptyString : mainObject.optString("videoUrl", Util.emptyString);
                    String thirdPartyUrl = mainObject.isNull("thirdparty_url") ? Util.emptyString : mainObject.optString("thirdparty_url", Util.emptyString);
                    String liceneUrl = mainObject.isNull("licenseUrl") ? Util.emptyString : mainObject.optString("licenseUrl", Util.emptyString);
                    String playedLength = mainObject.isNull("played_length") ? "0" : mainObject.optString("played_length", "0");
                    int no_streaming_restriction = mainObject.isNull("streaming_restriction") ? 0 : mainObject.optInt("streaming_restriction", 0);

                    int no_streaming_device = mainObject.isNull("no_streaming_device") ? 0 : mainObject.optInt("no_streaming_device", 0);

                    getVideoDetailsOutput.setVideoUrl(videoUrl);
                    getVideoDetailsOutput.setThirdparty_url(thirdPartyUrl);
                    getVideoDetailsOutput.setLicenseUrl(liceneUrl);

                    // matches("") is true only for an empty string. A played_length of "125.8"
                    // parses to 125.8 and is stored as 125, because the int cast truncates.
                    if (!playedLength.matches("")) {
                        double position = Double.parseDouble(playedLength);
                        getVideoDetailsOutput.setPlayed_length((int) position);
                    }
                    // Only the value 1 marks the stream as restricted; 0, 2 or a missing field all
                    // give false.
                    getVideoDetailsOutput.setStreamingRestricted(no_streaming_restriction == 1);
                    getVideoDetailsOutput.setNo_streaming_device(no_streaming_device);

                    JSONArray subTitleList = mainObject.optJSONArray("subTitle");
                    if (subTitleList != null && subTitleList.length() > 0) {
                        for (int index = 0; index < subTitleList.length(); index++) {
                            // optString returns "" for absent keys. A subtitle object missing a
                            // field still adds an entry to each list, which keeps the three lists
                            // aligned.
                            SubTitleName.add(subTitleList.getJSONObject(index).optString("language").trim());
                            FakeSubTitlePath.add(subTitleList.getJSONObject(index).optString("url").trim());
                            SubTitleLanguage.add(subTitleList.getJSONObject(index).optString("code").trim());
                        }
                    }
                    getVideoDetailsOutput.setSubtitleName(SubTitleName);
                    getVideoDetailsOutput.setSubtitlePath(FakeSubTitlePath);
                    getVideoDetailsOutput.setSubtitleLang(SubTitleLanguage);

                    // has is also true for a JSON null. In that case getJSONObject throws, and the
                    // catch block resets code, status and message.
                    if (mainObject.has("adsDetails")) {
                        JSONObject adsObject = mainObject.getJSONObject("adsDetails");
                        String fadeAds = adsObject.isNull("adActive") ? "0" : adsObject.optString("adActive", "0");
                        String adTagUrl = adsObject.optString("vast_tag_hd", "");

                        JSONArray networkList = adsObject.optJSONArray("adNetwork");
                        if (networkList != null && networkList.length() > 0) {
                            for (int index = 0; index < networkList.length(); index++) {
                                // Each pass overwrites the same output fields, so with several ad
                                // networks only the last entry's values remain. The exception is a
                                // blank ad_network_id, which leaves the previous network ID in
                                // place.
                                JSONObject adNetwrokObj = networkList.optJSONObject(index);

                                String fadeID = adNetwrokObj.isNull("id") ? "0" : adNetwrokObj.optString("id", "0");
                                String studioID = adNetwrokObj.isNull("studio_id") ? "0" : adNetwrokObj.optString("studio_id", "0");
                                String menuID = adNetwrokObj.isNull("menu") ? "0" : adNetwrokObj.optString("menu", "0");
                                String fadeNetwork = adNetwrokObj.isNull("ad_network_id") ? "0" : adNetwrokObj.optString("ad_network_id", "0");
                                String fadeChannel = adNetwrokObj.isNull("channel_id") ? "0" : adNetwrokObj.optString("channel_id", "0");

                                getVideoDetailsOutput.setAdID(fadeID);
                                getVideoDetailsOutput.setStudioID(studioID);

                                getVideoDetailsOutput.setAdMenu(menuID);

                                if (!fadeNetwork.trim().matches("")) {
                                    getVideoDetailsOutput.setAdNetworkID(fadeNetwork);
                                }
                                getVideoDetailsOutput.setAdChannelID(fadeChannel);
                            }
                        }

                        // A missing adsTime falls back to an empty object. Pre-roll, mid-roll and
                        // post-roll then all come out false, and the midroll values are empty.
                        JSONObject timeObject = adsObject.optJSONObject("adsTime") != null ? adsObject.optJSONObject("adsTime") : new JSONObject();
                        int fadeStartTime = timeObject.isNull("start") ? 0 : timeObject.optInt("start", 0);
                        int fadeMidTime = timeObject.isNull("mid") ? 0 : timeObject.optInt("mid", 0);
                        int fadeEndTime = timeObject.isNull("end") ? 0 : timeObject.optInt("end", 0);
                        String midrollValues = timeObject.isNull("midroll_values") ? Util.emptyString : timeObject.optString("midroll_values", Util.emptyString);

                        // adActive keeps the output's default when the field is an empty string.
                        // "1" gives true, and any other number gives false.
                        if (!fadeAds.matches("")) {
                            int adsBool = Integer.valueOf(fadeAds);
                            getVideoDetailsOutput.setAdActive(adsBool == 1);
                        }

                        getVideoDetailsOutput.setVastTag(adTagUrl);
                        // Each ad slot is enabled only when its flag is exactly 1. For example,
                        // start 1, mid 0 and end 1 enable pre-roll and post-roll only.
                        getVideoDetailsOutput.setPreRoll(fadeStartTime == 1);
                        getVideoDetailsOutput.setMidRoll(fadeMidTime == 1);
                        getVideoDetailsOutput.setPostRoll(fadeEndTime == 1);

                        getVideoDetailsOutput.setMidRollData(Util.processMidRollData(midrollValues));

                    }

                    JSONArray videoDetailsArray = mainObject.optJSONArray("videoDetails");
                    if (videoDetailsArray != null && videoDetailsArray.length() > 0) {
                        for (int index = 0; index < videoDetailsArray.length(); index++) {
                            String resolutionFormat = videoDetailsArray.getJSONObject(index).optString("resolution").trim();
                            // "BEST" is kept as it is, while numeric heights get a "p" suffix, so
                            // "720" is listed as "720p". ResolutionUrl receives the URL at the
                            // same index.
                            if (resolutionFormat.equals("BEST")) {
                                ResolutionFormat.add(videoDetailsArray.getJSONObject(index).optString("resolution").trim());
                            } else {
                                ResolutionFormat.add(videoDetailsArray.getJSONObject(index).optString("resolution").trim() + "p");
                            }
                            ResolutionUrl.add(videoDetailsArray.getJSONObject(index).optString("url").trim());
                        }
                    }

                    getVideoDetailsOutput.setResolutionFormat(ResolutionFormat);
                    getVideoDetailsOutput.setResolutionUrls(ResolutionUrl);

                    String defaultResolution = mainObject.isNull("videoResolution") ? Util.emptyString : mainObject.optString("videoResolution", "").trim();
                    // Applies the same suffix rule as the list so the name can be matched. A
                    // default of "1080" becomes "1080p" and is found at its index. A value not in
                    // the list, including an empty one that becomes "p", gives position -1.
                    if (!defaultResolution.equals("BEST")) {
                        defaultResolution = defaultResolution + "p";
                    }
                    int position = ResolutionFormat.indexOf(defaultResolution);

                    getVideoDetailsOutput.setDefaultResolutionName(defaultResolution);
                    getVideoDetailsOutput.setDefaultResolutionPosn(position);

                    // Intro and thumbnail values keep the output's defaults when their objects are
                    // absent. Inside those objects, missing keys become 0, or an empty sprite
                    // string.
                    JSONObject skipObj = mainObject.optJSONObject("skip_intro");
                    if (skipObj != null) {
                        getVideoDetailsOutput.setStartingIntroTime(skipObj.optInt("starting_intro_time", 0));
                        getVideoDetailsOutput.setEndingIntroTime(skipObj.optInt("ending_intro_time", 0));
                    }

                    JSONObject thumbnailObj = mainObject.optJSONObject("frame_info");
                    if (thumbnailObj != null) {
                        getVideoDetailsOutput.setThumbRows(thumbnailObj.optInt("no_of_row", 0));
                        getVideoDetailsOutput.setThumbColumns(thumbnailObj.optInt("no_of_column", 0));
                        getVideoDetailsOutput.setThumbInterval(thumbnailObj.optInt("thumb_interval", 0));
                        getVideoDetailsOutput.setThumbSprite(thumbnailObj.optString("sprite_image", ""));
                    }
                }
            } catch (JSONException exp) {
                // A JSONException, for instance from an array entry that is not an object, resets
                // the task's code, status and message. Anything already set on the output,
                // including its own code, stays as it was.
                exp.printStackTrace();
                code = 0;
                status = "";
                message = "";
            }
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts.
        getVideoDetailsListener.onGetVideoDetailsPreExecuteStarted();
        responseStr = "";
        code = 0;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The code and message passed here come from the task's fields. After a parse failure they
        // are 0 and empty, even if the output object already holds a code.
        getVideoDetailsListener.onGetVideoDetailsPostExecuteCompleted(getVideoDetailsOutput, code, message);
    }


    public interface GetVideoDetailsListener {
        void onGetVideoDetailsPreExecuteStarted();

        void onGetVideoDetailsPostExecuteCompleted(GetVideoDetailsOutput getVideoDetailsOutput, int code, String message);

    }
}
