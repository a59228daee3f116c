// Stand-in for the server that loads the plugin: no game, only a console. It loads the plugin
// jars in plugins/, then turns each typed line into what players or the console do, and prints
// what they are sent.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server {

    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, OnlinePlayer> players = new HashMap<>();
    private final CommandSender console;
    private final File folder;
    private final PrintStream out;

    public ConsoleServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = out::println;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        ConsoleServer server = new ConsoleServer(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.handle(line);
        }
        server.stop();
    }

    /** Loads a plugin jar (or classes folder) by its plugin.yml, gives it plugins/NAME/ and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(this, name, new File(folder, "plugins/" + name), commands.keySet());
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** One typed line: "/command args" from the console, or "join|quit|say|move|drop|pickup|place|break NAME [TEXT]". */
    public void handle(String line) {
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
            return;
        }
        String[] words = line.split(" ", 3);
        if (words.length >= 2 && words[0].equals("join")) {
            join(words[1]);
            return;
        }
        OnlinePlayer player = words.length >= 2 ? players.get(words[1]) : null;
        if (player == null) {
            out.println("No online player in: " + line);
            return;
        }
        switch (words[0]) {
            case "quit" -> quit(player);
            case "say" -> say(player, words.length > 2 ? words[2] : "");
            case "move" -> report(player, new PlayerMoveEvent(player));
            case "drop" -> report(player, new PlayerDropItemEvent(player));
            case "pickup" -> report(player, new PlayerPickupItemEvent(player));
            case "place" -> report(player, new BlockPlaceEvent(player));
            case "break" -> report(player, new BlockBreakEvent(player));
            default -> out.println("Unknown line: " + line);
        }
    }

    private void join(String name) {
        // The UUID an offline-mode server gives this name.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(uuid);
        // The pre-login event runs on the calling thread here, while Bukkit fires it off the main
        // server thread.
        pluginManager.callEvent(preLogin);
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            out.println(name + " was refused: " + preLogin.getKickMessage());
            return;
        }
        OnlinePlayer player = new OnlinePlayer(name, uuid);
        // A name already online is replaced without a quit event, while Bukkit kicks the earlier
        // session.
        players.put(name, player);
        out.println(name + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(OnlinePlayer player) {
        players.remove(player.name);
        out.println(player.name + " left");
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    private void say(OnlinePlayer player, String text) {
        Event event = text.startsWith("/") ? new PlayerCommandPreprocessEvent(player, text) : new AsyncPlayerChatEvent(player);
        // Chat events are also called synchronously here; Bukkit usually fires
        // AsyncPlayerChatEvent from a chat thread.
        pluginManager.callEvent(event);
        if (((Cancellable) event).isCancelled()) {
            return;
        }
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
        } else {
            out.println("<" + player.name + "> " + text);
        }
    }

    private void report(OnlinePlayer player, Event event) {
        pluginManager.callEvent(event);
        out.println(player.name + " " + event.getClass().getSimpleName() + (((Cancellable) event).isCancelled() ? " cancelled" : " passed"));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = words[0].toLowerCase(Locale.ROOT);
        for (JavaPlugin plugin : plugins) {
            // Only plugin.yml command names match here; the aliases and plugin-prefixed labels
            // that Bukkit also accepts find nothing.
            PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                // The executor's result is ignored; Bukkit sends the plugin.yml usage text when it
                // returns false.
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        out.println("Unknown command: /" + words[0]);
    }

    private class OnlinePlayer implements Player {

        private final String name;
        private final UUID uuid;

        OnlinePlayer(String name, UUID uuid) {
            this.name = name;
            this.uuid = uuid;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public void kickPlayer(String message) {
            out.println(name + " was kicked: " + message);
            // No PlayerKickEvent is fired before the quit, unlike Bukkit, so a plugin cannot
            // cancel the kick.
            quit(this);
        }
    }
}
