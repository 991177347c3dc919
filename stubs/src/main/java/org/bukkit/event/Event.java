// Stands in for the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit.event;

/**
 * Something that happened on the server; a handler may cancel it.
 */
public abstract class Event {
    /**
     * Any event can be cancelled here; in Bukkit only events implementing Cancellable can.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
