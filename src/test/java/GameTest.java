import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts EMidlet in MicroEmulator's headless mode (one MIDlet per JVM) and drives its canvas. */
abstract class GameTest {

	/**
	 * A wait condition; it may read fields by reflection, so it may throw.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * The canvas of the MIDlet now running; each start replaces it.
	 */
	static RunnerGame game;

	/** Starts the MIDlet; extra arguments go to MicroEmulator */
	static RunnerGame start(String... extra) throws Exception {
		// A resizable 240 by 320 device; the system class loader lets the test cast the canvas to
		// its own RunnerGame.
		String[] args = {"--usesystemclassloader", "--resizableDevice", "240", "320"};
		String[] all = new String[args.length + extra.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(extra, 0, all, args.length, extra.length);
		// The MIDlet class goes last, after every option.
		all[all.length - 1] = "EMidlet";
		// The canvas of an earlier start, so the wait does not take it for the new one.
		final RunnerGame before = game;
		Headless.main(all);
		waitFor("the canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof EMidlet
				&& current() instanceof RunnerGame && current() != before);
		game = (RunnerGame) current();
		return game;
	}

	private static Object current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	static void waitFor(String what, Condition condition) throws Exception {
		// A wait fails after 30 seconds, checked every 10 ms.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	static void waitState(int state) throws Exception {
		waitFor("state " + state, () -> game.state == state);
	}

	/** Presses and releases a key, as the phone sends it */
	static void press(int keyCode) {
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
	}

	static void pressAction(int gameAction) {
		press(game.getKeyCode(gameAction));
	}

	/** A private field of the game, as the game holds it */
	private static java.lang.reflect.Field declared(String name) throws Exception {
		java.lang.reflect.Field f;
		try {
			// A name RunnerGame does not declare is looked for in LocalizedGameCanvas; missing in
			// both, NoSuchFieldException is thrown.
			f = RunnerGame.class.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			f = LocalizedGameCanvas.class.getDeclaredField(name);
		}
		f.setAccessible(true);
		return f;
	}

	static Object field(String name) throws Exception {
		return declared(name).get(game);
	}

	static int intField(String name) throws Exception {
		// Only for int fields: any other type fails the cast.
		return ((Integer) field(name)).intValue();
	}

	static boolean flag(String name) throws Exception {
		return ((Boolean) field(name)).booleanValue();
	}

	static void set(String name, Object value) throws Exception {
		declared(name).set(game, value);
	}

	static Sprite sprite(String name) throws Exception {
		return (Sprite) field(name);
	}

	static Vector records(String store) {
		RecordStoreHelper helper = new RecordStoreHelper();
		helper.open(store);
		Vector records = helper.getRecords();
		helper.close();
		return records;
	}

	/** Puts the first coin, with this image, in the runner's way until it is picked up */
	static void pickUp(String image, String what, Condition pickedUp) throws Exception {
		Sprite player = sprite("playerSprite");
		Image img = (Image) field(image);
		// The coins vector must hold at least one coin.
		Sprite coin = (Sprite) ((Vector) field("coins")).elementAt(0);
		// The whole image becomes the coin's one frame.
		coin.setImage(img, img.getWidth(), img.getHeight());
		coin.setVisible(true);
		waitFor(what, () -> {
			// half a runner ahead: it moves 13 pixels a frame
			coin.setPosition(player.getX() + player.getWidth() / 2, player.getY());
			return pickedUp.holds();
		});
	}

	/** Draws nothing; keeps the strings that are drawn */
	static final class Recorder extends Graphics {
		final StringBuffer text = new StringBuffer();

		public void drawString(String s, int x, int y, int anchor) {
			// Each string ends in a newline, so tests can match several lines in order.
			text.append(s).append('\n');
		}

		public void setColor(int rgb) {}
		public void setColor(int r, int g, int b) {}
		public void setFont(Font font) {}
		public void setClip(int x, int y, int w, int h) {}
		public void fillRect(int x, int y, int w, int h) {}
		public void drawRect(int x, int y, int w, int h) {}
		public void drawImage(Image img, int x, int y, int anchor) {}
		public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {}
	}

	/** The texts that paint shows now */
	static String screen() {
		Recorder g = new Recorder();
		game.paint(g);
		return g.text.toString();
	}

	/** The texts of the run's frame, as the run loop draws it */
	static String frame() {
		Recorder g = new Recorder();
		game.drawBackground(g);
		return g.text.toString();
	}

	/** From the start to the main menu */
	static void toMenu() throws Exception {
		start();
		waitState(8);
	}

	/** From the menu, New Game and 0: the run goes */
	static void startRun() throws Exception {
		// Row 2 is New Game.
		game.menuSelection = 2;
		pressAction(Canvas.FIRE);
		waitState(2);
		press(Canvas.KEY_NUM0);
		// needsInit true and a score above 0: the run is going.
		waitFor("the run", () -> game.needsInit && game.score > 0);
	}
}
