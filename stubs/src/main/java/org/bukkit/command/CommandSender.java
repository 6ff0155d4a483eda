// Stand-in for the Bukkit API's CommandSender: only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
