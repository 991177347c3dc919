// Stands in for the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit;

public enum Material {
    /**
     * Far fewer constants than Bukkit's Material.
     */
    STICK, STONE, DIRT, CHEST, TRAPPED_CHEST, BARREL, SHULKER_BOX, FURNACE, BLAST_FURNACE, SMOKER,
    HOPPER, DISPENSER, DROPPER, BREWING_STAND;

    /**
     * The material of that exact name, or null.
     */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
