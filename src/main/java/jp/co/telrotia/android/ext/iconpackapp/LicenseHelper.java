/*
 * Runs a license check for an activity and reflects its progress and outcome in views and dialogs
 * found by resource name. startLicenseCheck shows progress and a checking message, then passes a
 * LicenseResultCallback to the LicenseChecker. That callback reaches back into this helper's
 * fields and methods. The helper also handles the retry button and the buttons of the unlicensed
 * and error dialogs.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

final class LicenseHelper implements DialogInterface.OnClickListener,
        View.OnClickListener {

    final Activity activity;

    final int unlicensedDialogId;

    final int errorDialogId;

    final LicenseCallback successListener;

    final CountingProgressListener progressHost;

    private final Handler handler;

    private final LicenseChecker checker;

    private LicenseCheckerCallback callback;

    LicenseHelper(final Activity activity,
            final CountingProgressListener progressHost,
            final String publicKey, final byte[] salt,
            final LicenseCallback successListener) {
        this.activity = activity;
        // These are the dialog IDs that the callback passes to showDialog.
        this.unlicensedDialogId = 1000;
        this.errorDialogId = 1001;
        this.successListener = successListener;
        this.progressHost = progressHost;
        // The handler is bound to the thread that constructs the helper, and setViewVisibility
        // posts through it.
        this.handler = new Handler();
        String deviceId = Settings.Secure.getString(activity
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        this.callback = new LicenseResultCallback(this);
        this.checker = new LicenseChecker(activity, new ServerManagedPolicy(
                activity, new AESObfuscator(salt, activity.getPackageName(),
                        deviceId)), publicKey);
    }

    final void checkLicense() {
        this.checker.a();
    }

    /**
     * Resolves a string resource by name at run time and returns null when no such name exists.
     */
    final String getStringByName(final String name) {
        final Activity activity = this.activity;
        int result = activity.getResources().getIdentifier(name, "string",
                activity.getPackageName());

        if (result == 0) {
            return null;
        } else {
            return activity.getString(result);
        }
    }

    final void setStatusText(final String message) {
        ViewUtils.setText(this.activity, "am_status_text", message);
    }

    final void startLicenseCheck() {
        this.progressHost.startProgress();
        ViewUtils.setOnClickListener(this.activity, "am_status_button", this);
        // Hides the retry buttons while a check runs; the callback shows them again after a
        // failure or an error.
        ViewUtils.setVisibility(this.activity, "am_status_button_pane", View.GONE);
        setStatusText(getStringByName("am_checking_license"));
        this.checker.checkAccess(this.callback);
    }

    final void setViewVisibility(final String name, final int visibility) {
        final Activity activity = this.activity;
        final int id = activity.getResources().getIdentifier(name, "id",
                activity.getPackageName());

        // Does nothing when the ID name or the view is missing. The change is posted, so callers
        // on other threads never touch the view directly.
        if (id != 0) {
            final View view = activity.findViewById(id);

            if (view != null) {
                this.handler.post(new VisibilityTask(LicenseHelper.this, view,
                        visibility));
            }
        }
    }

    public void onClick(View v) {
        startLicenseCheck();
    }

    /**
     * The negative button finishes the activity and the neutral button retries. The positive
     * button opens a chooser for a view intent to this package's store page and leaves the dialog
     * open.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
            this.activity.finish();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            dialog.dismiss();
            startLicenseCheck();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            final Intent intent = new Intent("android.intent.action.VIEW", Uri
                    .parse("http://market.android.com/details?id="
                            + this.activity.getPackageName()));
            this.activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
