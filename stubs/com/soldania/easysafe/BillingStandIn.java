// Stand-in for Play billing, a service that is not rebuilt here: a purchase never completes.
package com.soldania.easysafe;

import android.app.Activity;

class BillingStandIn {
    // Set only by tests, to act as a store that took the payment.
    static boolean paid;

    static boolean purchasePro(Activity activity) {
        return paid;
    }
}
