/*
 * Static helpers that find a view by its id name and set its visibility, click listener or text
 * from any thread. Each helper resolves the name with findView. On the main thread it applies the
 * change directly; otherwise it posts a VisibilitySetter, ClickListenerSetter or TextSetter
 * through runOnUiThread. A finishing activity is left untouched but still reported as true, and
 * false means the name matched no view, or for setText no TextView.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * Utilities for View.
 */
public final class ViewUtils {
    /** Disable constructor. */
    private ViewUtils() {
    }

    /**
     * 要求されたビューが見つかった場合、必要であれば処理をUIスレッドでポストします.
     *
     * @param activity
     *            対象のActivity
     * @param id
     *            ビューのID. runtime resource IDではなく、R.idの名前を指定します.
     * @param visibility
     *            表示状態
     * @return 指定されたビューが存在し、実行キューに追加された場合、true
     */
    public static boolean setVisibility(final Activity activity, final String id, final int visibility) {
        // Returns true without touching any view once the activity is finishing.
        if (activity.isFinishing()) {
            return true;
        }
        final View view = findView(activity, id);
        if (view == null) {
            return false;
        }
        // On the main thread the change is applied at once; off it, the direct call is skipped.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            try {
                view.setVisibility(visibility);
                return true;
            }
            catch (IllegalThreadStateException e) {
                // fall through.
            }
        }
        // Reached off the main thread, or when the direct call threw IllegalThreadStateException.
        // The change then runs later, so true means queued rather than already applied.
        activity.runOnUiThread(new VisibilitySetter(view, visibility));
        return true;
    }

    /**
     * 要求されたイベントリスナが見つかった場合、必要であれば処理をUIスレッドでポストします.
     *
     * @param activity
     *            対象のActivity
     * @param id
     *            ビューのID. runtime resource IDではなく、R.idの名前を指定します.
     * @param listener
     *            ボタンクリックのリスナ
     * @return 指定されたビューが存在し、実行キューに追加された場合、true
     */
    public static boolean setOnClickListener(final Activity activity, final String id,
            final View.OnClickListener listener) {
        if (activity.isFinishing()) {
            return true;
        }
        final View view = findView(activity, id);
        if (view == null) {
            return false;
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            try {
                view.setOnClickListener(listener);
                return true;
            }
            catch (IllegalThreadStateException e) {
                // fall through.
            }
        }
        // Same fallback as setVisibility: the listener is attached later on the UI thread.
        activity.runOnUiThread(new ClickListenerSetter(view, listener));
        return true;
    }

    /**
     * 要求されたTextViewが見つかった場合、必要であれば処理をUIスレッドでポストします.
     *
     * @param activity
     *            対象のActivity
     * @param id
     *            TextViewのID. runtime resource IDではなく、R.idの名前を指定します.
     * @param text
     *            表示する内容
     * @return 指定されたビューが存在し、実行キューに追加された場合、true
     */
    public static boolean setText(final Activity activity, final String id, final CharSequence text) {
        if (activity.isFinishing()) {
            return true;
        }
        final View view = findView(activity, id);
        // instanceof also rejects null, so both an unknown name and a view that is not a TextView
        // return false.
        if (!(view instanceof TextView)) {
            return false;
        }
        final TextView textView = (TextView) view;
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            try {
                textView.setText(text);
                return true;
            }
            catch (IllegalThreadStateException e) {
                // fall through.
            }
        }
        // Same fallback: the text is set later on the UI thread.
        activity.runOnUiThread(new TextSetter(textView, text));
        return true;
    }

    private static View findView(final Activity activity, final String id) {
        final int resourceId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        // getIdentifier returns 0 for a name absent from this package's ids, which becomes null
        // here instead of a lookup with id 0.
        return resourceId == 0 ? null : activity.findViewById(resourceId);
    }
}
