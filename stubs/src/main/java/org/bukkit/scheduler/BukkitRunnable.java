// Stands in for the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * The server runs this first after delay ticks, then every period ticks.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        // Returns nothing, where Bukkit returns the scheduled BukkitTask.
        plugin.getServer().scheduleTask(this, delay, period);
    }
}
