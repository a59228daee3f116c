/*
 * Loads the ru, en and de message files from the plugin's messages folder into a map, selects one
 * by the config's language key, and serves its messages with '&' color codes translated and %name%
 * placeholders filled in. The constructor and reload both load the files before selecting, because
 * selection reads the map.
 */
package me.playerauth.managers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class LanguageManager {

	private final JavaPlugin plugin;
	/**
	 * Keyed by language code; emptied and refilled on reload.
	 */
	private final Map<String, FileConfiguration> languages = new HashMap<>();
	private FileConfiguration currentLanguage;

	public LanguageManager(JavaPlugin plugin) {
		this.plugin = plugin;

		loadLanguages();
		loadCurrentLanguage();
	}

	private void loadLanguages() {
		File messagesFolder = new File(plugin.getDataFolder(), "messages");
		if (!messagesFolder.exists()) {
			messagesFolder.mkdirs();
		}

		loadLanguage("ru");
		loadLanguage("en");
		loadLanguage("de");
	}

	private void loadLanguage(String language) {
		File file = new File(plugin.getDataFolder(), "messages/" + language + ".yml");

		if (!file.exists()) {
			// The bundled copy is written only when the file is absent, so edits made on disk
			// survive restarts and reloads.
			plugin.saveResource("messages/" + language + ".yml", false);
		}

		FileConfiguration config = YamlConfiguration.loadConfiguration(file);
		languages.put(language, config);
	}

	private void loadCurrentLanguage() {
		String language = plugin.getConfig().getString("language", "en");
		// An unknown code such as "fr" gives null here and falls back to "en".
		currentLanguage = languages.get(language);

		if (currentLanguage == null) {
			plugin.getLogger().warning("Language '" + language + "' not found!");
			plugin.getLogger().warning("Using English language instead.");
			currentLanguage = languages.get("en");
		}
	}

	public String get(String path) {
		String message = currentLanguage.getString(path);

		if (message == null) {
			plugin.getLogger().warning("Missing language message: " + path);
			// Returning the key itself gives callers a visible string instead of null; the
			// placeholder overloads then simply find nothing to replace.
			return path;
		}

		return ChatColor.translateAlternateColorCodes('&', message);
	}

	public String get(String path, Map<String, String> placeholders) {
		String message = get(path);

		for (Map.Entry<String, String> entry : placeholders.entrySet()) {
			// Every occurrence is replaced, e.g. {"timeout": "30"} turns each "%timeout%" into
			// "30".
			message = message.replace("%" + entry.getKey() + "%", entry.getValue());
		}

		return message;
	}

	public String get(String path, String placeholder, String value) {
		String message = get(path);
		return message.replace("%" + placeholder + "%", value);
	}

	public void reload() {
		// Clearing first drops any language that is no longer loaded before the current one is
		// chosen again.
		languages.clear();
		loadLanguages();
		loadCurrentLanguage();
	}
}
