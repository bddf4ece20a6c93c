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
            final int iconResId, final String thumbnailPath) throws IOException,
            UnsupportedDeviceException {
        this(activity, label, iconResId, thumbnailPath, true);
    }

    ListItem(final AbstractListIconPackActivity activity, final String label,
            final int iconResId, final String thumbnailPath, final boolean clickable)
            throws IOException, UnsupportedDeviceException {
        this.activity = activity;
        this.label = label;
        this.iconResId = iconResId;
        this.clickable = clickable;
        Drawable d = null;

        // Without a thumbnail path, the icon comes from the app's own drawable resource. With a
        // path, it is decoded through the icon pack reader, and it stays null when there is no
        // reader.
        if (thumbnailPath == null) {
            d = activity.resources.getDrawable(iconResId);
        } else if (activity.iconPackReader != null) {
            d = activity.drawableFactory.createDrawable(activity.getApplicationContext(),
                    activity.iconPackReader.loadBitmap(thumbnailPath));
        }

        if ((activity.imageResizer != null) && (d != null)) {
            this.icon = activity.imageResizer.resize(d);
        }
    }
}
