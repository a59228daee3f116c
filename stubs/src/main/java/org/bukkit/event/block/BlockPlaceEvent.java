// Stand-in for the Bukkit API: only the player who acts, no block.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class BlockPlaceEvent extends PlayerEvent implements Cancellable {

    public BlockPlaceEvent(Player player) {
        super(player);
    }
}
