import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RunTest extends GameTest {

	@Test
	public void newGameThenZeroStartsTheRun() throws Exception {
		toMenu();
		// the run loop spins in the menu long enough to be compiled
		Thread.sleep(2000);
		pressAction(Canvas.FIRE);
		waitState(2);
		// "press 0 to start": nothing moves yet
		Thread.sleep(500);
		assertFalse(game.needsInit);
		assertEquals(0, game.bestScore);
		int lane = intField("lane1X");
		press(Canvas.KEY_NUM0);
		waitFor("the score to rise", () -> game.bestScore > 10);
		assertTrue("the lanes scroll", intField("lane1X") < lane);
	}
}
