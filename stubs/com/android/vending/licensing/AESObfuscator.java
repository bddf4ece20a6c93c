// Stand-in for the app store's licence-verification client (not the real library): the
// obfuscator of the cached licence answer. The stand-in caches nothing, so it keeps none of its input.
package com.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
