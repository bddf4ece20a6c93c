package jp.co.telrotia.android.ext.iconpackapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * {@code content://<パッケージ名>.provider/salt/*} を提供するコンテントプロバイダ.
 * 参照のみをサポートします.
 */
public class IconpackProvider extends ContentProvider {
    private ProviderHelper providerHelper;

    protected IconpackProvider() {
        super();
        providerHelper = null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return providerHelper.getMimeType(uri);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        providerHelper = new ProviderHelper(getContext());
        // Provider start-up succeeds only when the helper can open its ConfigStore.
        return providerHelper.open();
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {
        // Projection, selection, arguments and sort order are not passed on; only the URI chooses
        // what is returned.
        return providerHelper.query(uri);
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
