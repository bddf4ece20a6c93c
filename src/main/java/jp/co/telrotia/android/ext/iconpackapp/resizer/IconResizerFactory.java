/*
 * Builds a ready-to-use IconResizer: it picks the platform-matching DrawableFactory and
 * initializes a square target of iconSize.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.Context;

public final class IconResizerFactory {
	private IconResizerFactory() {
		// スタティック関数専用
	}

	public static IconResizer create(Context appContext, int iconSize) {
		final IconResizer resizer = new IconResizerImpl();
		final DrawableFactory factory = CompatFactoryLoader.create();
		resizer.init(appContext, factory, iconSize);
		return resizer;
	}
}
