/*
 * Asks the user to add two random numbers from 1 to 100 and finishes with RESULT_OK only when the
 * typed sum matches. An empty answer keeps the screen open with an error mark, while any other
 * answer, right or wrong, closes it.
 */
package com.dratatra.atfaltube.view.activites;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.FontManager;

import java.util.Random;

public class EquationSolvingActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equation_solving);
        FontManager.getInstance().applyFont(getWindow().getDecorView(), FontManager.FontType.GDOM);

        // Generate ints for math equation
        final Random random = new Random();
        // nextInt(100) returns 0 to 99, so each operand is 1 to 100 and the sum is 2 to 200. For
        // example, 37 and 58 show as "37 + 58 = " and the answer 95 passes.
        final int firstNumber = random.nextInt(100) + 1;
        final int secondNumber = random.nextInt(100) + 1;

        ((TextView) findViewById(R.id.math_operation)).setText(firstNumber + " + " + secondNumber + " = ");

        // The operands are final locals captured by the click listener, so they stay fixed for
        // this screen instance.
        final EditText resultInput = (EditText) findViewById(R.id.result);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = resultInput.getText().toString();
                if (TextUtils.isEmpty(result)) {
                    resultInput.setError(getResources().getString(R.string.error_empty));
                } else {
                    // A wrong answer still finishes without setting a result, so the caller gets
                    // the default RESULT_CANCELED. An answer too long for an int counts as wrong.
                    int answer = 0;
                    try {
                        // Non-numeric input also leaves answer at 0, which never equals the sum
                        // because the sum is at least 2.
                        answer = Integer.parseInt(result);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if ((firstNumber + secondNumber) == answer) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        Toast.makeText(EquationSolvingActivity.this, getResources().getString(R.string.error_result),
                                Toast.LENGTH_LONG).show();
                    }
                    finish();
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit cancel gives the same result code as a wrong answer, so the caller
                // cannot tell the two apart by code.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
