// Stand-in for the app store's licence-verification client (not the real library): the policy
// that would follow the licence server's answers. The stand-in server always refuses.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
