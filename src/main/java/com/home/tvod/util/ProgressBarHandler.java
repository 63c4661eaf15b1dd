/*
 * Shows a loading spinner as a dialog that is centred, has no title bar, a transparent background
 * and no dimming. Three of the constructors inflate the same layout and make one of its two
 * spinners visible: the platform ProgressBar when AppConfig.DEVICE_TYPE_2 equals
 * Util.DEVICE_TYPE.FIRE, otherwise the Material CircularProgressIndicator. They differ only in an
 * optional spinner colour and whether the back button may cancel. hide ends by dismissing the
 * dialog.
 */
package com.home.tvod.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.home.tvod.AppConfig;
import com.home.tvod.R;

public class ProgressBarHandler extends Dialog {

    public ProgressBarHandler(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, null);
        // Window features must be requested before setContentView, so this order cannot be
        // swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        // A dim amount of 0 with a transparent background leaves only the spinner drawn over the
        // screen.
        getWindow().setDimAmount(0);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        // Neither back nor a touch outside closes it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ProgressBar progressBar = layout.findViewById(R.id.progressBar);
        CircularProgressIndicator circularProgressIndicator = layout.findViewById(R.id.circularProgressBar);
        // Only the spinner picked by the device type is made visible here.
        if(AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.FIRE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            circularProgressIndicator.setVisibility(View.VISIBLE);
        }
    }

    public ProgressBarHandler(Context context, int color, int progressBarColor) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        getWindow().setDimAmount(0);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setDimAmount(0);
        getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ProgressBar progressBar = layout.findViewById(R.id.progressBar);
        CircularProgressIndicator circularProgressIndicator = layout.findViewById(R.id.circularProgressBar);
        if(AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.FIRE) {
            progressBar.setVisibility(View.VISIBLE);
            // SRC_IN replaces the drawable's colours with progressBarColor while keeping its
            // shape.
            progressBar.getIndeterminateDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_IN);
        }
        else {
            circularProgressIndicator.setVisibility(View.VISIBLE);
            circularProgressIndicator.setIndicatorColor(progressBarColor);
        }
    }

    public ProgressBarHandler(Context context, boolean isCancelable) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        getWindow().setDimAmount(0);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setDimAmount(0);
        getWindow().setGravity(Gravity.CENTER);
        // Back cancels only when isCancelable is true; a touch outside never does.
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(false);

        ProgressBar progressBar = layout.findViewById(R.id.progressBar);
        CircularProgressIndicator circularProgressIndicator = layout.findViewById(R.id.circularProgressBar);
        if(AppConfig.DEVICE_TYPE_2 == Util.DEVICE_TYPE.FIRE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            circularProgressIndicator.setVisibility(View.VISIBLE);
        }
    }

    public ProgressBarHandler(Context context, int theme) {
        // Applies only the given theme; no layout, window settings or cancel rules from the other
        // constructors are set.
        super(context, theme);
    }

    @Override
    public void show()
    {
        super.show();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void hide()
    {
        // Dismisses rather than hiding, so after hide the dialog is gone until show is called
        // again.
        dismiss();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }
}
