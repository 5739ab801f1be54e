/*
 * Callbacks for a message channel: open, text messages, close, and warning or failure text.
 */
package vulture.module.update.callback;

public interface MessageListener {
    void onOpen();

    void onMessage(String msg);

    void onClose();

    void onWarning(String msg);

    void onFailure(String msg);
}
