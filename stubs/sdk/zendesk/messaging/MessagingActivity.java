// Stand-in for the Zendesk messaging SDK's chat screen (the SDK is a support service that is not
// rebuilt here). It has only the members com.obvomex.chatlibrary calls and shows a plain panel
// reading "Zendesk chat <account key>".
package zendesk.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import zendesk.chat.Chat;

public class MessagingActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView panel = new TextView(this);
        panel.setGravity(Gravity.CENTER);
        panel.setTextSize(20f);
        panel.setText("Zendesk chat " + Chat.INSTANCE.getAccountKey());
        setContentView(panel);
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder withEngines(Engine... engines) {
            // The engines are dropped, unlike the SDK, which runs the conversation through them.
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, MessagingActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
