/*
 * Keeps each player's chat color code in map and persists it as one JSON object of player name to
 * code, loaded on enable after wiring commands, listener and config, and written back on disable.
 * Each JSON path is the data folder, a separator, subPath, fileName and ".json", so subPath must
 * end in a separator. All JSON methods swallow exceptions, so a missing or malformed file leaves
 * map unchanged or yields null.
 */
package com.norbelia.chatcolor;

import com.norbelia.chatcolor.commands.Commands;
import com.norbelia.chatcolor.player.Chat;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Plugin entry point. The three static collections are shared with the command executor and the
 * chat listener, and they hold per-player state keyed by player name. The chat listener runs on
 * its own thread, so they are synchronized.
 */
public class Main extends JavaPlugin {

	public static List<String> accept = Collections.synchronizedList(new ArrayList<String>());
	public static Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Color read from disk when a player's pending request began, put back on "no"; null when the
	 * file had no entry for that player.
	 */
	public static Map<String, String> tempMap = Collections.synchronizedMap(new HashMap<String, String>());

	public String pluginFolder = this.getDataFolder().getAbsolutePath();

	@Override
	public void onEnable() {
		this.registerCommands();
		this.registerEvents();
		this.registerConfig();
		// Loading only puts entries, so it merges into map rather than replacing it.
		readJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);
	}

	@Override
	public void onDisable() {
		writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);
	}

	private void registerCommands() {
		getCommand("chatcolor").setExecutor(new Commands(this));
		getCommand("resetcolor").setExecutor(new Commands(this));
	}

	public void registerEvents() {
		this.getServer().getPluginManager().registerEvents(new Chat(this), this);

	}

	public void registerConfig() {
		// Adds keys from the bundled default config that config.yml lacks, then writes the file.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
	}

	public static boolean isCode(String code) {
		// a player without a stored color has no code
		if (code == null)
			return false;
		// Accepts exactly sixteen codes, "&0" to "&9" and "&a" to "&f", matched case-sensitively,
		// so "&A" and "&k" both return false.
		switch (code) {
		case "&a":
			return true;
		case "&b":
			return true;
		case "&c":
			return true;
		case "&d":
			return true;
		case "&e":
			return true;
		case "&f":
			return true;
		case "&1":
			return true;
		case "&2":
			return true;
		case "&3":
			return true;
		case "&4":
			return true;
		case "&5":
			return true;
		case "&6":
			return true;
		case "&7":
			return true;
		case "&8":
			return true;
		case "&9":
			return true;

		case "&0":
			return true;

		}
		return false;

	}

	/**
	 * Writes an object holding only this key, so the file afterwards has one entry; writing ("p1",
	 * "&a") leaves {"p1":"&a"}.
	 */
	public void writeJSON(String fileName, String subPath, String key, String value) {
		JSONObject obj = new JSONObject();
		obj.put(key, value);

		try {
			File file = new File(this.pluginFolder + File.separator + subPath + fileName + ".json");
			File folder = new File(this.pluginFolder + File.separator + subPath);
			folder.mkdirs();
			if (!file.exists())
				file.createNewFile();
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write(obj.toJSONString());
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized on the plugin so saves from the command thread and the async chat thread cannot
	 * interleave on the same file.
	 */
	public synchronized void writeJSON(String fileName, String subPath) {
		JSONObject obj = new JSONObject();

		// Iterating a synchronizedMap's key set needs its lock held by hand, or a put from another
		// thread can throw ConcurrentModificationException.
		synchronized (Main.map) {
			for (Object key : Main.map.keySet()) {
				obj.put(key, Main.map.get(key));
			}
		}

		try {
			File file = new File(this.pluginFolder + File.separator + subPath + fileName + ".json");
			File folder = new File(this.pluginFolder + File.separator + subPath);
			folder.mkdirs();
			if (!file.exists())
				file.createNewFile();
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write(obj.toJSONString());
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e) {
		}
	}

	public void readJSON(String fileName, String subPath) {
		try {
			JSONParser parser = new JSONParser();
			File file = new File(this.pluginFolder + File.separator + subPath + fileName + ".json");

			final JSONObject jsonObject = (JSONObject) parser.parse(new String(Files.readAllBytes(file.toPath())));

			for (Object key : jsonObject.keySet()) {
				// Each value is cast to String; a non-string value throws, is caught, and stops
				// the loop with earlier keys already loaded.
				Main.map.put((String) key, (String) jsonObject.get(key));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the value stored under key, or null when the file is missing, unreadable or lacks
	 * the key.
	 */
	public String readJSON(String fileName, String subPath, String key) {
		String value = null;
		try {
			JSONParser parser = new JSONParser();
			File file = new File(this.pluginFolder + File.separator + subPath + fileName + ".json");

			final JSONObject jsonObject = (JSONObject) parser.parse(new String(Files.readAllBytes(file.toPath())));

			value = (String) jsonObject.get(key);
		} catch (Exception e) {
		}
		return value;
	}
}
