/*
 * Fits a drawable into a square bitmap of the configured size, keeping its aspect ratio and
 * centring it, then wraps the bitmap through the DrawableFactory. Until init runs, width and
 * height stay -1 and resize returns the icon unchanged. canvas and bounds are instance fields
 * reused by every call to resize.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

/**
 * アイコンの拡縮をサポートするユーティリティクラス
 * 
 */
final class IconResizerImpl implements IconResizer {
	protected DrawableFactory factory;
	protected Context context;

	protected int width = -1;
	protected int height = -1;
	// 一時領域、内部でのみ使用する
	protected final Rect bounds = new Rect();
	protected Canvas canvas = new Canvas();

	@Override
	public final Drawable resize(final Drawable icon) {
		final int iconWidth = width;
		final int iconHeight = height;
		int contentWidth = icon.getIntrinsicWidth();
		int contentHeight = icon.getIntrinsicHeight();

		// The intrinsic sizes were read above, so changing a PaintDrawable here affects later
		// measurements, not this call.
		if (icon instanceof PaintDrawable) {
			PaintDrawable painter = (PaintDrawable) icon;
			painter.setIntrinsicWidth(iconWidth);
			painter.setIntrinsicHeight(iconHeight);
		}

		if (iconWidth > 0 && iconHeight > 0) {
			// Example downscale: a 96x64 icon into 48 gives ratio 1.5, contentHeight
			// (int)(48/1.5)=32 and contentWidth 48, drawn at (0,8)-(48,40).
			if (iconWidth < contentWidth || iconHeight < contentHeight) {
				// origin icon bigger than resized image size
				final float ratio = (float) contentWidth / contentHeight;
				if (contentWidth > contentHeight) {
					contentHeight = (int) (iconWidth / ratio);
					contentWidth = iconWidth;
				} else if (contentHeight > contentWidth) {
					contentWidth = (int) (iconHeight * ratio);
					contentHeight = iconHeight;
				} else {
					contentWidth = iconWidth;
					contentHeight = iconHeight;
				}
				// RGB_565 is used only for square opaque content; anything else keeps an alpha
				// channel.
				final Bitmap.Config c = contentWidth == contentHeight
						&& icon.getOpacity() == PixelFormat.OPAQUE ? Bitmap.Config.RGB_565
						: Bitmap.Config.ARGB_8888;
				// The bitmap is always the full target size, so the margins around centred content
				// stay transparent.
				final Bitmap thumb = Bitmap.createBitmap(this.width,
						this.height, c);
				final Canvas canvas = this.canvas;
				canvas.setBitmap(thumb);
				// The caller's bounds are saved and restored, so only the drawing uses the
				// temporary bounds.
				bounds.set(icon.getBounds());
				final int x = (iconWidth - contentWidth) / 2;
				final int y = (iconHeight - contentHeight) / 2;
				icon.setBounds(x, y, x + contentWidth, y + contentHeight);
				icon.draw(canvas);
				icon.setBounds(bounds);
				return toDrawable(this.context, thumb);

			} else if (contentWidth < iconWidth && contentHeight < iconHeight) {
				// origin icon smaller than resized image size
				final int max = Math.max(contentHeight, contentWidth);
				// Example upscale: a 32x16 icon into 48 gives max 32, width 48 and height 24,
				// drawn at (0,12)-(48,36). Both sides must be strictly smaller, so a 48x32 icon
				// into 48 matches neither branch.
				final int width = contentWidth * iconWidth / max;
				final int height = contentHeight * iconHeight / max;
				final Bitmap.Config c = Bitmap.Config.ARGB_8888;
				final Bitmap thumb = Bitmap.createBitmap(this.width,
						this.height, c);
				final Canvas canvas = this.canvas;
				canvas.setBitmap(thumb);
				bounds.set(icon.getBounds());
				final int x = (iconWidth - width) / 2;
				final int y = (iconHeight - height) / 2;
				icon.setBounds(x, y, x + width, y + height);
				icon.draw(canvas);
				icon.setBounds(bounds);
				return toDrawable(this.context, thumb);
			}
		}
		// Reached when init has not run or neither branch matched, returning the original
		// drawable.
		return icon;
	}

	private Drawable toDrawable(Context context, Bitmap bitmap) {
		return this.factory.createDrawable(context, bitmap);
	}

	@Override
	public final void init(Context applicationContext,
			DrawableFactory factory, int iconSize) {
		// Clears dithering and enables bitmap filtering for every draw onto the shared canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
				Paint.FILTER_BITMAP_FLAG));
		this.context = applicationContext;
		this.factory = factory;
		this.width = iconSize;
		this.height = iconSize;
	}
}
