// Stands in for the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerInventory {
    private final List<ItemStack> items = new ArrayList<>();

    public void addItem(ItemStack... stacks) {
        // Appends without slot limit or stacking; Bukkit's addItem fills free slots and returns
        // leftovers.
        Collections.addAll(items, stacks);
    }

    /**
     * The item in that slot, or null.
     */
    public ItemStack getItem(int index) {
        return index < items.size() ? items.get(index) : null;
    }
}
