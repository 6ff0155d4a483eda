/*
 * Listens to chat. A player in Main.accept answers a pending change: "yes" keeps the code, "no"
 * restores the Main.tempMap value, and both cancel the message; any other text just ends the
 * pending state. A valid stored code is then put in front of the message, and & codes are
 * translated.
 */
package com.norbelia.chatcolor.player;

import com.norbelia.chatcolor.Main;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Chat implements Listener{
	private Main plugin;
	public Chat(Main plugin){
		this.plugin = plugin;
	}
	@EventHandler
	public void onChat(AsyncPlayerChatEvent event){
		if(!(event.getPlayer() instanceof Player)){
			return;
		}
		Player player = event.getPlayer();
		String message = event.getMessage();
		// Read before the reply handling, so an unanswered new code already colors ordinary
		// messages.
		String code = Main.map.get(player.getName());
	
		if(Main.accept.contains(player.getName())){
			if(message.equalsIgnoreCase("yes")){
				Main.accept.remove(player.getName());
				String chatcolorMessage = this.plugin.getConfig().getString("chatcolor message");
				if(StringUtils.containsIgnoreCase(chatcolorMessage, "%player%")){
					chatcolorMessage = chatcolorMessage.replace("%player%", player.getName());
				}
				if(StringUtils.containsIgnoreCase(chatcolorMessage, "%inherit")){
					//the message is meant to be shown in the chosen code
					chatcolorMessage = chatcolorMessage.replace("%inherit%", "");
					if(code.equalsIgnoreCase("&k") || code.equalsIgnoreCase("&m")){
						//obfuscated and strikethrough codes are not applied to the message
						player.sendMessage(chatcolorMessage);
						event.setCancelled(true);
						return;
					}
					if(Main.isCode(code)){
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', code + chatcolorMessage));
					}
				}else{
					if(Main.isCode(code)){
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', chatcolorMessage));
					}
				}
				event.setCancelled(true);
			}else if(message.equalsIgnoreCase("no")){
				// tempMap holds the file's value from the first pending request. It is null when
				// the player had no saved entry.
				Main.map.put(player.getName(), Main.tempMap.get(player.getName()));
				saveJSON(player, Main.map.get(player.getName()));
				String canceledMessage = this.plugin.getConfig().getString("cancel message");
				if(StringUtils.containsIgnoreCase(canceledMessage, "%player%")){
					canceledMessage = canceledMessage.replace("%player%", player.getName());
				}
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', canceledMessage));
				Main.accept.remove(player.getName());
				event.setCancelled(true);
				return;
			}else{
				// The new code stays, and this message is colored below.
				Main.accept.remove(player.getName());
			}
		}
		if(Main.map.containsKey(player.getName())){
			//a cancelled first choice leaves no previous code behind
			if(code == null || !Main.isCode(code)){
				return;
			}
			// For example, "&c" plus "hi &lthere" also translates codes the player typed.
			code = code + message;
			event.setMessage(ChatColor.translateAlternateColorCodes('&', code));
		}
	}
	/**
	 * Puts the value, then writes the whole map and reloads the config.
	 */
	public void saveJSON(Player player, String val){
		Main.map.put(player.getName(), val);
		this.plugin.writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);//saves all the data
		this.plugin.reloadConfig();
		this.plugin.saveConfig();
	}
}
