/*
 * Exercises the plugin end to end: each test loads the compiled classes from target/classes into a
 * ConsoleServer rooted in a fresh temporary folder, feeds it typed lines and checks the captured
 * console text, the data.yml contents and the records of the PlayerAuth logger. start must run
 * before run or data, since it creates the server and, when a config text is given, writes
 * config.yml first so the plugin reads it on enable. Each run call clears the captured output, so
 * an assertion sees only the text of that call's lines. The last test calls PasswordHasher
 * directly without a server.
 */
package me.playerauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.playerauth.security.PasswordHasher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Starts the plugin through the stand-in server, as the start command does, and types its lines.
 */
class PlayerAuthTest {

    /**
     * JUnit gives each test a new empty directory, so files written in one test never reach
     * another.
     */
    @TempDir
    File folder;

    /**
     * Everything the server prints, messages sent to players included, is collected here as UTF-8
     * text.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final List<String> logs = new ArrayList<>();
    /**
     * This is the logger named PlayerAuth, the same one the plugin's getLogger returns when its
     * plugin.yml name is PlayerAuth, so the handler sees the plugin's records.
     */
    private final Logger logger = Logger.getLogger("PlayerAuth");
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Only the level and the raw message are kept, for example "INFO PlayerAuth enabled",
            // which is the form the assertions compare.
            logs.add(record.getLevel() + " " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private ConsoleServer server;

    @BeforeEach
    void listen() {
        logger.addHandler(handler);
    }

    @AfterEach
    void stopListening() {
        // The named logger outlives each test instance, so without removal every test would leave
        // one more handler attached to it.
        logger.removeHandler(handler);
    }

    /**
     * With a non-null text, config.yml exists before the plugin loads, so its first getConfig
     * reads it; with null the data folder is left for the plugin to create and fill.
     */
    private PlayerAuth start(String config) throws Exception {
        File dataFolder = new File(folder, "plugins/PlayerAuth");
        if (config != null) {
            dataFolder.mkdirs();
            Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
        }
        server = new ConsoleServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        // The server reads plugin.yml and the classes from target/classes, so the main sources
        // must be compiled there before these tests run.
        return (PlayerAuth) server.load(new File("target/classes"));
    }

    private String run(String... lines) {
        // Clearing first means the returned text holds only the effects of these lines, not of
        // earlier setup calls.
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Reads data.yml as raw text; tests compare it whole or search it for keys and for the plain
     * password.
     */
    private String data() throws Exception {
        return Files.readString(new File(folder, "plugins/PlayerAuth/data.yml").toPath());
    }

    @Test
    void startWritesFilesAndStopLogs() throws Exception {
        start(null);
        // Enabling with no prior files must produce both YAML files and all three message files.
        for (String name : new String[] {"config.yml", "data.yml", "messages/ru.yml", "messages/en.yml", "messages/de.yml"}) {
            assertTrue(new File(folder, "plugins/PlayerAuth/" + name).isFile(), name);
        }
        server.stop();
        // Exactly these two records, in this order, mean enable and disable logged nothing else,
        // no warnings included.
        assertEquals(List.of("INFO PlayerAuth enabled", "INFO PlayerAuth disabled"), logs);
    }

    @Test
    void configuredLanguageIsKeptAndUsed() throws Exception {
        start("language: de\n");
        // A German prompt shows the configured language was loaded and not replaced by English.
        assertTrue(run("join Ann").contains("[Ann] §eBitte registriere dich"));
    }

    @Test
    void unknownLanguageFallsBackToEnglishWithTwoWarnings() throws Exception {
        start("language: xx\n");
        assertTrue(run("join Ann").contains("[Ann] §ePlease register"));
        // Exactly two WARNING records are expected for the unknown language code; their wording is
        // not checked.
        assertEquals(2, logs.stream().filter(log -> log.startsWith("WARNING")).count());
    }

    @Test
    void reloadReadsEditedMessagesAndMissingKeyShowsKey() throws Exception {
        PlayerAuth plugin = start(null);
        // The overwritten en.yml defines only join.register, so utils.login-first is missing and
        // the reply to Ann's chat is that key itself.
        Files.writeString(new File(folder, "plugins/PlayerAuth/messages/en.yml").toPath(), "join:\n  register: '&bWelcome'\n");
        plugin.getLanguageManager().reload();
        String out = run("join Ann", "say Ann hi");
        assertTrue(out.contains("[Ann] §bWelcome"));
        assertTrue(out.contains("[Ann] utils.login-first"));
    }

    @Test
    void joinPromptsNewPlayerToRegisterAndKnownPlayerToLogin() throws Exception {
        start(null);
        assertTrue(run("join Ann").contains("[Ann] §ePlease register"));
        // Registering and then quitting makes Ann a known but logged-out player for the next join.
        run("say Ann /register secret1 secret1", "quit Ann");
        String known = run("join Ann");
        assertTrue(known.contains("[Ann] §ePlease log in"));
        assertFalse(known.contains("Please register"));
    }

    @Test
    void registerStoresSaltedHashAndLogsIn() throws Exception {
        start(null);
        String out = run("join Ann", "say Ann /register secret1 secret1", "say Ann hi");
        assertTrue(out.contains("You are registered and logged in."));
        assertTrue(out.contains("<Ann> hi"));
        assertTrue(data().contains("password-hash:") && data().contains("password-salt:"));
        // The plain password must appear nowhere in data.yml, only its hash and salt.
        assertFalse(data().contains("secret1"));
    }

    @Test
    void registerChecksUsageMatchAndInclusiveLengthBounds() throws Exception {
        start(null);
        // Bob is needed because Ann's successful six-character registration would make her later
        // attempts fail as already registered.
        run("join Ann", "join Bob");
        assertTrue(run("say Ann /register secret1").contains("Usage: /register"));
        assertTrue(run("say Ann /register secret1 secret2").contains("The passwords do not match."));
        assertTrue(run("say Ann /register 12345 12345").contains("at least 6 characters"));
        assertTrue(run("say Ann /register 123456 123456").contains("You are registered"));
        // longest holds 32 characters; with one more x each password has 33, one over the bound,
        // while 32 passes, so like 6 the upper bound is inclusive.
        String longest = "x".repeat(32);
        assertTrue(run("say Bob /register " + longest + "x " + longest + "x").contains("at most 32 characters"));
        assertTrue(run("say Bob /register " + longest + " " + longest).contains("You are registered"));
        // After rejoining, Bob's earlier registration is still known, so a new one is refused.
        assertTrue(run("quit Bob", "join Bob", "say Bob /register " + longest + " " + longest).contains("already registered"));
    }

    @Test
    void loginChecksRegistrationAndPassword() throws Exception {
        start(null);
        run("join Ann");
        assertTrue(run("say Ann /login").contains("Usage: /login"));
        // Ann has joined but never registered, so the login is refused before any password check.
        assertTrue(run("say Ann /login secret1").contains("You are not registered."));
        run("say Ann /register secret1 secret1", "quit Ann", "join Ann");
        assertTrue(run("say Ann /login secret2").contains("Wrong password."));
        assertTrue(run("say Ann /login secret1").contains("You are logged in."));
        assertTrue(run("say Ann /login secret1").contains("You are already logged in."));
    }

    @Test
    void attemptsCountUpAndResetAfterCorrectLogin() throws Exception {
        start(null);
        // Logging out right after registering leaves Ann registered and logged out without
        // quitting, so failed attempts are counted within one session.
        run("join Ann", "say Ann /register secret1 secret1", "say Ann /logout");
        assertTrue(run("say Ann /login bad").contains("[Ann] §7Attempt 1/3"));
        assertTrue(run("say Ann /login bad").contains("[Ann] §7Attempt 2/3"));
        // A correct login resets the counter, so the next failure shows Attempt 1/3 again rather
        // than 3/3.
        run("say Ann /login secret1", "say Ann /logout");
        assertTrue(run("say Ann /login bad").contains("[Ann] §7Attempt 1/3"));
    }

    @Test
    void maxAttemptsKickAndBlockRejoinUntilTimeout() throws Exception {
        // A one-second timeout keeps the wait short; the later sleep of 1100 ms outlasts it by 100
        // ms.
        start("auth:\n  login-timeout: 1\n  max-attempts: 3\n");
        run("join Ann", "say Ann /register secret1 secret1", "quit Ann", "join Ann");
        String out = run("say Ann /login bad", "say Ann /login bad", "say Ann /login bad");
        // (?s) lets .* cross line breaks, and \R requires the "left" line to follow the kick line
        // directly, as kickPlayer prints one and then quits.
        assertTrue(out.matches("(?s).*Ann was kicked: §cToo many failed logins\\. Try again in \\d+ seconds\\.\\RAnn left.*"), out);
        // While the block lasts, the pre-login check refuses Ann before she joins at all.
        assertTrue(run("join Ann").contains("Ann was refused: §cToo many failed logins."));
        Thread.sleep(1100);
        assertTrue(run("join Ann").contains("Ann joined"));
    }

    @Test
    void logoutLeavesLoggedInSet() throws Exception {
        start(null);
        run("join Ann", "say Ann /register secret1 secret1");
        assertTrue(run("say Ann /logout").contains("You are logged out."));
        assertTrue(run("say Ann hi").contains("Please log in first."));
    }

    @Test
    void changePasswordChecksOldPasswordAndBoundsAndStoresNewHash() throws Exception {
        start(null);
        run("join Ann", "say Ann /register secret1 secret1");
        String hash = data();
        assertTrue(run("say Ann /changepassword wrong1 secret2").contains("The old password is wrong."));
        assertTrue(run("say Ann /changepassword secret1 12345").contains("at least 6 characters"));
        assertTrue(run("say Ann /changepassword secret1 " + "x".repeat(33)).contains("at most 32 characters"));
        assertEquals(hash, data());
        assertTrue(run("say Ann /changepassword secret1 secret2").contains("Your password has been changed."));
        assertNotEquals(hash, data());
        assertTrue(run("say Ann /logout", "say Ann /login secret1").contains("Wrong password."));
        assertTrue(run("say Ann /login secret2").contains("You are logged in."));
    }

    @Test
    void quitLogsOut() throws Exception {
        start(null);
        run("join Ann", "say Ann /register secret1 secret1", "quit Ann", "join Ann");
        assertTrue(run("say Ann hi").contains("Please log in first."));
    }

    @Test
    void guardCancelsActionsUntilLogin() throws Exception {
        start(null);
        run("join Ann");
        String[] actions = {"say Ann hi", "move Ann", "drop Ann", "pickup Ann", "place Ann", "break Ann", "say Ann /logout"};
        String before = run(actions);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences:
        // six of the seven actions produce the prompt and the five reported events print
        // cancelled.
        assertEquals(6, before.split("Please log in first.", -1).length - 1);
        assertEquals(5, before.split(" cancelled", -1).length - 1);
        assertFalse(before.contains("<Ann> hi") || before.contains("logged out"));
        // The capitalised label must still reach /register while Ann is not logged in.
        assertTrue(run("say Ann /Register secret1 secret1").contains("You are registered"));
        String after = run(actions);
        assertTrue(after.contains("<Ann> hi") && after.contains("You are logged out."));
        // After login all five reported events print passed instead of cancelled.
        assertEquals(5, after.split(" passed", -1).length - 1);
    }

    @Test
    void consoleSenderIsNotAPlayer() throws Exception {
        start(null);
        // Lines starting with / are sent by the console, and each of the four commands must reject
        // it once.
        String out = run("/register secret1 secret1", "/login secret1", "/logout", "/changepassword secret1 secret2");
        assertEquals(4, out.split("Only players can use this command.", -1).length - 1);
    }

    @Test
    void saltedHashDiffersForSamePasswordAndVerifiesOnlyIt() {
        String salt = PasswordHasher.generateSalt();
        String otherSalt = PasswordHasher.generateSalt();
        String hash = PasswordHasher.hashPassword("secret1", salt);
        // With 16 random bytes per salt, two equal salts are practically impossible, so this check
        // does not flake.
        assertNotEquals(salt, otherSalt);
        assertNotEquals(hash, PasswordHasher.hashPassword("secret1", otherSalt));
        assertTrue(PasswordHasher.verifyPassword("secret1", hash, salt));
        assertFalse(PasswordHasher.verifyPassword("secret2", hash, salt));
        // The right password with another salt must also fail, so the stored salt is part of every
        // check.
        assertFalse(PasswordHasher.verifyPassword("secret1", hash, otherSalt));
    }
}
