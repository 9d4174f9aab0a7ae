import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
		waitFor("a life from the bar", () -> game.lives == 2);
		assertTrue(sprite("lifeSprite1").isVisible());
		// the light runner reaches the light lane: a hit, the rescue rocket, and the runner back from the top
		waitFor("the hit", () -> game.lives == 1);
		waitFor("the rescue rocket", () -> flag("rocketActive") && sprite("rocketSprite").isVisible());
		// A y below 0: the runner is put back above the screen.
		waitFor("the runner back from the top", () -> player.getY() < 0);
		// it drops onto the light lane again: the last life
		waitFor("game over", () -> flag("endPhase"));
		int score = game.score;
		String popup = frame();
		assertTrue(popup, popup.contains("Game Over\nCash : 0\nScore : " + score + "\nPress 5"));
		// a follower that lands after the last hit gives a life back: 5 resets the level, the runner whole and light
		game.lives = 1;
		press(Canvas.KEY_NUM5);
		waitFor("the runner's last run frames", () -> player.getFrame() > 5);
		// The runner painted alone; its top-left pixel must match manImage's, the light runner.
		Image shot = Image.createImage(player.getWidth(), player.getHeight());
		Graphics g = shot.getGraphics();
		g.translate(-player.getX(), -player.getY());
		player.paint(g);
		int[] seen = new int[1], light = new int[1];
		shot.getRGB(seen, 0, 1, 0, 0, 1, 1);
		((Image) field("manImage")).getRGB(light, 0, 1, 0, 0, 1, 1);
		assertEquals(light[0], seen[0]);
		// the reset leaves the run held with endPhase on; back to the end popup at 0 lives
		game.gameStarted = true;
		game.lives = 0;
		press(Canvas.KEY_NUM5);
		waitState(8);
		// Stored padded to five digits: a score of 42 gives 100042, less the first digit "00042".
		assertEquals(String.valueOf(100000 + score).substring(1), records("HighScore").elementAt(0));
	}
}
