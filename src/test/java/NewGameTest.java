import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest extends GameDriver {

	@Test
	public void newGamePlaysThePrologueOnMapZero() {
		newGame();
		assertEquals(1, game.plotState[1]);
	}
}
