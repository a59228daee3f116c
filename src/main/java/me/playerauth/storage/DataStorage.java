/*
 * Keeps per-player password records in data.yml, keyed by UUID string, each holding a hash and its
 * salt. Registering and changing a password both draw a fresh salt, hash with it and write the
 * file at once; verification rehashes the given password with the stored salt through
 * PasswordHasher.
 */
package me.playerauth.storage;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.playerauth.security.PasswordHasher;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class DataStorage {

	private final File file;
	private final FileConfiguration config;

	public DataStorage(JavaPlugin plugin) {
		if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdir();

		this.file = new File(plugin.getDataFolder(), "data.yml");

		try {
			if (!file.exists()) {
				// A failure here is only printed; construction still continues and loads whatever
				// the file holds.
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.config = YamlConfiguration.loadConfiguration(file);
	}
	private void save() {
		try {
			config.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public boolean isRegistered(UUID uuid) {
		// Any entry under the UUID counts, even one lacking a hash or salt.
		return config.contains(uuid.toString());
	}
	public void registerPlayer(UUID uuid, String password) {
		String salt = PasswordHasher.generateSalt();
		String hash = PasswordHasher.hashPassword(password, salt);

		config.set(uuid + ".password-hash", hash);
		config.set(uuid + ".password-salt", salt);
		save();
	}
	public boolean verifyPassword(UUID uuid, String password) {
		String hash = config.getString(uuid + ".password-hash");
		String salt = config.getString(uuid + ".password-salt");

		// A missing hash or salt, as for an unregistered UUID, fails verification instead of
		// reaching the hasher.
		if (hash == null || salt == null) return false;

		return PasswordHasher.verifyPassword(password, hash, salt);
	}
	public void setPassword(UUID uuid, String password) {
		// A new salt replaces the old one, so only the new password verifies afterwards.
		String salt = PasswordHasher.generateSalt();
		String hash = PasswordHasher.hashPassword(password, salt);

		config.set(uuid + ".password-hash", hash);
		config.set(uuid + ".password-salt", salt);
		save();
	}

}
