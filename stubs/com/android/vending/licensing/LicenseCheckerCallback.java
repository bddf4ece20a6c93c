// Stand-in for the app store's licence-verification client (not the real library): the callback
// that receives a licence check's answer, under the shortened names that the project calls.
package com.android.vending.licensing;

/**
 * Its error enum has no constants, unlike the library's, so only null can be passed.
 */
public interface LicenseCheckerCallback {
    /** The licence server allowed this app. */
    void a();

    /** The licence server found no licence. */
    void b();

    /** The check could not be made. */
    void a(ApplicationErrorCode code);

    /** Why a check could not be made. */
    enum ApplicationErrorCode {
    }
}
