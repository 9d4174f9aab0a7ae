/*
 * Opens the menu from a run, steps down to Exit (7), and checks that FIRE ends the MIDlet after
 * writing a 14-record save that starts with the score and "1".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTest {

	@Test
	public void exitSavesTheRunAndEndsTheMidlet() throws Exception {
		toMenu();
		startRun();
		press(Canvas.KEY_POUND); // # back to the menu
		waitState(8);
		int score = game.score;
		for (int i = 0; i < 5; i++) {
			pressAction(Canvas.DOWN);
		}
		assertEquals(7, game.menuSelection);
		pressAction(Canvas.FIRE);
		waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof EMidlet));
		// The store is read only after the MIDlet has ended, so it holds what the exit wrote.
		RecordStoreHelper store = new RecordStoreHelper();
		store.open("SampleGame");
		Vector save = store.getRecords();
		store.close();
		assertEquals(14, save.size());
		assertEquals(String.valueOf(score), save.elementAt(0));
		assertEquals("1", save.elementAt(1));
	}
}
