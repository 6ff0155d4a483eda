// Stand-in for the host's plug-in class loader: reads a plug-in's plugin.yml, loads its classes before
// the server's own (so each load starts with fresh static fields), and gives its JavaPlugin what it needs
// while it is being constructed.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public class PluginClassLoader extends URLClassLoader {
	final Server server;
	final File dataFolder;
	public final Map<String, PluginCommand> commands = new HashMap<>();
	public final JavaPlugin plugin;

	/** plugin is a jar or a folder of classes; its data folder is pluginsFolder/name. */
	@SuppressWarnings("unchecked")
	public PluginClassLoader(URL plugin, ClassLoader parent, Server server, File pluginsFolder) throws Exception {
		super(new URL[] { plugin }, parent);
		this.server = server;
		Map<String, Object> description;
		try (InputStream in = findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		this.dataFolder = new File(pluginsFolder, (String) description.get("name"));
		Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
		declared.forEach((name, entry) -> commands.put(name, new PluginCommand(entry == null ? null : entry.get("usage"))));
		this.plugin = (JavaPlugin) loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded != null) {
				return loaded;
			}
			try {
				return findClass(name);
			} catch (ClassNotFoundException notInPlugin) {
				return super.loadClass(name, resolve);
			}
		}
	}

	InputStream defaultConfig() throws IOException {
		URL url = findResource("config.yml");
		return url == null ? null : url.openStream();
	}
}
