/*
 * Refuses a connection in the asynchronous pre-login phase, before any Player object exists, when
 * the auth listener reports the UUID as blocked. The kick text fills its %timeout% placeholder
 * with the block-until value for the same UUID.
 */
package me.playerauth.listeners;

import me.playerauth.auth.AuthListener;
import me.playerauth.managers.LanguageManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class PlayerPreloginEvent implements Listener {

	private final AuthListener authListener;
	private final LanguageManager languageManager;

	public PlayerPreloginEvent(AuthListener authListener, LanguageManager languageManager) {
		this.authListener = authListener;
		this.languageManager = languageManager;
	}

	@EventHandler
	public void onLogin(AsyncPlayerPreLoginEvent event) {
		// Unblocked UUIDs are left untouched, so their login result stays whatever it already was.
		if (authListener.isBlocked(event.getUniqueId())) {
			event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
					languageManager.get("utils.kick-max-attempts", "timeout",
							authListener.getBlockUntil(event.getUniqueId())));
		}
	}
}
