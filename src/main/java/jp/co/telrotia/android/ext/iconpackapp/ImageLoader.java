/*
 * Loads encrypted thumbnails for views on one background HandlerThread, which is created on the
 * first load and shut down by clear. Each load posts an ImageLoadTask, and these tasks share
 * bitmapCache and the stopped flag and report errors through the controller. scaleBitmap is also
 * used by the grid adapter to shrink tall resource bitmaps.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * 暗号化されたサムネイル画像を別スレッドで読み込み、ビューに設定します.
 * </p>
 * <p>
 * 読み込んだ画像はSoftReferenceでキャッシュします.
 * </p>
 */
public final class ImageLoader {
    /**
     * アイコン画像の実体と、コントローラ.
     */
    final EncryptedBitmapLoader iconPackReader;
    /**
     * Receives the I/O and unsupported-device errors raised by the load tasks.
     */
    final ActivityController controller;

    /**
     * 読み込みエラー後の停止フラグ.
     */
    final AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * パスごとの画像のキャッシュ.
     */
    final Map bitmapCache = Collections.synchronizedMap(new HashMap());

    /**
     * 画像更新の更新スレッド.
     */
    private Handler handler;

    /**
     * 画像の読み込み元とコントローラを受け取ります.
     *
     * @param iconPackReader
     *            画像リソース
     * @param controller
     *            画像表示のコントローラ
     */
    public ImageLoader(final ActivityController controller, final EncryptedBitmapLoader iconPackReader) {
        this.iconPackReader = iconPackReader;
        this.controller = controller;
    }

    /**
     * 縦横比を維持して画像の高さを合わせます.
     *
     * @param recycleSource
     *            元の画像をリサイクルするときtrue
     * @param box
     *            サイズ指定. この高さにサイズを合わせる.
     * @return スケーリングした新しい画像.
     */
    static Bitmap scaleBitmap(final Bitmap bitmap, final boolean recycleSource, final int box) {
        if (bitmap == null) {
            return null;
        }

        // 縦横比維持.
        final int height = bitmap.getHeight();
        // Width is scaled by box/height to keep the aspect ratio. For example, 300 by 150 with box
        // 60 gives 300 × 60 / 150 = 120, and the float is truncated to an int width.
        final float scale = (float) bitmap.getWidth() * box / height;
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) scale, box, true);
        // createScaledBitmap can return the source itself when the size is unchanged, so the
        // source is recycled only when a new bitmap was made.
        if (recycleSource && scaledBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

    /**
     * ビューに画像を非同期で設定します。
     *
     * @param path
     *            アセットのパス.
     * @param view
     *            画像表示先ビュー
     */
    public final void load(final String path, final View view) {
        // A null path or view is ignored, and no thread is started for it.
        if (path == null || view == null) {
            return;
        }

        ensureUpdaterThread();

        // Tasks run one at a time, in posting order, on the single updater thread.
        handler.post(new ImageLoadTask(this, view, path));
    }

    /**
     * キャッシュを消去し、更新スレッドを終了します。
     */
    public final synchronized void clear() {
        bitmapCache.clear();

        if (handler != null) {
            // Quitting the looper ends the updater thread. Because handler is reset to null, a
            // later load starts a new thread.
            handler.getLooper().quit();
            handler = null;
        }
    }

    /**
     * 更新スレッドが無ければ開始します.
     */
    private synchronized void ensureUpdaterThread() {
        // Synchronized together with clear, so creating the handler and tearing it down cannot
        // overlap.
        if (handler == null) {
            final HandlerThread thread = new HandlerThread("ViewUpdater");
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }
}
