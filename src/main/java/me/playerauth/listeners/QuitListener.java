/*
 * Passes the UUID of each player who quits to the plugin's logoutPlayer, once this listener is
 * registered for events.
 */
package me.playerauth.listeners;

import me.playerauth.PlayerAuth;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitListener implements Listener {

	private final PlayerAuth plugin;

	public QuitListener(PlayerAuth plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		// A player who comes back must /login again.
		plugin.logoutPlayer(event.getPlayer().getUniqueId());
	}
}
