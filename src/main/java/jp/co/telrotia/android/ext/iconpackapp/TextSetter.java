/*
 * Runnable that sets text on a TextView; ViewUtils.setText posts it through runOnUiThread when
 * called off the main thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.widget.TextView;

/**
 * UIスレッドで文章を設定します。
 */
final class TextSetter implements Runnable {
    private final CharSequence text;
    private final TextView textView;

    TextSetter(final TextView view, final CharSequence text) {
        textView = view;
        this.text = text;
    }

    @Override
    public final void run() {
        textView.setText(text);
    }
}
