/*
 * Checks that * pauses the run, dropping the timer and showing Paused, and that a second * resumes
 * scoring.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest extends GameTest {

	@Test
	public void starPausesAndResumes() throws Exception {
		toMenu();
		startRun();
		press(Canvas.KEY_STAR);
		assertTrue(game.pauseRequested);
		assertNull("the timer stopped", game.timer);
		assertTrue(screen().contains("Paused"));
		int score = game.score;
		// No score change over half a second shows the run loop has stopped.
		Thread.sleep(500);
		assertEquals(score, game.score);
		press(Canvas.KEY_STAR);
		assertFalse(game.pauseRequested);
		waitFor("the run again", () -> game.score > score);
	}
}
