/*
 * Screen whose only action, the continue button, reports RESULT_OK to the caller and closes.
 */
package posti.mobile.postimobile.activities;

import android.os.Bundle;
import android.view.View;

import posti.mobile.postimobile.R;

/**
 * The BYOD front page: how the app is used. Continue goes back to the launcher (or the help menu)
 * with RESULT_OK.
 */
public class ByodInstructionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_byod_instructions);

        findViewById(R.id.byod_instructions_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setResult must come before finish, or the caller gets RESULT_CANCELED; leaving
                // with back gives RESULT_CANCELED as well.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
