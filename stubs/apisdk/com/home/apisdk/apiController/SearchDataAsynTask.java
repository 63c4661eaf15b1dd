/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.Search_Data_input;
import com.home.apisdk.apiModel.Search_Data_otput;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Searches the catalogue (endpoint searchData). The listener gets the results (empty on any
 * failure), 1 when an answer was parsed (0 otherwise), the answer's "code" and "msg".
 */
public class SearchDataAsynTask extends ApiAsyncTask {
    private final SearchDataListener listener;

    public SearchDataAsynTask(Search_Data_input input, SearchDataListener listener, Context context) {
        super("searchData");
        this.listener = listener;
        param("authToken", input.getAuthToken());
        param("q", input.getQ());
        param("limit", input.getLimit());
        param("lang_code", input.getLanguage_code());
        param("country", input.getCountry());
        param("state", input.getState());
        param("city", input.getCity());
        param("season_info", input.isParseSeasonData() ? "1" : "0");
        param("is_child_required", input.getIsChildRequired());
    }

    @Override
    protected void onPreExecute() {
        listener.onSearchDataPreexecute();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        ArrayList<Search_Data_otput> results = new ArrayList<>();
        for (JSONObject item : objects(json, "movieList", "search")) {
            Search_Data_otput result = new Search_Data_otput();
            result.setName(str(item, "name"));
            result.setPermalink(str(item, "permalink"));
            result.setCPermalink(str(item, "season_permalink", "cPermalink"));
            result.setContent_types_id(String.valueOf(num(item, "content_types_id")));
            result.setIs_playlist(num(item, "is_play_list", "is_playlist"));
            result.setPlaylist_id(str(item, "list_id", "playlist_id"));
            result.setIs_episode(str(item, "is_episode"));
            result.setIs_converted(num(item, "is_converted"));
            result.setMovie_id(str(item, "muvi_uniq_id", "movie_id"));
            result.setMovie_stream_uniq_id(str(item, "movie_stream_uniq_id"));
            result.setIsFreeContent(String.valueOf(num(item, "isFreeContent")));
            result.setParentTitle(str(item, "parent_title", "parentTitle"));
            result.setSeasonNo(str(item, "season_no", "seasonNo"));
            result.setEpisodeNo(str(item, "episode_no", "episodeNo"));
            result.setTvimage(str(item, "posterForTv", "tvimage"));
            result.setRelease_date(str(item, "release_date"));
            result.setGenre(str(item, "genre"));
            result.setVideo_duration(str(item, "video_duration"));
            result.setVideo_duration_text(durationText(result.getVideo_duration()));
            results.add(result);
        }
        listener.onSearchDataPostExecuteCompleted(results, json.has("code") ? 1 : 0, code(json), msg(json));
    }

    /** "hh:mm:ss" (or "mm:ss") as "1h 05m" or "45m 10s"; any other text is kept as it is. */
    private static String durationText(String duration) {
        String[] parts = duration.trim().split(":");
        if (parts.length < 2 || parts.length > 3) {
            return duration;
        }
        try {
            int seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
            return seconds >= 3600
                    ? String.format(java.util.Locale.US, "%dh %02dm", seconds / 3600, seconds / 60 % 60)
                    : String.format(java.util.Locale.US, "%dm %02ds", seconds / 60, seconds % 60);
        } catch (NumberFormatException e) {
            return duration;
        }
    }

    public interface SearchDataListener {
        void onSearchDataPreexecute();

        void onSearchDataPostExecuteCompleted(ArrayList<Search_Data_otput> searchData, int isParsingSuccessful, int responseCode, String errorMessage);
    }
}
