import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {

	@Test
	public void optionsBackLeadsToTheMenuAndTheLevelChosenIsPlayed() throws Exception {
		ReversiGameCanvas canvas = Phone.start().canvas;
		Phone.press(56, 53);
		assertEquals(canvas.stateOptions, canvas.state);
		Phone.press(53);
		assertEquals(2, canvas.level);
		Phone.press(56, 56, 56);
		assertEquals(4, canvas.optionsSelection);
		Phone.press(53);
		assertEquals(canvas.stateMenu, canvas.state);

		Phone.stopLoop(canvas);
		canvas.newGame();
		assertEquals(2, canvas.searchDepth);
	}
}
