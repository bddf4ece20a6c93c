/*
 * Wraps a bitmap with the context's Resources, giving the drawable that context's density, and
 * falls back to the single-argument constructor when the context is null.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DonutCompatImpl implements DrawableFactory {
	@Override
	public final Drawable createDrawable(Context context, Bitmap bitmap) {
		return context == null ? new BitmapDrawable(bitmap)
				: new BitmapDrawable(context.getResources(), bitmap);
	}
}
