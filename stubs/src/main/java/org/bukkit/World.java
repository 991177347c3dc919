// Stands in for the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit;

public class World {
    private final String name;
    private final Location spawn;

    public World(String name, int spawnX, int spawnY, int spawnZ) {
        this.name = name;
        this.spawn = new Location(this, spawnX, spawnY, spawnZ);
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        // Same Location each call, unlike a server.
        return spawn;
    }
}
