/*
 * Builds and fills an SQLite table named config whose rows map a 40-character hex key to a blob,
 * using an asset read when the table is created. onCreate makes the table and inserts what
 * populateEntries yields inside one transaction. onUpgrade drops the table and rebuilds it, so
 * every version change regenerates all rows. populateEntries derives two AES keys: one from the
 * MD5 of the first signing certificate, used to decrypt the asset index.dat, and one from the
 * device's ANDROID_ID, used to re-encrypt each stored value. fromHex, toHex and readFully support
 * those steps.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ConfigDatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    ConfigDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table config (_id text primary key, s blob )");
        try {
            final Map entries = new HashMap();
            populateEntries(entries);
            final ContentValues values = new ContentValues();
            try {
                // All rows go in one transaction; endTransaction in the finally block commits only
                // if setTransactionSuccessful was reached and rolls back otherwise.
                db.beginTransaction();

                for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
                    final Map.Entry e = (Map.Entry) i.next();
                    values.clear();
                    values.put("_id", (String) e.getKey());
                    values.put("s", (byte[]) e.getValue());
                    db.insert("config", null, values);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // Any failure while reading, decoding or encrypting drops the table again and is
            // rethrown unchecked, so opening the database fails instead of leaving a partly filled
            // table.
            db.execSQL("drop table if exists config");
            throw new RuntimeException(e);
        }
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists config");
        onCreate(db);
    }

    private final void populateEntries(Map entries)
            throws PackageManager.NameNotFoundException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        String androidId = Settings.Secure.getString(this.context
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        // This is how far the ID falls short of 16 characters, with a null ID counted as length
        // zero. Example: a 6-character ID gives 10, so ten '0' characters are prefixed to it.
        int androidIdLenLack = (16 - ((androidId == null) ? 0 : androidId
                .length()));
        byte[] androidIdBytes;

        if (androidIdLenLack > 0) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < androidIdLenLack; i++) {
                sb.append('0');
            }

            if (androidId != null) {
                sb.append(androidId);
            }
            androidIdBytes = fromHex(sb.toString());
        } else {
            // An ID of 16 or more characters is decoded whole. An odd length or a non-hex
            // character makes fromHex throw, which onCreate turns into a failed open.
            androidIdBytes = fromHex(androidId);
        }

        // The key is the first 8 decoded bytes written twice: b0..b7 becomes b0..b7 b0..b7, giving
        // 16 bytes for AES-128.
        byte[] keyBytes = new byte[16];
        System.arraycopy(androidIdBytes, 0, keyBytes, 0, 8);
        System.arraycopy(androidIdBytes, 0, keyBytes, 8, 8);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        PackageInfo packageInfo = this.context.getPackageManager()
                .getPackageInfo(this.context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
        byte[] signature, signatureMD5;

        if (packageInfo.signatures == null) {
            signatureMD5 = null;
        } else {
            signature = ((packageInfo.signatures.length <= 0) ? null
                    : packageInfo.signatures[0].toByteArray());
            signatureMD5 = MessageDigest.getInstance("MD5").digest(signature);
        }
        // MD5 yields 16 bytes, which serve as both the AES key and the CBC IV for decrypting the
        // asset.
        SecretKeySpec signatureKeySpec = new SecretKeySpec(signatureMD5, "AES");
        IvParameterSpec signatureIvSpec = new IvParameterSpec(signatureMD5);
        Cipher signatureKeyCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        signatureKeyCipher.init(Cipher.DECRYPT_MODE, signatureKeySpec,
                signatureIvSpec);
        InputStream rawIs = null;

        try {
            rawIs = this.context.getResources().getAssets().open("index.dat");
            rawIs = new CipherInputStream(rawIs, signatureKeyCipher);
            rawIs = new BufferedInputStream(rawIs, 8192);
            final byte[] hashedKey = new byte[20];

            int nread;

            // The decrypted stream is read as back-to-back 40-byte records, each a 20-byte key
            // followed by a 20-byte value. The loop ends as soon as either read reaches end of
            // stream, so a trailing partial record is dropped.
            for (;;) {
                final byte[] encryptedValue = new byte[20];
                nread = readFully(hashedKey, rawIs);
                final int vnread = readFully(encryptedValue, rawIs);

                if ((nread < 0) || (vnread < 0)) {
                    break;
                }
                // A new cipher is built for each record, with the device key bytes also used as
                // the IV, so every value is encrypted from the same starting state. With PKCS5
                // padding, 20 input bytes become 32 output bytes.
                final IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                // hashedKey is refilled on every pass, but toHex builds a new string each time, so
                // the next read does not change keys already stored in the map.
                entries.put(toHex(hashedKey), (cipher
                        .doFinal(encryptedValue)));
            }
        } finally {
            if (rawIs != null) {
                rawIs.close();
            }
        }
    }

    /**
     * Writes two lowercase hex digits per byte, zero-padded, so bytes {0x0a, 0xff} give "0aff" and
     * a 20-byte key gives 40 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(80);

        for (byte b : bytes) {
            String tmp = Integer.toHexString((b & 0xff));
            if (tmp.length() < 2) {
                sb.append('0');
            }
            sb.append(tmp);
        }

        return (sb.toString());
    }

    /**
     * Accepts only non-empty, even-length strings of 0-9, a-f and A-F; anything else throws
     * IllegalArgumentException.
     */
    private static byte[] fromHex(String s) {
        int len = ((s == null) ? 0 : s.length());

        if ((len < 2) || ((len & 1) == 1)) {
            throw new IllegalArgumentException("Invalid hex string.");
        }
        byte[] bytes = new byte[len / 2];
        byte currentByte = 0;

        for (int i = 0; i < len; i++) {
            byte q;
            char c = s.charAt(i);

            if ((c >= '0') && (c <= '9')) {
                q = (byte) (c - '0');
            } else if ((c >= 'a') && (c <= 'f')) {
                q = (byte) (c - 'a' + 10);
            } else if ((c >= 'A') && (c <= 'F')) {
                q = (byte) (c - 'A' + 10);
            } else {
                throw new IllegalArgumentException("Invalid hex string.");
            }
            // Each digit is ORed into the low nibble and then shifted up, and the byte is stored
            // on odd indexes. Trace for "a5": at i=0 the value is 0x0a, shifted to 0xa0; at i=1 it
            // becomes 0xa5, is stored in bytes[0] and is reset to 0.
            currentByte = (byte) (currentByte | q);

            if ((i & 1) != 0) {
                bytes[i >> 1] = currentByte;
                currentByte = 0;
            }
            currentByte = (byte) (currentByte << 4);
        }
        return (bytes);
    }

    /**
     * Returns buf.length once buf is full. If the stream ends first, it returns the negative value
     * from read, even after a partial read, so callers treat any short record as the end of the
     * data.
     */
    private static int readFully(byte[] buf, InputStream in) throws IOException {
        int n = buf.length;
        int remaining = n;

        while (remaining > 0) {
            int rc = in.read(buf, (n - remaining), remaining);

            if (rc < 0) {
                n = rc;
                break;
            }
            remaining -= rc;
        }
        return (n);
    }
}
