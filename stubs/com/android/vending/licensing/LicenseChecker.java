// Stand-in for the app store's licence-verification client (not the real library). There is no
// licence server here, so every check is refused: checkAccess answers b() (not licensed) on the
// main thread, as a server's answer arrives later, and nothing can make it allow.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Accepts any key, unlike the library's checker, which decodes it here and throws
     * IllegalArgumentException if it is invalid.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    /** Asks for a licence; the answer is always "not licensed". */
    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.b();
            }
        });
    }

    /** Drops the answers still to come, as when the activity is destroyed. */
    public void a() {
        handler.removeCallbacksAndMessages(null);
    }
}
