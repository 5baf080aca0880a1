package com.hp.wearable_template_app.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import host.Phone;

/** The user's finger on the screen shown, or on the dialog over it. */
public final class Ui {
    /** Taps the visible view showing the text, then lets the app run. */
    public static void tap(String text) throws InterruptedException {
        View view = null;
        for (View v : visible(View.class)) {
            if (view == null && v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) {
                view = v;
            }
        }
        assertNotNull(text, view);
        // A finger's touch on the middle of the view, through its window: the view on top takes it.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.run(1000);
    }

    /** The user leaves the app, then taps its icon: the screen it opens. */
    public static Class<?> restart() throws InterruptedException {
        while (!Phone.screens.isEmpty()) {
            Phone.shown().finish();
            Phone.run(100);
        }
        Phone.launch();
        Phone.run(3000);
        return Phone.shown().getClass();
    }

    /** The visible views of a type, on the showing dialog if there is one, else on the screen. */
    public static <T extends View> List<T> visible(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : Phone.shown().getWindow().getDecorView();
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
