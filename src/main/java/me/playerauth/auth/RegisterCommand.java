/*
 * Handles /register <password> <confirm>. It checks, in order, that the sender is a player, is not
 * logged in, gave exactly two arguments, typed matching values and kept the length within the
 * configured bounds. Only then does it check whether the player is already registered. On success
 * it stores the password through DataStorage and adds the player straight to the logged set.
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

public class RegisterCommand implements CommandExecutor {

    private final DataStorage dataStorage;
    private final PlayerAuth plugin;
    private final ConfigManager configManager;
    private final LanguageManager languageManager;

    public RegisterCommand(DataStorage dataStorage, PlayerAuth plugin, ConfigManager configManager) {
        this.dataStorage = dataStorage;
        this.plugin = plugin;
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
        // Exactly two arguments, so a password containing spaces splits into more and is rejected.
        if (args.length != 2) {
            player.sendMessage(languageManager.get("register.use"));
            return true;
        }
        if (!args[0].equals(args[1])) {
            player.sendMessage(languageManager.get("register.not-match"));
            return true;
        }
        // Both bounds are inclusive: a length equal to the minimum or the maximum passes.
        if (args[0].length() < configManager.getMinLength()) {
            player.sendMessage(languageManager.get("register.short-password", "length", Integer.toString(configManager.getMinLength())));
            return true;
        }
        if (args[0].length() > configManager.getMaxLength()) {
            player.sendMessage(languageManager.get("register.long-password", "length", Integer.toString(configManager.getMaxLength())));
            return true;
        }
        String password = args[0];
        // Checked after validation, so an already-registered player who sends bad arguments sees
        // the validation message first.
        if (dataStorage.isRegistered(player.getUniqueId())) {
            player.sendMessage(languageManager.get("register.already-registered"));
            return true;
        }
        dataStorage.registerPlayer(player.getUniqueId(), password);
        // Logs the player in directly, so no separate /login is needed after registering.
        plugin.loginPlayer(player.getUniqueId());
        player.sendMessage(languageManager.get("register.success"));
        return true;
    }
}
