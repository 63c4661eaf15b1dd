/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.DeleteFavInputModel;
import com.home.apisdk.apiModel.DeleteFavOutputModel;

import org.json.JSONObject;

/**
 * Removes a content from the user's favourites (endpoint DeleteFavLIst). The listener gets the
 * answer's "code" (200 = removed) and "msg".
 */
public class DeleteFavAsync extends ApiAsyncTask {
    private final DeleteFavListener listener;

    public DeleteFavAsync(DeleteFavInputModel input, DeleteFavListener listener, Context context) {
        super("DeleteFavLIst");
        this.listener = listener;
        param("authToken", input.getAuthTokenStr());
        param("user_id", input.getLoggedInStr());
        param("movie_uniq_id", input.getMovieUniqueId());
        param("is_episode", input.getIsEpisode());
        param("lang_code", input.getLanguage());
    }

    @Override
    protected void onPreExecute() {
        listener.onDeleteFavPreExecuteStarted();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        listener.onDeleteFavPostExecuteCompleted(new DeleteFavOutputModel(), code(json), msg(json));
    }

    public interface DeleteFavListener {
        void onDeleteFavPreExecuteStarted();

        void onDeleteFavPostExecuteCompleted(DeleteFavOutputModel deleteFavOutputModel, int status, String message);
    }
}
