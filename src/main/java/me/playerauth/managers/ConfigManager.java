/*
 * Reads the auth and password limits from the plugin's loaded config on every call, so each getter
 * reflects the current config and falls back to 60, 3, 6 or 32 when its key is absent.
 */
package me.playerauth.managers;

import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {

	private final JavaPlugin plugin;

	public ConfigManager(JavaPlugin plugin) {
		this.plugin = plugin;
	}

	public int getLoginTimeout() {
		return plugin.getConfig().getInt("auth.login-timeout", 60);
	}

	public int getMaxAttempts() {
		return plugin.getConfig().getInt("auth.max-attempts", 3);
	}

	public int getMinLength() {
		return plugin.getConfig().getInt("password.min-length", 6);
	}

	public int getMaxLength() {
		return plugin.getConfig().getInt("password.max-length", 32);
	}
}
