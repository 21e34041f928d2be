// Stand-in for the Intercom Android SDK's messenger screen (the SDK is a support service that is
// not rebuilt here): a plain panel reading "Intercom <app id>".
package io.intercom.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class IntercomMessengerActivity extends Activity {
    static final String EXTRA_APP_ID = "intercom_app_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView panel = new TextView(this);
        panel.setGravity(Gravity.CENTER);
        panel.setTextSize(20f);
        panel.setText("Intercom " + getIntent().getStringExtra(EXTRA_APP_ID));
        setContentView(panel);
    }
}
