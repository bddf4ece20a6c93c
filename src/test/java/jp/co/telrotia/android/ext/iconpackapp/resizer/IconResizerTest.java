/*
 * Checks the resizer made by IconResizerFactory for 48 pixels. An icon of any other size comes
 * back as a new 48×48 bitmap, with the icon drawn into it scaled to fit, centred and with its
 * aspect kept. An icon that is already 48×48 comes back as the same object. SizedIcon reports a
 * chosen intrinsic size and records the bounds it was drawn with, which is how the tests read back
 * its placement.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconResizerTest {
    /** An icon of a given size that records where it was drawn. */
    static final class SizedIcon extends Drawable {
        final int width;
        final int height;
        final Rect drawnAt = new Rect();

        SizedIcon(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public void draw(final Canvas canvas) {
            // Only the bounds are recorded and nothing is painted, so the bitmap's pixels are
            // never checked.
            drawnAt.set(getBounds());
        }

        @Override
        public void setAlpha(final int alpha) {
        }

        @Override
        public void setColorFilter(final ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    private static final IconResizer RESIZER = IconResizerFactory.create(RuntimeEnvironment.getApplication(), 48);

    private static Rect resize(final SizedIcon icon) {
        final Drawable result = RESIZER.resize(icon);
        // The resizer must return a new drawable rather than change the one it was given.
        assertNotSame(icon, result);
        assertTrue(result instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) result).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) result).getBitmap().getHeight());
        // These are the bounds from the icon's last draw, that is, its place inside the 48×48
        // bitmap.
        return icon.drawnAt;
    }

    @Test
    public void iconsAreFittedIntoTheSizeKeepingTheirAspect() {
        final SizedIcon wide = new SizedIcon(96, 48);
        wide.setBounds(1, 2, 3, 4);
        // A 96×48 icon scales by 48/96 to 48×24, which leaves (48−24)/2 = 12 rows above and below.
        assertEquals(new Rect(0, 12, 48, 36), resize(wide));
        // The caller's own bounds must be put back after drawing.
        assertEquals(new Rect(1, 2, 3, 4), wide.getBounds());

        assertEquals(new Rect(12, 0, 36, 48), resize(new SizedIcon(48, 96)));
        assertEquals(new Rect(0, 0, 48, 48), resize(new SizedIcon(100, 100)));
        // Smaller icons are enlarged too: 24×12 doubles to 48×24.
        assertEquals(new Rect(0, 12, 48, 36), resize(new SizedIcon(24, 12)));

        final SizedIcon equal = new SizedIcon(48, 48);
        assertSame(equal, RESIZER.resize(equal));
    }
}
