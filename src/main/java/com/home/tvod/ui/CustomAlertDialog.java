/*
 * Builds and shows alert dialogs in four variants and routes their button and cancel events to one
 * CustomDialogAction. Two variants use the standard AlertDialog look; the other two use the
 * full-screen custom_dialog_layout. Only the custom variants use the optional background bitmap,
 * which is blurred into the window background; without it they use a semi-transparent colour.
 * Callers construct it once and call any show method, each of which builds a fresh dialog.
 */
package com.home.tvod.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.home.tvod.R;
import com.home.tvod.util.BlurBuilder;
import com.home.tvod.util.FontUtls;

public class CustomAlertDialog
{
    private final Context mContext;
    private final CustomDialogAction dialogAction;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private Bitmap backgroundBitmap = null;

    public CustomAlertDialog(Context context, Bitmap backgroundBitmap, CustomDialogAction action)
    {
        this.mContext = context;
        this.backgroundBitmap = backgroundBitmap;
        this.dialogAction = action;
    }

    public CustomAlertDialog(Context context, CustomDialogAction action)
    {
        this.mContext = context;
        this.dialogAction = action;
    }

    /**
     * Each button runs its callback before dismissing. Dismissing does not fire the cancel
     * listener, so onDialogCancel runs only on back or outside-touch cancels, and only when
     * isCancelable is true.
     */
    public void showDialog(String title, String message, String positiveMessage, String negativeMessage, boolean isCancelable)
    {

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(isCancelable);

        dialog.setPositiveButton(positiveMessage, (dialog12, whichButton) -> {
            dialogAction.onPositiveClick();
            dialog12.dismiss();
        });
        dialog.setNegativeButton(negativeMessage, (dialog1, which) -> {
            dialogAction.onNegativeClick();
            dialog1.dismiss();
        });
        dialog.setOnCancelListener(dialog13 -> {
            dialogAction.onDialogCancel();
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * With no negative button, onNegativeClick is never called from this variant.
     */
    public void showSingleActionDialog(String title, String message, String positiveMessage, boolean isCancelable)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(isCancelable);

        dialog.setPositiveButton(positiveMessage, (dialog12, whichButton) -> {
            dialogAction.onPositiveClick();
            dialog12.dismiss();
        });

        dialog.setOnCancelListener(dialog13 -> {
            dialogAction.onDialogCancel();
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }


    public void showCustomDialog(String message, String positiveMessage, String negativeMessage, boolean isCancelable)
    {
        // The full-screen theme lets the window cover the screen while the inflated layout
        // supplies its own message and buttons.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(isCancelable);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent because the dialog becomes its container once setView attaches
        // it.
        View fullScreenDialog = inflater.inflate(R.layout.custom_dialog_layout, null);
        dialog.setView(fullScreenDialog);
        final AlertDialog alertDialog = dialog.create();

        if (backgroundBitmap != null)
        {
            TypedValue typedValue = new TypedValue();
            // The radius is read with TypedValue.getFloat instead of a dimension getter, so it is
            // not scaled by screen density.
            mContext.getResources().getValue(R.dimen.background_blur_radius, typedValue, true);
            float radius = typedValue.getFloat();
            // A new blurred copy is computed on every call, so its cost repeats each time the
            // dialog is shown.
            final Bitmap finalBluredBitmap = BlurBuilder.blur(mContext, backgroundBitmap, radius);

            alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), finalBluredBitmap));
        } else
        {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.black_semi_trans);
        }

        TextView messageTxt = (TextView) fullScreenDialog.findViewById(R.id.text_view_message);
        Button cancelBtn = (Button) fullScreenDialog.findViewById(R.id.button_negative);
        Button okBtn = (Button) fullScreenDialog.findViewById(R.id.button_positive);
        FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.semibold_fonts), messageTxt);
        messageTxt.setText(message);
        okBtn.setText(positiveMessage);
        cancelBtn.setText(negativeMessage);

        okBtn.setOnClickListener(view -> {
            dialogAction.onPositiveClick();
            alertDialog.dismiss();
        });
        cancelBtn.setOnClickListener(view -> {
            dialogAction.onNegativeClick();
            alertDialog.dismiss();
        });
        alertDialog.setOnCancelListener(dialog12 -> {
            dialogAction.onDialogCancel();
        });
        alertDialog.show();
        // Focus is requested after show, once the window exists, so D-pad navigation starts on the
        // positive button.
        okBtn.requestFocus();
    }

    public void showCustomSingleActionDialog(String message, String positiveMessage, boolean isCancelable)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(isCancelable);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View fullScreenDialog = inflater.inflate(R.layout.custom_dialog_layout, null);
        dialog.setView(fullScreenDialog);
        final AlertDialog alertDialog = dialog.create();

        if (backgroundBitmap != null)
        {
            TypedValue typedValue = new TypedValue();
            mContext.getResources().getValue(R.dimen.background_blur_radius, typedValue, true);
            float radius = typedValue.getFloat();
            final Bitmap finalBluredBitmap = BlurBuilder.blur(mContext, backgroundBitmap, radius);

            alertDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), finalBluredBitmap));
        } else
        {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.black_semi_trans);
        }

        TextView messageTxt = (TextView) fullScreenDialog.findViewById(R.id.text_view_message);
        Button cancelBtn = (Button) fullScreenDialog.findViewById(R.id.button_negative);
        Button okBtn = (Button) fullScreenDialog.findViewById(R.id.button_positive);
        FontUtls.loadFont(mContext, mContext.getResources().getString(R.string.semibold_fonts), messageTxt);
        messageTxt.setText(message);
        okBtn.setText(positiveMessage);

        //Hide Negative Button
        cancelBtn.setVisibility(View.GONE);

        okBtn.setOnClickListener(view -> {
            dialogAction.onPositiveClick();
            alertDialog.dismiss();
        });

        alertDialog.setOnCancelListener(dialog12 -> {
            dialogAction.onDialogCancel();
        });
        alertDialog.show();
        okBtn.requestFocus();
    }

    /**
     * Callers must implement all three methods, even when they only use single-action variants
     * that never call onNegativeClick.
     */
    public interface CustomDialogAction
    {
        void onPositiveClick();

        void onNegativeClick();

        void onDialogCancel();

    }
}
