/*
 * Shows a full-screen, non-cancelable message dialog built from intent extras. When the user
 * presses No, it ends the whole app process, and it can first clear stored preferences and
 * schedule a relaunch. The activity's own copy of activity_dialog is hidden, and a second inflated
 * copy serves as the dialog body, so the message and button lookups go through dialogView. Back
 * presses are swallowed, so the No button is the only path in this class that closes the dialog.
 */
package com.home.tvod.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.home.tvod.R;
import com.home.tvod.util.LocaleLanguageHelper;
import com.home.tvod.util.PreferenceManager;

public class DialogActivity extends AppCompatActivity implements View.OnClickListener {
    AlertDialog dialog;
    RelativeLayout parentRelative;
    TextView txtMessageTitle, txtMessageContent;
    String messageTitle = "";
    String messageContent = "";
    /**
     * Set from the "shouldRestartApp" extra. When true, pressing No clears preferences and
     * schedules a splash relaunch before the process exits.
     */
    boolean shouldRestartApp = false;
    private static final String TAG = "DialogActivity";
    PreferenceManager preferenceManager;
    Button yes, no;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before super is called, so resources for this activity
        // resolve through the locale helper's chosen language.
        Context context = LocaleLanguageHelper.onAttach(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        preferenceManager = PreferenceManager.getPreferenceManager(DialogActivity.this);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_FullScreenDialog);
        LayoutInflater inflater = getLayoutInflater();
        // A second, separate view tree from the one setContentView attached. Because there is no
        // parent, layout params from the root's XML are not applied.
        View dialogView = inflater.inflate(R.layout.activity_dialog, null);

        parentRelative = (RelativeLayout) findViewById(R.id.parentRelative);
        // Hides the activity's own copy of the layout, so only the dialog's copy is visible.
        parentRelative.setVisibility(View.GONE);
        if (getIntent().getStringExtra("messageTitle") != null)
            messageTitle = getIntent().getStringExtra("messageTitle");
        if (getIntent().getStringExtra("messageContent") != null)
            messageContent = getIntent().getStringExtra("messageContent");
        // The field is only overwritten when the extra is true, so it stays false otherwise.
        if (getIntent().getBooleanExtra("shouldRestartApp", false))
            shouldRestartApp = getIntent().getBooleanExtra("shouldRestartApp", false);

        dialogBuilder.setView(dialogView);
        // Combined with the empty onBackPressed, the dialog cannot be dismissed by back or by
        // touching outside it; only the No button closes it.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();

        // The title view is hidden, so messageTitle is read but never displayed; only
        // messageContent is shown.
        txtMessageTitle = dialogView.findViewById(R.id.txtMessageTitle);
        txtMessageTitle.setVisibility(View.GONE);
        txtMessageContent = dialogView.findViewById(R.id.txtMessageContent);
        txtMessageContent.setText(messageContent);

        yes = (Button) dialogView.findViewById(R.id.yes);
        no = (Button) dialogView.findViewById(R.id.no);

        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        // Gives No the initial D-pad focus.
        no.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yes) {
            Log.e(TAG, "customer press yes.");
        } else if (v.getId() == R.id.no) {
            if (shouldRestartApp) { // app restart
                preferenceManager.clearSharedPrefs();

                Intent i;
                // The splash class is chosen by UI mode: TvSplashActivity on a television,
                // SplashActivity otherwise.
                if (((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    // TV device
                    i = new Intent(getApplicationContext(), TvSplashActivity.class);
                } else {
                    // mobile device
                    i = new Intent(getApplicationContext(), SplashActivity.class);
                }

                // FLAG_CANCEL_CURRENT cancels any pending intent already registered under request
                // code 123456 with a matching intent, so only one relaunch is pending.
                // FLAG_IMMUTABLE satisfies the mutability flag newer Android versions require.
                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 123456, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // The RTC alarm fires about 100 ms from now, after the process has been killed
                // below, so the splash screen starts in a fresh process.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // finishAffinity closes every activity in this task's affinity, then System.exit ends
            // the process. The alarm is already registered with the system, so it still fires.
            finishAffinity();
            System.exit(0);
        }
    }

    /**
     * Left empty so the back key cannot leave the dialog.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog before the window is torn down.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
