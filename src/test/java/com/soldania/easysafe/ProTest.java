/*
 * Tests for the ad-consent choice and the pro upgrade. A consent dialog answered on the main
 * screen stores the choice, is not shown again, and reappears after the reset_consent setting. The
 * ad-free choice opens the upgrade screen. BillingStandIn.paid decides whether buying pro stores
 * "1" and stops the consent dialog from appearing.
 */
package com.soldania.easysafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ProTest extends AppTest {

    @After
    public void unpaid() {
        // paid is static and outlives a single test, so it is cleared after each one to keep a
        // paid purchase out of the other tests.
        BillingStandIn.paid = false;
    }

    // The options of the consent form: personalised, non-personalised, ad-free
    private static void choose(int option) {
        // Runs the click's pending main-looper work, then forgets all dialogs. Without the reset,
        // the assertNull checks would still see this dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
        ShadowLooper.idleMainLooper();
        ShadowDialog.reset();
    }

    @Test
    public void consentChoiceIsStoredAndAskedAgainAfterAReset() {
        registered();
        start(MainActivity.class, null);
        choose(1);
        // The default of true means the assertion fails unless false was actually stored.
        assertFalse(pref.getBoolean("usePersonalizedAds", true));
        start(MainActivity.class, null);
        // With a stored choice, a fresh main screen shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        clickSetting(start(SettingActivity.class, null), "reset_consent");
        choose(0);
        // Here the false default means only a stored true passes.
        assertTrue(pref.getBoolean("usePersonalizedAds", false));
    }

    @Test
    public void adFreeChoiceOpensTheUpgrade() {
        registered();
        MainActivity main = start(MainActivity.class, null);
        choose(2);
        assertOpened(main, UpgradeProActivity.class);
    }

    @Test
    public void unpaidPurchaseChangesNothing() {
        registered();
        // The null stands for the clicked view. Without payment the purchase is refused and
        // db.checkPro stays "0".
        start(UpgradeProActivity.class, null).buyPro(null);
        assertEquals(text(R.string.purchase_not_completed), toast());
        assertEquals("0", db.checkPro());
    }

    @Test
    public void paidPurchaseIsStoredAndNoConsentIsAsked() {
        registered();
        BillingStandIn.paid = true;
        UpgradeProActivity upgrade = start(UpgradeProActivity.class, null);
        upgrade.buyPro(null);
        assertEquals("1", db.checkPro());
        assertEquals(text(R.string.pro_active), ((TextView) upgrade.findViewById(R.id.tvPro)).getText().toString());
        start(MainActivity.class, null);
        // Once pro is stored, the main screen skips the consent dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
