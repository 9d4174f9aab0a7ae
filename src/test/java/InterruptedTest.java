/*
 * Hides the canvas during a run to raise the quit prompt, answers * and sees the score climb, then
 * hides it again and answers # to end with a 14-record save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InterruptedTest extends GameTest {

	@Test
	public void hiddenGameAsksToQuit() throws Exception {
		toMenu();
		startRun();
		// hideNotify is called directly, as MIDP does when another screen covers the canvas.
		game.hideNotify();
		assertTrue(game.exitPromptShown);
		String prompt = screen();
		assertTrue(prompt, prompt.contains("Quit the game?\nNo[*]\nYes[#]"));
		// * : no, the run goes on
		press(Canvas.KEY_STAR);
		assertFalse(game.exitPromptShown);
		int score = game.score;
		waitFor("the run again", () -> game.score > score);
		// # : yes, saved and ended
		game.hideNotify();
		press(Canvas.KEY_POUND);
		waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof EMidlet));
		assertEquals(14, records("SampleGame").size());
	}
}
