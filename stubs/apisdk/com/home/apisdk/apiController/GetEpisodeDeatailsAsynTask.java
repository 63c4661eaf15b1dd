/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.Episode_Details_input;
import com.home.apisdk.apiModel.Episode_Details_output;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the episodes of a series' season, or the tracks of a multi-part audio (endpoint
 * episodeDetails). The listener gets the answer's "code", "item_count", "msg" and the parent
 * content's "muvi_uniq_id".
 */
public class GetEpisodeDeatailsAsynTask extends ApiAsyncTask {
    private final GetEpisodeDetailsListener listener;

    public GetEpisodeDeatailsAsynTask(Episode_Details_input input, GetEpisodeDetailsListener listener, Context context) {
        super("episodeDetails");
        this.listener = listener;
        param("authToken", input.getAuthtoken());
        param("permalink", input.getPermalink());
        param("series_number", input.getSeries_number());
        param("limit", input.getLimit());
        param("user_id", input.getUserid());
        param("lang_code", input.getLang_code());
        param("country", input.getCountry());
        param("state", input.getState());
        param("city", input.getCity());
    }

    @Override
    protected void onPreExecute() {
        listener.onGetEpisodeDetailsPreExecuteStarted();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        Episode_Details_output output = new Episode_Details_output();
        output.setName(str(json, "name"));
        ArrayList<Episode_Details_output.Episode> episodes = new ArrayList<>();
        for (JSONObject item : objects(json, "episode", "episodeArray")) {
            Episode_Details_output.Episode episode = new Episode_Details_output.Episode();
            episode.setEpisode_title(str(item, "episode_title"));
            episode.setEpisode_story(str(item, "episode_story"));
            episode.setSeries_number(str(item, "series_number"));
            episode.setEpisode_number(str(item, "episode_number"));
            episode.setMovie_stream_uniq_id(str(item, "movie_stream_uniq_id"));
            episode.setThirdparty_url(str(item, "thirdparty_url"));
            episode.setVideo_duration(str(item, "video_duration"));
            episode.setWatch_duration(String.valueOf(num(item, "watch_duration")));
            episode.setMovieUrlForTv(str(item, "posterForTv", "movieUrlForTv"));
            episode.setIsMediaPublished(String.valueOf(num(item, "is_media_published", "isMediaPublished")));
            episode.setPreviewVideoUrl(str(item, "preview_video_url", "previewVideoUrl"));
            episode.setIsConverted(num(item, "is_converted", "isConverted"));
            episode.setContent_types_id(num(item, "content_types_id"));
            episodes.add(episode);
        }
        output.setEpisodeArray(episodes);
        listener.onGetEpisodeDetailsPostExecuteCompleted(output, code(json), num(json, "item_count"), msg(json), str(json, "muvi_uniq_id"));
    }

    public interface GetEpisodeDetailsListener {
        void onGetEpisodeDetailsPreExecuteStarted();

        void onGetEpisodeDetailsPostExecuteCompleted(Episode_Details_output episode_details_output, int status, int item_count, String message, String muviUniqueId);
    }
}
