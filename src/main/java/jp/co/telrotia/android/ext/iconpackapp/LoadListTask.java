/*
 * Builds the list items on the calling thread and posts the result to the UI thread through
 * ListUpdateTask.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import java.util.List;

final class LoadListTask implements Runnable {

    final AbstractListIconPackActivity activity;

    LoadListTask(final AbstractListIconPackActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            this.activity.progressIndicator.startProgress();
            final List itemsList = this.activity.makeListItems();
            this.activity.runOnUiThread(new ListUpdateTask(this,
                    itemsList));
        } finally {
            // Progress stops even if building throws, and it may stop before the posted update has
            // run.
            this.activity.progressIndicator.stopProgress();
        }
    }
}
