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
 * Plugin entry point. Player color codes live in the static map and are stored as one JSON object
 * in Players/Data/ChatColor.json under the plugin folder.
 */
public class Main extends JavaPlugin{
	/**
	 * Names of players whose color change waits for a yes or no in chat. The chat thread and the
	 * main thread both use these collections, so they are synchronized.
	 */
	public static List<String> accept = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Player name to color code such as "&a". A value can be null after a cancelled first choice.
	 */
	public static Map<String, String> map = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Holds the color code a player had saved before a change that is waiting for confirmation,
	 *   so it can be put back into the map if the player answers "no"
	 **/
	public static Map<String, String> tempMap = Collections.synchronizedMap(new HashMap<>());
	public String pluginFolder = getDataFolder().getAbsolutePath();
	/**
	 * The config is saved with its defaults before the map is loaded, and loading merges the file
	 * into the map.
	 */
	public void onEnable(){
		registerCommands();
		registerEvents();
		registerConfig();
		readJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);
	}
	/**
	 * The whole map is written back so choices survive a restart.
	 */
	public void onDisable(){
		writeJSON("ChatColor", "Players" + File.separator + "Data" + File.separator);
	}
	private void registerCommands(){
		getCommand("chatcolor").setExecutor(new Commands(this));
		getCommand("resetcolor").setExecutor(new Commands(this));
	}
	public void registerEvents(){
		this.getServer().getPluginManager().registerEvents(new Chat(this), this);
	}
	public void registerConfig(){
		this.getConfig().options().copyDefaults(true);
		saveConfig();
	}
	/**
	 * Only these exact two-character strings pass. The match is case-sensitive, so "&A" is
	 * rejected, while &r and the format codes &k to &o are accepted.
	 */
	public static boolean isCode(String code){
		switch(code){
		   case "&0":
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
		   case "&r":
			  return true;
		   case "&f":
			  return true;
		   case "&k":
			  return true;
		   case "&l":
			  return true;
		   case "&m":
			  return true;
		   case "&n":
			  return true;
		   case "&o":
			  return true;
		}
		return false;
	}


	/**
	 * Replaces the whole file with a single key, dropping every other stored entry. Any error is
	 * swallowed.
	 */
	@SuppressWarnings("unchecked")
	public void writeJSON(String fileName, String subPath, String key, String value){
		JSONObject obj = new JSONObject();
		obj.put(key, value);
		try{
			File file = new File(this.pluginFolder + File.separator + subPath + fileName + ".json");
			File folder = new File(this.pluginFolder + File.separator + subPath);
			folder.mkdirs();
			if(!file.exists()){
				file.createNewFile();
			}
			FileWriter w = new FileWriter(file);
			w.write(obj.toJSONString());
			w.flush();
			w.close();
		}catch(Exception x){
		
		}
		/**
		 * Writes Like this
		 * {
		 *  key: value
		 * }
		 */
	}
	/**
	 * writes every name and code in the map to the file
	 */
	@SuppressWarnings("unchecked")
	public synchronized void writeJSON(String fileName, String subPath){
		// The file is truncated and rewritten from the map, so entries not in the map are lost
		// from disk. Failures are ignored without notice.
		JSONObject obj = new JSONObject();
		synchronized(map){
			for(Object key: map.keySet()){
				obj.put(key, map.get(key));
			}
		}
		try{
			File file = new File(this.pluginFolder + File.separator + subPath + fileName + ".json");
			File folder = new File(this.pluginFolder + File.separator + subPath);
			folder.mkdirs();
			if(!file.exists()){
				file.createNewFile();
			}
			FileWriter w = new FileWriter(file);
			w.write(obj.toJSONString());
			w.flush();
			w.close();
		}catch(Exception x){
		
		}
		/**
		 * Writes to a file like this
		 * {
		 *   name: code,
		 *   name: code,
		 *   name: code,
		 *   name: code,
		 *   name: code,
		 * }
		 * depending on how many names and codes there are in the HashMap
		 */
	}
	/**
	 * Adds entries to the map without clearing it, so names held only in memory survive. A missing
	 * or unreadable file leaves the map as it was. A non-string value stops the loop but keeps the
	 * entries copied so far.
	 */
	public void readJSON(String fileName, String subPath){
		try {
			JSONParser parser = new JSONParser();
			File file = new File(this.pluginFolder + File.separator + subPath + fileName + ".json");
			JSONObject jsonObject = (JSONObject) parser.parse(new String(Files.readAllBytes(file.toPath())));
			for(Object key : jsonObject.keySet()){
				map.put((String) key, (String) jsonObject.get(key));
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * reads the file and gets the value stored under one key
	 * @param fileName is the file name
	 * @param subPath is the sub folder within the plugin folder
	 * @param key is the key to look up
	 * @return the value, or null if it could not be read
	 */
	public String readJSON(String fileName, String subPath, String key){
		// Reads the file, not the map, so it returns the last saved code even when the map has
		// already changed.
		String value = null;
		try {
			JSONParser parser = new JSONParser();
			File file = new File(this.pluginFolder + File.separator + subPath + fileName + ".json");
			JSONObject jsonObject = (JSONObject) parser.parse(new String(Files.readAllBytes(file.toPath())));
			value = (String) jsonObject.get(key);
		} catch (Exception e) {
			
		}
		return value;
		/**
		 * the key would be the name of the player
		 * the value would be the current player color code
		 */
	}
}
