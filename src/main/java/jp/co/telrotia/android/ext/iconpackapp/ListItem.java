package jp.co.telrotia.android.ext.iconpackapp;

import android.graphics.drawable.Drawable;

import java.io.IOException;

/**
 * One row of the icon list: a label, a clickable flag and an icon. The icon stays null unless the
 * activity has an image resizer.
 */
final class ListItem {

    final AbstractListIconPackActivity activity;

    CharSequence label;

    int iconResId;

    boolean pending;

    boolean clickable;

    Drawable icon;

    /**
     * Rows built this way are clickable.
     */
    ListItem(final AbstractListIconPackActivity activity, final String label,
            final int iconResId, final String hash) throws IOException,
            UnsupportedDeviceException {
        this(activity, label, iconResId, hash, true);
    }

    ListItem(final AbstractListIconPackActivity activity, final String label,
            final int iconResId, final String hash, final boolean clickable)
            throws IOException, UnsupportedDeviceException {
        this.activity = activity;
        this.label = label;
        this.iconResId = iconResId;
        this.clickable = clickable;
        Drawable d = null;

        // Without a hash, the icon comes from the app's own drawable resource. With a hash, it is
        // decoded through the icon pack reader, and it stays null when there is no reader.
        if (hash == null) {
            d = activity.resources.getDrawable(iconResId);
        } else if (activity.iconPackReader != null) {
            d = activity.resizer.createDrawable(activity.getApplicationContext(),
                    activity.iconPackReader.loadBitmap(hash));
        }

        if ((activity.imageResizer != null) && (d != null)) {
            this.icon = activity.imageResizer.resize(d);
        }
    }
}
