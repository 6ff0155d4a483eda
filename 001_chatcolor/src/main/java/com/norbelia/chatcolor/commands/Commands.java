/*
 * Handles /chatcolor and /resetcolor for players only. With the reload permission, the single
 * argument "reload" saves Main.map to the JSON file, rereads it and reloads the config. With the
 * use permission, one argument that Main.isCode accepts is stored in Main.map. When the "confirm"
 * setting is on, the player is asked to reply in chat, and Chat finishes or undoes the change
 * through Main.accept and Main.tempMap. Each path that changes the map then writes the whole map
 * to disk.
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

public class Commands implements CommandExecutor{
	private Main plugin;
	public Commands(Main plugin){
		this.plugin = plugin;
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(!(sender instanceof Player)){
			sender.sendMessage("You must be a player to do this command!");
			return true;
		}
		Player player = (Player) sender;
		if(label.equalsIgnoreCase("chatcolor")){
			// A reload-permission holder whose one argument is not "reload" falls through to the
			// color branch below, which still needs the use permission.
			if(player.hasPermission("hcchatcolor.reload")){
				// Returning false makes the server show the command's usage text.
				if(args.length != 1){
					return false;
				}
				if(args[0].equalsIgnoreCase("reload")){
					// Saving before reading keeps entries not yet written. The read then only puts
					// file keys back into the map without clearing it.
					this.plugin.writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);//save data
					this.plugin.readJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);//read data
					this.plugin.reloadConfig();
					this.plugin.saveConfig();
					String reloadMessage = this.plugin.getConfig().getString("reload message");
					if(StringUtils.containsIgnoreCase(reloadMessage, "%player%")){
						reloadMessage = reloadMessage.replace("%player%", player.getName());
					}
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', reloadMessage));
					return true;
				}
			}else if(!player.hasPermission("hcchatcolor.use")){
				player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
				return true;
			}
			if(player.hasPermission("hcchatcolor.use")){
				if(args.length != 1){
					return false;
				}
				// This returns false, so the usage text follows the error message.
				if(!Main.isCode(args[0])){
					player.sendMessage(ChatColor.RED + "Invalid color code!");
					return false;
				}
				if(this.plugin.getConfig().getBoolean("confirm")){
					String askMessage = this.plugin.getConfig().getString("ask message");
					if(StringUtils.containsIgnoreCase(askMessage, "%player%")){
						askMessage = askMessage.replace("%player%", player.getName());
					}
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', askMessage));
					// Only a request with none pending adds the name and keeps the previous code, so
					// "no" after two requests restores the code from before both.
					if(!Main.accept.contains(player.getName())){
						Main.accept.add(player.getName());
						// This must run before saveJSON, while the file still holds the code from
						// before this request.
						Main.tempMap.put(player.getName(), this.plugin.readJSON("ChatColor", "Players" + File.separator + "Data" + File.separator, player.getName()));
					}
					// The new code takes effect at once. Chat keeps it on "yes" or on any other
					// reply, and swaps the tempMap value back only on "no".
					Main.map.put(player.getName(), args[0]);
					saveJSON(player, args);
					return true;
				}else{
					Main.map.put(player.getName(), args[0]);
					String chatcolorMessage = this.plugin.getConfig().getString("chatcolor message");
					if(StringUtils.containsIgnoreCase(chatcolorMessage, "%player%")){
						chatcolorMessage = chatcolorMessage.replace("%player%", player.getName());
					}
					if(StringUtils.containsIgnoreCase(chatcolorMessage, "%inherit")){
						//the message is meant to be shown in the chosen code
						chatcolorMessage = chatcolorMessage.replace("%inherit%", "");
						// For these two codes the message is sent untranslated, so any & codes in
						// the configured text stay as typed.
						if(args[0].equalsIgnoreCase("&k") || args[0].equalsIgnoreCase("&m")){
							//obfuscated and strikethrough codes are not applied to the message
							player.sendMessage(chatcolorMessage);
							saveJSON(player, args);
							return true;
						}
						if(Main.isCode(args[0])){
							// For example, "&a" and "Color set" become "&aColor set", which is
							// translated to green text.
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', args[0] + chatcolorMessage));
							saveJSON(player, args);
						}
					}else{
						if(Main.isCode(args[0])){
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', chatcolorMessage));
							saveJSON(player, args);
						}
					}
				}
			}else if(!player.hasPermission("hcchatcolor.reload")){
				player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
				return true;
			}
		}else if(label.equalsIgnoreCase("resetcolor")){
			if(!player.hasPermission("hcchatcolor.reset")){
				player.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
				return true;
			}
			// /resetcolor takes no arguments, and any argument returns false.
			if(args.length > 0){
				return false;
			}else{
				String resetcolorMessage = this.plugin.getConfig().getString("resetcolor message");
				if(StringUtils.containsIgnoreCase(resetcolorMessage, "%player%")){
					resetcolorMessage = resetcolorMessage.replace("%player%", player.getName());
				}
				Main.map.remove(player.getName());
				// The player keeps an entry set to white rather than none, so Chat still prefixes
				// later messages with "&f".
				Main.map.put(player.getName(), "&f");
				this.plugin.writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);//saves all the data
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', resetcolorMessage));
			}
		}
		return true;
	}
	/**
	 * Writes every entry in the map, not only this player's, then rereads the config from disk and
	 * saves it back.
	 */
	public void saveJSON(Player player, String[] args){
		this.plugin.writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);//saves all the data
		this.plugin.reloadConfig();
		this.plugin.saveConfig();
	}
}
