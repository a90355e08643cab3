/*
 * Drives the main menu through the emulator's keys and checks three things: the selection, the
 * screens that 5 opens, and the settings that the options screen cycles. Each test starts from
 * empty RMS, so the game is unregistered and begins on menu item 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

	@Test
	public void keysMoveTheSelectionAndFiveOpensOptionsInfoAndDownload() {
		ReversiGameCanvas canvas = Phone.start().canvas;
		// 56 and 50 are the 8 and 2 keys, and -2 and -1 act as down and up; two ups from item 2
		// stop at 1.
		Phone.press(56);
		assertEquals(2, canvas.menuSelection);
		Phone.press(50);
		assertEquals(1, canvas.menuSelection);
		Phone.press(-2);
		assertEquals(2, canvas.menuSelection);
		Phone.press(-1, -1);
		assertEquals(1, canvas.menuSelection);

		Phone.press(56, 53);
		assertEquals(canvas.stateOptions, canvas.state);
		// Options item 4 leads back to the menu with the selection still on 2, so one more 8
		// reaches item 3, which opens Info.
		Phone.press(56, 56, 56, 53, 56, 53);
		assertEquals(canvas.stateInfo, canvas.state);
		Phone.press(53);
		assertEquals(canvas.stateMenu, canvas.state);
		// Menu item 4 opens state 20, the download prompt.
		Phone.press(56, 53);
		assertEquals(20, canvas.state);
	}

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

	@Test
	public void optionsCycleLevelVibrationAndMusicVolume() {
		ReversiGameCanvas canvas = Phone.start().canvas;
		Phone.press(56, 53);
		String[] levels = { "Level: Easy", "Level: Medium", "Level: Hard" };
		// The level starts at 1, so three presses give 2, 0 and 1, each shown by levelText.
		for (int level : new int[] { 2, 0, 1 }) {
			Phone.press(53);
			assertEquals(level, canvas.level);
			assertEquals(levels[level], canvas.levelText[0]);
		}

		Phone.press(56, 53);
		assertFalse(canvas.vibrationEnabled);
		assertEquals("Vibration: Off", canvas.vibrationText[0]);
		Phone.press(53);
		assertTrue(canvas.vibrationEnabled);
		assertEquals("Vibration: On", canvas.vibrationText[0]);

		// the emulator's VolumeControl keeps no level: the test reads the one that the canvas sets on it
		Phone.press(56);
		// Volume steps start at 2, so the presses give 3, 0, 1 and 2; the volume set is the step
		// times 30, and music is enabled only above step 0.
		int[] volumes = { 0, 30, 60, 90 };
		for (int volume : new int[] { 3, 0, 1, 2 }) {
			Phone.press(53);
			assertEquals("Music Volume: " + volume, canvas.volumeText[0]);
			assertEquals(volumes[volume], canvas.volume);
			assertEquals(volume > 0, canvas.musicEnabled);
		}
	}

	@Test
	public void downloadNoAndBackLeadToTheMenuAndYesHandsTheSiteToThePhone() {
		ReversiGameCanvas canvas = Phone.start().canvas;
		Phone.press(56, 56, 56, 53);
		assertEquals(20, canvas.state);
		// The prompt's second choice returns to the menu; when it is reopened it starts again on
		// choice 0.
		Phone.press(56, 53);
		assertEquals(canvas.stateMenu, canvas.state);
		Phone.press(53);
		assertEquals(0, canvas.downloadSelection);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(canvas.stateMenu, canvas.state);

		// The first 5 reopens the prompt from item 4 and the second accepts choice 0, which exits
		// and has the emulator report the platform request.
		Phone.press(53, 53);
		assertTrue(Phone.await(Phone::destroyed));
		String url = "http://www.games.example/wap.php?id=t07&ref=" + Reversi3D.referrer + "&rc="
				+ Reversi3D.registrationCount;
		assertTrue(Phone.await(() -> Phone.messages.contains("MIDlet requests that the device handle the following URL: " + url)));
	}
}
