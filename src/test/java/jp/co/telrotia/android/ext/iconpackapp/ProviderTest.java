/*
 * Tests of the salt content provider, which serves rows of the pack's index by key. Each value is
 * returned encrypted with a key derived from ANDROID_ID. A package signature must be installed
 * before the table can be built. Only salt URIs are recognised, and writes change nothing. The
 * stored table stays as built until DVR_DATABASE_VERSION changes, so a new ANDROID_ID alone does
 * not change the returned values.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.PKG;
import static jp.co.telrotia.android.ext.iconpackapp.TestSupport.packageInfo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.telrotia.android.ext.iconpackapp.example.ExampleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /** The plain records of the example's index.dat: SHA-1 of "example key N", "example value N". */
    static final String[][] RECORDS = {
            { "42d19511dc48e074f2d1d517e18a606a1c890bd4", "0b58111f281a21ab480ebfadcab96a217fe3e0a3" },
            { "9666959fa4bead5f5a810317ae473ccbfee246b8", "bd6b70d30806ea7a657622dcb37344b7920769b4" } };

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri salt(final String key) {
        return Uri.parse("content://" + PKG + ".provider/salt/" + key);
    }

    private static byte[] bytes(final String hex) {
        // Two hex digits make one byte, and an odd length drops the last digit. For example,
        // "0a1b" gives {0x0a, 0x1b}.
        final byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /** The value as the device key of this ANDROID_ID (16 hex digits) encrypts it. */
    private static byte[] encrypted(final String value, final String androidId16) throws Exception {
        final byte[] id = bytes(androidId16);
        final byte[] key = new byte[16];
        // The 8 ID bytes are copied twice to make a 16-byte AES-128 key, and the same bytes serve
        // as the IV. For example, "00000000001a2b3c" gives that 8-byte value repeated.
        System.arraycopy(id, 0, key, 0, 8);
        System.arraycopy(id, 0, key, 8, 8);
        // PKCS5 padding makes the output a multiple of 16 bytes.
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(bytes(value));
    }

    /** Signing is the host's part: the example certificate becomes the package's signature. */
    private static void installSignature() throws Exception {
        // The test resource example-cert.der becomes the package's only signature; without it no
        // table is built.
        try (InputStream in = ProviderTest.class.getResourceAsStream("/example-cert.der")) {
            packageInfo().signatures = new Signature[] { new Signature(in.readAllBytes()) };
        }
    }

    private void androidId(final String id) {
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, id);
    }

    private static byte[] value(final Cursor cursor) {
        assertTrue(cursor.moveToFirst());
        // The value is the blob in column s of the first row.
        return cursor.getBlob(cursor.getColumnIndexOrThrow("s"));
    }

    @Test
    public void saltRowsAreReencryptedWithTheDeviceKey() throws Exception {
        installSignature();
        // A short ID is padded with leading zeros to 16 hex digits, so "1a2b3c" is expected to act
        // as "00000000001a2b3c".
        androidId("1a2b3c");

        for (final String[] record : RECORDS) {
            try (Cursor cursor = resolver.query(salt(record[0]), null, null, null, null)) {
                assertEquals(1, cursor.getCount());
                assertTrue(cursor.moveToFirst());
                // _id echoes the key that was asked for, and each key matches exactly one row.
                assertEquals(record[0], cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                assertArrayEquals(encrypted(record[1], "00000000001a2b3c"), value(cursor));
            }
        }
    }

    @Test
    public void onlySaltUrisAreServedAndNothingChanges() throws Exception {
        installSignature();
        final Uri known = salt(RECORDS[0][0]);

        // Known salt URIs report a single-item MIME type named after the package.
        assertEquals("vnd.android.cursor.item/vnd." + PKG, resolver.getType(known));
        // Any path other than salt throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.getType(Uri.parse("content://" + PKG + ".provider/other/1")));
        // An unknown 40-digit key gives an empty cursor, not an error.
        try (Cursor cursor = resolver.query(salt("0123456789012345678901234567890123456789"), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        // A key containing quotes is matched as plain text, so it finds nothing rather than every
        // row.
        try (Cursor cursor = resolver.query(salt("x' or '1'='1"), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }

        final ContentValues values = new ContentValues();
        values.put("s", new byte[] { 1 });
        // insert returns null and update and delete report zero rows; the query that follows shows
        // the value unchanged.
        assertNull(resolver.insert(known, values));
        assertEquals(0, resolver.update(known, values, null, null));
        assertEquals(0, resolver.delete(known, null, null));
        try (Cursor cursor = resolver.query(known, null, null, null, null)) {
            // No ANDROID_ID is set here, and the test expects the ID padded to sixteen zero
            // digits.
            assertArrayEquals(encrypted(RECORDS[0][1], "0000000000000000"), value(cursor));
        }
    }

    @Test
    public void withoutASignatureNoTableIsBuiltUntilOneIsInstalled() throws Exception {
        final Uri known = salt(RECORDS[0][0]);
        // Before a signature is installed the query fails with a RuntimeException; once one is
        // installed, the same URI answers with one row.
        assertThrows(RuntimeException.class, () -> resolver.query(known, null, null, null, null));

        installSignature();
        try (Cursor cursor = resolver.query(known, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void withoutManifestMetaDataTheProviderStillServes() throws Exception {
        installSignature();
        packageInfo().applicationInfo.metaData = null;

        // A new provider is set up after the metadata is removed, so its start runs without any.
        final ExampleProvider provider = Robolectric.setupContentProvider(ExampleProvider.class);
        try (Cursor cursor = provider.query(salt(RECORDS[0][0]), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void newDatabaseVersionRebuildsTheTable() throws Exception {
        installSignature();
        final Uri known = salt(RECORDS[1][0]);
        // A 20-digit ID is cut to its first 16 digits.
        androidId("00112233445566778899");
        try (Cursor cursor = resolver.query(known, null, null, null, null)) {
            assertArrayEquals(encrypted(RECORDS[1][1], "0011223344556677"), value(cursor));
        }

        androidId("8899aabbccddeeff");
        // Changing ANDROID_ID alone keeps the stored rows: a new provider of the same database
        // version still returns values encrypted under the old ID.
        final ExampleProvider sameVersion = Robolectric.setupContentProvider(ExampleProvider.class);
        try (Cursor cursor = sameVersion.query(known, null, null, null, null)) {
            assertArrayEquals(encrypted(RECORDS[1][1], "0011223344556677"), value(cursor));
        }

        // Raising DVR_DATABASE_VERSION to 2 makes the next provider rebuild the table, this time
        // under the current ID.
        packageInfo().applicationInfo.metaData.putInt("DVR_DATABASE_VERSION", 2);
        final ExampleProvider newVersion = Robolectric.setupContentProvider(ExampleProvider.class);
        try (Cursor cursor = newVersion.query(known, null, null, null, null)) {
            assertArrayEquals(encrypted(RECORDS[1][1], "8899aabbccddeeff"), value(cursor));
        }
    }
}
