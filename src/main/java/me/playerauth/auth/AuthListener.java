/*
 * Cancels chat, movement, item drops and pickups, block placing and breaking, and all commands
 * except /login and /register for any player whose UUID is not in the plugin's logged set. Each of
 * these handlers except movement also sends the "login first" message. The class keeps per-player
 * failed-login counts and temporary block deadlines, which LoginCommand writes and reads.
 * isBlocked removes expired deadlines as it reads them.
 */
package me.playerauth.auth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.playerauth.PlayerAuth;
import me.playerauth.managers.LanguageManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class AuthListener implements Listener {

    private final PlayerAuth plugin;
    /**
     * Failed-login count per UUID. A missing entry means zero, as getLoginAttempt shows.
     */
    private final Map<UUID, Integer> loginAttempts = new HashMap<>();
    /**
     * Block deadline per UUID, in epoch milliseconds as set by LoginCommand.
     */
    private final Map<UUID, Long> blockPlayers = new ConcurrentHashMap<>();
    private final LanguageManager languageManager;

    /**
     * Copies the language manager at construction, so the plugin must have created it before this
     * listener.
     */
    public AuthListener(PlayerAuth plugin) {
        this.plugin = plugin;
        this.languageManager = plugin.getLanguageManager();
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        if (!plugin.isLogged(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(languageManager.get("utils.login-first"));
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Cancelled silently, unlike the other handlers, which send the login-first message.
        if (!plugin.isLogged(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (!plugin.isLogged(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(languageManager.get("utils.login-first"));
        }
    }

    @EventHandler
    public void onPickup(PlayerPickupItemEvent event) {
        if (!plugin.isLogged(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(languageManager.get("utils.login-first"));
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.isLogged(event.getPlayer().getUniqueId())) {
            // Takes only the first space-separated token, so "/login secret" becomes "/login". The
            // comparison ignores case, so "/LOGIN" also passes. Any other label, including a
            // namespaced form, is cancelled.
            String commandLabel = event.getMessage().split(" ", 2)[0];
            if (!commandLabel.equalsIgnoreCase("/login") && !commandLabel.equalsIgnoreCase("/register")) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(languageManager.get("utils.login-first"));
            }
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (!plugin.isLogged(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(languageManager.get("utils.login-first"));
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (!plugin.isLogged(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(languageManager.get("utils.login-first"));
        }
    }

    /**
     * Overwrites rather than increments; the caller passes the new total.
     */
    public void addLoginAttempt(UUID uuid, int attempt) {
        loginAttempts.put(uuid, attempt);
    }

    public int getLoginAttempt(UUID uuid) {
        return loginAttempts.getOrDefault(uuid, 0);
    }

    public void removeLoginSecurity(UUID uuid) {
        loginAttempts.remove(uuid);
    }

    public void blockPlayer(UUID uuid, long until) {
        blockPlayers.put(uuid, until);
    }

    /**
     * A missing entry defaults to 0 and is treated like an expired one. For example, a deadline of
     * 1000 checked at 1500 returns false and removes the entry, so later calls skip the stale
     * value.
     */
    public boolean isBlocked(UUID uuid) {
        long until = blockPlayers.getOrDefault(uuid, 0L);
        // expired or missing blocks are cleared
        if (until == 0L || until < System.currentTimeMillis()) {
            blockPlayers.remove(uuid);
            return false;
        }
        return true;
    }

    /**
     * Returns the remaining whole seconds, truncated. For example, 90,500 ms left gives "90". The
     * UUID must have an entry, since get returns null otherwise and unboxing it throws.
     */
    public String getBlockUntil(UUID uuid) {
        return Long.toString((blockPlayers.get(uuid) - System.currentTimeMillis()) / 1000);
    }
}
