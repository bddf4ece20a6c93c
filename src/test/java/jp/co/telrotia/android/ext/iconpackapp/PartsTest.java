/*
 * Tests of the helper parts behind the pickers. CountingProgressListener forwards only the
 * outermost start and stop. The ViewUtils setters look views up by id name from any thread and
 * apply changes on the main looper. The thumbnail loader decrypts assets with the pack key and
 * keeps them in a cache that clear() empties.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.await;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.telrotia.android.ext.iconpackapp.example.MainActivity;
import jp.co.telrotia.android.ext.iconpackapp.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    @Test
    public void nestedProgressReachesTheDelegateOnce() {
        final List<String> calls = new ArrayList<>();
        final CountingProgressListener counting = new CountingProgressListener(new ProgressListener() {
            @Override
            public void startProgress() {
                calls.add("start");
            }

            @Override
            public void stopProgress() {
                calls.add("stop");
            }
        });

        // Nested calls forward only at depth changes. The two starts and first stop forward one
        // "start". The second stop brings the depth to zero and forwards "stop", and a new start
        // forwards "start" again.
        counting.startProgress();
        counting.startProgress();
        counting.stopProgress();
        assertEquals(List.of("start"), calls);
        counting.stopProgress();
        counting.startProgress();
        assertEquals(List.of("start", "stop", "start"), calls);
    }

    @Test
    public void viewUtilsChangeViewsByIdNameFromAnyThread() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, pick(3)).setup().get();
        final TextView status = activity.findViewById(R.id.am_status_text);
        final View.OnClickListener listener = v -> status.setText("clicked");
        final boolean[] results = new boolean[4];

        // The setters are called from a worker thread; each return value says at once whether a
        // view with that id name exists, while the change itself is posted.
        final Thread worker = new Thread(() -> {
            results[0] = ViewUtils.setText(activity, "am_status_text", "from a worker");
            results[1] = ViewUtils.setVisibility(activity, "am_status_layer", View.VISIBLE);
            results[2] = ViewUtils.setOnClickListener(activity, "am_status_button", listener);
            results[3] = ViewUtils.setText(activity, "no_such_view", "lost");
        });
        worker.start();
        worker.join();
        // The text is still empty because the change waits on the main looper.
        assertEquals("", status.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        // The three known names report true; the unknown name reports false and changes nothing.
        assertTrue(results[0] && results[1] && results[2]);
        assertFalse(results[3]);
        assertEquals("from a worker", status.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.am_status_layer).getVisibility());
        // The listener set from the worker is attached once the looper has run.
        activity.findViewById(R.id.am_status_button).performClick();
        assertEquals("clicked", status.getText().toString());

        activity.finish();
        assertTrue(ViewUtils.setText(activity, "am_status_text", "too late"));
        assertEquals("clicked", status.getText().toString());
    }

    @Test
    public void thumbnailsDecryptOnlyWithThePackKeyAndLoadAgainAfterClear() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, pick(3)).setup().get();
        final ImageLoader loader = ((AbstractIconPackActivity) activity).imageLoader;

        // With the pack key, icon2's thumbnail decrypts to a 128 px square.
        final Bitmap thumbnail = loader.iconPackReader.loadBitmap("thumbs/icon2.dat");
        assertEquals(128, thumbnail.getWidth());
        assertEquals(128, thumbnail.getHeight());
        final int[] wrongKey = new int[16];
        final Bitmap garbage = new EncryptedBitmapLoader(activity, wrongKey).loadBitmap("thumbs/icon2.dat");
        // A different key must not reproduce the real image: decoding either fails or yields
        // another size.
        assertTrue(garbage == null || garbage.getWidth() != 128);

        final ImageView view = new ImageView(activity);
        // load fills bitmapCache under the asset path asynchronously; clear() empties it, and a
        // later load fills it again.
        loader.load("thumbs/icon1.dat", view);
        await(() -> loader.bitmapCache.containsKey("thumbs/icon1.dat"));
        loader.clear();
        assertTrue(loader.bitmapCache.isEmpty());

        loader.load("thumbs/icon1.dat", view);
        await(() -> loader.bitmapCache.containsKey("thumbs/icon1.dat"));
    }
}
