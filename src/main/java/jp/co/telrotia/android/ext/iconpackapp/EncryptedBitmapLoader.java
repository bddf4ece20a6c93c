/*
 * Decodes icon images stored as AES-encrypted assets of this package, using a 16-byte key supplied
 * as an int array. The constructor fixes the key, the package's own Resources, a shared decode
 * buffer and a size read from resources. loadBitmap then builds a fresh cipher on each call and
 * streams the asset through decryption into BitmapFactory.
 */
package jp.co.telrotia.android.ext.iconpackapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A loader of encrypted icon images.
 * 
 */
public final class EncryptedBitmapLoader {

    private final byte[] key;

    /**
     * This scratch buffer is shared by every decode, and loadBitmap holds the instance lock while
     * BitmapFactory uses it.
     */
    private final byte[] tempStorage;

    private final int imageSize;

    private Resources resources;

    public EncryptedBitmapLoader(final Context context, final int[] originalKey) {
        super();

        try {
            this.key = toKeyBytes(originalKey);
            resources = context.getPackageManager().getResourcesForApplication(
                    context.getPackageName());
            tempStorage = new byte[32768];
            final Resources r = context.getResources();
            final int imageSizeId = r.getIdentifier("image_size", "dimen", context
                    .getPackageName());
            final int iconSize = ((imageSizeId != 0) ? r.getDimensionPixelSize(imageSizeId)
                    : 80);
            // The icon size is the image_size dimension, or 80 px when that resource is missing,
            // scaled by 1.5 in integer math: 80 gives 120 and 81 gives 121.
            this.imageSize = iconSize * 3 / 2;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(
                    "Cannot get my own application info.");
        }
    }

    public final int getImageSize() {
        return this.imageSize;
    }

    public final Bitmap loadBitmap(final String path) throws IOException,
            UnsupportedDeviceException {
        // A Cipher holds state for each stream, so every load builds its own instead of sharing
        // one.
        final Cipher cipher = createDecryptCipher(this.key);
        InputStream is = null;

        try {
            is = resources.getAssets().open(path);
            is = new CipherInputStream(new BufferedInputStream(is, 8192),
                    cipher);
            is = new BufferedInputStream(is, 32768);
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            synchronized (this) {
                opts.inTempStorage = this.tempStorage;
                // BitmapFactory returns null when the decrypted stream does not decode as an
                // image; errors on close are ignored below.
                return (BitmapFactory.decodeStream(is, null, opts));
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // Ignore.
                }
            }
        }
    }

    private static Cipher createDecryptCipher(final byte[] key)
            throws UnsupportedDeviceException {
        // All four checked setup failures are rethrown as UnsupportedDeviceException, and the key
        // bytes double as the CBC IV.
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            final IvParameterSpec ivSpec = new IvParameterSpec(key);
            final Cipher cipher = Cipher
                    .getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return (cipher);
        } catch (InvalidAlgorithmParameterException e) {
            throw new UnsupportedDeviceException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedDeviceException(e);
        } catch (InvalidKeyException e) {
            throw new UnsupportedDeviceException(e);
        } catch (NoSuchPaddingException e) {
            throw new UnsupportedDeviceException(e);
        }
    }

    /**
     * Keeps the low 8 bits of each of the first 16 ints, so 0x1ff becomes 0xff. Fewer than 16 ints
     * throws ArrayIndexOutOfBoundsException, and a null array gives a null key.
     */
    private static byte[] toKeyBytes(final int[] encryptedKey) {
        if (encryptedKey == null) {
            return (null);
        } else {
            final byte[] result = new byte[16];

            for (int i = 0; i < 16; i++) {
                result[i] = ((byte) encryptedKey[i]);
            }
            return (result);
        }
    }
}
