// Stand-in for the Bukkit API: the type of a command handed to its executor.
package org.bukkit.command;

public abstract class Command {
}
