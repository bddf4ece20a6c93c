/*
 * Supplies ListItem objects from its items list to a ListView, one TextView row each with a label
 * and an optional left icon.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * An adapter for a list of various icons.
 * 
 */
final class IconListAdapter extends BaseAdapter {

    final AbstractListIconPackActivity activity;

    protected final LayoutInflater inflater;

    protected final int layoutId;

    protected List items;

    IconListAdapter(AbstractListIconPackActivity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row layout is found by name in the activity's resources, with the platform's
        // activity_list_item used when the name is absent.
        final int customLayoutId = activity.resources.getIdentifier(
                "iconpack_list_item_2", "layout", activity.getPackageName());
        this.layoutId = (customLayoutId == 0) ? android.R.layout.activity_list_item
                : customLayoutId;
        this.items = activity.makeInitialListItems();
    }

    public final ListItem getListItem(final int pos) {
        return ((this.items == null) ? null : (ListItem) this.items.get(pos));
    }

    /**
     * items may be null until a list is loaded; getCount then reports 0, so getView is not called
     * against a null list.
     */
    public final int getCount() {
        return ((this.items != null) ? this.items.size() : 0);
    }

    public final Object getItem(final int position) {
        // Returns the position rather than the ListItem; getListItem returns the item itself.
        return Integer.valueOf(position);
    }

    public final long getItemId(final int position) {
        return position;
    }

    public final View getView(final int position, final View conv,
            final ViewGroup list) {
        final View v = ((conv == null) ? this.inflater.inflate(this.layoutId,
                list, false) : conv);
        final ListItem item = (ListItem) this.items.get(position);
        v.setClickable(item.clickable);
        // The inflated layout's root must be a TextView, or this cast throws.
        final TextView tv = (TextView) v;
        tv.setText(item.label);

        if (item.icon != null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null,
                    null);
        }
        v.setClickable(!item.clickable);
        return v;
    }
}
