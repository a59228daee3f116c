/*
 * Runs the logout command: a sender that is not a player gets the utils.not-player text, while a
 * player's UUID goes to the plugin's logoutPlayer and the player is then sent the logout.success
 * text.
 */
package me.playerauth.commands;

import me.playerauth.PlayerAuth;
import me.playerauth.managers.LanguageManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /logout. The player leaves the logged-in set and must /login again.
 */
public class LogoutCommand implements CommandExecutor {

    private final PlayerAuth plugin;
    private final LanguageManager languageManager;

    public LogoutCommand(PlayerAuth plugin) {
        this.plugin = plugin;
        this.languageManager = plugin.getLanguageManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(languageManager.get("utils.not-player"));
            // Returning true in both branches tells Bukkit the input was handled, so it never
            // answers with the usage text.
            return true;
        }
        plugin.logoutPlayer(player.getUniqueId());
        player.sendMessage(languageManager.get("logout.success"));
        return true;
    }
}
