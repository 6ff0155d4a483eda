// Stand-in for a Minecraft server, the host's part only: loads one plug-in, enables it, and runs
// console lines (players joining, chatting and running commands) until "stop", then disables it.
// Run: java -jar stubs-1.0-server.jar <plugin jar>; the data folder is plugins/<name>/ under the working folder.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.PluginClassLoader;

public class StandInServer {
	private final Server server = new Server();
	private final Map<String, Player> players = new HashMap<>();
	private final PrintStream out;
	private final CommandSender console;
	private final PluginClassLoader loader;

	/** Loads the plug-in (a jar or a folder of classes) and calls its onEnable. */
	public StandInServer(File workFolder, File plugin, PrintStream out) throws Exception {
		this.out = out;
		this.console = out::println;
		this.loader = new PluginClassLoader(plugin.toURI().toURL(), StandInServer.class.getClassLoader(), server, new File(workFolder, "plugins"));
		loader.plugin.onEnable();
	}

	/**
	 * Runs one console line: "join <player> [permission ...]", "<player> /<command> [args]",
	 * "<player> <text>", "/<command> [args]" or "stop". Returns false once stopped.
	 */
	public boolean run(String line) throws Exception {
		line = line.trim();
		String[] words = line.split(" +");
		if (line.equals("stop")) {
			loader.plugin.onDisable();
			return false;
		} else if (line.startsWith("/")) {
			command(console, line);
		} else if (words[0].equals("join") && words.length > 1) {
			players.put(words[1], new Player(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length)), out));
		} else if (words.length > 1) {
			Player player = players.get(words[0]);
			String text = line.substring(words[0].length()).trim();
			if (player == null) {
				out.println("No player " + words[0] + " has joined.");
			} else if (text.startsWith("/")) {
				command(player, text);
			} else {
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
				server.getPluginManager().callEvent(event);
				if (!event.isCancelled()) {
					out.println("<" + player.getName() + "> " + event.getMessage());
				}
			}
		}
		return true;
	}

	private void command(CommandSender sender, String text) {
		String[] words = text.substring(1).split(" +");
		PluginCommand command = loader.commands.get(words[0].toLowerCase());
		if (command == null) {
			out.println("Unknown command: " + words[0]);
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		StandInServer server = new StandInServer(new File(System.getProperty("user.dir")), new File(args[0]), out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				if (!server.run(line)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.run("stop");
	}
}
