// Stands in for the Bukkit API's Server and for a Minecraft server, which the registries here
// don't serve: it loads one plug-in jar (or class folder) as a server does, runs its tasks on
// ticks and drives it from a console, one line a command (README.md lists them).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    private final World world = new World("world", 0, 64, 0);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    /**
     * Each scheduled task with its next tick and its period.
     */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[to console] ", message);
        }

        @Override
        public boolean hasPermission(String name) {
            // Grants everything, unlike Bukkit's console, which is refused permissions declared
            // with default false.
            return true;
        }
    };
    private JavaPlugin plugin;
    private long currentTick;

    private Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        console(new File(args[0]), new InputStreamReader(System.in, StandardCharsets.UTF_8),
                new PrintStream(System.out, true, StandardCharsets.UTF_8), new File("").getAbsoluteFile());
    }

    /**
     * Loads and enables the plug-in, runs each line of in until stop or its end, then disables it.
     */
    public static void console(File pluginFile, Reader in, PrintStream out, File folder) throws Exception {
        Server server = new Server(out);
        server.load(pluginFile, folder);
        BufferedReader reader = new BufferedReader(in);
        for (String line = reader.readLine(); line != null && !line.strip().equals("stop"); line = reader.readLine()) {
            if (!line.isBlank() && !line.startsWith("#")) {
                try {
                    server.run(line);
                } catch (Exception e) {
                    out.println("[SEVERE] " + line + ":");
                    e.printStackTrace(out);
                }
            }
        }
        server.plugin.onDisable();
    }

    @SuppressWarnings("unchecked")
    private void load(File pluginFile, File folder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, entry) -> permissionDefaults.put(permission, String.valueOf(entry.getOrDefault("default", "op"))));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), logger(name),
                (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()));
        // Never calls onLoad, which a server calls before onEnable.
        plugin.onEnable();
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private void run(String line) throws Exception {
        String[] words = line.split(" ", -1);
        Player player = players.get(words[0]);
        switch (words[0]) {
            // Fires no join or quit event, unlike a server.
            case "join" -> players.put(words[1], new Player(this, words[1], world));
            case "quit" -> players.remove(words[1]);
            case "op", "deop" -> players.get(words[1]).setOp(words[0].equals("op"));
            case "tick" -> tick(Long.parseLong(words[1]));
            case "tab" -> out.println("tab: " + String.join(", ", plugin.getCommand(words[1])
                    .tabComplete(console, words[1], Arrays.copyOfRange(words, 2, words.length))));
            default -> {
                if (player == null) {
                    command(console, line.startsWith("/") ? line.substring(1) : line);
                } else if (words[1].startsWith("/")) {
                    command(player, line.substring(words[0].length() + 2));
                } else {
                    act(player, words, line);
                }
            }
        }
    }

    /**
     * Runs the command through the plug-in; when that returns false the sender also gets the usage.
     */
    private void command(CommandSender sender, String text) {
        String[] words = text.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)) && !command.getUsage().isEmpty()) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    /**
     * NAME right-click|left-click|break|place MATERIAL X Y Z: fires the event, prints its outcome.
     */
    private void act(Player player, String[] words, String line) throws ReflectiveOperationException {
        Block block = new Block(Material.valueOf(words[2]),
                new Location(world, Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5])));
        Event event = switch (words[1]) {
            // A server passes the held item here; this always uses slot 0.
            case "right-click" -> new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, player.getInventory().getItem(0), block);
            case "left-click" -> new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, player.getInventory().getItem(0), block);
            case "break" -> new BlockBreakEvent(block, player);
            case "place" -> new BlockPlaceEvent(block, player);
            default -> throw new IllegalArgumentException("Unknown action " + words[1]);
        };
        pluginManager.callEvent(event);
        out.println(line + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
    }

    private void tick(long count) {
        for (long i = 0; i < count; i++) {
            currentTick++;
            for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
                if (task.getValue()[0] <= currentTick) {
                    task.getValue()[0] = currentTick + task.getValue()[1];
                    task.getKey().run();
                }
            }
        }
    }

    public void scheduleTask(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + delay, period});
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public World getWorld(String name) {
        // Only this one world exists; a server also has the nether and the end by default.
        return world.getName().equals(name) ? world : null;
    }

    /**
     * For players who aren't ops: the permission's plugin.yml default; undeclared ones are for ops.
     */
    public boolean isPermittedByDefault(String permission) {
        String value = permissionDefaults.getOrDefault(permission, "op");
        // Only the exact spellings true and not op count; Bukkit also accepts notop, !op and
        // others.
        return value.equals("true") || value.equals("not op");
    }

    /**
     * Prints a line for each line of the message.
     */
    public void print(String prefix, String message) {
        for (String line : message.split("\n")) {
            out.println(prefix + line);
        }
    }
}
