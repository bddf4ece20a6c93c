/*
 * Runnable run on the ImageLoader's handler thread that loads one thumbnail. It takes the bitmap
 * from the loader's SoftReference cache, or decodes it and scales it to the reader's image size,
 * then posts a copy to the view. An IOException or UnsupportedDeviceException sets the shared
 * stopped flag, after which later tasks for the same loader do nothing.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * サムネイル画像を読み込み、縮小してビューに設定します.
 */
final class ImageLoadTask implements Runnable {
    final ImageLoader loader;
    private final String path;
    private final View view;

    ImageLoadTask(final ImageLoader imageLoader, final View view, final String path) {
        this.loader = imageLoader;
        this.path = path;
        this.view = view;
    }

    @Override
    public final void run() {
        // Skipped once any earlier task has failed.
        if (!loader.stopped.get()) {
            try {
                if (view instanceof ImageView) {
                    final ImageView image = (ImageView) view;
                    final int box = loader.iconPackReader.getImageSize();
                    final SoftReference entry = (SoftReference) loader.bitmapCache.get(path);
                    Bitmap bitmap = null;

                    if (entry != null) {
                        bitmap = (Bitmap) entry.get();
                    }

                    // A missing entry and an entry whose bitmap was reclaimed both lead to a fresh
                    // load and a cache update.
                    if (bitmap == null) {
                        // The decoded source is recycled after scaling, so only the scaled bitmap
                        // is cached.
                        bitmap = ImageLoader.scaleBitmap(loader.iconPackReader.loadBitmap(path), true, box);
                        loader.bitmapCache.put(path, new SoftReference(bitmap));
                    }

                    // The view gets a mutable ARGB_8888 copy, so the cached bitmap itself is never
                    // handed to a view.
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    image.post(new BitmapSetter(image, bitmap));
                }
            }
            catch (final IOException e) {
                // 以降の読み込みを停止します
                loader.controller.showIoError();
                loader.stopped.set(true);
            }
            catch (final UnsupportedDeviceException e) {
                loader.controller.showUnsupported();
                loader.stopped.set(true);
            }
        }
    }
}
