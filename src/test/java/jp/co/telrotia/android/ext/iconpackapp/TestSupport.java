/*
 * Helpers for the Robolectric tests: they build the PICK intent with an sdkVersion extra, reach
 * the example package's entry in the shadow package manager, read and click the latest alert
 * dialog, and find the window's progress indicator. await and click both drain the main looper, so
 * work posted there is done before a test asserts.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers shared by the tests. */
final class TestSupport {
    static final String PKG = "jp.co.telrotia.android.ext.iconpackapp.example";

    private TestSupport() {
    }

    /** The example package as the package manager holds it. */
    static PackageInfo packageInfo() {
        // The internal mutable entry is the one the code under test reads, so a test can change it
        // in place.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PKG);
    }

    static Intent pick(final int sdkVersion) {
        return new Intent("jp.co.telrotia.android.iconpack.PICK").putExtra("sdkVersion", sdkVersion);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void await(final Callable<Boolean> condition) throws Exception {
        // The main looper is idled before each check, so results that background threads post to
        // it count. 500 rounds with 10 ms sleeps give about five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(final AlertDialog dialog) {
        // String.valueOf turns a missing title or message into the text "null" instead of
        // throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    static String message(final AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static String button(final AlertDialog dialog, final int which) {
        return String.valueOf(dialog.getButton(which).getText());
    }

    static void click(final AlertDialog dialog, final int which) {
        dialog.getButton(which).performClick();
        // Idling afterwards runs whatever the button's handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window's indeterminate progress indicator. */
    static View progress(final Activity activity) {
        // The indicator is found by the platform's own id, so no app resource is needed.
        return activity.getWindow().getDecorView()
                .findViewById(Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
    }
}
