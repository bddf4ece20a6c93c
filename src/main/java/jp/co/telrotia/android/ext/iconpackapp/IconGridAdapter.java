/*
 * Adapter that fills the grid with one ImageView per icon resource id from the activity, in array
 * order, and turns a click on a cell into onIconSelected with that cell's position and id. Each
 * cell first shows the resource drawable, downscaled when it is a tall bitmap. When the activity
 * also supplies a thumbnail path and has an ImageLoader, the cell asks the loader to replace that
 * image asynchronously.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * {@link AbstractIconPackActivity#getGridViewId()}で指定されたグリッドビューとバインドされる.
 */
final class IconGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final AbstractIconPackActivity activity;
    private final Context context;
    /**
     * Fetched once in the constructor; later results of getIconResourceId are not seen.
     */
    private final int[] iconIds;

    IconGridAdapter(final AbstractIconPackActivity activity, final Context context) {
        super();
        this.activity = activity;
        this.context = context;
        iconIds = activity.getIconResourceId();
    }

    @Override
    public final int getCount() {
        return iconIds.length;
    }

    @Override
    public final Object getItem(final int position) {
        // Items are just their positions; the id is looked up in iconIds where it is needed.
        return position;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final ImageView imageView;
        // New cells take their size and padding from the grid_size and padding_size dimens,
        // defaulting to 72 and 4 raw pixels. Recycled cells keep the settings they already have.
        if (convertView == null) {
            imageView = new ImageView(context);
            final int gridSize = activity.getDimensionPixelSize("grid_size", 72);
            imageView.setLayoutParams(new AbsListView.LayoutParams(gridSize, gridSize));
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            final int padding = activity.getDimensionPixelSize("padding_size", 4);
            imageView.setPadding(padding, padding, padding, padding);
        }
        else {
            imageView = (ImageView) convertView;
        }

        final Resources resources = context.getResources();
        final int drawableId = iconIds[position];
        final Drawable drawable = resources.getDrawable(drawableId);
        // Bitmaps taller than 110 pixels are scaled to the image_size height, default 60, keeping
        // their aspect ratio. For example, 200 wide by 150 high becomes 80 by 60. recycleSource is
        // false, so the drawable's own bitmap stays usable.
        if (drawable instanceof BitmapDrawable && drawable.getMinimumHeight() > 110) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            final Bitmap scaledBitmap = ImageLoader.scaleBitmap(bitmapDrawable.getBitmap(), false,
                    activity.getDimensionPixelSize("image_size", 60));
            imageView.setImageBitmap(scaledBitmap);
        }
        else {
            imageView.setImageDrawable(drawable);
        }
        final String path = activity.getThumbnailAssetPath(position, drawableId);
        if (path != null && activity.imageLoader != null) {
            // The loader later posts the thumbnail over the drawable set above.
            activity.imageLoader.load(path, imageView);
        }
        return imageView;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        // The position maps straight into iconIds, the same way getView maps it.
        activity.onIconSelected(position, iconIds[position]);
    }
}
