/*
 * Installs a freshly built list into the activity's IconListAdapter; LoadListTask posts it with
 * runOnUiThread.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import java.util.List;

final class ListUpdateTask implements Runnable {

    final LoadListTask parent;

    private final List items;

    ListUpdateTask(final LoadListTask parent, final List items) {
        this.parent = parent;
        this.items = items;
    }

    public final void run() {
        final IconListAdapter adapter = (IconListAdapter) this.parent.activity
                .getListAdapter();

        if (adapter != null) {
            synchronized (this.parent.activity.getListAdapter()) {
                adapter.items = this.items;

                // An empty list invalidates the data set instead of reporting a change, and items
                // must not be null. When there is no adapter, the list is discarded.
                if (this.items.size() > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetInvalidated();
                }
            }
            this.parent.activity.getListView().invalidate();
        }
    }
}
