/*
 * Handles /chatcolor and /resetcolor for players, choosing the branch by label and filling
 * %player% and & codes into config messages. /chatcolor reload, given reload permission and
 * exactly that one argument, saves map, reloads it and reloads the config. Otherwise a
 * use-permitted player's single argument must pass Main.isCode; it is then stored and saved at
 * once, or, when config "confirm" is true, stored tentatively with the player added to Main.accept
 * so the chat listener later keeps or reverts it. /resetcolor with no arguments sets the color to
 * "&f" and saves.
 */
package com.norbelia.chatcolor.commands;

import com.norbelia.chatcolor.Main;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

	private Main plugin;

	public Commands(Main pl) {
		this.plugin = pl;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Console and command blocks are turned away because all state is keyed by player name.
		if (!(sender instanceof Player)) {
			sender.sendMessage("You must be a player to do this command!");
			return true;
		}

		Player player = (Player) sender;
		String usageMessage = plugin.getConfig().getString("Usage message");
	
		if (StringUtils.containsIgnoreCase(usageMessage, "%player%")) {
			usageMessage = usageMessage.replace("%player%", player.getName());
		}

		if (label.equalsIgnoreCase("chatcolor")) {
			// A reload holder whose single argument is not "reload" leaves this chain and reaches
			// the use branch below, so with both permissions "/chatcolor &a" sets a color.
			if (player.hasPermission("hcchatcolor.reload")) {

				if (args.length != 1) {

					player.sendMessage(ChatColor.translateAlternateColorCodes('&', usageMessage));
					return true;
				}

				else if (args[0].equalsIgnoreCase("reload")) {
					// Saving before loading keeps unsaved changes, since loading only adds entries
					// from the file.
					plugin.writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);
					plugin.readJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);
					plugin.reloadConfig();
					plugin.saveConfig();
					String reloadMessage = plugin.getConfig().getString("reload message");
					if (StringUtils.containsIgnoreCase(reloadMessage, "%player%")) {
						reloadMessage = reloadMessage.replace("%player%", player.getName());
					}

					player.sendMessage(ChatColor.translateAlternateColorCodes('&', reloadMessage));
					return true;
				}
			} else if (!(player.hasPermission("hcchatcolor.use"))) {
				player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
				return true;
			}

			if (player.hasPermission("hcchatcolor.use")) {
				if (args.length != 1) {

					player.sendMessage(ChatColor.translateAlternateColorCodes('&', usageMessage));
					return true;
				}

				else {

					// "&a" passes; "&k", "&A" or "a" gets the invalid message.
					if (!(Main.isCode(args[0]))) {
						String invalidMessage = plugin.getConfig().getString("Invalid message");
						if (StringUtils.containsIgnoreCase(invalidMessage, "%player%")) {
							invalidMessage = invalidMessage.replace("%player%", player.getName());

						}

						player.sendMessage(ChatColor.translateAlternateColorCodes('&', invalidMessage));
						return true;
					}

					else {

						if (plugin.getConfig().getBoolean("confirm")) {
							
							String askMessage = plugin.getConfig().getString("ask message");
							if (StringUtils.containsIgnoreCase(askMessage, "%player%")) {
								askMessage = askMessage.replace("%player%", player.getName());
							}
							if (StringUtils.containsIgnoreCase(askMessage, "%inherit")) {
								askMessage = askMessage.replace("%inherit%", args[0]);
							}
							if (Main.isCode(args[0])) {
								player.sendMessage(ChatColor.translateAlternateColorCodes('&', askMessage));
							}
							
							// Only a request with none pending adds the name and keeps the previous
							// color, so "no" after two requests restores the color from before both.
							if (!Main.accept.contains(player.getName())) {
								Main.accept.add(player.getName());
								// The snapshot comes from disk and is null if the player has never
								// saved a color; the save below writes the tentative color to
								// disk, so a second snapshot would capture that instead.
								Main.tempMap.put(player.getName(), plugin.readJSON("ChatColor", "Players" + File.separator + "Data" + File.separator, player.getName()));
							}
							// The tentative color is applied and saved immediately, so it colors
							// chat until a "no" reverts it.
							Main.map.put(player.getName(), args[0]);
							saveJSON(player, args);
							return true;

						}
						
						else {
							Main.map.put(player.getName(), args[0]);
							String chatcolorMessage = plugin.getConfig().getString("chatcolor message");
							if (StringUtils.containsIgnoreCase(chatcolorMessage, "%player%")) {
								chatcolorMessage = chatcolorMessage.replace("%player%", player.getName());
							}
							if (StringUtils.containsIgnoreCase(chatcolorMessage, "%inherit")) {
								chatcolorMessage = chatcolorMessage.replace("%inherit%", args[0]);
								if(args[0].equalsIgnoreCase("&k") || args[0].equalsIgnoreCase("&m")){
									player.sendMessage(chatcolorMessage);
									saveJSON(player, args);
									return true;
								}
							}
						
							// Always true here, since args[0] passed isCode above.
							if (Main.isCode(args[0])) {
								player.sendMessage(ChatColor.translateAlternateColorCodes('&', chatcolorMessage));
								saveJSON(player, args);
							}
						}
						
						
					}

				}
			} else if (!(player.hasPermission("hcchatcolor.reload"))) {
				player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
				return true;
			}

		} else if (label.equalsIgnoreCase("resetcolor")) {
			if (!(player.hasPermission("hcchatcolor.reset"))) {
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
				return true;
			}

			else {
				if (args.length > 0) {
					String invalidresetMessage = plugin.getConfig().getString("Invalid reset");
					if (StringUtils.containsIgnoreCase(invalidresetMessage, "%player%")) {
						invalidresetMessage = invalidresetMessage.replace("%player%", player.getName());
					}

					player.sendMessage(ChatColor.translateAlternateColorCodes('&', invalidresetMessage));
					return true;
				}

				else {
					String resetcolorMessage = plugin.getConfig().getString("resetcolor message");
					if (StringUtils.containsIgnoreCase(resetcolorMessage, "%player%")) {
						resetcolorMessage = resetcolorMessage.replace("%player%", player.getName());
					}
					// The player ends with "&f" rather than no entry, so later chat is still
					// prefixed.
					Main.map.remove(player.getName());
					Main.map.put(player.getName(), "&f");
					// Saved directly rather than through saveJSON, so the config is not reloaded.
					plugin.writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);
					
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', resetcolorMessage));
				}

			}
		}

		// Returning true in every path keeps Bukkit from also showing the command's usage text.
		return true;
	}

	/**
	 * Writes the whole map to disk, then rereads config.yml from disk and writes it back.
	 */
	public void saveJSON(Player player, String[] args) {

		plugin.writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);
		plugin.reloadConfig();
		plugin.saveConfig();

	}
}
