/* Stand-in for AIHelp's Acknowledgment: handed to listeners with each event; this stand-in hands none (null). */
package net.aihelp.event;

public interface Acknowledgment {
}
