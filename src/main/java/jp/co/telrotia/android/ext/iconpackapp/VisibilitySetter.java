/*
 * Runnable that sets a view's visibility; ViewUtils.setVisibility posts it through runOnUiThread
 * when called off the main thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.view.View;

/**
 * UIスレッドで表示状態を設定します。
 */
final class VisibilitySetter implements Runnable {
    private final View view;
    private final int visibility;

    VisibilitySetter(final View view, final int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        view.setVisibility(visibility);
    }
}
