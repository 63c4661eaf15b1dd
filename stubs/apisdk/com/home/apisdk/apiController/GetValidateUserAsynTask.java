/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.ValidateUserInput;
import com.home.apisdk.apiModel.ValidateUserOutput;

import org.json.JSONObject;

/**
 * Asks whether the user may play a content: the same access check the app makes itself
 * (endpoint isContentAuthorized). The listener gets the answer's "code" (429 = look at the
 * status; 425/426/428/430 = payment needed; 427/431 = message) and "msg"; the output holds the
 * "status" text ("OK" or "Unpaid").
 */
public class GetValidateUserAsynTask extends ApiAsyncTask {
    private final GetValidateUserListener listener;

    public GetValidateUserAsynTask(ValidateUserInput input, GetValidateUserListener listener, Context context) {
        super("isContentAuthorized");
        this.listener = listener;
        param("authToken", input.getAuthToken());
        param("user_id", input.getUserId());
        param("movie_id", input.getMuviUniqueId());
        param("purchase_type", input.getPurchaseType());
        param("season_id", input.getSeasonId());
        param("episode_id", input.getEpisodeStreamUniqueId());
        param("lang_code", input.getLanguageCode());
    }

    @Override
    protected void onPreExecute() {
        listener.onGetValidateUserPreExecuteStarted();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        ValidateUserOutput output = new ValidateUserOutput();
        output.setValiduser_str(str(json, "status"));
        listener.onGetValidateUserPostExecuteCompleted(output, code(json), msg(json));
    }

    public interface GetValidateUserListener {
        void onGetValidateUserPreExecuteStarted();

        void onGetValidateUserPostExecuteCompleted(ValidateUserOutput validateUserOutput, int status, String message);
    }
}
