/*
 * Handles /login. It rejects non-players, players already logged in, a missing argument and
 * unregistered players, in that order, and then checks the first argument with DataStorage. A
 * wrong password raises the counter kept in AuthListener. Reaching the configured maximum clears
 * the counter, stores a block deadline and kicks the player with the remaining seconds. A correct
 * password clears the counter and adds the player to the plugin's logged set.
 */
package me.playerauth.auth;

import me.playerauth.PlayerAuth;
import me.playerauth.managers.ConfigManager;
import me.playerauth.managers.LanguageManager;
import me.playerauth.storage.DataStorage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {

    private final PlayerAuth plugin;
    private final DataStorage dataStorage;
    private final AuthListener authListener;
    private final ConfigManager configManager;
    private final LanguageManager languageManager;

    public LoginCommand(PlayerAuth plugin, DataStorage dataStorage, AuthListener authListener, ConfigManager configManager) {
        this.dataStorage = dataStorage;
        this.plugin = plugin;
        this.authListener = authListener;
        this.configManager = configManager;
        this.languageManager = plugin.getLanguageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(languageManager.get("utils.not-player"));
            return true;
        }
        if (plugin.isLogged(player.getUniqueId())) {
            player.sendMessage(languageManager.get("utils.already-login"));
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(languageManager.get("login.use"));
            return true;
        }
        if (!dataStorage.isRegistered(player.getUniqueId())) {
            player.sendMessage(languageManager.get("login.not-registered"));
            return true;
        }
        // Only the first argument is used; extra arguments are ignored.
        String password = args[0];
        if (!dataStorage.verifyPassword(player.getUniqueId(), password)) {
            // With a maximum of 3: the first failure stores 1 and shows "1/3", the second stores
            // 2, and the third reaches 3 and triggers the block. A maximum of 1 or less blocks on
            // the first failure.
            int attempt = authListener.getLoginAttempt(player.getUniqueId()) + 1;
            if (attempt >= configManager.getMaxAttempts()) {
                authListener.removeLoginSecurity(player.getUniqueId());
                // The timeout is in seconds. The 1000L factor makes the multiplication long
                // arithmetic before adding the current millis.
                authListener.blockPlayer(player.getUniqueId(), System.currentTimeMillis() + (configManager.getLoginTimeout() * 1000L));
                // Called right after the deadline is set, so a 300-second timeout prints "300", or
                // "299" when truncation applies.
                player.kickPlayer(languageManager.get("utils.kick-max-attempts", "timeout", authListener.getBlockUntil(player.getUniqueId())));
                return true;
            }
            authListener.addLoginAttempt(player.getUniqueId(), attempt);
            player.sendMessage(languageManager.get("login.incorrect-password"));
            player.sendMessage(languageManager.get("utils.attempt") + attempt + "/" + configManager.getMaxAttempts());
            return true;
        }
        // Clears the counter so the next session starts at zero failures.
        authListener.removeLoginSecurity(player.getUniqueId());
        plugin.loginPlayer(player.getUniqueId());
        player.sendMessage(languageManager.get("login.success"));
        return true;
    }
}
