/*
 * Handles every async chat message: a player with a pending confirmation in Main.accept answers
 * "yes" to keep the tentative color or "no" to restore the tempMap snapshot, and either answer is
 * cancelled; any other message drops the pending state. The message is then prefixed with the
 * player's stored code and translated.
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

public class Chat implements Listener {

	private Main plugin;

	public Chat(Main pl) {
		this.plugin = pl;
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent event) {
		if (!(event.getPlayer() instanceof Player))
			return;
		Player player = event.getPlayer();

		String message = event.getMessage();

		String code = Main.map.get(player.getName());

		// Answers match case-insensitively, so "YES" counts.
		if (Main.accept.contains(player.getName())) {
			if (message.equalsIgnoreCase("yes")) {
				Main.accept.remove(player.getName());

				String chatcolorMessage = plugin.getConfig().getString("chatcolor message");
				if (StringUtils.containsIgnoreCase(chatcolorMessage, "%player%")) {
					chatcolorMessage = chatcolorMessage.replace("%player%", player.getName());
				}
				if (StringUtils.containsIgnoreCase(chatcolorMessage, "%inherit")) {
					chatcolorMessage = chatcolorMessage.replace("%inherit%", code);
					if(code.equalsIgnoreCase("&k") || code.equalsIgnoreCase("&m")){
						player.sendMessage(chatcolorMessage);
						return;
					}
				
				}
				
				if (Main.isCode(code)) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', chatcolorMessage));

				}

				event.setCancelled(true);

			} else if (message.equalsIgnoreCase("no")) {
				// Restores the snapshot, which may be null; later messages then go uncolored
				// because isCode(null) is false.
				Main.map.put(player.getName(), Main.tempMap.get(player.getName()));
				saveJSON(player, Main.map.get(player.getName()));
				String canceledMessage = plugin.getConfig().getString("cancel message");
				if (StringUtils.containsIgnoreCase(canceledMessage, "%player%")) {
					canceledMessage = canceledMessage.replace("%player%", player.getName());
				}
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', canceledMessage));
				Main.accept.remove(player.getName());
				event.setCancelled(true);
				return;

			} else {
				// The tentative color stays and this message goes out colored.
				Main.accept.remove(player.getName());
			}
		}

		if (Main.map.containsKey(player.getName())) {

			if (!(Main.isCode(code)))
				return;
			// With code "&a" and message "hi &cthere", the line becomes "&ahi &cthere", so codes
			// the player types are translated too.
			code = code + message;
			event.setMessage(ChatColor.translateAlternateColorCodes('&', code));

		}

	}

	/**
	 * Puts val again, then writes the whole map and rereads and saves config.yml.
	 */
	public void saveJSON(Player player, String val) {

		Main.map.put(player.getName(), val);
		plugin.writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);
		plugin.reloadConfig();
		plugin.saveConfig();

	}
}
