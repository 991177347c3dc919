// Stands in for the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A command that plugin.yml declares, run by its plug-in's onCommand.
 */
public class PluginCommand extends Command {
    private final String usage;
    private final JavaPlugin plugin;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, JavaPlugin plugin) {
        super(name);
        this.usage = usage;
        this.plugin = plugin;
    }

    public String getUsage() {
        return usage;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, no permission test or usage reply here.
        return plugin.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Bukkit would fall back to player names.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
