/*
 * Greets each joining player with one of two language messages, chosen by whether the data storage
 * already holds an entry for the player's UUID: registered players get the login prompt, everyone
 * else gets the registration prompt.
 */
package me.playerauth.listeners;

import me.playerauth.managers.LanguageManager;
import me.playerauth.storage.DataStorage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

	private final DataStorage dataStorage;
	private final LanguageManager languageManager;

	public JoinListener(DataStorage dataStorage, LanguageManager languageManager) {
		this.dataStorage = dataStorage;
		this.languageManager = languageManager;
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// Only the presence of the UUID key is checked, so any stored entry counts as registered.
		if (dataStorage.isRegistered(player.getUniqueId())) {
			player.sendMessage(languageManager.get("join.login"));
			return;
		}
		player.sendMessage(languageManager.get("join.register"));
	}
}
