/*
 * Stand-in for the TV RecyclerView library (app.com.tvrecyclerview), which no registry serves.
 * Only the members the app calls, on top of androidx RecyclerView.
 */
package app.com.tvrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that tells one listener which item gains or loses focus, and which focused item
 * is clicked with the D-pad centre or Enter key.
 */
public class TvRecyclerView extends RecyclerView {
    private OnItemStateListener itemStateListener;

    private final ViewTreeObserver.OnGlobalFocusChangeListener focusWatcher = (oldFocus, newFocus) -> {
        View oldItem = oldFocus == null ? null : findContainingItemView(oldFocus);
        View newItem = newFocus == null ? null : findContainingItemView(newFocus);
        if (oldItem != newItem) {
            report(false, oldItem);
            report(true, newItem);
        }
    };

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemStateListener(OnItemStateListener listener) {
        itemStateListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        View item = getFocusedChild();
        if (event.getAction() == KeyEvent.ACTION_UP && item != null && itemStateListener != null
                && (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER)) {
            int position = getChildAdapterPosition(item);
            if (position != NO_POSITION) {
                itemStateListener.onItemViewClick(item, position);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void report(boolean gainFocus, View item) {
        int position = item == null ? NO_POSITION : getChildAdapterPosition(item);
        if (itemStateListener != null && position != NO_POSITION) {
            itemStateListener.onItemViewFocusChanged(gainFocus, item, position);
        }
    }

    public interface OnItemStateListener {
        void onItemViewClick(View view, int position);

        void onItemViewFocusChanged(boolean gainFocus, View itemView, int position);
    }
}
