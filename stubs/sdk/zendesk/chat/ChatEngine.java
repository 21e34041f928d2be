// Stand-in for the Zendesk Chat SDK's chat engine (the SDK is a support service that is not
// rebuilt here): it only marks that the messaging screen shows the chat.
package zendesk.chat;

import zendesk.messaging.Engine;

public final class ChatEngine implements Engine {
    private ChatEngine() {
    }

    public static Engine engine() {
        return new ChatEngine();
    }
}
