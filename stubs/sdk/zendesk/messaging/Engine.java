// Stand-in for the Zendesk messaging SDK's engine type (the SDK is a support service that is not
// rebuilt here).
package zendesk.messaging;

public interface Engine {
}
