// Stand-in for the Bukkit API: the base of every event a PluginManager calls.
package org.bukkit.event;

public abstract class Event {
}
