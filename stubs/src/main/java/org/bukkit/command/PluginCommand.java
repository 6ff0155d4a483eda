// Stand-in for the Bukkit API's PluginCommand: a command declared in plugin.yml and its executor.
package org.bukkit.command;

public class PluginCommand extends Command {
	private CommandExecutor executor;

	public PluginCommand(String usage) {
		super(usage);
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Runs the executor; when it returns false the sender gets the usage, "<command>" being the label. */
	public void execute(CommandSender sender, String label, String[] args) {
		if (!executor.onCommand(sender, this, label, args) && getUsage() != null) {
			sender.sendMessage(getUsage().replace("<command>", label));
		}
	}
}
