/*
 * Walks the registration screens from a fresh or preset RMS record. It covers the gate on New
 * Game, step one handing the phone a URL with the saved codes before exiting, and a restart
 * resuming at step two. It also covers entering a three-digit code that is refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

/** The licence gate and the registration screens. No test here computes a RegCode. */
public class RegistrationTest {

	@Test
	public void newGameWhileUnregisteredOpensTheRegistrationScreenAndBackLeadsToTheMenu() {
		ReversiGameCanvas canvas = Phone.start().canvas;
		assertEquals(0, canvas.registered);
		Phone.press(53);
		assertEquals(19, canvas.state);
		assertNotNull(canvas.titleMesh);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(canvas.stateMenu, canvas.state);
	}

	@Test
	public void stepOneHandsTheSiteTheCodesAndEndsAndTheNextStartOffersStepTwo() {
		ReversiGameCanvas canvas = Phone.start().canvas;
		// 5 on New Game opens state 19; the asserts then pin the choice to 0 before it is
		// confirmed.
		Phone.press(53, 56);
		assertEquals(0, canvas.registrationSelection);
		Phone.press(53);
		assertTrue(Phone.await(Phone::destroyed));
		assertEquals(1, Reversi3D.registrationStep);
		// The try value is eight digits, with keyDigit2, keyDigit3 and keyDigit1 in the second,
		// fifth and seventh places and any digit elsewhere.
		String tries = "&try=\\d" + Reversi3D.keyDigit2 + "\\d\\d" + Reversi3D.keyDigit3 + "\\d" + Reversi3D.keyDigit1 + "\\d";
		Pattern url = Pattern.compile(Pattern.quote("MIDlet requests that the device handle the following URL: "
				+ "http://www.games.example/wap/rjav/stept.php?imei=" + Reversi3D.deviceCode) + tries
				+ Pattern.quote("&id=t07&ref=" + Reversi3D.referrer + "&rc=" + Reversi3D.registrationCount));
		assertTrue(Phone.await(() -> Phone.messages.size() == 1 && url.matcher(Phone.messages.get(0)).matches()));

		// Kept so that the restart can be shown to reload the saved codes rather than make new
		// ones.
		String deviceCode = Reversi3D.deviceCode;
		int keyDigits = Reversi3D.keyDigit1 * 100 + Reversi3D.keyDigit2 * 10 + Reversi3D.keyDigit3;
		canvas = Phone.restart().canvas;
		assertEquals(19, canvas.state);
		assertEquals(1, canvas.registrationSelection);
		assertEquals(deviceCode, Reversi3D.deviceCode);
		assertEquals(keyDigits, Reversi3D.keyDigit1 * 100 + Reversi3D.keyDigit2 * 10 + Reversi3D.keyDigit3);
		Phone.press(50);
		assertEquals(0, canvas.registrationSelection);
		Phone.press(56);
		assertEquals(1, canvas.registrationSelection);
	}

	@Test
	public void stepTwoTakesDigitsAndAWrongCodeLeavesTheGameUnregistered() {
		Reversi3D midlet = Phone.start();
		Reversi3D.registrationStep = 1;
		midlet.saveSettings();
		ReversiGameCanvas canvas = Phone.restart().canvas;
		int count = Reversi3D.registrationCount;
		Phone.press(53);
		assertEquals(22, canvas.state);
		// A digit key writes the digit under the cursor and moves the cursor on. -2 and -1 step
		// the digit up and down, with 0 wrapping down to 9, and -4 and -3 move the cursor right
		// and left. So 7 lands in the third digit and leaves the cursor at 3.
		Phone.press(52);
		assertEquals(4, Reversi3D.codeDigit1);
		Phone.press(-2);
		assertEquals(1, Reversi3D.codeDigit2);
		Phone.press(-1, -1);
		assertEquals(9, Reversi3D.codeDigit2);
		Phone.press(-4, -3);
		assertEquals(1, canvas.codeCursor);
		Phone.press(-4, 55);
		assertEquals(7, Reversi3D.codeDigit3);
		assertEquals(3, canvas.codeCursor);

		// A wrong code leads to state 21, and leaving it neither registers the game nor changes
		// registrationCount.
		Phone.press(Phone.FIRE);
		assertTrue(Phone.await(() -> canvas.state == 21));
		assertEquals(0, canvas.registered);
		Phone.press(53);
		assertEquals(canvas.stateMenu, canvas.state);
		assertEquals(count, Reversi3D.registrationCount);
	}
}
