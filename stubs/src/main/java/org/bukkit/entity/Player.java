// Stands in for the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * An online player of the stand-in server, with its offline-mode UUID.
 */
public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final World world;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;

    public Player(Server server, String name, World world) {
        this.server = server;
        this.name = name;
        this.world = world;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op passes every check here, whereas in Bukkit an op still lacks permissions whose
        // default is false.
        return op || server.isPermittedByDefault(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] ", message);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /**
         * Prints the component's legacy text, then the click and hover of each part that has them.
         */
        public void sendMessage(BaseComponent component) {
            StringBuilder line = new StringBuilder(component.toLegacyText());
            describe(component, line);
            server.print("[to " + name + "] ", line.toString());
        }

        private void describe(BaseComponent part, StringBuilder line) {
            if (part.getClickEvent() != null) {
                line.append(" [click: ").append(part.getClickEvent().getValue()).append(']');
            }
            if (part.getHoverEvent() != null) {
                part.getHoverEvent().getContents().forEach(content -> line.append(" [hover: ").append(((Text) content).getValue()).append(']'));
            }
            if (part.getExtra() != null) {
                part.getExtra().forEach(extra -> describe(extra, line));
            }
        }
    }
}
