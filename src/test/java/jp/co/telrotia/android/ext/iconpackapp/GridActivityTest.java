/*
 * Robolectric tests that drive the grid picker end to end. They cover what a tap returns for a
 * PICK intent, which extras hooks and the manifest key add, and what a plain launcher start sends
 * instead. They also cover the dialogs shown when no home app or only an old one is present, the
 * about box, and asynchronous thumbnail loading and its failure. Tests change shared setup only
 * through TestSupport.packageInfo() metadata and resolve entries in the shadow package manager,
 * each before the activity is built.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.PKG;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.button;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.click;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.latestDialog;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.message;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.packageInfo;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.pick;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import jp.co.telrotia.android.ext.iconpackapp.example.MainActivity;
import jp.co.telrotia.android.ext.iconpackapp.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric gives each test a fresh application, so metadata and resolve entries changed in one
 * test do not reach the next.
 */
@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {
    /** A pack whose hooks give candidates, a label and an encrypted raw id. */
    public static class HookedActivity extends MainActivity {
        @Override
        protected String[] getIconActivities(final int index, final int resourceId) {
            // One candidate activity is given for every icon; the result must carry it unchanged
            // in the candidates extra.
            return new String[] { "com.example.mail/.Inbox" };
        }

        @Override
        protected String getIconLabel(final int index, final int resourceId) {
            // The label is built from the zero-based position, so tapping position 0 yields "Icon
            // 0".
            return "Icon " + index;
        }

        @Override
        protected int getRawId(final int index, final int resourceId) {
            // Always answers icon3, whatever was tapped. A tap on position 0 (icon1) therefore
            // returns icon3's id and name, and the test expects assetName "Encrypted" alongside.
            return R.drawable.icon3;
        }
    }

    /** A pack whose thumbnail asset is missing. */
    public static class MissingThumbnailActivity extends MainActivity {
        @Override
        protected String getThumbnailAssetPath(final int index, final int resourceId) {
            // Every cell points at an asset that does not exist, so the first thumbnail read fails
            // and the IO error path runs.
            return "thumbs/missing.dat";
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a made-up home activity as able to handle exactly this intent, so that lookups for
     * it find a match. Tests use it to make the SET action and the download URL resolvable.
     */
    private static void resolvable(final Intent intent) {
        final ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.home";
        info.activityInfo.name = "com.example.home.Home";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static MainActivity clickIcon(final Class<? extends MainActivity> type, final Intent intent,
            final int position) {
        // setup() runs create, start, resume and visible, so the grid is laid out before the tap;
        // the position doubles as the row id.
        final MainActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        final GridView grid = activity.findViewById(R.id.icon_grid);
        grid.performItemClick(null, position, position);
        return activity;
    }

    @Test
    public void pickReturnsTheClickedIconAndFinishes() {
        // The number passed to pick is echoed back as sdkVersion 3 here, while pick(2) in later
        // tests is treated as an old home app and refused.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, pick(3)).setup().get();
        // The example gives no public key, so no licence check runs.
        assertEquals(View.GONE, activity.findViewById(R.id.am_status_layer).getVisibility());
        final GridView grid = activity.findViewById(R.id.icon_grid);
        final int[] icons = { R.drawable.icon1, R.drawable.icon2, R.drawable.icon3 };
        // One cell per entry of ICONS, in the same order, each cell built from the matching
        // drawable resource.
        assertEquals(icons.length, grid.getAdapter().getCount());
        for (int i = 0; i < icons.length; i++) {
            final ImageView cell = (ImageView) grid.getAdapter().getView(i, null, grid);
            assertEquals(icons[i], shadowOf(cell.getDrawable()).getCreatedFromResId());
        }

        // Position 1 is icon2, so the result carries icon2's id, its full name in
        // package:type/entry form and the package. auth is null because the default metadata has
        // no DVR_ICONPACK_KEY.
        grid.performItemClick(null, 1, 1);

        final ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        final Intent result = shadow.getResultIntent();
        assertEquals(R.drawable.icon2, result.getIntExtra("resourceId", 0));
        assertEquals(PKG + ":drawable/icon2", result.getStringExtra("resourceName"));
        assertEquals(PKG, result.getStringExtra("package"));
        assertNull(result.getStringExtra("auth"));
        assertEquals(3, result.getIntExtra("sdkVersion", 0));
        // Hook extras appear only when a subclass overrides the hooks; the plain example adds none
        // of them.
        assertFalse(result.hasExtra("candidates") || result.hasExtra("label") || result.hasExtra("assetName"));
        // The picker finishes straight after setting the result, which hands control back to the
        // caller.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutManifestMetaDataPickingReturnsNoAuth() {
        // Dropping the whole metadata bundle must not break the pick; the result simply has no
        // auth.
        packageInfo().applicationInfo.metaData = null;

        final MainActivity activity = clickIcon(MainActivity.class, pick(3), 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getStringExtra("auth"));
    }

    @Test
    public void hooksAndManifestKeyAddToTheResult() {
        // The manifest's DVR_ICONPACK_KEY string is copied into the result as auth.
        packageInfo().applicationInfo.metaData.putString("DVR_ICONPACK_KEY", "pack-key");

        final Intent result = shadowOf(clickIcon(HookedActivity.class, pick(3), 0)).getResultIntent();

        assertEquals("pack-key", result.getStringExtra("auth"));
        assertEquals(R.drawable.icon3, result.getIntExtra("resourceId", 0));
        assertEquals(PKG + ":drawable/icon3", result.getStringExtra("resourceName"));
        assertEquals("Encrypted", result.getStringExtra("assetName"));
        assertArrayEquals(new String[] { "com.example.mail/.Inbox" }, result.getStringArrayExtra("candidates"));
        assertEquals("Icon 0", result.getStringExtra("label"));
    }

    @Test
    public void launchedPlainlySendsTheShortcutOrShowsNoDvr() {
        // A launcher intent rather than PICK, so a tap sends a SETSHORTCUT request with
        // startActivityForResult instead of returning a result.
        final Intent launch = context().getPackageManager().getLaunchIntentForPackage(PKG);
        final MainActivity activity = clickIcon(MainActivity.class, launch, 2);

        final Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("jp.co.telrotia.android.iconpack.SETSHORTCUT", sent.getAction());
        assertEquals(R.drawable.icon3, sent.getIntExtra("resourceId", 0));
        assertEquals(PKG, sent.getStringExtra("package"));
        assertEquals(3, sent.getIntExtra("sdkVersion", 0));
        // Unlike a pick, sending the shortcut leaves the grid open.
        assertFalse(activity.isFinishing());

        // With checkActivities(true), starting an activity that nothing resolves throws. The
        // second tap therefore finds no home app and must end in the no-DVR dialog rather than a
        // crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        ((GridView) activity.findViewById(R.id.icon_grid)).performItemClick(null, 2, 2);

        final AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.no_dvr_title), title(dialog));
        assertEquals(activity.getString(R.string.no_dvr_error), message(dialog));
        assertEquals(activity.getString(R.string.no_dvr_ok), button(dialog, AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void oldHomeAppIsToldToUpdate() {
        // With pick(2) and nothing handling the SET action, the pick is refused with the no-DVR
        // dialog; no result is set and the activity stays.
        final MainActivity activity = clickIcon(MainActivity.class, pick(2), 0);

        assertEquals(activity.getString(R.string.no_dvr_title), title(latestDialog()));
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dvrDialogOffersTheDownloadWhenTheUrlResolves() {
        // Once both the SET action and the download URL resolve, the refusal switches to the
        // old-DVR dialog that offers the download.
        resolvable(new Intent("jp.co.telrotia.android.iconpack.SET"));
        final String url = context().getString(R.string.dvr_url);
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        final MainActivity activity = clickIcon(MainActivity.class, pick(2), 0);

        final AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.old_dvr_title), title(dialog));
        assertEquals(activity.getString(R.string.old_dvr_download), message(dialog));
        assertEquals(activity.getString(R.string.no_dvr_cancel), button(dialog, AlertDialog.BUTTON_NEGATIVE));
        // Cancel only closes the dialog: nothing is started and the activity keeps running.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ((GridView) activity.findViewById(R.id.icon_grid)).performItemClick(null, 0, 0);
        // A second tap shows the dialog again; its positive button opens the download URL and
        // finishes the activity.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutBoxShowsContentAndOpensTheLink() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, pick(3)).setup().get();
        final RoboMenu menu = new RoboMenu(activity);
        // The options menu is filled into a standalone RoboMenu by calling onCreateOptionsMenu
        // directly, so menu_about can be found and selected.
        assertTrue(activity.onCreateOptionsMenu(menu));

        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_about)));

        final AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.about_title), title(dialog));
        assertEquals(activity.getString(R.string.about_content), message(dialog));
        assertEquals(activity.getString(R.string.about_button_close), button(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(activity.getString(R.string.about_button_link), button(dialog, AlertDialog.BUTTON_POSITIVE));
        // The positive button opens about_link with ACTION_VIEW.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.about_link)), opened.getData());
    }

    @Test
    public void cellsShowTheDecryptedThumbnails() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, pick(3)).setup().get();
        final GridView grid = activity.findViewById(R.id.icon_grid);
        // Thumbnails arrive asynchronously, so the test first waits for all three cells to exist
        // and then for each cell's bitmap to reach its final size.
        TestSupport.await(() -> grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            final ImageView cell = (ImageView) grid.getChildAt(i);
            // The 128 px thumbnail, scaled to the loader's box of 1.5 x 80 px; the icons are 48 px.
            TestSupport.await(() -> cell.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight() == 120);
            final Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
            assertEquals(120, shown.getWidth());
            // The shown bitmap is expected to be mutable.
            assertTrue(shown.isMutable());
        }
    }

    @Test
    public void missingThumbnailShowsTheIoErrorAndQuits() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MissingThumbnailActivity.class, pick(3)).setup()
                .get();
        // The read failure surfaces later as a dialog, so the test waits for one to appear.
        TestSupport.await(() -> latestDialog() != null);

        final AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.ioerror_title), title(dialog));
        assertEquals(activity.getString(R.string.ioerror), message(dialog));
        // After a failed read, the loader's stopped flag must be set.
        assertTrue(((AbstractIconPackActivity) activity).imageLoader.stopped.get());
        // The dialog's negative button ends the activity.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
