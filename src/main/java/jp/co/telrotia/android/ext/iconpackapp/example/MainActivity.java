/*
 * Defines the example pack in one place: the display order of the icons, the thumbnail key, and
 * the rule that maps an icon position to its encrypted thumbnail asset. The grid returns these
 * through its overrides, and IconListActivity reuses the same statics, so a change here affects
 * both pickers.
 */
package jp.co.telrotia.android.ext.iconpackapp.example;

import jp.co.telrotia.android.ext.iconpackapp.AbstractIconPackActivity;

/**
 * 例のアイコンパックのグリッド. ランチャーから、またはPICKインテントで起動されます.
 */
public class MainActivity extends AbstractIconPackActivity
{
    /**
     * 表示するアイコン. 表示順に並べます.
     */
    static final int[] ICONS = { R.drawable.icon1, R.drawable.icon2, R.drawable.icon3 };

    /**
     * サムネイル画像の暗号化キー. AES/CBCの鍵とIVを兼ねます.
     */
    static final int[] KEY = { 0x3a, 0x91, 0x07, 0xc4, 0x5e, 0x22, 0xb8, 0x6d, 0xf0, 0x13, 0x8a, 0x49, 0xd6, 0x7f,
            0x2c, 0xe5 };

    /**
     * @return アイコンの位置に対応する暗号化サムネイル画像のアセットパス
     */
    static String thumbnailPath(final int index)
    {
        // Positions are zero-based but asset names start at one. For example, index 0 gives
        // thumbs/icon1.dat and index 2 gives thumbs/icon3.dat.
        return "thumbs/icon" + (index + 1) + ".dat";
    }

    @Override
    protected int[] getIconResourceId()
    {
        return ICONS;
    }

    @Override
    protected int[] getKeyBytes()
    {
        return KEY;
    }

    @Override
    protected String getThumbnailAssetPath(final int index, final int resourceId)
    {
        return thumbnailPath(index);
    }
}
