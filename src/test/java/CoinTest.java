import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoinTest extends GameTest {

	@Test
	public void coinsAddCashAndScoreByLives() throws Exception {
		toMenu();
		startRun();
		for (int lives = 1; lives <= 3; lives++) {
			game.savedProgress = lives;
			int cash = intField("cash");
			int score = game.bestScore;
			// a dark coin: the light runner picks it up
			pickUp("coinDarkImage", "the coin picked up", () -> intField("cash") > cash);
			assertEquals(cash + 50 * lives, intField("cash"));
			assertTrue(game.bestScore >= score + 50 * lives);
		}
	}
}
