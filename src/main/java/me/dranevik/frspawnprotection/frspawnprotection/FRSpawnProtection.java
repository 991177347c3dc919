/*
 * Restricts what players can do near their world's spawn until the plugin's own per-minute
 * playtime counter reaches a configured threshold. onEnable reads config.yml into fields, loads
 * playtime.yml and excluded-containers.yml into memory, registers the class as its own event
 * listener, and starts two repeating main-thread tasks: one adds a minute to every online player's
 * counter, the other periodically writes both data files back to disk. The interact, break and
 * place handlers all read the same shared state: the playtime map, the protected-material map, the
 * exclusion list and the radius. A named stick item lets permitted players add or remove
 * individual container locations from the exclusion list. The /frsp command reloads the
 * configuration, hands out that stick, or pages through the exclusions with clickable teleport
 * lines.
 */
package me.dranevik.frspawnprotection.frspawnprotection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acts as both the plugin and the listener, because onEnable passes this instance to
 * registerEvents for both arguments; all state below therefore lives in one object.
 */
public class FRSpawnProtection extends JavaPlugin implements Listener {

    // Class para armazenar o tempo de jogo e o nome do jogador
    private static class PlayerData {
        /**
         * Incremented by one on each run of the tracker task while the player is online, and
         * compared directly against requiredPlayTime in every handler.
         */
        long playTime;      // Tempo de jogo em minutos
        /**
         * Overwritten on each tracker run so the saved file carries the latest name; the handlers
         * themselves look players up only by UUID.
         */
        String playerName;  // Nome do jogador

        PlayerData(long playTime, String playerName) {
            this.playTime = playTime;
            this.playerName = playerName;
        }
    }

    /**
     * Keyed by UUID, so a name change keeps the accumulated time. Entries are only ever added or
     * updated, never removed, and are written to playtime.yml under players.<uuid>.
     */
    private HashMap<UUID, PlayerData> playTime = new HashMap<>(); // HashMap para armazenar o tempo de jogo
    /**
     * Used squared in isInSpawnRadius, e.g. 200 becomes a limit of 40000 on the squared distance;
     * it is also inserted into the deny message as %radius%.
     */
    private int protectionRadius;   // Raio de proteção
    /**
     * In minutes; a player with no map entry is treated as having 0, so with the default of 120 a
     * brand-new player is blocked for two hours of online time.
     */
    private int requiredPlayTime;   // Tempo mínimo de jogo necessário
    /**
     * In minutes; startAutoSave converts it to ticks once, at enable.
     */
    private int autoSaveInterval;   // Intervalo de salvamento automático
    private String denyMessage; // Mensagem de negação em caso de tentativa de interação
    private String timeLeftMessage; // Mensagem com o tempo restante para poder interagir
    private String reloadMessage; // Mensagem de recarregamento de configuração
    private String noPermissionMessage; // Mensagem de falta de permissão
    private String stickRemoveRestrictionMessage; // Mensagem de remoção de restrição pelo cajado
    private String stickRestoreRestrictionMessage; // Mensagem de restauração de restrição pelo cajado
    private String stickName;   // Nome do cajado
    private String stickLore;   // Lore do cajado
    /**
     * Holds %type%, %player%, %world%, %x%, %y% and %z% placeholders, which the show command fills
     * per entry.
     */
    private String containerFormat; // Formato de exibição para containers
    private String stickReceivedMessage; // Mensagem ao receber o cajado
    private String invalidPageMessage; // Mensagem de página inválida
    private String pageNotExistMessage; // Mensagem de página não existente
    private String containerListHeader; // Cabeçalho da lista de containers
    private String previousButtonText; // Texto do botão de página anterior
    private String nextButtonText; // Texto do botão de próxima página
    private String noContainersMessage; // Mensagem de ausência de containers
    private String teleportHoverText; // Texto de hover para teleporte

    /**
     * Material-to-flag map built from the protected-containers config section. isContainer counts
     * a material as protected only when its entry is true, so any listed block type, not just real
     * containers, can be gated.
     */
    private Map<Material, Boolean> protectedContainers = new HashMap<>();
    /**
     * When true, the break and place handlers gate every block inside the radius; interaction
     * still applies only to materials in protectedContainers.
     */
    private boolean protectAllBlocks;
    /**
     * Locations exempted with the stick. Lookups compare Location.equals on block locations, and
     * the stick toggle prevents two entries for the same block. The show command re-sorts this
     * list in place, newest first.
     */
    private List<ContainerInfo> excludedContainers = new ArrayList<>();

    private String pluginEnabledMessage;
    private String pluginDisabledMessage;
    private String folderCreatedMessage;
    private String folderCreationFailedMessage;
    private String playtimeSaveMessage;
    /**
     * When true, only the success log line is suppressed; the file is still written.
     */
    private boolean playtimeSaveDisabled;
    private String playtimeSaveFailedMessage;
    private boolean playtimeSaveFailedDisabled;
    private String containersSaveMessage;
    private boolean containersSaveDisabled;
    private String containersSaveFailedMessage;
    private boolean containersSaveFailedDisabled;
    private String autosaveMessage;
    private String playtimeLoadedMessage;
    private String containersLoadedMessage;
    private String playtimeFileNotFoundMessage;
    private String containersFileNotFoundMessage;
    private String commandUsageMessage;
    private String commandReloadUsage;
    private String commandStickUsage;
    private String commandShowUsage;
    private String commandUnknownMessage;
    private String commandPlayerOnlyMessage;

    /**
     * One exemption entry; timestamp is System.currentTimeMillis() at creation and is what the
     * show command sorts on.
     */
    private static class ContainerInfo {
        Location location;
        Material type;
        String playerName;
        long timestamp;

        ContainerInfo(Location location, Material type, String playerName, long timestamp) {
            this.location = location;
            this.type = type;
            this.playerName = playerName;
            this.timestamp = timestamp;
        }
    }

    /**
     * Order matters here: configuration first, then the data folder, then stored data, and only
     * after that the listeners and timers, so handlers never run against empty state.
     */
    @Override
    public void onEnable() {
        // Salva a configuração padrão
        saveDefaultConfig();
        // Must run before the folder check, because the folder messages below are fields that
        // loadConfig fills; calling replace on them while still null would throw.
        loadConfig();

        // Verifica se a pasta do plugin foi criada
        if (!getDataFolder().exists()) {
            // saveDefaultConfig usually creates the folder when writing config.yml, so this branch
            // normally only runs if that did not happen.
            boolean created = getDataFolder().mkdirs();
            if (created) {
                getLogger().info(folderCreatedMessage.replace("%path%", getDataFolder().getAbsolutePath()));
            } else {
                getLogger().severe(folderCreationFailedMessage.replace("%path%", getDataFolder().getAbsolutePath()));
            }
        }

        // Carrega o tempo de jogo salvo
        loadPlayTime();
        // Loaded once at enable into a list that starts empty; reload does not call this again, so
        // the list is never read twice into the same instance.
        loadExcludedContainers();

        // Registra os eventos deste plugin
        getServer().getPluginManager().registerEvents(this, this);

        // Inicia o rastreador de tempo de jogo
        startPlayTimeTracker();

        // Inicia o intervalo de salvamento automático (em minutos, convertido para ticks)
        startAutoSave();

        // Registra o completador de TAB para os comandos "frsp" e "/frspawnprotection"
        getCommand("frsp").setTabCompleter(new FRSpawnProtectionTabCompleter());
        // Both names must be declared in plugin.yml, because getCommand returns null for an
        // unknown command; each name gets its own completer instance.
        getCommand("frspawnprotection").setTabCompleter(new FRSpawnProtectionTabCompleter());

        getLogger().info(pluginEnabledMessage);
    }

    /**
     * Final write so that minutes and exemptions changed since the last autosave are not lost on
     * shutdown.
     */
    @Override
    public void onDisable() {
        // Salva o tempo de jogo
        savePlayTime();
        // Salva as restrições de containers
        saveExcludedContainers();
        getLogger().info(pluginDisabledMessage);
    }

    private void startAutoSave() {
        // Example: the default 120 minutes gives 120 × 60 × 20 = 144000 ticks, at 20 ticks per
        // second. The long literals keep the product in long arithmetic.
        long intervalTicks = autoSaveInterval * 60L * 20L; // Converte minutos para ticks
        // Uses the interval as both delay and period, so the first autosave comes one full
        // interval after enable, not at startup. Reload does not restart this task, so a changed
        // interval takes effect only on the next enable.
        new BukkitRunnable() {
            @Override
            public void run() {
                savePlayTime();
                saveExcludedContainers();
                getLogger().info(autosaveMessage);
            }
        }.runTaskTimer(this, intervalTicks, intervalTicks);
    }

    /**
     * Copies every setting into fields, converting '&' colour codes into Minecraft's section-sign
     * codes; each getString default applies only when the key is missing. Runs at enable and again
     * on /frsp reload after reloadConfig.
     */
    private void loadConfig() {
        FileConfiguration config = getConfig();
        // Defaults apply only when the key is absent; getInt falls back to the same default when
        // the value is not an integer.
        protectionRadius = config.getInt("protection-radius", 200); // Padrão para 200 blocos
        requiredPlayTime = config.getInt("required-play-time", 120); // Padrão para 120 minutos
        autoSaveInterval = config.getInt("auto-save-interval", 120); // Padrão para 120 minutos
        denyMessage = ChatColor.translateAlternateColorCodes('&', config.getString("deny-message", "&cYou cannot interact with blocks \n&cwithin a radius of &f%radius% &cblocks from spawn!"));
        timeLeftMessage = ChatColor.translateAlternateColorCodes('&', config.getString("time-left-message", "&fTime left to play: &c%time% &fminutes."));
        reloadMessage = ChatColor.translateAlternateColorCodes('&', config.getString("reload-message", "&aConfiguration reloaded!"));
        noPermissionMessage = ChatColor.translateAlternateColorCodes('&', config.getString("no-permission-message", "&cYou do not have permission to do this."));
        stickRemoveRestrictionMessage = ChatColor.translateAlternateColorCodes('&', config.getString("stick-remove-restriction-message", "&aProtection removed from this container."));
        stickRestoreRestrictionMessage = ChatColor.translateAlternateColorCodes('&', config.getString("stick-restore-restriction-message", "&cProtection restored to this container."));
        stickName = ChatColor.translateAlternateColorCodes('&', config.getString("stick-name", "&6Special Stick"));
        stickLore = ChatColor.translateAlternateColorCodes('&', config.getString("stick-lore", "&7Use to remove protection from containers."));
        containerFormat = ChatColor.translateAlternateColorCodes('&', config.getString("container-format", "&7- &e%type% &7(Player: &a%player%&7) | World: &b%world% &7| X: &b%x% &7| Y: &b%y% &7| Z: &b%z%"));
        stickReceivedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("stick-received-message", "&aYou have received the special stick!"));
        invalidPageMessage = ChatColor.translateAlternateColorCodes('&', config.getString("invalid-page-message", "&cInvalid page number."));
        pageNotExistMessage = ChatColor.translateAlternateColorCodes('&', config.getString("page-not-exist-message", "&cPage %page% does not exist. Available pages: %total%."));
        containerListHeader = ChatColor.translateAlternateColorCodes('&', config.getString("container-list-header", "&aContainers with protection removed (Page %page% of %total%):"));
        previousButtonText = ChatColor.translateAlternateColorCodes('&', config.getString("previous-button-text", "&6<--"));
        nextButtonText = ChatColor.translateAlternateColorCodes('&', config.getString("next-button-text", "&6-->"));
        noContainersMessage = ChatColor.translateAlternateColorCodes('&', config.getString("no-containers-message", "&eNo containers with protection removed."));
        teleportHoverText = ChatColor.translateAlternateColorCodes('&', config.getString("teleport-hover-text", "&aTeleport"));
        pluginEnabledMessage = ChatColor.translateAlternateColorCodes('&', config.getString("plugin-enabled-message", "&aFRSpawnProtection plugin successfully enabled!"));
        pluginDisabledMessage = ChatColor.translateAlternateColorCodes('&', config.getString("plugin-disabled-message", "&eFRSpawnProtection plugin successfully disabled!"));
        folderCreatedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("folder-created-message", "&aPlugin folder successfully created: %path%"));
        folderCreationFailedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("folder-creation-failed-message", "&cFailed to create plugin folder: %path%"));
        playtimeSaveMessage = ChatColor.translateAlternateColorCodes('&', config.getString("playtime-save-message", "&aPlayer playtime data successfully saved."));
        // The four *-disabled booleans silence the matching save or failure log lines in
        // savePlayTime and saveExcludedContainers.
        playtimeSaveDisabled = config.getBoolean("playtime-save-disabled", false);
        playtimeSaveFailedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("playtime-save-failed-message", "&cFailed to save player playtime data: %error%"));
        playtimeSaveFailedDisabled = config.getBoolean("playtime-save-failed-disabled", false);
        containersSaveMessage = ChatColor.translateAlternateColorCodes('&', config.getString("containers-save-message", "&aContainer data successfully saved."));
        containersSaveDisabled = config.getBoolean("containers-save-disabled", false);
        containersSaveFailedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("containers-save-failed-message", "&cFailed to save container data: %error%"));
        containersSaveFailedDisabled = config.getBoolean("containers-save-failed-disabled", false);
        autosaveMessage = ChatColor.translateAlternateColorCodes('&', config.getString("autosave-message", "&aData automatically saved."));
        playtimeLoadedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("playtime-loaded-message", "&aPlayer playtime data successfully loaded."));
        containersLoadedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("containers-loaded-message", "&aContainer data successfully loaded."));
        playtimeFileNotFoundMessage = ChatColor.translateAlternateColorCodes('&', config.getString("playtime-file-not-found-message", "&cplaytime.yml file not found. A new one will be created upon saving."));
        containersFileNotFoundMessage = ChatColor.translateAlternateColorCodes('&', config.getString("containers-file-not-found-message", "&cexcluded-containers.yml file not found. A new one will be created upon saving."));
        commandUsageMessage = ChatColor.translateAlternateColorCodes('&', config.getString("command-usage-message", "&8| &7&lFR&f&lSpawn&f&lProtection &8| &av1.2.151 \n&8| &e&nUsage help:"));
        commandReloadUsage = ChatColor.translateAlternateColorCodes('&', config.getString("command-reload-usage", "&8| &f/frsp reload - &7Reloads the plugin configuration."));
        commandStickUsage = ChatColor.translateAlternateColorCodes('&', config.getString("command-stick-usage", "&8| &f/frsp stick - &7Gives the special stick."));
        commandShowUsage = ChatColor.translateAlternateColorCodes('&', config.getString("command-show-usage", "&8| &f/frsp show - &7Shows the list of containers with protection removed."));
        commandUnknownMessage = ChatColor.translateAlternateColorCodes('&', config.getString("command-unknown-message", "&cUnknown command. Use /frsp for help."));
        commandPlayerOnlyMessage = ChatColor.translateAlternateColorCodes('&', config.getString("command-player-only-message", "&cThis command is only available to players."));

        // Carregar containers protegidos
        protectedContainers.clear();
        // Requires a protected-containers section in config.yml; getConfigurationSection returns
        // null when it is absent, and the loop would then throw.
        for (String key : config.getConfigurationSection("protected-containers").getKeys(false)) {
            // Keys must match the Material enum name exactly, e.g. CHEST; unrecognised keys get
            // null and are skipped without a message.
            Material material = Material.getMaterial(key);
            if (material != null) {
                // A key set to false is still stored, but isContainer treats it the same as an
                // absent key.
                protectedContainers.put(material, config.getBoolean("protected-containers." + key));
            }
        }

        // Carregar se todos os blocos devem ser protegidos
        protectAllBlocks = config.getBoolean("protect-all-blocks", false);
    }

    // Método para rastrear o tempo de jogo dos jogadores (executa a cada minuto)
    private void startPlayTimeTracker() {
        // Runs on the main server thread, like the event handlers, so the map is read and written
        // from one thread only. The delay of 0 means the first run comes at once, crediting a
        // minute to anyone already online at enable.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    UUID uuid = player.getUniqueId();
                    PlayerData data = playTime.get(uuid);

                    // A first-seen player starts at 1, not 0, because this run already counts
                    // their first minute.
                    if (data == null) {
                        // Se o jogador não estiver na lista, adicione-o com 1 minuto de tempo de jogo
                        playTime.put(uuid, new PlayerData(1, player.getName()));
                    } else {
                        // Atualiza o tempo de jogo e o nome do jogador
                        data.playTime++;
                        data.playerName = player.getName(); // Atualiza o nome do jogador
                    }
                }
            }
        }.runTaskTimer(this, 0L, 1200L); // Executa a cada 60 segundos (1200 ticks)
    }

    // Método para salvar o tempo de jogo
    private void savePlayTime() {
        // Builds a fresh YamlConfiguration each time, so the file always mirrors the current map;
        // nothing from the old file is merged in.
        File playTimeFile = new File(getDataFolder(), "playtime.yml");
        FileConfiguration playTimeConfig = new YamlConfiguration();

        for (Map.Entry<UUID, PlayerData> entry : playTime.entrySet()) {
            // Example path: players.<uuid>.playTime and players.<uuid>.playerName, matching what
            // loadPlayTime reads back.
            String path = "players." + entry.getKey().toString();
            playTimeConfig.set(path + ".playTime", entry.getValue().playTime);
            playTimeConfig.set(path + ".playerName", entry.getValue().playerName);
        }

        try {
            playTimeConfig.save(playTimeFile);
            if (!playtimeSaveDisabled) {
                getLogger().info(playtimeSaveMessage);
            }
        } catch (IOException e) {
            if (!playtimeSaveFailedDisabled) {
                getLogger().severe(playtimeSaveFailedMessage.replace("%error%", e.getMessage()));
            }
        }
    }

    // Método para carregar o tempo de jogo salvo
    private void loadPlayTime() {
        // Called once at enable; put overwrites any entry for the same UUID, and a missing file
        // leaves the map empty until the first save creates it.
        File playTimeFile = new File(getDataFolder(), "playtime.yml");
        if (!playTimeFile.exists()) {
            getLogger().info(playtimeFileNotFoundMessage);
            return;
        }

        FileConfiguration playTimeConfig = YamlConfiguration.loadConfiguration(playTimeFile);
        if (playTimeConfig.contains("players")) {
            for (String uuidString : playTimeConfig.getConfigurationSection("players").getKeys(false)) {
                // A key that is not a valid UUID makes UUID.fromString throw
                // IllegalArgumentException, which aborts the rest of the load.
                UUID uuid = UUID.fromString(uuidString);
                // getLong returns 0 when the playTime key is missing, so such a player starts from
                // zero.
                long time = playTimeConfig.getLong("players." + uuidString + ".playTime");
                String playerName = playTimeConfig.getString("players." + uuidString + ".playerName");
                playTime.put(uuid, new PlayerData(time, playerName));
            }
        }
        // Also logged when the file exists but has no players section.
        getLogger().info(playtimeLoadedMessage);
    }

    // Método para salvar as restrições de containers
    private void saveExcludedContainers() {
        // Like savePlayTime, rewrites the whole file from the in-memory list. Called by autosave,
        // onDisable, reload and after every stick toggle.
        File excludedContainersFile = new File(getDataFolder(), "excluded-containers.yml");
        FileConfiguration excludedContainersConfig = new YamlConfiguration();

        for (ContainerInfo info : excludedContainers) {
            // Example: a chest at (10, 64, -5) in world "world" is stored under
            // containers.world.10_64_-5, with type, player and timestamp beneath it.
            String path = "containers." + info.location.getWorld().getName() + "." + info.location.getBlockX() + "_" + info.location.getBlockY() + "_" + info.location.getBlockZ();
            excludedContainersConfig.set(path + ".type", info.type.name());
            excludedContainersConfig.set(path + ".player", info.playerName);
            excludedContainersConfig.set(path + ".timestamp", info.timestamp);
        }

        try {
            excludedContainersConfig.save(excludedContainersFile);
            if (!containersSaveDisabled) {
                getLogger().info(containersSaveMessage);
            }
        } catch (IOException e) {
            if (!containersSaveFailedDisabled) {
                getLogger().severe(containersSaveFailedMessage.replace("%error%", e.getMessage()));
            }
        }
    }

    // Método para carregar as restrições de containers salvas
    private void loadExcludedContainers() {
        File excludedContainersFile = new File(getDataFolder(), "excluded-containers.yml");
        if (!excludedContainersFile.exists()) {
            getLogger().info(containersFileNotFoundMessage);
            return;
        }

        FileConfiguration excludedContainersConfig = YamlConfiguration.loadConfiguration(excludedContainersFile);
        if (excludedContainersConfig.contains("containers")) {
            for (String worldName : excludedContainersConfig.getConfigurationSection("containers").getKeys(false)) {
                for (String locationKey : excludedContainersConfig.getConfigurationSection("containers." + worldName).getKeys(false)) {
                    // Splitting "10_64_-5" on '_' gives ["10", "64", "-5"], so negative
                    // coordinates survive the round trip because '-' is not the separator.
                    String[] coordinates = locationKey.split("_");
                    int x = Integer.parseInt(coordinates[0]);
                    int y = Integer.parseInt(coordinates[1]);
                    int z = Integer.parseInt(coordinates[2]);
                    String path = "containers." + worldName + "." + locationKey;
                    // Material.valueOf throws IllegalArgumentException for a name that is not a
                    // Material constant, which ends the load.
                    Material type = Material.valueOf(excludedContainersConfig.getString(path + ".type"));
                    String playerName = excludedContainersConfig.getString(path + ".player");
                    long timestamp = excludedContainersConfig.getLong(path + ".timestamp");
                    // The world is looked up by name at enable time, and the coordinates become
                    // whole block positions, so Location.equals later matches
                    // getClickedBlock().getLocation() for the same block.
                    Location location = new Location(Bukkit.getWorld(worldName), x, y, z);
                    excludedContainers.add(new ContainerInfo(location, type, playerName, timestamp));
                }
            }
        }
        getLogger().info(containersLoadedMessage);
    }

    // Evento para interagir com blocos
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Runs in two stages: first the stick toggle, which can return early, then the protection
        // check for clicks on protected materials.
        Player player = event.getPlayer();

        // isStick compares the display name with the current stickName, so after stick-name is
        // changed and reloaded, sticks handed out earlier are no longer recognised.
        if (event.getItem() != null && isStick(event.getItem())) {
            // Without frsp.usestick, every use of a recognised stick is cancelled, whatever was
            // clicked.
            if (!player.hasPermission("frsp.usestick")) {
                player.sendMessage(noPermissionMessage);
                event.setCancelled(true);
                return;
            }

            // Only a right-click on a protected material toggles an exemption; any other stick
            // action falls through to the normal check below. The action test runs first, so
            // getClickedBlock is non-null when it is called.
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK && isContainer(event.getClickedBlock().getType())) {
                Location containerLocation = event.getClickedBlock().getLocation();
                Material containerType = event.getClickedBlock().getType();
                String playerName = player.getName();
                long timestamp = System.currentTimeMillis();

                Optional<ContainerInfo> existing = excludedContainers.stream()
                        .filter(info -> info.location.equals(containerLocation))
                        .findFirst();

                // Acts as a toggle: an existing entry is removed, which restores protection;
                // otherwise a new entry is added, which lifts it.
                if (existing.isPresent()) {
                    excludedContainers.remove(existing.get());
                    player.sendMessage(stickRestoreRestrictionMessage);
                } else {
                    excludedContainers.add(new ContainerInfo(containerLocation, containerType, playerName, timestamp));
                    player.sendMessage(stickRemoveRestrictionMessage);
                }
                // Written at once, so a toggle survives a crash before the next autosave.
                saveExcludedContainers();
                // Cancelled so the same click does not also open the container.
                event.setCancelled(true);
                return;
            }
        }

        // getClickedBlock is null for clicks on air. Any action on a protected material is
        // checked, left-clicks included.
        if (event.getClickedBlock() != null && isContainer(event.getClickedBlock().getType())) {
            // Ops and frsp.bypass holders skip every restriction, including the spawn radius.
            if (player.isOp() || player.hasPermission("frsp.bypass")) {
                return;
            }

            // Uses the spawn of the world the player is in; isInSpawnRadius also requires the
            // block to be in that same world.
            Location spawnLocation = player.getWorld().getSpawnLocation();
            Location containerLocation = event.getClickedBlock().getLocation();

            // An exempted location is open to everyone, whatever their playtime and distance from
            // spawn.
            boolean isExcluded = excludedContainers.stream()
                    .anyMatch(info -> info.location.equals(containerLocation));

            if (isExcluded) {
                return; // O jogador pode interagir com este bloco
            }

            if (isInSpawnRadius(containerLocation, spawnLocation)) {
                PlayerData data = playTime.get(player.getUniqueId());

                // A missing entry counts as 0 minutes. Example: required 120, played 45, so the
                // click is cancelled and timeLeft is 75.
                if (data == null || data.playTime < requiredPlayTime) {
                    event.setCancelled(true);
                    // The event is cancelled either way; frsp.notify only decides whether the
                    // player sees why.
                    if (player.hasPermission("frsp.notify")) {
                        int timeLeft = Math.max(0, (int) (requiredPlayTime - (data != null ? data.playTime : 0)));
                        String formattedDenyMessage = denyMessage.replace("%radius%", String.valueOf(protectionRadius));
                        String formattedTimeLeftMessage = timeLeftMessage.replace("%time%", String.valueOf(timeLeft));

                        player.sendMessage(formattedDenyMessage);
                        player.sendMessage(formattedTimeLeftMessage);
                    }
                }
            }
        }
    }

    // Evento para bloquear quebra de blocos
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Break protection has two rules: an all-blocks rule when protectAllBlocks is set,
        // otherwise a rule for protected materials only. The exclusion list is not checked here,
        // so stick exemptions affect interaction only.
        Player player = event.getPlayer();

        if (player.isOp() || player.hasPermission("frsp.bypass")) {
            return;
        }

        Location spawnLocation = player.getWorld().getSpawnLocation();
        Location blockLocation = event.getBlock().getLocation();

        // When every block is protected, this branch decides alone, and the return below keeps the
        // material check from running a second time.
        if (protectAllBlocks && isInSpawnRadius(blockLocation, spawnLocation)) {
            PlayerData data = playTime.get(player.getUniqueId());

            if (data == null || data.playTime < requiredPlayTime) {
                event.setCancelled(true);
                if (player.hasPermission("frsp.notify")) {
                    int timeLeft = Math.max(0, (int) (requiredPlayTime - (data != null ? data.playTime : 0)));
                    String formattedDenyMessage = denyMessage.replace("%radius%", String.valueOf(protectionRadius));
                    String formattedTimeLeftMessage = timeLeftMessage.replace("%time%", String.valueOf(timeLeft));

                    player.sendMessage(formattedDenyMessage);
                    player.sendMessage(formattedTimeLeftMessage);
                }
            }
            return;
        }

        // Reached only when protectAllBlocks is false, or when the block is outside the radius, in
        // which case isInSpawnRadius fails here too.
        if (isContainer(event.getBlock().getType()) && isInSpawnRadius(blockLocation, spawnLocation)) {
            PlayerData data = playTime.get(player.getUniqueId());

            if (data == null || data.playTime < requiredPlayTime) {
                event.setCancelled(true);
                if (player.hasPermission("frsp.notify")) {
                    int timeLeft = Math.max(0, (int) (requiredPlayTime - (data != null ? data.playTime : 0)));
                    String formattedDenyMessage = denyMessage.replace("%radius%", String.valueOf(protectionRadius));
                    String formattedTimeLeftMessage = timeLeftMessage.replace("%time%", String.valueOf(timeLeft));

                    player.sendMessage(formattedDenyMessage);
                    player.sendMessage(formattedTimeLeftMessage);
                }
            }
        }
    }

    // Evento para bloquear colocação de blocos
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // Same two-rule structure and messages as onBlockBreak, applied to placement.
        Player player = event.getPlayer();

        if (player.isOp() || player.hasPermission("frsp.bypass")) {
            return;
        }

        Location spawnLocation = player.getWorld().getSpawnLocation();
        // For BlockPlaceEvent, getBlock is the block being placed, so the material test below
        // checks what the player is putting down.
        Location blockLocation = event.getBlock().getLocation();

        if (protectAllBlocks && isInSpawnRadius(blockLocation, spawnLocation)) {
            PlayerData data = playTime.get(player.getUniqueId());

            if (data == null || data.playTime < requiredPlayTime) {
                event.setCancelled(true);
                if (player.hasPermission("frsp.notify")) {
                    int timeLeft = Math.max(0, (int) (requiredPlayTime - (data != null ? data.playTime : 0)));
                    String formattedDenyMessage = denyMessage.replace("%radius%", String.valueOf(protectionRadius));
                    String formattedTimeLeftMessage = timeLeftMessage.replace("%time%", String.valueOf(timeLeft));

                    player.sendMessage(formattedDenyMessage);
                    player.sendMessage(formattedTimeLeftMessage);
                }
            }
            return;
        }

        if (isContainer(event.getBlock().getType()) && isInSpawnRadius(blockLocation, spawnLocation)) {
            PlayerData data = playTime.get(player.getUniqueId());

            if (data == null || data.playTime < requiredPlayTime) {
                event.setCancelled(true);
                if (player.hasPermission("frsp.notify")) {
                    int timeLeft = Math.max(0, (int) (requiredPlayTime - (data != null ? data.playTime : 0)));
                    String formattedDenyMessage = denyMessage.replace("%radius%", String.valueOf(protectionRadius));
                    String formattedTimeLeftMessage = timeLeftMessage.replace("%time%", String.valueOf(timeLeft));

                    player.sendMessage(formattedDenyMessage);
                    player.sendMessage(formattedTimeLeftMessage);
                }
            }
        }
    }

    /**
     * A sphere around spawn, Y included, compared on squared distance to avoid a square root.
     * Example: radius 200, spawn (0,64,0), block (150,64,130) gives 22500 + 16900 = 39400 ≤ 40000,
     * so it is inside. The world test runs first, because distanceSquared throws
     * IllegalArgumentException for locations in different worlds.
     */
    private boolean isInSpawnRadius(Location location, Location spawnLocation) {
        return location.getWorld().equals(spawnLocation.getWorld()) && location.distanceSquared(spawnLocation) <= protectionRadius * protectionRadius;
    }

    /**
     * Handles both command names the same way. When false is returned, Bukkit sends the command's
     * usage text from plugin.yml, which happens here after permission, parse and page errors.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("frsp") || command.getName().equalsIgnoreCase("frspawnprotection")) {
            // With no subcommand, sends the header and the three usage lines.
            if (args.length == 0) {
                sender.sendMessage(commandUsageMessage);
                sender.sendMessage(commandReloadUsage);
                sender.sendMessage(commandStickUsage);
                sender.sendMessage(commandShowUsage);
                return true;
            }

            // Subcommands match case-insensitively, so RELOAD and Reload both work.
            switch (args[0].toLowerCase()) {
                case "reload":
                    if (sender.hasPermission("frsp.reload")) {
                        // Flushes both data sets before re-reading config.yml; playtime and
                        // exemptions stay in memory, while reloadConfig plus loadConfig refresh
                        // only the settings and the protected-material map.
                        savePlayTime();
                        saveExcludedContainers();
                        reloadConfig();
                        loadConfig();
                        sender.sendMessage(reloadMessage);
                        return true;
                    } else {
                        sender.sendMessage(noPermissionMessage);
                    }
                    return false;
                case "stick":
                    // Console senders are refused because the item needs a player inventory.
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        if (player.hasPermission("frsp.getstick")) {
                            ItemStack stick = getStick();
                            player.getInventory().addItem(stick);
                            player.sendMessage(stickReceivedMessage);
                            return true;
                        } else {
                            player.sendMessage(noPermissionMessage);
                        }
                    } else {
                        sender.sendMessage(commandPlayerOnlyMessage);
                    }
                    return false;

                case "show":
                    if (sender.hasPermission("frsp.show")) {
                        // Defaults to the first page; a non-numeric argument is rejected with
                        // invalidPageMessage.
                        int page = 1;
                        if (args.length > 1) {
                            try {
                                page = Integer.parseInt(args[1]);
                            } catch (NumberFormatException e) {
                                sender.sendMessage(invalidPageMessage);
                                return false;
                            }
                        }

                        // Sorts the shared list itself, newest first, so later saves also write
                        // entries in this order.
                        excludedContainers.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));

                        int pageSize = 10;

                        // Example: 23 entries / 10 = 2.3, rounded up to 3 pages; an empty list
                        // gives 0 pages, which is why the emptiness test comes before page
                        // validation.
                        int totalPages = (int) Math.ceil((double) excludedContainers.size() / pageSize);

                        // Exibir a lista de containers
                        if (excludedContainers.isEmpty()) {
                            sender.sendMessage(noContainersMessage);
                            return true;
                        }

                        if (page < 1 || page > totalPages) {
                            sender.sendMessage(pageNotExistMessage
                                    .replace("%page%", String.valueOf(page))
                                    .replace("%total%", String.valueOf(totalPages)));
                            return false;
                        }

                        sender.sendMessage(containerListHeader.replace("%page%", String.valueOf(page))
                                .replace("%total%", String.valueOf(totalPages)));

                        // Example: page 3 of 23 entries runs i from 20 to min(30, 23) = 23,
                        // listing the last three entries.
                        for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, excludedContainers.size()); i++) {

                            ContainerInfo info = excludedContainers.get(i);
                            Location location = info.location;
                            String formattedMessage = containerFormat
                                    .replace("%type%", info.type.name())
                                    .replace("%player%", info.playerName)
                                    .replace("%world%", location.getWorld().getName())
                                    .replace("%x%", String.valueOf(location.getBlockX()))
                                    .replace("%y%", String.valueOf(location.getBlockY()))
                                    .replace("%z%", String.valueOf(location.getBlockZ()));

                            TextComponent message = new TextComponent(formattedMessage);
                            // The click runs the namespaced vanilla tp with block coordinates
                            // only, so it moves the clicker within their current world, not
                            // necessarily the entry's world.
                            message.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                    "/minecraft:tp " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ()));
                            message.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    new Text(teleportHoverText)));

                            // Only players can receive click and hover events; the console gets
                            // the plain formatted text.
                            if (sender instanceof Player) {
                                ((Player) sender).spigot().sendMessage(message);
                            } else {
                                sender.sendMessage(message.getText());
                            }
                        }

                        // Adiciona botões "Anterior" e "Próximo"
                        if (totalPages > 1) {
                            // Navigation buttons appear only when there is more than one page;
                            // each button re-runs /frsp show with the adjacent page number.
                            TextComponent previousButton = new TextComponent(previousButtonText);
                            // On page 1 the previous button has no click action and is turned
                            // grey; the next button below is handled the same way on the last
                            // page.
                            if (page > 1) {
                                previousButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                        "/frsp show " + (page - 1)));
                            } else {
                                previousButton.setColor(net.md_5.bungee.api.ChatColor.GRAY); // Desativar botão
                            }

                            TextComponent nextButton = new TextComponent(nextButtonText);
                            if (page < totalPages) {
                                nextButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                        "/frsp show " + (page + 1)));
                            } else {
                                nextButton.setColor(net.md_5.bungee.api.ChatColor.GRAY); // Desativar botão
                            }

                            // An empty parent component joins the two buttons with a single space
                            // between them.
                            TextComponent buttons = new TextComponent();
                            buttons.addExtra(previousButton);
                            buttons.addExtra(" ");
                            buttons.addExtra(nextButton);

                            if (sender instanceof Player) {
                                ((Player) sender).spigot().sendMessage(buttons);
                            } else {
                                sender.sendMessage(buttons.getText());
                            }
                        }

                        return true;
                    } else {
                        sender.sendMessage(noPermissionMessage);
                    }
                    return false;
                default:
                    sender.sendMessage(commandUnknownMessage);
                    return false;
            }
        }
        return false;
    }

    /**
     * Builds a fresh stick each call; only the STICK material and the display name are later used
     * to recognise it, the lore is not checked.
     */
    private ItemStack getStick() {
        ItemStack stick = new ItemStack(Material.STICK);
        ItemMeta meta = stick.getItemMeta();
        meta.setDisplayName(stickName);
        meta.setLore(Collections.singletonList(stickLore));
        stick.setItemMeta(meta);
        return stick;
    }

    /**
     * Accepts any stick whose display name equals the current stickName, so a stick renamed to
     * that text in an anvil also passes.
     */
    private boolean isStick(ItemStack item) {
        if (item != null && item.getType() == Material.STICK && item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            return meta.hasDisplayName() && meta.getDisplayName().equals(stickName);
        }
        return false;
    }

    /**
     * getOrDefault makes absent materials and those set to false behave the same: not protected.
     */
    private boolean isContainer(Material material) {
        return protectedContainers.getOrDefault(material, false);
    }
}
