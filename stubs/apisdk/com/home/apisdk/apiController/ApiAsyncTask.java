/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls: shared code of every task (form POST + JSON helpers).
 */
package com.home.apisdk.apiController;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts the collected form parameters to the backend root (the same setting as the app's
 * Util.rootUrl(): system property "tvod.server" + "rest/") plus the task's endpoint, on a
 * background thread. The subclass turns the JSON answer (an empty object when the call failed)
 * into its output model in onPostExecute, that is on the main thread, and calls its listener.
 * The Context the app hands each task is not needed: the backend address is a system property.
 */
public abstract class ApiAsyncTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String TAG = "ApiSdk";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String endpoint;
    private final FormBody.Builder form = new FormBody.Builder();

    protected ApiAsyncTask(String endpoint) {
        this.endpoint = endpoint;
    }

    static String rootUrl() {
        String server = System.getProperty("tvod.server", "http://localhost:8642/");
        return (server.endsWith("/") ? server : server + "/") + "rest/";
    }

    /** Adds one form field; a null value is left out, as the app does with values it has not got. */
    protected void param(String name, String value) {
        if (value != null) {
            form.add(name, value);
        }
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        Request request = new Request.Builder().url(rootUrl() + endpoint).post(form.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            Log.d(TAG, endpoint + " => " + body);
            return new JSONObject(body);
        } catch (IOException | JSONException e) {
            Log.d(TAG, endpoint + " failed: " + e);
            return new JSONObject();
        }
    }

    /** The answer's "code" (a number or numeric text), 0 when absent. */
    protected static int code(JSONObject json) {
        return num(json, "code");
    }

    /** The answer's message: "msg", else "message", else "". */
    protected static String msg(JSONObject json) {
        String msg = str(json, "msg");
        return msg.isEmpty() ? str(json, "message") : msg;
    }

    /**
     * A string field, "" when absent or null; an array, or text holding one (["Drama","Comedy"]),
     * is joined with ", ". With several keys, the first one present is read (the same field under
     * its other spelling).
     */
    protected static String str(JSONObject json, String... keys) {
        String key = present(json, keys);
        if (key == null || json.isNull(key)) {
            return "";
        }
        JSONArray array = json.optJSONArray(key);
        String text = json.optString(key, "");
        if (array == null && text.trim().startsWith("[")) {
            try {
                array = new JSONArray(text.trim());
            } catch (JSONException e) {
                return text;
            }
        }
        if (array == null) {
            return text;
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                joined.append(", ");
            }
            joined.append(array.optString(i));
        }
        return joined.toString();
    }

    /** An int field given as a number or numeric text, 0 when absent or not a number. */
    protected static int num(JSONObject json, String... keys) {
        try {
            return (int) Double.parseDouble(str(json, keys).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The objects of an array field, in order; an empty array when absent. */
    protected static JSONObject[] objects(JSONObject json, String... keys) {
        String key = present(json, keys);
        JSONArray array = key == null ? null : json.optJSONArray(key);
        int length = array == null ? 0 : array.length();
        JSONObject[] objects = new JSONObject[length];
        for (int i = 0; i < length; i++) {
            JSONObject item = array.optJSONObject(i);
            objects[i] = item != null ? item : new JSONObject();
        }
        return objects;
    }

    private static String present(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json != null && json.has(key)) {
                return key;
            }
        }
        return null;
    }
}
