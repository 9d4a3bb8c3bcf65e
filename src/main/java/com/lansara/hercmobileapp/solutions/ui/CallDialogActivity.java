/*
 * Reads the number and the optional solution name from the launching intent and shows them. It
 * wires two buttons that both close the screen, one after handing the number to the dialer.
 */
package com.lansara.hercmobileapp.solutions.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansara.hercmobileapp.R;
import com.lansara.hercmobileapp.common.HercBaseActivity;

/**
 * Small dialog-styled screen that shows the number passed as DIAL_PHONENO (and the "Solution Name"
 * when one is passed). CALL opens the dialer with the number; CANCEL just closes.
 */
public class CallDialogActivity extends HercBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_dialog);
        // Final because the CALL listener below reads it after onCreate has returned.
        final String phoneNo = getIntent().getStringExtra("DIAL_PHONENO");
        String solutionName = getIntent().getStringExtra("Solution Name");
        // The name view is made visible only when the extra is present; otherwise it keeps the
        // visibility the layout gives it.
        if (solutionName != null) {
            TextView nameText = (TextView) findViewById(R.id.call_solution_name);
            nameText.setText(solutionName);
            nameText.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.call_phone_number)).setText(phoneNo);

        findViewById(R.id.call_dial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the user still places the call there.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo)));
                // Finishing right after starting the dialer means that leaving the dialer does not
                // bring this dialog back.
                finish();
            }
        });
        findViewById(R.id.call_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
