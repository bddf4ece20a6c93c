/*
 * Gives the list-style picker the example pack's icons, labels, thumbnail key and thumbnail asset
 * paths. Icons, key and paths come from MainActivity's statics, so the grid and the list always
 * show the same pack in the same order.
 */
package jp.co.telrotia.android.ext.iconpackapp.example;

import jp.co.telrotia.android.ext.iconpackapp.AbstractListIconPackActivity;

/**
 * 例のアイコンパックのリスト. PICKインテントで起動されます.
 */
public class IconListActivity extends AbstractListIconPackActivity
{
    @Override
    protected int[] getIconResourceId()
    {
        return MainActivity.ICONS;
    }

    @Override
    protected String getLabel(final int index, final int resourceId)
    {
        // Labels are matched by position, so icon_labels must have at least as many entries as
        // ICONS; a shorter array makes this index throw ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.icon_labels)[index];
    }

    @Override
    protected int[] getKeyBytes()
    {
        return MainActivity.KEY;
    }

    @Override
    protected String getThumbnailAssetPath(final int index, final int resourceId)
    {
        return MainActivity.thumbnailPath(index);
    }
}
