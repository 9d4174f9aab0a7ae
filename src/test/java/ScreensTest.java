/*
 * Opens each screen by stepping DOWN to its menu entry. Text screens are scrolled to both ends and
 * then left with their back key, Sound is swept over its volume range, and High Score is checked
 * before and after several scores are stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help, About, Sound and High Score: one MIDlet, each test from the menu and back */
public class ScreensTest extends GameTest {

	/**
	 * All tests share one MIDlet, so the menu is reached once here and each test must end back in
	 * state 8.
	 */
	@BeforeClass
	public static void menu() throws Exception {
		toMenu();
	}

	private static void open(int entry) throws Exception {
		waitState(8);
		while (game.menuSelection != entry) {
			pressAction(Canvas.DOWN);
		}
		pressAction(Canvas.FIRE);
		// Each entry number is also the state its screen runs in, so this confirms the right
		// screen opened.
		waitState(entry);
	}

	/** The text scrolls with DOWN and UP between its ends; the key goes back */
	private static void scrollsAndGoesBack(int back) throws Exception {
		waitFor("the wrapped text", () -> intField("lineCount") > intField("visibleLines"));
		// last is the highest scroll offset: 12 lines with 8 visible give 4, and the last + 1
		// presses overshoot by one to show the offset stops there.
		int last = intField("lineCount") - intField("visibleLines");
		for (int i = 0; i <= last; i++) {
			pressAction(Canvas.DOWN);
		}
		assertEquals(last, intField("scrollOffset"));
		for (int i = 0; i <= last; i++) {
			pressAction(Canvas.UP);
		}
		assertEquals(0, intField("scrollOffset"));
		press(back);
		waitState(8);
	}

	@Test
	public void help() throws Exception {
		open(3);
		assertTrue(screen().startsWith("Run as far as you can"));
		scrollsAndGoesBack(Canvas.KEY_NUM5);
	}

	@Test
	public void about() throws Exception {
		open(6);
		assertTrue(screen().startsWith("Runner\nVersion 1.0\n"));
		// 35 is the value of KEY_POUND, the # key.
		scrollsAndGoesBack(35);
	}

	@Test
	public void soundVolumeFromZeroToFive() throws Exception {
		open(4);
		for (int i = 0; i < 6; i++) {
			pressAction(Canvas.LEFT);
		}
		assertEquals(0, intField("volumeLevel"));
		assertFalse("music off", flag("musicOn"));
		pressAction(Canvas.RIGHT);
		assertTrue(flag("musicOn"));
		for (int i = 0; i < 6; i++) {
			pressAction(Canvas.RIGHT);
		}
		assertEquals(5, intField("volumeLevel"));
		pressAction(Canvas.FIRE);
		waitState(8);
	}

	@Test
	public void highScoreShowsTheBestPaddedToFiveDigits() throws Exception {
		open(5);
		assertTrue(screen().contains("00000"));
		press(Canvas.KEY_POUND);
		waitState(8);
		int[] scores = {7, 42, 345, 1234, 56789, 3};
		for (int i = 0; i < scores.length; i++) {
			game.score = scores[i];
			game.storeScores();
		}
		game.score = 0;
		RecordStoreHelper store = new RecordStoreHelper();
		store.open("HighScore");
		Vector top = store.getTopRecords();
		store.close();
		assertEquals("[56789, 01234, 00345, 00042, 00007]", top.toString());
		open(5);
		assertTrue(screen().contains("56789"));
		pressAction(Canvas.FIRE);
		waitState(8);
	}
}
