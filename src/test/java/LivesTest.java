import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class LivesTest extends GameTest {

	@Test
	public void theBarAddsALifeHitsCostLivesAndTheLastEndsTheRun() throws Exception {
		toMenu();
		startRun();
		Sprite player = sprite("playerSprite");
		// the life bar full: a follower drops in and adds a life
		set("barThreshold", Integer.valueOf(10));
		waitFor("a life from the bar", () -> game.savedProgress == 2);
		assertTrue(sprite("lifeSprite1").isVisible());
		// the light runner reaches the light lane: a hit, the rescue rocket, and the runner back from the top
		waitFor("the hit", () -> game.savedProgress == 1);
		waitFor("the rescue rocket", () -> flag("rocketActive") && sprite("rocketSprite").isVisible());
		waitFor("the runner back from the top", () -> player.getY() < 0);
		// it drops onto the light lane again: the last life
		waitFor("game over", () -> flag("endPhase"));
		int score = game.bestScore;
		String popup = frame();
		assertTrue(popup, popup.contains("Game Over\nCash : 0\nScore : " + score + "\nPress 5"));
		press(Canvas.KEY_NUM5);
		waitState(8);
		assertEquals(String.valueOf(100000 + score).substring(1), records("HighScore").elementAt(0));
	}
}
