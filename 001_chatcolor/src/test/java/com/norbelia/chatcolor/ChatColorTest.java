package com.norbelia.chatcolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.plugin.java.PluginClassLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/** The commands and chat of part 001, run through the server stand-in with the part freshly loaded from target/classes. */
class ChatColorTest {
	/**
	 * Loaded as a folder of classes, so plugin.yml and config.yml must already be built there.
	 */
	private static final File PLUGIN = new File("target/classes");
	/**
	 * JUnit gives each test a fresh empty folder, so no colour or config carries over between
	 * tests.
	 */
	@TempDir
	Path work;
	/**
	 * Shared by every server a test builds; run resets it so each call returns only its own
	 * output.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private StandInServer server;

	/** Starts the server on first use, runs the lines and returns what they printed. */
	private String run(String... lines) throws Exception {
		if (server == null) {
			server = new StandInServer(work.toFile(), PLUGIN, new PrintStream(printed, true, StandardCharsets.UTF_8));
		}
		// The reset comes after construction, so anything printed during onEnable is dropped.
		printed.reset();
		for (String line : lines) {
			server.run(line);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	private Path data(String file) {
		// The folder name must match the name in plugin.yml, which PluginClassLoader uses for the
		// data folder.
		return work.resolve("plugins/ChatColor").resolve(file);
	}

	private void write(String file, String text) throws Exception {
		// Creating the folders lets a test seed files before the server exists.
		Files.createDirectories(data(file).getParent());
		Files.writeString(data(file), text);
	}

	@Test
	void startWritesConfigAndColoursSurviveRestart() throws Exception {
		// "stop" runs onDisable, and the saved config then holds the default chatcolor message
		// from the jar.
		run("join Alice hcchatcolor.use", "Alice /chatcolor &a", "stop");
		assertTrue(Files.readString(data("config.yml")).contains("chatcolor message: '%inherit%%player%"));
		server = null;
		// Alice rejoins without hcchatcolor.use, so the colour must come only from ChatColor.json
		// on disk.
		assertEquals("<Alice> \u00a7ahi\n", run("join Alice", "Alice hi"));
	}

	@Test
	void chatIsPrefixedWithTheStoredCodeAndTranslated() throws Exception {
		write("Players/Data/ChatColor.json", "{\"Alice\":\"&a\"}");
		// Codes typed inside the text, like &l, are translated too; Bob has no stored code and
		// chats unchanged.
		assertEquals("<Alice> \u00a7ahi \u00a7lthere\n<Bob> hi\n", run("join Alice", "join Bob", "Alice hi &lthere", "Bob hi"));
	}

	@Test
	void chatcolorStoresTheCode() throws Exception {
		assertEquals("[to Alice] \u00a7aAlice, this is your new chat colour.\n", run("join Alice hcchatcolor.use", "Alice /chatcolor &a"));
		// The store is one JSON object keyed by player name.
		assertEquals("{\"Alice\":\"&a\"}", Files.readString(data("Players/Data/ChatColor.json")));
	}

	@Test
	void chatcolorMistakesGetTheUsage() throws Exception {
		String usage = "[to Alice] /chatcolor <code> or /chatcolor reload\n";
		// An upper-case code gets an error and then the usage, which the server sends because the
		// executor returned false.
		assertEquals("[to Alice] \u00a7cInvalid color code!\n" + usage, run("join Alice hcchatcolor.use", "Alice /chatcolor &A"));
		// Both no argument and two arguments fall through to the usage.
		assertEquals(usage + usage, run("Alice /chatcolor", "Alice /chatcolor &a &b"));
		// None of the rejected attempts may create the store.
		assertFalse(Files.exists(data("Players/Data/ChatColor.json")));
	}

	@Test
	void confirmAnswers() throws Exception {
		// Seeded before the first run, so confirm is already true when the plug-in is enabled.
		write("config.yml", "confirm: true\n");
		write("Players/Data/ChatColor.json", "{\"Alice\":\"&b\"}");
		String ask = "[to Alice] \u00a7eAlice, keep this colour? Type yes or no.\n";
		// The "yes" answer is consumed and never printed as chat.
		assertEquals(ask + "[to Alice] \u00a7aAlice, this is your new chat colour.\n<Alice> \u00a7ahi\n",
				run("join Alice hcchatcolor.use", "Alice /chatcolor &a", "Alice yes", "Alice hi"));
		assertEquals(ask + "[to Alice] \u00a7eAlice, your chat colour was not changed.\n<Alice> \u00a7ahi\n",
				run("Alice /chatcolor &e", "Alice no", "Alice hi"));
		assertEquals("{\"Alice\":\"&a\"}", Files.readString(data("Players/Data/ChatColor.json")));
		// A line that is neither yes nor no is sent as chat, already in the chosen colour, and
		// that colour stays.
		assertEquals(ask + "<Alice> \u00a79other\n<Alice> \u00a79hi\n", run("Alice /chatcolor &9", "Alice other", "Alice hi"));
		// an obfuscated code keeps the "yes" out of chat too
		assertEquals(ask + "[to Alice] Alice, this is your new chat colour.\n", run("Alice /chatcolor &k", "Alice yes"));
		// "no" to a first choice leaves no code, and chat uncoloured
		assertEquals("[to Bob] \u00a7eBob, keep this colour? Type yes or no.\n[to Bob] \u00a7eBob, your chat colour was not changed.\n<Bob> hi\n",
				run("join Bob hcchatcolor.use", "Bob /chatcolor &c", "Bob no", "Bob hi"));
	}

	@Test
	void reloadRereadsConfig() throws Exception {
		// Starting the server first means the config written next is seen only through the reload
		// command.
		run("join Admin hcchatcolor.reload hcchatcolor.use");
		write("config.yml", "confirm: true\nreload message: '&bdone'\n");
		// The reload message is translated, and the following /chatcolor already asks for
		// confirmation.
		assertEquals("[to Admin] \u00a7bdone\n[to Admin] \u00a7eAdmin, keep this colour? Type yes or no.\n",
				run("Admin /chatcolor reload", "Admin /chatcolor &2"));
		assertEquals("[to Admin] /chatcolor <code> or /chatcolor reload\n", run("Admin /chatcolor"));
	}

	@Test
	void resetcolorStoresWhite() throws Exception {
		assertEquals("[to Alice] \u00a7fAlice, your chat colour is white again.\n<Alice> \u00a7fhi\n",
				run("join Alice hcchatcolor.reset", "Alice /resetcolor", "Alice hi"));
		assertEquals("{\"Alice\":\"&f\"}", Files.readString(data("Players/Data/ChatColor.json")));
		// An extra argument yields the usage, with the typed label put in place of <command>.
		assertEquals("[to Alice] /resetcolor\n", run("Alice /resetcolor now"));
	}

	@Test
	void refusals() throws Exception {
		String console = "You must be a player to do this command!\n";
		// Lines starting with "/" run as the console, which prints without a "[to ...]" prefix.
		assertEquals(console + console, run("/chatcolor &a", "/resetcolor"));
		assertEquals("[to Bob] \u00a7cYou don't have permission to use this command!\n"
				+ "[to Bob] \u00a7cYou do not have permission to use this command!\n", run("join Bob", "Bob /chatcolor &a", "Bob /resetcolor"));
	}

	@Test
	void isCodeTakesColourAndFormatCodesInLowerCase() {
		// Lower-case colour digits and letters and the format letters k, o and r are all accepted.
		for (String code : new String[] { "&0", "&9", "&a", "&f", "&k", "&o", "&r" }) {
			assertTrue(Main.isCode(code), code);
		}
		// Upper case, letters outside the code range, a missing or bare ampersand and a trailing
		// extra character are rejected.
		for (String code : new String[] { "&A", "&g", "&p", "a", "&", "&aa" }) {
			assertFalse(Main.isCode(code), code);
		}
	}

	@Test
	void writeJsonKeepsOneKey() throws Exception {
		// A separate loader builds Main without a server and without calling onEnable; its data
		// folder is still work/plugins/ChatColor.
		Object main = new PluginClassLoader(PLUGIN.toURI().toURL(), getClass().getClassLoader(), new Server(), work.toFile()).plugin;
		// Reflection is needed because this loader defines its own Main class, which the test's
		// Main type cannot be cast from.
		Method write = main.getClass().getMethod("writeJSON", String.class, String.class, String.class, String.class);
		Method read = main.getClass().getMethod("readJSON", String.class, String.class, String.class);
		write.invoke(main, "T", "a/", "k", "v");
		write.invoke(main, "T", "a/", "j", "w");
		// Reading back the second key sees the value just written.
		assertEquals("w", read.invoke(main, "T", "a/", "j"));
		// the second write replaced the whole file
		assertEquals(null, read.invoke(main, "T", "a/", "k"));
	}
}
