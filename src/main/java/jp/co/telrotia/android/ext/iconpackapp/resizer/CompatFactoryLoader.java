/*
 * Chooses a DrawableFactory by checking whether BitmapDrawable has a (Resources, Bitmap)
 * constructor. If it does, DonutCompatImpl is used; if not, or if the check fails,
 * CupcakeCompatImpl is used.
 */
package jp.co.telrotia.android.ext.iconpackapp.resizer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class CompatFactoryLoader {
	private CompatFactoryLoader() {
		// スタティック関数のみ
	}

	public static DrawableFactory create() {
		try {
			// getConstructor throws rather than returning null when the constructor is absent, so
			// the catch handles that case.
			if (BitmapDrawable.class.getConstructor(Resources.class,
					Bitmap.class) != null) {
				return loadImpl("jp.co.telrotia.android.ext.iconpackapp.resizer.DonutCompatImpl");
			}
		} catch (Throwable t) {
			// 何もしない
		}
		return loadImpl("jp.co.telrotia.android.ext.iconpackapp.resizer.CupcakeCompatImpl");
	}

	/**
	 * Loading by name means DonutCompatImpl is resolved only when it is selected. Any failure to
	 * load or instantiate it falls back to CupcakeCompatImpl.
	 */
	private static DrawableFactory loadImpl(String className) {
		DrawableFactory impl = null;
		try {
			@SuppressWarnings("rawtypes")
			Class implClass = Class.forName(className);
			impl = (DrawableFactory) implClass.newInstance();

		} catch (Throwable e) {
			impl = new CupcakeCompatImpl();
		}
		return impl;
	}
}
