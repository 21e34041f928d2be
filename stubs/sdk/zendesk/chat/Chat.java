// Stand-in for the Zendesk Chat SDK, a support service that is not rebuilt here. It has only the
// members com.obvomex.chatlibrary calls; it keeps the account key for the stand-in chat screen.
package zendesk.chat;

import android.content.Context;

public enum Chat {
    INSTANCE;

    private String accountKey;

    public void init(Context context, String accountKey) {
        // The context is ignored here, unlike the SDK's init.
        this.accountKey = accountKey;
    }

    // Read by the stand-in zendesk.messaging.MessagingActivity.
    public String getAccountKey() {
        return accountKey;
    }
}
