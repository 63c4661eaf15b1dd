package com.home.tvod.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AlertDialog;

import com.home.tvod.R;

/**
 * Offers "retry" or "cancel" after a request failed. Callers call showNewDialog from OkHttp's
 * onFailure, on a background thread, so the dialog is built on the main thread, and only while the
 * screen is still alive. The listener is called on the main thread.
 */
public class NetworkErrorHelper {

    private static final String TAG = NetworkErrorHelper.class.getSimpleName();

    public interface NetworkErrorListener {
        /** The user chose to retry. */
        void onPositiveResponse();

        /** The user chose not to retry. */
        void onNegativeResponse();
    }

    private final Context mContext;
    private final NetworkErrorListener networkErrorListener;

    public NetworkErrorHelper(Context context, NetworkErrorListener networkErrorListener) {
        this.mContext = context;
        this.networkErrorListener = networkErrorListener;
    }

    public void showNewDialog() {
        Util.runOnMainThread(this::showDialog);
    }

    private void showDialog() {
        final Activity activity = findActivity(mContext);
        if (!Util.isAlive(activity)) {
            Util.logD(TAG, "No live screen to show the network error on");
            return;
        }
        LanguagePreference languagePreference = LanguagePreference.getLanguagePreference(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setMessage(languagePreference.getTextofLanguage("NO_INTERNET_CONNECTION", "No Internet Connection"));
        builder.setCancelable(false);
        builder.setPositiveButton(languagePreference.getTextofLanguage("RETRY", "Retry"), (dialog, which) -> {
            dialog.dismiss();
            if (networkErrorListener != null) {
                networkErrorListener.onPositiveResponse();
            }
        });
        builder.setNegativeButton(languagePreference.getTextofLanguage("CANCEL_BUTTON", "Cancel"), (dialog, which) -> {
            dialog.dismiss();
            if (networkErrorListener != null) {
                networkErrorListener.onNegativeResponse();
            }
        });
        builder.show();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
