/*
 * Runnable that sets a bitmap on an ImageView; ImageLoadTask posts it with View.post so a bitmap
 * made on the loader thread is applied on the UI thread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * UIスレッドで画像を設定します。
 */
final class BitmapSetter implements Runnable {
    private final ImageView imageView;
    private final Bitmap bitmap;

    BitmapSetter(final ImageView imageView, final Bitmap bitmap) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        imageView.setImageBitmap(bitmap);
    }
}
