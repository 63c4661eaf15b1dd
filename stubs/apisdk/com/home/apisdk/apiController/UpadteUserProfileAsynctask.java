/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.Update_UserProfile_Input;
import com.home.apisdk.apiModel.Update_UserProfile_Output;

import org.json.JSONObject;

/**
 * Changes the user's name, and the password when both password fields are filled (endpoint
 * updateUserProfile).
 */
public class UpadteUserProfileAsynctask extends ApiAsyncTask {
    private final Update_UserProfileListener listener;

    public UpadteUserProfileAsynctask(Update_UserProfile_Input input, Update_UserProfileListener listener, Context context) {
        super("updateUserProfile");
        this.listener = listener;
        param("authToken", input.getAuthToken());
        param("user_id", input.getUser_id());
        param("name", input.getName());
        param("password", input.getPassword());
        param("current_password", input.getCurrent_password());
    }

    @Override
    protected void onPreExecute() {
        listener.onUpdateUserProfilePreExecuteStarted();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        listener.onUpdateUserProfilePostExecuteCompleted(new Update_UserProfile_Output(), code(json), msg(json));
    }

    public interface Update_UserProfileListener {
        void onUpdateUserProfilePreExecuteStarted();

        void onUpdateUserProfilePostExecuteCompleted(Update_UserProfile_Output update_userProfile_output, int status, String message);
    }
}
