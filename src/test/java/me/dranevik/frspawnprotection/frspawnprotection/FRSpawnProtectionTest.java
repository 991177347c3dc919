package me.dranevik.frspawnprotection.frspawnprotection;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs a console script on the stand-in server, which loads the plug-in from
 * target/classes, and reads what it printed and the files it left.
 */
class FRSpawnProtectionTest {
    /**
     * The data folder relative to the server root; Server.load builds it from plugins/ and the
     * name in plugin.yml.
     */
    private static final String DATA = "plugins/FRSpawnProtection/";
    /**
     * A non-op's reply to each of reload, stick and show: the refusal, then the usage, which
     * Server.command adds only because onCommand returned false, with <command> replaced by frsp.
     */
    private static final String DENIED = "[to Alex] §cYou do not have permission to do this.\n[to Alex] /frsp [reload|stick|show [page]]\n";

    /**
     * A new empty folder per test, so each run starts with no config or data files unless run
     * writes an edited config first.
     */
    @TempDir
    Path dir;

    /**
     * Runs the script; edits are pairs of text to replace in the default config.yml before the start.
     */
    private String run(String script, String... edits) throws Exception {
        // With no edits the data folder is left empty, so the plug-in writes its own default
        // config.yml on start, as the first test checks.
        if (edits.length > 0) {
            // Reads the packaged default from the build output, so the plug-in must be compiled
            // first; replace changes every occurrence, and an edit whose text is absent changes
            // nothing, with no error.
            String config = Files.readString(Path.of("target/classes/config.yml"));
            // Edits must come in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
            // last one.
            for (int i = 0; i < edits.length; i += 2) {
                config = config.replace(edits[i], edits[i + 1]);
            }
            // Written before the server starts, so the plug-in loads the edited values.
            Files.createDirectories(dir.resolve(DATA));
            Files.writeString(dir.resolve(DATA + "config.yml"), config);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Blocks until the script ends and onDisable has run, so out holds everything, including
        // the save and disable lines.
        Server.console(new File("target/classes"), new StringReader(script), new PrintStream(out, true, UTF_8), dir.toFile());
        return out.toString(UTF_8);
    }

    @Test
    void startWritesTheConfigLoadsTheFilesAndLogsEnabled() throws Exception {
        String out = run("");
        assertTrue(Files.readString(dir.resolve(DATA + "config.yml")).contains("protection-radius: 200"));
        // startsWith also fixes the order: both missing-file notices come first, before the
        // enabled line.
        assertTrue(out.startsWith("""
                [INFO] [FRSpawnProtection] §cplaytime.yml file not found. A new one will be created upon saving.
                [INFO] [FRSpawnProtection] §cexcluded-containers.yml file not found. A new one will be created upon saving.
                [INFO] [FRSpawnProtection] §aFRSpawnProtection plugin successfully enabled!
                """));
    }

    @Test
    void stopSavesBothFilesAndLogsDisabled() throws Exception {
        // The tick gives the scheduled tasks one run before stop, whose onDisable saves both
        // files.
        String out = run("join Alex\ntick 1\nstop");
        assertTrue(Files.readString(dir.resolve(DATA + "playtime.yml")).contains("playerName: Alex"));
        assertTrue(Files.exists(dir.resolve(DATA + "excluded-containers.yml")));
        // endsWith pins the disable line as the very last output, with the container save just
        // before it.
        assertTrue(out.endsWith("§aContainer data successfully saved.\n[INFO] [FRSpawnProtection] §eFRSpawnProtection plugin successfully disabled!\n"));
    }

    @Test
    void trackerAddsAMinuteForEachRunByUuid() throws Exception {
        // Server.tick runs a task on the tick it is due and then every period ticks; with the
        // tracker first run at tick 1 (as the 119-minute test shows) and then every 1200 ticks,
        // 1201 ticks give runs at ticks 1 and 1201, hence playTime 2.
        run("join Alex\ntick 1201");
        // The UUID a server in offline mode derives from the name; the saved entry is keyed by it,
        // not by the name.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(UTF_8)).toString();
        assertTrue(Files.readString(dir.resolve(DATA + "playtime.yml")).contains(uuid + ":\n    playTime: 2\n    playerName: Alex\n"));
    }

    @Test
    void autosaveRunsOnceTheIntervalHasPassed() throws Exception {
        // With auto-save-interval 1 the autosave falls due after 1200 ticks; at 1199 it has not
        // run yet, so it must come after the help that frsp prints, and the last tick triggers it.
        String out = run("tick 1199\nfrsp\ntick 1", "auto-save-interval: 120", "auto-save-interval: 1");
        assertTrue(out.indexOf("Data automatically saved.") > out.indexOf("Usage help:"));
        // The help's last line directly precedes the save logs, so nothing else is printed between
        // frsp and the autosave.
        assertTrue(out.contains("""
                [to console] §8| §f/frsp show - §7Shows the list of containers with protection removed.
                [INFO] [FRSpawnProtection] §aPlayer playtime data successfully saved.
                [INFO] [FRSpawnProtection] §aContainer data successfully saved.
                [INFO] [FRSpawnProtection] §aData automatically saved.
                """));
    }

    @Test
    void newPlayerIsRefusedAContainerNearSpawnAndToldTheMinutesLeft() throws Exception {
        // 10,64,10 is about 14 blocks from the spawn at 0,64,0, inside the default radius of 200;
        // after one tracked minute Alex has 119 of 120 left, and STONE passes because plain blocks
        // are not protected by default.
        String out = run("join Alex\ntick 1\nAlex right-click CHEST 10 64 10\nAlex right-click STONE 10 64 10");
        assertTrue(out.contains("""
                [to Alex] §cYou cannot interact with blocks\s
                [to Alex] §cwithin a radius of §f200 §cblocks from spawn!
                [to Alex] §fTime left to play: §c119 §fminutes.
                Alex right-click CHEST 10 64 10: cancelled
                Alex right-click STONE 10 64 10: allowed
                """));
    }

    @Test
    void enoughMinutesOpsAndContainersBeyondTheRadiusAreLetThrough() throws Exception {
        // 200,64,0 is exactly 200 from spawn and still protected, while 201 is beyond it; the op
        // passes without play time, and with 1 required minute a single tick of tracking lets Alex
        // through.
        String out = run("join Alex\njoin Op\nop Op\nAlex left-click CHEST 200 64 0\nAlex left-click CHEST 201 64 0\n"
                + "Op right-click CHEST 1 64 1\ntick 1\nAlex right-click CHEST 1 64 1", "required-play-time: 120", "required-play-time: 1");
        assertTrue(out.contains("Alex left-click CHEST 200 64 0: cancelled"));
        assertTrue(out.contains("Alex left-click CHEST 201 64 0: allowed"));
        assertTrue(out.contains("Op right-click CHEST 1 64 1: allowed"));
        assertTrue(out.contains("Alex right-click CHEST 1 64 1: allowed"));
    }

    @Test
    void breakingAContainerNearSpawnIsRefused() throws Exception {
        String out = run("join Alex\nAlex break CHEST 10 64 10");
        // No tick has run, so no minute is tracked and all 120 remain.
        assertTrue(out.contains("[to Alex] §fTime left to play: §c120 §fminutes.\nAlex break CHEST 10 64 10: cancelled"));
    }

    @Test
    void placingAContainerNearSpawnIsRefused() throws Exception {
        String out = run("join Alex\nAlex place BARREL 10 64 10");
        assertTrue(out.contains("[to Alex] §fTime left to play: §c120 §fminutes.\nAlex place BARREL 10 64 10: cancelled"));
    }

    @Test
    void plainBlocksAreProtectedOnlyWhenProtectAllBlocksIsSet() throws Exception {
        // Default config: plain blocks pass both break and place.
        String out = run("join Alex\nAlex break STONE 10 64 10\nAlex place DIRT 10 64 10");
        assertTrue(out.contains("Alex break STONE 10 64 10: allowed\nAlex place DIRT 10 64 10: allowed"));
        // Same dir as the first run, but config.yml is overwritten with the edit; 300,64,0 lies
        // outside the radius, so even protect-all-blocks lets that place through.
        out = run("join Alex\nAlex break STONE 10 64 10\nAlex place DIRT 10 64 10\nAlex place DIRT 300 64 0",
                "protect-all-blocks: false", "protect-all-blocks: true");
        assertTrue(out.contains("Alex break STONE 10 64 10: cancelled"));
        assertTrue(out.contains("Alex place DIRT 10 64 10: cancelled"));
        assertTrue(out.contains("Alex place DIRT 300 64 0: allowed"));
    }

    @Test
    void stickRemovesAndRestoresAContainersProtectionAndSavesAtOnce() throws Exception {
        // The op's first click with the stick removes protection and saves at once, yet the click
        // itself is cancelled; Alex, not op and without minutes, is then let through, and after
        // the second click restores protection Alex is refused again.
        String out = run("join Alex\njoin Admin\nop Admin\nAdmin /frsp stick\nAdmin right-click CHEST 10 64 10\n"
                + "Alex right-click CHEST 10 64 10\nAdmin right-click CHEST 10 64 10\nAlex right-click CHEST 10 64 10");
        assertTrue(out.contains("""
                [to Admin] §aProtection removed from this container.
                [INFO] [FRSpawnProtection] §aContainer data successfully saved.
                Admin right-click CHEST 10 64 10: cancelled
                Alex right-click CHEST 10 64 10: allowed
                [to Admin] §cProtection restored to this container.
                [INFO] [FRSpawnProtection] §aContainer data successfully saved.
                Admin right-click CHEST 10 64 10: cancelled
                """));
        // The refusal after restoring still shows all 120 minutes, as no tick ran.
        assertTrue(out.contains("[to Alex] §fTime left to play: §c120 §fminutes.\nAlex right-click CHEST 10 64 10: cancelled"));
    }

    @Test
    void stickWithoutUsestickIsRefused() throws Exception {
        // After deop Admin still holds the stick but is refused, and the click is cancelled even
        // at 300,64,0, outside the radius.
        String out = run("join Admin\nop Admin\nAdmin /frsp stick\ndeop Admin\nAdmin right-click CHEST 300 64 0");
        assertTrue(out.contains("[to Admin] §cYou do not have permission to do this.\nAdmin right-click CHEST 300 64 0: cancelled"));
    }

    @Test
    void helpAndUnknownSubcommand() throws Exception {
        // frsp alone prints the help; an unknown subcommand gets its error and then the usage,
        // with <command> replaced by the typed label frspawnprotection.
        String out = run("frsp\nfrspawnprotection what");
        assertTrue(out.contains("""
                [to console] §8| §7§lFR§f§lSpawn§f§lProtection §8| §av1.2.151\s
                [to console] §8| §e§nUsage help:
                [to console] §8| §f/frsp reload - §7Reloads the plugin configuration.
                [to console] §8| §f/frsp stick - §7Gives the special stick.
                [to console] §8| §f/frsp show - §7Shows the list of containers with protection removed.
                [to console] §cUnknown command. Use /frsp for help.
                [to console] /frspawnprotection [reload|stick|show [page]]
                """));
    }

    /**
     * Bounds the busy wait below, which would otherwise spin forever if the expected line never
     * appeared.
     */
    @Test
    @Timeout(20)
    void reloadSavesBothFilesAndRereadsTheConfig() throws Exception {
        // The script is typed while the server runs, so that config.yml can change before the reload.
        PipedWriter script = new PipedWriter();
        // The server thread reads each line as it is written and blocks on read until more arrives
        // or the writer is closed.
        PipedReader in = new PipedReader(script);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // console blocks until the script ends, so it runs on its own thread; an exception there
        // is rethrown only on that thread, so the test sees it only as missing output.
        Thread server = new Thread(() -> {
            try {
                Server.console(new File("target/classes"), in, new PrintStream(out, true, UTF_8), dir.toFile());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
        script.write("join Alex\nAlex right-click CHEST 10 64 10\n");
        script.flush();
        // Waits until the first click's outcome is printed, which shows the plug-in has started
        // and written config.yml, before that file is edited.
        while (!out.toString(UTF_8).contains("Alex right-click CHEST 10 64 10:")) {
            Thread.sleep(10);
        }
        Path config = dir.resolve(DATA + "config.yml");
        // A radius of 5 puts 10,64,10, about 14 blocks out, outside protection once the reload has
        // reread the file.
        Files.writeString(config, Files.readString(config).replace("protection-radius: 200", "protection-radius: 5"));
        script.write("frsp reload\nAlex right-click CHEST 10 64 10\n");
        // Closing the writer ends the reader, so console leaves its loop and runs onDisable; join
        // then waits for that to finish.
        script.close();
        server.join();
        assertTrue(out.toString(UTF_8).contains("""
                Alex right-click CHEST 10 64 10: cancelled
                [INFO] [FRSpawnProtection] §aPlayer playtime data successfully saved.
                [INFO] [FRSpawnProtection] §aContainer data successfully saved.
                [to console] §aConfiguration reloaded!
                Alex right-click CHEST 10 64 10: allowed
                """));
    }

    @Test
    void commandsWithoutPermissionSendNoPermissionAndUsage() throws Exception {
        // Alex is not op, so all three subcommands refuse with the same two lines.
        String out = run("join Alex\nAlex /frsp reload\nAlex /frsp stick\nAlex /frsp show");
        assertTrue(out.contains(DENIED.repeat(3)));
    }

    @Test
    void stickCommandGivesPlayersTheStickAndNotTheConsole() throws Exception {
        // The console has no inventory to receive the stick; for Admin the stick works at
        // 300,64,0, outside the radius, so removing protection is not limited to the protected
        // area.
        String out = run("join Admin\nop Admin\nAdmin /frsp stick\nAdmin right-click CHEST 300 64 0\nfrsp stick");
        assertTrue(out.contains("[to Admin] §aYou have received the special stick!\n[to Admin] §aProtection removed from this container."));
        assertTrue(out.contains("[to console] §cThis command is only available to players.\n[to console] /frsp [reload|stick|show [page]]"));
    }

    @Test
    void showListsRemovedProtectionsWithATeleportClick() throws Exception {
        // The negative coordinate appears unchanged both in the listing and in its teleport
        // command.
        String out = run("join Admin\nop Admin\nAdmin /frsp stick\nAdmin right-click CHEST -12 70 30\nAdmin /frsp show");
        assertTrue(out.contains("[to Admin] §aContainers with protection removed (Page 1 of 1):\n"));
        assertTrue(out.contains("§eCHEST §7(Player: §aAdmin§7) | World: §bworld §7| X: §b-12 §7| Y: §b70 §7| Z: §b30"
                + " [click: /minecraft:tp -12 70 30] [hover: §aTeleport]\n"));
    }

    @Test
    void showPagesAndItsErrors() throws Exception {
        // The first console show comes before any removal, to get the empty message; the loop then
        // unprotects eleven chests at x 0 to 10.
        StringBuilder script = new StringBuilder("frsp show\njoin Admin\nop Admin\nAdmin /frsp stick\n");
        for (int x = 0; x < 11; x++) {
            script.append("Admin right-click CHEST ").append(x).append(" 64 0\n");
        }
        String out = run(script + "Admin /frsp show\nfrsp show x\nfrsp show 3");
        assertTrue(out.contains("[to console] §eNo containers with protection removed.\n"));
        assertTrue(out.contains("(Page 1 of 2):\n"));
        // Splitting on the click marker gives one more piece than there are matches: ten entries
        // on page 1 of 2, so the eleventh goes to page 2.
        assertEquals(10, out.split("\\[click: /minecraft:tp ").length - 1);
        assertTrue(out.contains("[click: /frsp show 2]\n"));
        // Page 1 links to page 2 but not to a page 0.
        assertFalse(out.contains("[click: /frsp show 0]"));
        // A page that is not a number makes onCommand return false, hence the usage line after the
        // error.
        assertTrue(out.contains("[to console] §cInvalid page number.\n[to console] /frsp [reload|stick|show [page]]\n"));
        assertTrue(out.contains("[to console] §cPage 3 does not exist. Available pages: 2.\n"));
    }

    @Test
    void tabOffersMatchingSubcommandsForBothCommands() throws Exception {
        // Each tab line goes through Server.run to the command's completer with the console as
        // sender; the third has two arguments, the second blank after the trailing space, so
        // nothing is offered.
        String out = run("tab frsp s\ntab frspawnprotection RE\ntab frsp show ");
        assertTrue(out.contains("tab: stick, show\ntab: reload\ntab: \n"));
    }

    @Test
    void minutesAndRemovedProtectionsAreThereAfterARestart() throws Exception {
        // First run: Alex gets one tracked minute of the 2 required, Admin unprotects -12,64,30,
        // and the end of the script saves both files into dir.
        run("join Alex\njoin Admin\nop Admin\nAdmin /frsp stick\nAdmin right-click CHEST -12 64 30\ntick 1",
                "required-play-time: 120", "required-play-time: 2");
        // No edits this time, so the edited config.yml with 2 required minutes stays in dir; one
        // more tick brings Alex's saved minute up to 2.
        String out = run("join Alex\nAlex right-click CHEST -12 64 30\ntick 1\nAlex right-click CHEST 10 64 10");
        assertTrue(out.contains("Alex right-click CHEST -12 64 30: allowed"));
        assertTrue(out.contains("Alex right-click CHEST 10 64 10: allowed"));
    }
}
