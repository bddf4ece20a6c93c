/*
 * Opens config.db through ConfigDatabaseHelper and looks up single rows of the config table by
 * key.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * A store of configurations.
 * 
 */
final class ConfigStore {

    static final String[] columns = { "_id", "s" };

    private ConfigDatabaseHelper helper;

    private SQLiteDatabase database;

    ConfigStore(Context context, int version) {
        super();

        this.helper = new ConfigDatabaseHelper(context, "config.db", version);
        // Getting the database here runs the helper's create or upgrade step, so construction
        // fails if the table cannot be filled.
        this.database = this.helper.getReadableDatabase();
    }

    final Cursor queryConfig(String key) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("config");
        qb.appendWhere("_id=");
        // The key is quoted and escaped into the WHERE clause, and a null key becomes the literal
        // string "null". The caller must close the returned cursor.
        qb.appendWhereEscapeString(String.valueOf(key));
        return (qb.query(this.database, columns, null, null, null, null, null));
    }
}
