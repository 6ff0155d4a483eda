// Stand-in for the Bukkit API's JavaPlugin: only what the plug-in calls. It must be loaded by a
// PluginClassLoader, which answers getDataFolder() while the subclass's fields are set up.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private final PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public File getDataFolder() {
		return loader.dataFolder;
	}

	public Server getServer() {
		return loader.server;
	}

	public PluginCommand getCommand(String name) {
		return loader.commands.get(name);
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads config.yml from the data folder again, with the jar's config.yml as defaults. */
	public void reloadConfig() {
		try (InputStream in = loader.defaultConfig()) {
			Map<String, Object> defaults = in == null ? null : new Yaml().load(in);
			config = new FileConfiguration(new File(getDataFolder(), "config.yml"), defaults == null ? new HashMap<>() : defaults);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
