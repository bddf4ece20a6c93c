/*
 * Backs IconpackProvider. When constructed it reads a database version from manifest meta-data,
 * and open then creates a ConfigStore with that version. It maps the provider's URIs to a MIME
 * type and answers queries by looking up the second path segment. If open failed or was never
 * called, query creates the store itself.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * {@link IconpackProvider}の処理を実装します.
 */
final class ProviderHelper {
    private final Context context;
    private final int databaseVersion;

    /**
     * 遅延初期化される{@link ConfigStore}.
     */
    private ConfigStore database;

    /**
     * コンテキストを保持し、データベースのバージョンを読み取ります.
     *
     * @param context
     */
    ProviderHelper(final Context context) {
        this.context = context;
        // Read once here, so a changed manifest value only affects a newly built helper.
        databaseVersion = readDatabaseVersion(context);
    }

    /**
     * AndroidManifestのメタデータDVR_DATABASE_VERSIONを読み取ります.
     *
     * @return DB instance version
     */
    private static int readDatabaseVersion(final Context context) {
        // Version 1 is used when the package lookup fails or the manifest has no meta-data or no
        // DVR_DATABASE_VERSION.
        int version = 1;
        try {
            final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            final Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                // The default of 1 also covers meta-data that lacks this key.
                version = metaData.getInt("DVR_DATABASE_VERSION", 1);
            }
        }
        catch (final PackageManager.NameNotFoundException ignored) {
            // 見つからない場合は1
        }
        return version;
    }

    /**
     * URIのMIMEタイプを返します.
     *
     * @param uri
     * @return MIMEタイプ
     */
    final String getMimeType(final Uri uri) {
        // The matcher is rebuilt on each call; its authority is the package name plus .provider.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(context.getPackageName() + ".provider", "salt/*", 1);

        if (matcher.match(uri) == 1) {
            return "vnd.android.cursor.item/vnd." + context.getPackageName();
        }

        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    /**
     * データベースを開きます.
     *
     * @return 成功した場合true
     */
    final boolean open() {
        try {
            database = new ConfigStore(context, databaseVersion);
            return true;
        }
        catch (final Exception e) {
            // Any construction failure makes open return false, which the provider passes on as
            // its onCreate result.
            return false;
        }
    }

    /**
     * 指定された{@link Uri}の2番目のパス要素で検索した結果を返します.
     *
     * @param uri
     * @return {@link Cursor}
     */
    final Cursor query(final Uri uri) {
        // Segment 1 is the part after salt/, for example abc in .../salt/abc. A URI with fewer
        // than two segments throws IndexOutOfBoundsException here.
        final String salt = uri.getPathSegments().get(1);
        // A store that open failed to create is tried again here.
        if (database == null) {
            database = new ConfigStore(context, databaseVersion);
        }
        return database.queryConfig(salt);
    }
}
