/*
 * Handles /changepassword <old> <new>. It verifies the old password through DataStorage, applies
 * the same inclusive length bounds as registration with the register messages, and then writes the
 * new password with setPassword. It does not read the logged set itself. Players who are not
 * logged in are already stopped by AuthListener's command filter.
 */
package me.playerauth.commands;

import me.playerauth.managers.ConfigManager;
import me.playerauth.managers.LanguageManager;
import me.playerauth.storage.DataStorage;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChangePasswordCommand implements CommandExecutor {

    private final DataStorage dataStorage;
    private final LanguageManager languageManager;
    private final ConfigManager configManager;

    public ChangePasswordCommand(DataStorage dataStorage, LanguageManager languageManager, ConfigManager configManager) {
        this.dataStorage = dataStorage;
        this.languageManager = languageManager;
        this.configManager = configManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(languageManager.get("utils.not-player"));
            return true;
        }
        // Exactly two arguments; unlike registration, there is no confirmation copy of the new
        // password.
        if (args.length != 2) {
            player.sendMessage(languageManager.get("change-password.use"));
            return true;
        }
        // The old password is checked before the new one's length, so a wrong old password is
        // reported even when the new one is also invalid.
        if (!dataStorage.verifyPassword(player.getUniqueId(), args[0])) {
            player.sendMessage(languageManager.get("change-password.incorrect-password"));
            return true;
        }
        // Reuses the register.* length messages, with the configured bound filled in as "length".
        if (args[1].length() < configManager.getMinLength()) {
            player.sendMessage(languageManager.get("register.short-password", "length", Integer.toString(configManager.getMinLength())));
            return true;
        }
        if (args[1].length() > configManager.getMaxLength()) {
            player.sendMessage(languageManager.get("register.long-password", "length", Integer.toString(configManager.getMaxLength())));
            return true;
        }
        dataStorage.setPassword(player.getUniqueId(), args[1]);
        player.sendMessage(languageManager.get("change-password.success"));
        return true;
    }
}
