/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiController;

import com.home.apisdk.apiModel.CheckDeviceOutput;

/**
 * The device check (endpoint CheckDevice). The app only implements its listener (LoginActivity)
 * and runs the check itself, so only the listener is here.
 */
public class CheckDeviceAsyncTask {

    public interface CheckDeviceListener {
        void onCheckDevicePreExecuteStarted();

        void onCheckDevicePostExecuteCompleted(CheckDeviceOutput checkDeviceOutput, int statusCode, String message);
    }
}
