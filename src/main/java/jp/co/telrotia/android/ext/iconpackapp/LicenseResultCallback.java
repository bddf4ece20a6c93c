/*
 * Receives the license checker's results and updates the owning LicenseHelper's activity. Each
 * method does nothing once the activity is finishing; otherwise it stops the progress indicator
 * first.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.view.View;

import com.android.vending.licensing.LicenseCheckerCallback;

final class LicenseResultCallback implements LicenseCheckerCallback {

    final LicenseHelper owner;

    LicenseResultCallback(final LicenseHelper owner) {
        this.owner = owner;
    }

    /**
     * Reports through onLicenseFailed, shows the am_allow text and hides the status layer.
     */
    public final void a() {
        if (!(this.owner.activity.isFinishing())) {
            this.owner.progressHost.stopProgress();
            this.owner.successListener.onLicenseFailed();
            this.owner.setStatusText(this.owner.getStringByName("am_allow"));
            this.owner.setViewVisibility("am_status_layer", View.GONE);
        }
    }

    /**
     * Shows the unlicensed dialog and its message, and brings back the retry buttons.
     */
    public final void b() {
        if (!(this.owner.activity.isFinishing())) {
            this.owner.progressHost.stopProgress();
            this.owner.activity.showDialog(this.owner.unlicensedDialogId);
            final String msg = this.owner
                    .getStringByName("am_unlicensed_dialog_body");
            this.owner.setStatusText(msg);
            this.owner.setViewVisibility("am_status_button_pane",
                    View.VISIBLE);
        }
    }

    public final void a(
            final LicenseCheckerCallback.ApplicationErrorCode code) {
        if (!(this.owner.activity.isFinishing())) {
            this.owner.progressHost.stopProgress();
            this.owner.activity.showDialog(this.owner.errorDialogId);
            // The am_application_error string serves as a format string, with the error code as
            // its one argument.
            final String msg = String.format(this.owner
                    .getStringByName("am_application_error"), code);
            this.owner.setStatusText(msg);
            this.owner.setViewVisibility("am_status_button_pane",
                    View.VISIBLE);
        }
    }
}
