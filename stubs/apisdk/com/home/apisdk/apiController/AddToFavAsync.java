/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.AddToFavInputModel;
import com.home.apisdk.apiModel.AddToFavOutputModel;

import org.json.JSONObject;

/**
 * Adds a content to the user's favourites (endpoint AddtoFavlist). The listener gets the answer's
 * "code" (200, or 448 when it was there already) and "msg".
 */
public class AddToFavAsync extends ApiAsyncTask {
    private final AddToFavListener listener;

    public AddToFavAsync(AddToFavInputModel input, AddToFavListener listener, Context context) {
        super("AddtoFavlist");
        this.listener = listener;
        param("authToken", input.getAuthToken());
        param("user_id", input.getLoggedInStr());
        param("movie_uniq_id", input.getMovie_uniq_id());
        param("is_episode", input.getIsEpisodeStr());
        param("lang_code", input.getLanguage());
    }

    @Override
    protected void onPreExecute() {
        listener.onAddToFavPreExecuteStarted();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        listener.onAddToFavPostExecuteCompleted(new AddToFavOutputModel(), code(json), msg(json));
    }

    public interface AddToFavListener {
        void onAddToFavPreExecuteStarted();

        void onAddToFavPostExecuteCompleted(AddToFavOutputModel addToFavOutputModel, int status, String message);
    }
}
