/* Stand-in for AIHelp's EventType: the asynchronous events a listener can be registered for. */
package net.aihelp.event;

public enum EventType {
    INITIALIZATION,
    MESSAGE_ARRIVAL
}
