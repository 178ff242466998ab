/*
 * Gets an email address from the user, either read from a Google account on the device or typed
 * in, and sends it to the server as a login request. On success the user id, email, role, status
 * and membership period are saved in preferences and the payment helper is initialised. The
 * helper's result then decides whether the screen finishes with RESULT_OK and the server message,
 * or falls into the error path. sendEmailRequest hides the form and shows the progress bar, and
 * each failure path reverses that. Reading accounts needs GET_ACCOUNTS; when it is missing,
 * findAccountEmail requests it and onRequestPermissionsResult repeats the read.
 */
package com.dratatra.atfaltube.view.activites;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.helpers.PaymentHelper;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.network.api.ServerApi;
import com.dratatra.atfaltube.network.utils.ErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRequestActivity extends ToolbarActivity {

    /**
     * Initialised after a successful login; its callback decides how the screen finishes.
     */
    private PaymentHelper paymentHelper;

    private ServerApi apiClient;

    private PreferenceStore userPreferences;


    private EditText emailInput;

    private ViewGroup formLayout;

    private ProgressBar progressBar;

    private Button readEmailButton;

    /**
     * The address that sendEmailRequest sends and that is saved on success. It comes from the
     * account lookup, or from the input field when OK is tapped.
     */
    private String email;

    /**
     * Set only when the user submits through the OK button. The error snackbar with retry appears
     * only after such a submit, not after the automatic request made on create.
     */
    private boolean submitted = false;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_request);
        // Applies GDOM to the whole window first; the email field is then switched to ARJ below.
        FontManager.getInstance().applyFont(getWindow().getDecorView(), FontManager.FontType.GDOM);

        apiClient = ServerApi.getInstance();
        userPreferences = PreferenceStore.getInstance();
        paymentHelper = PaymentHelper.getInstance();

        formLayout = (ViewGroup) findViewById(R.id.form);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        readEmailButton = (Button) findViewById(R.id.btn_read_email);

        emailInput = (EditText) findViewById(R.id.email);
        FontManager.getInstance().applyFont(emailInput, FontManager.FontType.ARJ);

        // Below Android M the account is read at once and the read button is hidden. From M on,
        // where GET_ACCOUNTS is a runtime permission, the read waits for a tap on the button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            readEmailButton.setVisibility(View.GONE);
            email = findAccountEmail();
        }

        // When an address was found, the request goes out with no user input and submitted stays
        // false, so a failure shows the form again without a snackbar.
        if (email != null) {
            formLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            emailInput.setText(email);
            sendEmailRequest();
        } else {
            formLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        readEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("get_email", "button");
                // If the permission is missing, this returns null and also asks for it. The toast
                // below then shows while the prompt is up, and the address is filled in later by
                // onRequestPermissionsResult.
                email = findAccountEmail();
                if (email != null) {
                    emailInput.setText(email);
                } else {
                    Toast.makeText(EmailRequestActivity.this, getResources().getString(R.string.failed_to_read_email),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("submit_email", "button");
                email = emailInput.getText().toString();
                // Empty input and input that fails Patterns.EMAIL_ADDRESS both mark the field and
                // send nothing.
                if (TextUtils.isEmpty(email)) {
                    emailInput.setError(getResources().getString(R.string.error_empty));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInput.setError(getResources().getString(R.string.error_invalid_email));

                } else {
                    submitted = true;
                    sendEmailRequest();
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("cancel_email", "button");
                // Cancelling returns RESULT_CANCELED with no data, and nothing is saved.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("is_login")) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private String findAccountEmail() {
        String email = null;

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 0);
            return email;
        }

        // Only accounts of type com.google are scanned, in the order AccountManager returns them.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");

        if (accounts.length > 0) {
            for(int i = 0; i < accounts.length; i ++) {
                if (accounts[i].name.contains("@gmail.com")) {
                    email = accounts[i].name;
                    break;
                }
            }
        }

        return email;
    }

    /**
     * Every request goes through here, the retry included. The form is hidden and the progress bar
     * shown before the call, and the listeners undo this on failure.
     */
    private void sendEmailRequest() {
        formLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        apiClient.requestLogin(email, responseListener, errorListener);
    }

    /**
     * The server reply is read as an object with a boolean success. When it is true, data.message
     * picks the outcome; when it is false, the error string picks the toast text. A missing key
     * throws JSONException and lands in the catch below.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // error stays true unless the server reports success; while it is true, the form is
            // shown again below.
            boolean error = true;
            if (response != null) {
                try {
                    boolean success = response.getBoolean("success");
                    if (success) {
                        // error is cleared before the data fields are read. A parse failure after
                        // this point sets it again, so the toast shows with the form.
                        error = false;
                        final JSONObject data = response.getJSONObject("data");
                        String message = data.getString("message");
                        // Only "added" and "loggedIn" are handled. Any other message shows the
                        // general error and the form again.
                        switch (message) {
                            case "added":
                            case "loggedIn":
                                // The userId, role and status keys are read one at a time and each
                                // value is saved as soon as it is read. A missing key throws
                                // partway through, so the values read before it stay in
                                // preferences.
                                userPreferences.putString("user_id", data.getString("userId"));
                                userPreferences.putString("email", email);
                                userPreferences.putString("role", data.getString("role"));
                                userPreferences.putString("status", data.getString("status"));
                                // membershipPeriod arrives as a string and any plus sign is
                                // stripped before parsing, so "+30" is stored as 30.
                                userPreferences.putInt("membershipPeriod",
                                        Integer.parseInt(data.getString("membershipPeriod").replace("+", "")));
                                // On this path the activity finishes only from this callback, so
                                // the progress bar stays visible until the payment helper reports.
                                paymentHelper.init(new PaymentHelper.PaymentCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        // Result codes 2 and 6 are reported as an error
                                        if (result == 2
                                                || result == 6) {
                                            // Goes through the network error path, so the form
                                            // reappears and, after a manual submit, the retry
                                            // snackbar shows.
                                            errorListener.onErrorResponse(new NetworkError());
                                        } else {
                                            Intent intent = new Intent();
                                            // The caller receives the server message, either added
                                            // or loggedIn, under reg_response.
                                            intent.putExtra("reg_response", message);
                                            setResult(Activity.RESULT_OK,  intent);
                                            finish();
                                        }
                                    }
                                });
                                break;
                            default:
                                error = true;
                                Toast.makeText(EmailRequestActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errorMessage;
                        // Known error codes map to their own texts and any other code uses the
                        // general error. The form is shown again afterwards because error is still
                        // true.
                        switch (response.getString("error")) {
                            case "user_not_found":
                                errorMessage = getResources().getString(R.string.error_user_not_found);
                                break;
                            case "Invalid email":
                                errorMessage = getResources().getString(R.string.error_invalid_email);
                                break;
                            case "wrong_password":
                                errorMessage = getResources().getString(R.string.error_incorrect_password);
                                break;
                            default:
                                errorMessage = getResources().getString(R.string.error_general);
                        }
                        Toast.makeText(EmailRequestActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    error = true;
                    e.printStackTrace();
                    Toast.makeText(EmailRequestActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e(getClass().getSimpleName(), "NULL Response");
                Toast.makeText(EmailRequestActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
            }

            // Reached with error true on a null reply, a failure reply, an unknown message or a
            // parse error. On the success path the payment callback decides what happens next.
            if (error) {
                formLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Restores the form and logs the response body when there is one. Only after a manual submit
     * does it also show an indefinite snackbar whose retry resends the current email.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError err) {
            formLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            try {
                if (submitted) {
                    Snackbar.make(findViewById(android.R.id.content), ErrorMessages.getErrorMessage(err, EmailRequestActivity.this), Snackbar.LENGTH_INDEFINITE)
                            .setAction(EmailRequestActivity.this.getResources().getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendEmailRequest();
                                }
                            }).setActionTextColor(Color.RED).show();
                }
                // networkResponse is null when no HTTP reply came back, as with the NetworkError
                // built in the payment callback, so an empty string is logged then.
                Log.e(getClass().getSimpleName(), err.networkResponse != null ? new String(err.networkResponse.data) : "");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 0 is the one findAccountEmail uses; other codes are ignored.
        switch (requestCode) {
            case 0: {
                // An empty grantResults means the request was interrupted, and that is handled the
                // same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    email = findAccountEmail();
                    if (email != null) {
                        emailInput.setText(email);
                    } else {
                        Toast.makeText(EmailRequestActivity.this, getResources().getString(R.string.failed_to_read_email),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(EmailRequestActivity.this, getResources().getString(R.string.failed_to_read_email),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

}
