/*
 * Ducks with 8 until frame 11 shows, then jumps with 2 into the first colour-switch hold, where 5
 * ends the hold and 3 and FIRE flip light mode.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class ControlsTest extends GameTest {

	@Test
	public void duckJumpAndSwitchColour() throws Exception {
		toMenu();
		startRun();
		Sprite player = sprite("playerSprite");
		waitFor("the runner on the lane", () -> !flag("grounded") && player.getY() > 160);
		game.keyPressed(Canvas.KEY_NUM8);
		waitFor("the duck", () -> player.getFrame() == 11);
		game.keyReleased(Canvas.KEY_NUM8);
		assertFalse(flag("duck"));
		// 2 held near the end of the first lane: the runner jumps, and the run holds for the first switch
		waitFor("the end of the first lane", () -> intField("lane1X") < -1900);
		game.keyPressed(Canvas.KEY_NUM2);
		waitFor("the hold", () -> game.gameStarted);
		// A y below 160 shows the runner still in the air while the run holds.
		assertTrue(player.getY() < 160);
		assertTrue(frame().contains("Press 5 to switch colour"));
		game.keyReleased(Canvas.KEY_NUM2);
		press(Canvas.KEY_NUM5);
		assertFalse(game.gameStarted);
		assertFalse(flag("lightMode"));
		// 3 and FIRE each flip the colour, light on and then off again.
		press(Canvas.KEY_NUM3);
		assertTrue(flag("lightMode"));
		pressAction(Canvas.FIRE);
		assertFalse(flag("lightMode"));
	}
}
