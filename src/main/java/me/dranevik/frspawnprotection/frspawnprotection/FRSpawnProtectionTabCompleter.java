/*
 * Returns a new list on every call, built by filtering a fixed list of three subcommands against
 * the lowercased first argument, so the caller always gets a list, empty once past the first
 * argument.
 */
package me.dranevik.frspawnprotection.frspawnprotection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

// Completes the subcommands of /frsp and /frspawnprotection.
public class FRSpawnProtectionTabCompleter implements TabCompleter {

    /**
     * The subcommands that onCommand handles.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList("reload", "stick", "show");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Only the first argument is completed, ignoring case.
        if (args.length == 1) {
            for (String subcommand : SUBCOMMANDS) {
                // For example, RE becomes re and matches only reload, while nothing typed yet
                // matches all three, in list order.
                if (subcommand.startsWith(args[0].toLowerCase())) {
                    completions.add(subcommand);
                }
            }
        }
        return completions;
    }
}
