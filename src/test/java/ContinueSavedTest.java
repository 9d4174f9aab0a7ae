/*
 * Saves a run through Exit with record stores kept in files, then starts a new MIDlet and checks
 * that the menu opens on Continue, that Continue restores lives, cash, cages, counts, level and
 * timer, and that the save is emptied.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ContinueSavedTest extends GameTest {

	@Test
	public void afterARestartContinueRestoresTheSavedRun() throws Exception {
		// record stores in files, under a home of the test's own, to outlive the MIDlet
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		// With the file option the record stores outlive the MIDlet, so the second start reads
		// what the first one wrote.
		start("--rms", "file");
		waitState(8);
		startRun();
		game.lives = 2;
		set("cash", Integer.valueOf(2500));
		set("cagesOpened", Integer.valueOf(3));
		set("caughtType6Count", Integer.valueOf(1));
		set("levelType", Integer.valueOf(4));
		set("stateTimer", Integer.valueOf(1));
		press(Canvas.KEY_POUND);
		waitState(8);
		int score = game.score;
		// Selection 7 is Exit; it is set directly, not stepped to.
		game.menuSelection = 7;
		pressAction(Canvas.FIRE);
		waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof EMidlet));

		start("--rms", "file");
		waitState(8);
		assertEquals("the menu opens on Continue", 1, game.menuSelection);
		pressAction(Canvas.FIRE);
		waitState(2);
		assertTrue(game.score >= score);
		assertEquals(2, game.lives);
		assertEquals(2500, intField("cash"));
		assertEquals(3, intField("cagesOpened"));
		assertEquals(1, intField("caughtType6Count"));
		assertEquals(4, intField("levelType"));
		assertEquals(1, intField("stateTimer"));
		assertEquals("the save cleared", 0, records("SampleGame").size());
	}
}
