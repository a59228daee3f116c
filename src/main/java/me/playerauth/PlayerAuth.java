/*
 * Bukkit plugin entry point: on enable it builds the shared storage, language, config and listener
 * objects, registers four event listeners and binds four command executors to them. It also holds
 * the in-memory set of player UUIDs that have authenticated. The login and register commands add
 * to this set, and AuthListener reads it to cancel actions by everyone else. Construction order
 * matters, because AuthListener, LoginCommand and RegisterCommand read getLanguageManager() in
 * their constructors, so the language manager must exist before any of them.
 */
package me.playerauth;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.playerauth.auth.AuthListener;
import me.playerauth.auth.LoginCommand;
import me.playerauth.auth.RegisterCommand;
import me.playerauth.commands.ChangePasswordCommand;
import me.playerauth.commands.LogoutCommand;
import me.playerauth.listeners.JoinListener;
import me.playerauth.listeners.PlayerPreloginEvent;
import me.playerauth.listeners.QuitListener;
import me.playerauth.managers.ConfigManager;
import me.playerauth.managers.LanguageManager;
import me.playerauth.storage.DataStorage;

import org.bukkit.plugin.java.JavaPlugin;

public class PlayerAuth extends JavaPlugin {

    /**
     * Concurrent set because onChat handles AsyncPlayerChatEvent, which runs off the main thread,
     * while the command executors modify the set. It is a fresh field, so every enable starts with
     * nobody logged in.
     */
    private final Set<UUID> loggedPlayers = ConcurrentHashMap.newKeySet();
    private DataStorage dataStorage;
    private AuthListener authListener;
    private LanguageManager languageManager;
    private ConfigManager configManager;

    @Override
    public void onEnable() {

        saveDefaultConfig();

        dataStorage = new DataStorage(this);
        languageManager = new LanguageManager(this);
        // Must follow the LanguageManager line: the AuthListener constructor copies
        // getLanguageManager(), and would store null if created earlier.
        authListener = new AuthListener(this);
        configManager = new ConfigManager(this);

        getLogger().info(languageManager.get("plugin.start"));

        getServer().getPluginManager().registerEvents(
                new JoinListener(dataStorage, languageManager), this
        );

        getServer().getPluginManager().registerEvents(
                new QuitListener(this), this
        );

        getServer().getPluginManager().registerEvents(
                authListener, this
        );

        getServer().getPluginManager().registerEvents(
                new PlayerPreloginEvent(authListener, languageManager), this
        );

        getCommand("register").setExecutor(
                new RegisterCommand(dataStorage, this, configManager)
        );

        getCommand("login").setExecutor(
                new LoginCommand(this, dataStorage, authListener, configManager)
        );

        getCommand("logout").setExecutor(
                new LogoutCommand(this)
        );

        getCommand("changepassword").setExecutor(
                new ChangePasswordCommand(dataStorage, languageManager, configManager)
        );
    }

    @Override
    public void onDisable() {
        getLogger().info(languageManager.get("plugin.stop"));
    }

    /**
     * Adding a UUID that is already present has no effect, so repeated logins are harmless.
     */
    public void loginPlayer(UUID uuid) {
        loggedPlayers.add(uuid);
    }

    /**
     * Removing an absent UUID is a no-op.
     */
    public void logoutPlayer(UUID uuid) {
        loggedPlayers.remove(uuid);
    }

    public boolean isLogged(UUID uuid) {
        return loggedPlayers.contains(uuid);
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }
}
