/*
 * Lets the user pick a one-year or six-month subscription and buy it through PaymentHelper. The
 * two radio buttons are kept mutually exclusive by listeners that set each other to the opposite
 * state. Pressing OK launches the purchase, swaps the offers for a progress bar and waits for the
 * callback. On success it logs the purchase, asks the server to mark the user "Paid", sets
 * RESULT_OK and finishes; other codes bring the offers back. onActivityResult hands every result
 * to the billing helper first.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.helpers.PaymentHelper;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.network.api.ServerApi;
import com.dratatra.atfaltube.network.utils.ErrorMessages;
import com.dratatra.atfaltube.view.utils.Dialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends ToolbarActivity {

    private final String tag = getClass().getSimpleName();
    private PaymentHelper billing;
    private PreferenceStore preferences;
    private ViewGroup offersBox;
    private ProgressBar progressBar;
    private TextView oneYearPriceView, sixMonthsPriceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);

        FontManager.getInstance().applyFont(getWindow().getDecorView(), FontManager.FontType.GDOM);

        billing = PaymentHelper.getInstance();
        preferences = PreferenceStore.getInstance();

        progressBar = (ProgressBar) findViewById(R.id.progress);
        offersBox = (ViewGroup) findViewById(R.id.offers_box);

        oneYearPriceView = (TextView) findViewById(R.id.one_year_price);
        sixMonthsPriceView = (TextView) findViewById(R.id.six_monthes_price);

        final RadioButton oneYearPlan = (RadioButton) findViewById(R.id.rb_one_year);
        final RadioButton sixMonthsPlan = (RadioButton) findViewById(R.id.rb_six_months);

        // the one year button is checked by default

        oneYearPlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener sets the other button to the opposite state. The chain stops
                // because CompoundButton only notifies its listener when the checked state
                // actually changes.
                sixMonthsPlan.setChecked(!isChecked);
            }
        });
        sixMonthsPlan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                oneYearPlan.setChecked(!isChecked);
            }
        });

        // Called after both listeners are attached, so this also clears the six-month button
        // through them.
        oneYearPlan.setChecked(true);

        // set the prices for the two types
        oneYearPriceView.setText(PaymentHelper.yearPrice);
        sixMonthsPriceView.setText(PaymentHelper.sixMonthPrice);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String selectedPlan;

                // These product names are what launchPurchase receives and what the purchase is
                // logged under.
                if (sixMonthsPlan.isChecked()) {
                    selectedPlan = "six_months_subscription_new";
                } else {
                    selectedPlan = "one_year_subscription_new";
                }
                // Defaults to true, so billing is attempted unless something has stored false.
                if (preferences.getBoolean("is_google_billing_available", true) ) {
                    // purchase the plan depending on the selection
                    billing.launchPurchase(PurchaseActivity.this, selectedPlan, 10001, new PaymentHelper.PurchaseCallback() {
                        @Override
                        public void onResult(int errorCode) {
                            // The callback treats 0 as a completed payment.
                            if (errorCode == 0) {
                                Log.d(tag, "Payment done");

                                AnalyticsLogger.logPurchase(selectedPlan, PaymentHelper.currency, preferences.getString("user_id"), String.valueOf(System.currentTimeMillis()));
                                //update user subs status and change user profile
                                System.out.println(preferences.getString("user_id"));
                                // The server update is asynchronous and not awaited: the activity
                                // sets RESULT_OK and finishes right away. The stored "status"
                                // becomes "Paid" only if the reply's "success" is true, and a
                                // failed request is only printed.
                                ServerApi.getInstance().updateUserStatus(preferences.getString("user_id"), "Paid", new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        try {
                                            if (jsonObject.getBoolean("success"))
                                                preferences.putString("status", "Paid");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        System.out.println(ErrorMessages.getErrorMessage(volleyError, PurchaseActivity.this));
                                    }
                                });
                                setResult(RESULT_OK);
                                finish();
                            } else if (errorCode == -1005) {
                                offersBox.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                Dialogs.showError(PurchaseActivity.this, "Error :" + errorCode);
                                offersBox.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                            }

                        }
                    });
                    // These run as soon as launchPurchase returns, so the progress bar replaces
                    // the offers until the callback restores them or the activity finishes.
                    offersBox.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    Dialogs.showError(PurchaseActivity.this, getResources().getString(R.string.google_billing_unavailable));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // forward to the billing helper
        if (billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
