/*
 * Shows whether Pro is active, judged by checkPro. The buy button calls
 * BillingStandIn.purchasePro: a true result records Pro with purchasedPro and changes the label,
 * while false leaves the database as it is and shows a toast.
 */
package com.soldania.easysafe;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * What Pro gives, and its purchase through the store.
 */
public class UpgradeProActivity extends AutoLockActivity {
    DbHelper dbHelper;
    TextView tvPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_pro);

        dbHelper = new DbHelper(this);
        tvPro = findViewById(R.id.tvPro);
        // Only "1" counts as Pro; any other value keeps the layout's default text.
        if (dbHelper.checkPro().equals("1")) {
            tvPro.setText(R.string.pro_active);
        }
    }

    public void buyPro(View view) {
        if (BillingStandIn.purchasePro(this)) {
            dbHelper.purchasedPro();
            tvPro.setText(R.string.pro_active);
        } else {
            Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
        }
    }
}
