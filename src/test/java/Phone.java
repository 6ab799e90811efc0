import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.spi.MidiDeviceProvider;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts CombineDemo in MicroEmulator's headless mode with the project's device profile and JAD,
 * and drives it the way the phone does: key codes into GameCanvas, state read from SystemData.
 * Each test class runs in a JVM of its own, so each starts the MIDlet once.
 */
public abstract class Phone {
	static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static final int STAR = '*', POUND = '#';

	/** Every URL the MIDlet handed to platformRequest, as the emulator reports it. */
	static final List<String> requests = new Vector<>();

	/** SoundEngine.currentSound at each clip the MIDlet started (see Midi). */
	static final List<Integer> clips = new Vector<>();

	/** Every vibration, in ms, the MIDlet asked of the phone (see recordVibrations). */
	static final List<Integer> vibrations = new Vector<>();

	static {
		System.setProperty("javax.sound.midi.Sequencer", Midi.class.getName());
		System.setProperty("javax.sound.midi.Synthesizer", Midi.class.getName());
	}

	/**
	 * The test JVM has no sound device, so MMAPI's MIDI players get this provider's sequencer,
	 * which notes each clip started and plays nothing.
	 */
	public static class Midi extends MidiDeviceProvider {
		static final MidiDevice.Info SEQUENCER = new MidiDevice.Info("sequencer", "tests", "notes clips", "1") {};
		static final MidiDevice.Info SYNTHESIZER = new MidiDevice.Info("synthesizer", "tests", "silent", "1") {};

		public MidiDevice.Info[] getDeviceInfo() {
			return new MidiDevice.Info[] {SEQUENCER, SYNTHESIZER};
		}

		public MidiDevice getDevice(MidiDevice.Info info) {
			return (MidiDevice) silent(info == SEQUENCER ? Sequencer.class : Synthesizer.class, info);
		}

		static Object silent(Class<?> type, MidiDevice.Info info) {
			return Proxy.newProxyInstance(Midi.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
				switch (m.getName()) {
					case "equals": return p == a[0];
					case "hashCode": return System.identityHashCode(p);
					case "getDeviceInfo": return info;
					case "getMaxReceivers": case "getMaxTransmitters": return -1;
					case "start": clips.add(SystemData.soundEngine.currentSound);
				}
				Class<?> r = m.getReturnType();
				if (r.isInterface() && r.getPackage() == Sequencer.class.getPackage())
					return silent(r, info);
				return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
			});
		}
	}

	/** Puts a phone in front of the emulated one that notes each vibration asked of it. */
	static void recordVibrations() {
		Device phone = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Phone.class.getClassLoader(),
				new Class<?>[] {Device.class}, (p, m, a) -> {
					if (m.getName().equals("vibrate"))
						vibrations.add((Integer) a[0]);
					return m.invoke(phone, a);
				}));
	}

	/** Starts the MIDlet; each extra line ("Name: value") is added to the JAD. */
	static void start(String... jadLines) throws Exception {
		File jad = File.createTempFile("CombineDemo", ".jad");
		jad.deleteOnExit();
		try (FileWriter w = new FileWriter(jad)) {
			w.write(new String(Files.readAllBytes(Paths.get("CombineDemo.jad")), "UTF-8"));
			for (String line : jadLines)
				w.write(line + "\n");
		}
		Message.addListener((level, title, text, e) -> {
			if (text != null && text.contains("following URL: "))
				requests.add(text.substring(text.indexOf("following URL: ") + 15).trim());
		});
		String[] args = {"--appclassloader", "system", "--device", "phone/device.xml", "CombineDemo",
				"--propertiesjad", jad.getPath()};
		Thread t = new Thread(() -> Headless.main(args));
		t.setDaemon(true);
		t.start();
		await("the canvas", () -> SystemData.gameCanvas != null);
	}

	/** Starts the MIDlet and answers the sound question. */
	static void startAndAnswer(boolean sound, String... jadLines) throws Exception {
		start(jadLines);
		await("the sound question", () -> titleScreenId() == 29);
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
	}

	/** Goes from the chooser to the title of game 0 or 1. */
	static void chooseGame(int game) throws Exception {
		await("the chooser", () -> titleScreenId() == 34);
		if (game == 1)
			press(DOWN);
		press(FIRE);
		await("the title", () -> titleScreenId() == -1 && titleState(3) == 10);
	}

	/** From the chooser, opens the main menu of game 0 or 1. */
	static void openMainMenu(int game) throws Exception {
		chooseGame(game);
		press(SOFT_LEFT);
		await("the main menu", () -> titleScreenId() == 21);
	}

	/** From the chooser, opens the new game menu of game 0 or 1. */
	static void openNewGameMenu(int game) throws Exception {
		openMainMenu(game);
		press(DOWN);
		press(FIRE);
		await("the new game menu", () -> titleScreenId() == 22);
	}

	/** From the chooser, starts a new game of game 0 or 1 with the stored mode. */
	static GameSettings newGame(int game) throws Exception {
		openNewGameMenu(game);
		press(FIRE);
		await("play", () -> playState() == 3);
		return SystemData.gameSettings;
	}

	/** True once the player stands against a wall. */
	static boolean isBlocked(GameSettings game) {
		return (Boolean) field(game.pacmanAI, "blocked");
	}

	/** Takes the ghosts' speed away, so they stand still once out of the house. */
	static void freezeGhosts(GameSettings game) {
		for (GhostAI ghost : game.ghostAIs)
			ghost.normalMask = ghost.elroy2Mask = ghost.elroy1Mask = ghost.tunnelMask = 0;
	}

	/** Puts a ghost on the player's pixel and tile, so the next step finds them together. */
	static void catchPlayer(GameSettings game, int ghost) {
		GhostAI g = game.ghostAIs[ghost];
		g.posX = game.pacmanAI.pixelX;
		g.posY = game.pacmanAI.pixelY;
		g.posXInTiles = g.targetX = game.pacmanAI.tileX;
		g.posYInTiles = g.targetY = game.pacmanAI.tileY;
	}

	/** Moves the open menu's selection down to a row and selects it with FIRE. */
	static void choose(int row) throws Exception {
		while (menu().getSelectedIndex() != row)
			press(DOWN);
		press(FIRE);
	}

	/** Presses and releases a key, then waits for the canvas loop to take it. */
	static void press(int key) throws Exception {
		// A screen can show before its soft key labels are set, and an unlabelled soft key is dropped.
		if (key == SOFT_LEFT || key == SOFT_RIGHT)
			await("a soft key label", () -> softKey(key == SOFT_LEFT ? "left" : "right") != null);
		SystemData.gameCanvas.keyPressed(key);
		SystemData.gameCanvas.keyReleased(key);
		Thread.sleep(200);
	}

	/** Holds a key for the given time. */
	static void hold(int key, long ms) throws Exception {
		SystemData.gameCanvas.keyPressed(key);
		Thread.sleep(ms);
		SystemData.gameCanvas.keyReleased(key);
		Thread.sleep(200);
	}

	static void await(String what, BooleanSupplier condition) throws Exception {
		await(what, 15000, condition);
	}

	static void await(String what, long ms, BooleanSupplier condition) throws Exception {
		long deadline = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Object screen() {
		return field(SystemData.gameCanvas, "screen");
	}

	/** The menu or dialog id that TitleScreen shows, or -2 while another screen runs. */
	static int titleScreenId() {
		Object s = screen();
		return s instanceof TitleScreen ? (Integer) field(s, "screenId") : -2;
	}

	static int titleState(int index) {
		return ((int[]) field(screen(), "state"))[index];
	}

	/** The open menu of the current screen, or null. */
	static MenuOverlay menu() {
		Object s = screen();
		return s == null ? null : (MenuOverlay) field(s, "menu");
	}

	/** The overlay GameScreen shows (-1 for play), or -2 while another screen runs. */
	static int gameScreenState() {
		Object s = screen();
		return s instanceof GameScreen ? (Integer) field(s, "screenState") : -2;
	}

	/** The text of GameScreen's dialog once the given overlay shows it. */
	static String dialog(int overlay) throws Exception {
		await("dialog " + overlay, () -> gameScreenState() == overlay && field(screen(), "dialogBox") != null);
		return ((TextBox) field(screen(), "dialogBox")).text;
	}

	/** GameScreen's state machine (settings.playState), or -1 while another screen runs. */
	static int playState() {
		return screen() instanceof GameScreen ? SystemData.gameSettings.playState : -1;
	}

	static String softKey(String side) {
		return (String) field(SystemData.gameCanvas, side + "Label");
	}

	/** The colour (RGB) of a pixel of the phone's screen as the emulator last painted it. */
	static int pixel(int x, int y) {
		J2SEMutableImage screen = (J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
		return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	/** The bytes of the settings record, as DataStorage wrote it. */
	static byte[] record() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("CombineDemo", false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}
}
