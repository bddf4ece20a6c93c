/*
 * Checked exception thrown when the device cannot perform the encryption work; it carries the
 * underlying cause.
 */
package jp.co.telrotia.android.ext.iconpackapp;

/**
 * 端末が暗号化処理に対応していない場合にスローされます.
 */
public final class UnsupportedDeviceException extends Exception {
    UnsupportedDeviceException(final Throwable cause) {
        super(cause);
    }
}
