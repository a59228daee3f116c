/*
 * Makes salts and password hashes and checks a password against them: generateSalt returns 16
 * random bytes as Base64 text, hashPassword derives a key from the password and that text, and
 * verifyPassword rehashes and compares the two strings.
 */
package me.playerauth.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted one-way password hashes (PBKDF2 with HMAC-SHA256), kept as Base64 text.
 */
public class PasswordHasher {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateSalt() {
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt);
	}

	public static String hashPassword(String password, String salt) {
		// The UTF-8 bytes of the salt's Base64 text feed the key, not the decoded bytes; 256 bits
		// give 32 bytes, or 44 Base64 characters.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 65536, 256);
		try {
			return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean verifyPassword(String password, String hash, String salt) {
		return hashPassword(password, salt).equals(hash);
	}
}
