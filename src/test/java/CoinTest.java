/*
 * For 1 to 3 lives, steers a dark coin into the runner and checks that cash and score each rise by
 * 50 times the lives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoinTest extends GameTest {

	@Test
	public void coinsAddCashAndScoreByLives() throws Exception {
		toMenu();
		startRun();
		for (int lives = 1; lives <= 3; lives++) {
			game.lives = lives;
			int cash = intField("cash");
			int score = game.score;
			// a dark coin: the light runner picks it up
			pickUp("coinDarkImage", "the coin picked up", () -> intField("cash") > cash);
			assertEquals(cash + 50 * lives, intField("cash"));
			assertTrue(game.score >= score + 50 * lives);
		}
	}
}
