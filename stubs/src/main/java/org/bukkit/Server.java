// Stand-in for the Bukkit API: the server a plugin is given, as far as the plugin uses it.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {

    PluginManager getPluginManager();
}
