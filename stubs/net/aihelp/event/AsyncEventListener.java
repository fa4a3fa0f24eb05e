/* Stand-in for AIHelp's AsyncEventListener: receives an event's JSON data. */
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment);
}
