/*
 * Applies a stored visibility to a view when run; LicenseHelper.setViewVisibility posts it to its
 * handler, so the change happens on that handler's thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.view.View;

final class VisibilityTask implements Runnable {

    final LicenseHelper owner;

    private final View view;

    private final int visibility;

    VisibilityTask(final LicenseHelper owner, final View view,
            final int visibility) {
        this.owner = owner;
        this.view = view;
        this.visibility = visibility;
    }

    public void run() {
        this.view.setVisibility(this.visibility);
    }
}
