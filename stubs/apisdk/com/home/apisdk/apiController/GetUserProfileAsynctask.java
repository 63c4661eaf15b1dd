/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.Get_UserProfile_Input;
import com.home.apisdk.apiModel.Get_UserProfile_Output;

import org.json.JSONObject;

/**
 * Reads the logged-in user's profile (endpoint getProfileDetails). The listener's last argument is
 * the answer's "status" text.
 */
public class GetUserProfileAsynctask extends ApiAsyncTask {
    private final Get_UserProfileListener listener;

    public GetUserProfileAsynctask(Get_UserProfile_Input input, Get_UserProfileListener listener, Context context) {
        super("getProfileDetails");
        this.listener = listener;
        param("authToken", input.getAuthToken());
        param("email", input.getEmail());
        param("user_id", input.getUser_id());
        param("lang_code", input.getLang_code());
    }

    @Override
    protected void onPreExecute() {
        listener.onGet_UserProfilePreExecuteStarted();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        Get_UserProfile_Output output = new Get_UserProfile_Output();
        output.setDisplay_name(str(json, "display_name"));
        output.setEmail(str(json, "email"));
        output.setProfile_image(str(json, "profile_image"));
        listener.onGet_UserProfilePostExecuteCompleted(output, code(json), msg(json), str(json, "status"));
    }

    public interface Get_UserProfileListener {
        void onGet_UserProfilePreExecuteStarted();

        void onGet_UserProfilePostExecuteCompleted(Get_UserProfile_Output get_userProfile_output, int statusCode, String message, String status);
    }
}
