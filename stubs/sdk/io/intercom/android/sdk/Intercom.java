// Stand-in for the Intercom Android SDK, a support service that is not rebuilt here. It has only
// the members com.obvomex.chatlibrary calls; its messenger is a plain screen naming the app id.
package io.intercom.android.sdk;

import android.app.Application;
import android.content.Intent;

public final class Intercom {
    private static Intercom client;

    private final Application application;
    private final String appId;

    private Intercom(Application application, String appId) {
        this.application = application;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        // apiKey is ignored here, while the SDK uses it with appId.
        client = new Intercom(application, appId);
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize was not called");
        }
        return client;
    }

    public void displayMessenger() {
        Intent intent = new Intent(application, IntercomMessengerActivity.class);
        intent.putExtra(IntercomMessengerActivity.EXTRA_APP_ID, appId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
