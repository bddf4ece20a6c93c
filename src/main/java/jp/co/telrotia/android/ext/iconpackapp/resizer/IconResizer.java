/*
 * Resizes drawables to a square target; init must be called before resize.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IconResizer {
	Drawable resize(Drawable icon);

	void init(Context context, DrawableFactory factory, int iconSize);
}
