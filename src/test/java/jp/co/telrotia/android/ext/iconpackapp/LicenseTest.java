/*
 * Tests of the licence check that runs only when a pack gives a public key. While checking, a
 * status layer shows a checking text and progress with its buttons hidden. A refusal shows an
 * unlicensed dialog with buy, retry and quit, copies its body into the status text and reveals the
 * status buttons. Until the licence is granted, taps on icons return nothing. The grid and list
 * pickers share one helper, which differs only in the id of the list view.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.PKG;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.button;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.click;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.latestDialog;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.pick;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import jp.co.telrotia.android.ext.iconpackapp.example.IconListActivity;
import jp.co.telrotia.android.ext.iconpackapp.example.MainActivity;
import jp.co.telrotia.android.ext.iconpackapp.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /** The grid of a pack that gives a public key, so the licence is checked. */
    public static class LicensedGrid extends MainActivity {
        @Override
        protected String getAndroidMarketPublicKey() {
            // Any non-null key turns the check on; in these tests every check ends in a refusal.
            return "public-key";
        }
    }

    /** The list of a pack that gives a public key. */
    public static class LicensedList extends IconListActivity {
        @Override
        protected String getAndroidMarketPublicKey() {
            return "public-key";
        }
    }

    private static String statusText(final Activity activity) {
        return ((TextView) activity.findViewById(R.id.am_status_text)).getText().toString();
    }

    private static int visibility(final Activity activity, final int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Runs only create() first, to catch the state before the check completes: checking text
     * shown, buttons hidden. The rest of the lifecycle and the wait for three rows then let
     * loading and the check run to their end before the refusal is inspected.
     */
    private static void refusalIsShownAndNothingIsPicked(final Class<? extends Activity> type, final int listId)
            throws Exception {
        final org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric
                .buildActivity(type, pick(3)).create();
        final Activity activity = controller.get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.am_status_layer));
        assertEquals(activity.getString(R.string.am_checking_license), statusText(activity));
        assertEquals(View.GONE, visibility(activity, R.id.am_status_button_pane));

        controller.start().resume().visible();
        TestSupport.await(() -> ((AdapterView<?>) activity.findViewById(listId)).getCount() == 3);

        final AlertDialog dialog = latestDialog();
        // The refusal dialog offers buy as positive, retry as neutral and quit as negative, and
        // its body also becomes the status text.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.am_unlicensed_dialog_title), title(dialog));
        assertEquals(activity.getString(R.string.am_unlicensed_dialog_body), TestSupport.message(dialog));
        assertEquals(activity.getString(R.string.am_buy_button), button(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.am_retry_button), button(dialog, AlertDialog.BUTTON_NEUTRAL));
        assertEquals(activity.getString(R.string.am_quit_button), button(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(activity.getString(R.string.am_unlicensed_dialog_body), statusText(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.am_status_button_pane));

        ((AdapterView<?>) activity.findViewById(listId)).performItemClick(null, 0, 0);
        // While refused, a tap sets no result and does not finish.
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void gridRefusalShowsTheUnlicensedDialog() throws Exception {
        refusalIsShownAndNothingIsPicked(LicensedGrid.class, R.id.icon_grid);
    }

    @Test
    public void listRefusalShowsTheUnlicensedDialog() throws Exception {
        // The list uses the platform list id, unlike the grid's icon_grid.
        refusalIsShownAndNothingIsPicked(LicensedList.class, android.R.id.list);
    }

    @Test
    public void progressShowsWhileChecking() {
        final org.robolectric.android.controller.ActivityController<LicensedGrid> controller = Robolectric
                .buildActivity(LicensedGrid.class, pick(3)).create();
        // The progress view is visible right after create(), and hidden once the main looper has
        // run the check to its end.
        final View progress = TestSupport.progress(controller.get());
        assertEquals(View.VISIBLE, progress.getVisibility());

        controller.start().resume().visible();
        // Idling the main looper runs the queued callbacks, which lets the check finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void dialogAndStatusButtonsRetryBuyAndQuit() {
        // setup() runs the whole check, so the unlicensed dialog is already showing here.
        final LicensedGrid activity = Robolectric.buildActivity(LicensedGrid.class, pick(3)).setup().get();
        final AlertDialog dialog = latestDialog();

        ((TextView) activity.findViewById(R.id.am_status_text)).setText("");
        // Retry from the dialog's neutral button checks again. The status text, blanked just
        // before, is filled by the new refusal, and the dialog stays up.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        // Checked again, and refused again.
        assertEquals(activity.getString(R.string.am_unlicensed_dialog_body), statusText(activity));
        assertTrue(dialog.isShowing());

        // The status button also retries: the checking text appears at once, and the refusal text
        // only after the looper idles.
        activity.findViewById(R.id.am_status_button).performClick();
        assertEquals(activity.getString(R.string.am_checking_license), statusText(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.am_unlicensed_dialog_body), statusText(activity));

        // Buy opens a chooser wrapping the store URL for this package and keeps the activity open.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("http://market.android.com/details?id=" + PKG), store.getData());
        assertFalse(activity.isFinishing());

        // Quit finishes the activity.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
