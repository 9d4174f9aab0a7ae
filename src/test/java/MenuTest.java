import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends GameTest {

	@Test
	public void selectionWrapsOverTheRowsOfferedAndFireOpensIt() throws Exception {
		toMenu();
		// no run and no save: no Continue row, and the wrap skips it
		assertFalse(screen().contains("Continue"));
		// UP from New Game (2) wraps to Exit (7), past the missing Continue row.
		pressAction(Canvas.UP);
		assertEquals(7, game.menuSelection);
		// 8 moves down and 2 up, as the action keys do.
		press(Canvas.KEY_NUM8);
		assertEquals(2, game.menuSelection);
		press(Canvas.KEY_NUM8);
		assertEquals(3, game.menuSelection);
		press(Canvas.KEY_NUM2);
		press(Canvas.KEY_NUM2);
		assertEquals(7, game.menuSelection);
		pressAction(Canvas.DOWN);
		pressAction(Canvas.DOWN);
		// Two DOWNs from Exit wrap to Help (3), and 5 opens it.
		press(Canvas.KEY_NUM5);
		waitState(3);
		press(Canvas.KEY_POUND);
		waitState(8);

		// a run in progress: the Continue row is offered and the wrap takes it in
		startRun();
		press(Canvas.KEY_POUND);
		waitState(8);
		assertTrue(screen().contains("Continue"));
		game.menuSelection = 7;
		// With Continue offered, DOWN from Exit wraps to row 1.
		pressAction(Canvas.DOWN);
		assertEquals(1, game.menuSelection);
		pressAction(Canvas.UP);
		assertEquals(7, game.menuSelection);
	}
}
