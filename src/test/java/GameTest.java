import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts EMidlet in MicroEmulator's headless mode (one MIDlet per JVM) and drives its canvas. */
abstract class GameTest {

	interface Condition {
		boolean holds() throws Exception;
	}

	static RunnerGame game;

	static RunnerGame start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "EMidlet"});
		waitFor("the canvas", () -> MIDletBridge.getCurrentMIDlet() != null
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof RunnerGame);
		game = (RunnerGame) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		return game;
	}

	static void waitFor(String what, Condition condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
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
	static Object field(String name) throws Exception {
		java.lang.reflect.Field f = RunnerGame.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	static int intField(String name) throws Exception {
		return ((Integer) field(name)).intValue();
	}

	/** From the start to the main menu */
	static void toMenu() throws Exception {
		start();
		waitState(8);
	}

	/** From the menu, New Game and 0: the run goes */
	static void startRun() throws Exception {
		game.menuSelection = 2;
		pressAction(Canvas.FIRE);
		waitState(2);
		press(Canvas.KEY_NUM0);
		waitFor("the run", () -> game.needsInit && game.bestScore > 0);
	}
}
