import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RunTest extends GameTest {

	@Test
	public void newGameThenZeroStartsTheRun() throws Exception {
		toMenu();
		// a stored best of 5, for the "new high score" line
		game.score = 5;
		// storeScores saves the current score, so 5 becomes the best to beat.
		game.storeScores();
		// the run loop spins in the menu long enough to be compiled
		Thread.sleep(2000);
		pressAction(Canvas.FIRE);
		waitState(2);
		waitFor("press 0 to start", () -> frame().contains("Press 0 to start"));
		// After New Game the run waits for 0, and needsInit is still false.
		assertFalse(game.needsInit);
		assertEquals(0, game.score);
		int lane = intField("lane1X");
		press(Canvas.KEY_NUM0);
		waitFor("the new high score", () -> game.score > 10 && frame().contains("New high score!"));
		// The lanes scroll left, so lane1X only falls.
		assertTrue("the lanes scroll", intField("lane1X") < lane);
		waitFor("the jump hint", () -> frame().contains("Press 2 to jump"));
	}
}
