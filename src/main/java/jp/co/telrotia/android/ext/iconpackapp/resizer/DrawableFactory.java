/*
 * Turns a rendered bitmap into a Drawable; IconResizerImpl uses it for every resized icon.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface DrawableFactory {
	public Drawable createDrawable(Context context, Bitmap bitmap);
}
