// Stand-in for the Bukkit API: the player members the plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    void kickPlayer(String message);
}
