/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.GetCastDetailsInput;
import com.home.apisdk.apiModel.GetCastDetailsOutputModel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a cast member's profile and filmography by permalink (endpoint getCastDetail). The
 * listener gets the answer's "code", "item_count" and "msg".
 */
public class GetCastDetailsAsynTask extends ApiAsyncTask {
    private final GetCastDetailsListener listener;

    public GetCastDetailsAsynTask(GetCastDetailsInput input, GetCastDetailsListener listener, Context context) {
        super("getCastDetail");
        this.listener = listener;
        param("authToken", input.getAuthToken());
        param("permalink", input.getPermalink());
        param("limit", input.getLimit());
        param("lang_code", input.getLanguage());
        param("country", input.getCountry());
        param("state", input.getState());
        param("city", input.getCity());
    }

    @Override
    protected void onPreExecute() {
        listener.onGetCastDetailsPreExecuteStarted();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        GetCastDetailsOutputModel output = new GetCastDetailsOutputModel();
        output.setSummary(str(json, "summary"));
        output.setCastImage(str(json, "cast_image", "castImage"));
        ArrayList<GetCastDetailsOutputModel.CastDetails> contents = new ArrayList<>();
        for (JSONObject item : objects(json, "movieList", "castdetails")) {
            GetCastDetailsOutputModel.CastDetails content = new GetCastDetailsOutputModel.CastDetails();
            content.setName(str(item, "name"));
            content.setPermalink(str(item, "permalink"));
            content.setContentTypesId(str(item, "content_types_id", "contentTypesId"));
            content.setPosterUrl(str(item, "poster_url", "posterUrl"));
            content.setTvUrl(str(item, "posterForTv", "tvUrl"));
            contents.add(content);
        }
        output.setCastdetails(contents);
        listener.onGetCastDetailsPostExecuteCompleted(output, code(json), num(json, "item_count"), msg(json));
    }

    public interface GetCastDetailsListener {
        void onGetCastDetailsPreExecuteStarted();

        void onGetCastDetailsPostExecuteCompleted(GetCastDetailsOutputModel getCastDetailsOutputModel, int status, int item_count, String message);
    }
}
