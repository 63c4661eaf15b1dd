/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import android.content.Context;

import com.home.apisdk.apiModel.IsRegistrationEnabledInputModel;
import com.home.apisdk.apiModel.IsRegistrationEnabledOutputModel;

import org.json.JSONObject;

/**
 * Reads the studio's feature flags (endpoint isRegistrationEnabled).
 */
public class IsRegistrationEnabledAsynTask extends ApiAsyncTask {
    private final IsRegistrationenabledListener listener;

    public IsRegistrationEnabledAsynTask(IsRegistrationEnabledInputModel input, IsRegistrationenabledListener listener, Context context) {
        super("isRegistrationEnabled");
        this.listener = listener;
        param("authToken", input.getAuthToken());
    }

    @Override
    protected void onPreExecute() {
        listener.onIsRegistrationenabledPreExecuteStarted();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        IsRegistrationEnabledOutputModel output = new IsRegistrationEnabledOutputModel();
        output.setIs_login(num(json, "is_login"));
        output.setHas_favourite(num(json, "has_favourite"));
        output.setIsMylibrary(num(json, "isMylibrary"));
        output.setIsWatchHistory(num(json, "watch_history"));
        output.setDefaultLangCode(str(json, "default_lang_code"));
        output.setIsRestrictDevice(num(json, "isRestrictDevice"));
        output.setIs_streaming_restriction(num(json, "is_streaming_restriction"));
        output.setAutoPlayEnabled(num(json, "is_autoplay_enabled"));
        listener.onIsRegistrationenabledPostExecuteCompleted(output, code(json), msg(json));
    }

    public interface IsRegistrationenabledListener {
        void onIsRegistrationenabledPreExecuteStarted();

        void onIsRegistrationenabledPostExecuteCompleted(IsRegistrationEnabledOutputModel outputModel, int status, String msg);
    }
}
