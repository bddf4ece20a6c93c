/*
 * Runnable that shows or hides the activity's indeterminate window progress indicator;
 * AbstractIconPackActivity posts it to the UI thread, where view changes must happen.
 */
package jp.co.telrotia.android.ext.iconpackapp;

/**
 * Activityレベルのプログレスインジケータの表示操作を処理します.
 */
final class ActivityProgressTask implements Runnable {
    final AbstractIconPackActivity activity;
    private final boolean value;

    ActivityProgressTask(final AbstractIconPackActivity activity, final boolean value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        activity.setProgressBarIndeterminateVisibility(value);
    }
}
