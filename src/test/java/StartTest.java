/*
 * Follows the start through states 12, 9 and 8, checks two loaded texts, and checks that with no
 * save the menu opens on New Game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void logoThenSplashThenMenuWithTheTexts() throws Exception {
		start();
		waitState(12);
		waitState(9);
		waitState(8);
		assertEquals("New Game", LocalizedGameCanvas.texts[1]);
		assertEquals("Press 5 to switch colour", LocalizedGameCanvas.texts[43]);
		// no saved game: the menu opens on New Game
		assertEquals(2, game.menuSelection);
		waitFor("the menu drawn", () -> game.menuLoaded == 1);
	}
}
