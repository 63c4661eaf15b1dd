/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.CastDetails_item;
import com.home.apisdk.apiModel.ContentDetailsInput;
import com.home.apisdk.apiModel.ContentDetailsOutput;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads one content's details by permalink (endpoint getContentDetails). The details are read
 * from the answer's "movie" object (or from the top level when there is none).
 */
public class GetContentDetailsAsynTask extends ApiAsyncTask {
    private final GetContentDetailsListener listener;

    public GetContentDetailsAsynTask(ContentDetailsInput input, GetContentDetailsListener listener, Context context) {
        super("getContentDetails");
        this.listener = listener;
        param("authToken", input.getAuthToken());
        param("permalink", input.getPermalink());
        param("user_id", input.getUser_id());
        param("lang_code", input.getLanguage());
        param("country", input.getCountry());
        param("state", input.getState());
        param("city", input.getCity());
    }

    @Override
    protected void onPreExecute() {
        listener.onGetContentDetailsPreExecuteStarted();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        JSONObject movie = json.optJSONObject("movie") != null ? json.optJSONObject("movie") : json;
        ContentDetailsOutput output = new ContentDetailsOutput();
        output.setName(str(movie, "name"));
        output.setPermalink(str(movie, "permalink"));
        output.setMuviUniqId(str(movie, "muvi_uniq_id", "muviUniqId"));
        output.setMovieStreamUniqId(str(movie, "movie_stream_uniq_id", "movieStreamUniqId"));
        output.setContentTypesId(num(movie, "content_types_id", "contentTypesId"));
        output.setIsEpisode(str(movie, "is_episode", "isEpisode"));
        output.setIsFreeContent(String.valueOf(num(movie, "isFreeContent")));
        output.setIsApv(num(movie, "is_apv", "isApv"));
        output.setIsPpv(num(movie, "is_ppv", "isPpv"));
        output.setIsConverted(num(movie, "is_converted", "isConverted"));
        output.setIsMediaPublished(str(movie, "is_media_published", "isMediaPublished"));
        output.setThirdPartyUrl(str(movie, "thirdparty_url", "thirdPartyUrl"));
        output.setStory(str(movie, "story"));
        output.setReleaseDate(str(movie, "release_date", "releaseDate"));
        output.setVideoDuration(str(movie, "video_duration", "videoDuration"));
        output.setPoster(str(movie, "poster"));
        output.setPosterForTv(str(movie, "posterForTv"));
        output.setBanner(str(movie, "banner"));
        output.setRating(str(movie, "rating"));
        output.setGenre(str(movie, "genre"));
        output.setCensorRating(str(movie, "censor_rating", "censorRating"));
        output.setTrailerStatus(num(movie, "has_trailer", "trailerStatus"));
        output.setTrailerUrl(str(movie, "trailer_url", "trailerUrl"));
        output.setIs_favorite(num(movie, "is_favorite"));
        JSONArray seasons = movie.optJSONArray("season");
        String[] season = new String[seasons == null ? 0 : seasons.length()];
        for (int i = 0; i < season.length; i++) {
            season[i] = seasons.optString(i);
        }
        output.setSeason(season);
        ArrayList<CastDetails_item> castList = new ArrayList<>();
        for (JSONObject cast : objects(movie, "cast", "castList")) {
            CastDetails_item item = new CastDetails_item();
            item.setActorName(str(cast, "actor_name", "actorName"));
            item.setActor_permalink(str(cast, "actor_permalink"));
            item.setImage_link(str(cast, "image_link"));
            castList.add(item);
        }
        output.setCastList(castList);
        listener.onGetContentDetailsPostExecuteCompleted(output, code(json), msg(json));
    }

    public interface GetContentDetailsListener {
        void onGetContentDetailsPreExecuteStarted();

        void onGetContentDetailsPostExecuteCompleted(ContentDetailsOutput contentDetailsOutput, int status, String message);
    }
}
