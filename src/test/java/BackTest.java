/*
 * Sends a run to the menu with # and brings it back with Continue, checking that the score and
 * lane position carry over and the run keeps scoring.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BackTest extends GameTest {

	@Test
	public void hashToTheMenuThenContinueResumesTheRun() throws Exception {
		toMenu();
		startRun();
		waitFor("some score", () -> game.score > 5);
		press(Canvas.KEY_POUND);
		waitState(8);
		int score = game.score;
		int lane = intField("lane1X");
		pressAction(Canvas.UP);
		assertEquals(1, game.menuSelection);
		pressAction(Canvas.FIRE);
		waitState(2);
		assertTrue(game.needsInit);
		assertTrue(game.score >= score);
		// lane1X falls as the lanes scroll, so a value no higher than before shows the lanes went
		// on from where they stood.
		assertTrue("where it stood", intField("lane1X") <= lane);
		waitFor("the run going on", () -> game.score > score + 2);
	}
}
