/*
 * Runnable that attaches a click listener to a view; ViewUtils posts it through runOnUiThread when
 * called off the main thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.view.View;

final class ClickListenerSetter implements Runnable {
    private final View view;
    private final View.OnClickListener listener;

    ClickListenerSetter(final View view, final View.OnClickListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void run() {
        view.setOnClickListener(listener);
    }
}
