import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class CageTest extends GameTest {

	private Sprite player;

	/** The truck with the cage of this animal (a frame of blink.png) beside the runner, and 0 pressed */
	private void zeroAtCage(int animal) throws Exception {
		set("cageRunning", Boolean.TRUE);
		// The truck is put level with the runner, so the cage is reached at once.
		Sprite truck = sprite("truckSprite");
		truck.setPosition(player.getX(), truck.getY());
		sprite("cageSprite").setFrame(0);
		sprite("blinkSprite").setFrame(animal);
		press(Canvas.KEY_NUM0);
	}

	private void waitFreed(int cages) throws Exception {
		waitFor("cage " + cages + " open", () -> intField("cagesOpened") == cages);
	}

	@Test
	public void zeroFreesTheAnimalForItsPriceOrAKey() throws Exception {
		toMenu();
		startRun();
		player = sprite("playerSprite");
		// The prices of the animals of blink frames 0, 1 and 2, in that order.
		int[] prices = {5000, 2000, 7500};
		for (int animal = 0; animal < 3; animal++) {
			set("cash", Integer.valueOf(prices[animal] - 1));
			zeroAtCage(animal);
			assertFalse(flag("cageEscaping"));
			assertTrue(frame().contains("You need $" + prices[animal] + "..!!!!"));
			set("cash", Integer.valueOf(prices[animal]));
			press(Canvas.KEY_NUM0);
			// The whole price is taken, so exactly the price leaves 0.
			assertEquals(0, intField("cash"));
			// cagesOpened counts the animals freed so far, one more each time round.
			waitFreed(animal + 1);
		}
		// each counted; the animal of frame 2 has no name, so the monkey's stays
		assertEquals(1, intField("caughtType0Count"));
		assertEquals(1, intField("caughtType1Count"));
		assertEquals("The monkey", field("cageMessage"));

		// the panda (frame 3) needs the key
		zeroAtCage(3);
		assertTrue(frame().contains("You need the key"));
		// Once the key is held, 0 frees the panda; the key is used up and 500 cash and at least
		// 100 score are paid.
		pickUp("keyImage", "the key picked up", () -> flag("keyTaken"));
		int score = game.score;
		zeroAtCage(3);
		waitFreed(4);
		assertFalse(flag("keyTaken"));
		assertEquals(500, intField("cash"));
		assertTrue(game.score >= score + 100);
		assertEquals("The panda", field("cageMessage"));
		assertEquals(1, intField("caughtType3Count"));

		// the eighth animal ends the run
		set("cagesOpened", Integer.valueOf(7));
		set("keyTaken", Boolean.TRUE);
		// With 7 cages open and the key held, this is the eighth animal.
		zeroAtCage(4);
		waitFor("the end", () -> flag("endPhase"));
		assertTrue(frame().contains("All animals are free!"));
	}
}
