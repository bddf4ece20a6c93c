/*
 * Runnable that shows or hides the list activity's indeterminate window progress indicator;
 * setProgressVisible posts it with runOnUiThread so progress calls may come from any thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

/**
 * プログレスインジケータの表示操作を処理します.
 */
final class ListProgressTask implements Runnable {
    final AbstractListIconPackActivity activity;
    private final boolean value;

    ListProgressTask(final AbstractListIconPackActivity activity, final boolean value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        activity.setProgressBarIndeterminateVisibility(value);
    }
}
