/*
 * Tests of the list picker. While loading it shows one placeholder row; once loaded, each row
 * shows its label with a decrypted, resized thumbnail, and a tap returns the tapped icon. The list
 * must still load without manifest metadata. A missing thumbnail stops loading with the IO error
 * dialog, keeping only the rows loaded before it.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.PKG;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.await;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.latestDialog;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.packageInfo;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.telrotia.android.ext.iconpackapp.example.IconListActivity;
import jp.co.telrotia.android.ext.iconpackapp.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    /** A pack whose second thumbnail asset is missing. */
    public static class MissingThumbnailList extends IconListActivity {
        @Override
        protected String getThumbnailAssetPath(final int index, final int resourceId) {
            // Only index 1 fails, so row 0 loads and the read for the second row stops the list.
            return index == 1 ? "thumbs/missing.dat" : super.getThumbnailAssetPath(index, resourceId);
        }
    }

    private static TextView row(final ListView list, final int position) {
        // Passing no convertView builds a fresh row to inspect.
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    @Test
    public void loadingRowThenLoadedRowsThenPick() throws Exception {
        final org.robolectric.android.controller.ActivityController<IconListActivity> controller = Robolectric
                .buildActivity(IconListActivity.class, pick(3)).create();
        final IconListActivity activity = controller.get();
        final ListView list = activity.getListView();
        // Before start, the adapter holds only the single loading placeholder.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.loading), row(list, 0).getText().toString());

        controller.start().resume().visible();
        // The placeholder is replaced once all three rows have loaded.
        await(() -> list.getAdapter().getCount() == 3);

        final String[] labels = activity.getResources().getStringArray(R.array.icon_labels);
        final int[] icons = { R.drawable.icon1, R.drawable.icon2, R.drawable.icon3 };
        for (int i = 0; i < 3; i++) {
            final TextView row = row(list, i);
            assertEquals(labels[i], row.getText().toString());
            // The decrypted 128 px thumbnail, resized to image_size (48 dp by default); a 48 px icon
            // of the pack would be used as it is.
            final Drawable icon = row.getCompoundDrawables()[0];
            // The row's drawable must be the thumbnail, not the pack's own icon resource.
            assertNotEquals(icons[i], shadowOf(icon).getCreatedFromResId());
            assertEquals(48, icon.getIntrinsicWidth());
            assertEquals(48, icon.getIntrinsicHeight());
        }

        // Position 1 is icon2, so the result names icon2 and the activity finishes.
        list.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final Intent result = shadowOf(activity).getResultIntent();
        assertEquals(R.drawable.icon2, result.getIntExtra("resourceId", 0));
        assertEquals(PKG + ":drawable/icon2", result.getStringExtra("resourceName"));
        assertEquals(3, result.getIntExtra("sdkVersion", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutManifestMetaDataTheListStillLoads() throws Exception {
        packageInfo().applicationInfo.metaData = null;

        final ListView list = Robolectric.buildActivity(IconListActivity.class, pick(3)).setup().get().getListView();

        await(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void missingThumbnailStopsTheListWithTheIoError() throws Exception {
        final IconListActivity activity = Robolectric.buildActivity(MissingThumbnailList.class, pick(3)).setup()
                .get();
        final IconListAdapter adapter = (IconListAdapter) activity.getListAdapter();
        // Waits for both the dialog and row 0 leaving its pending state, so the row count checked
        // next is final.
        await(() -> latestDialog() != null && !adapter.getListItem(0).pending);

        final AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.ioerror_title), TestSupport.title(dialog));
        // The rows before the failing one are kept.
        assertEquals(1, adapter.getCount());
        // The error dialog's negative button finishes the activity.
        TestSupport.click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
