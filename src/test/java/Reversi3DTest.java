/*
 * Checks the MIDlet's life cycle: which screen it opens on, and that loadSettings and saveSettings
 * round-trip every saved field. It also checks that Exit saves the store and destroys the MIDlet,
 * and that pause and start stop and restart both the loop and the music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class Reversi3DTest {

	@Test
	public void startsOnTheMenuAndOnTheRegistrationScreenOnceAStepIsSaved() {
		Reversi3D midlet = Phone.start();
		ReversiGameCanvas canvas = midlet.canvas;
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		assertEquals(canvas.stateMenu, canvas.state);
		assertTrue(canvas.thread.isAlive());

		// A saved step makes the next start open state 19 with the second choice selected.
		Reversi3D.registrationStep = 1;
		midlet.saveSettings();
		canvas = Phone.restart().canvas;
		assertEquals(19, canvas.state);
		assertEquals(1, canvas.registrationSelection);
	}

	@Test
	public void settingsSurviveASaveAndALoad() {
		Reversi3D midlet = Phone.start();
		String deviceCode = Reversi3D.deviceCode;
		// with no record yet, nothing changes
		midlet.loadSettings();
		assertEquals(deviceCode, Reversi3D.deviceCode);

		Reversi3D.keyDigit1 = 1;
		Reversi3D.keyDigit2 = 2;
		Reversi3D.keyDigit3 = 3;
		Reversi3D.codeDigit1 = 4;
		Reversi3D.codeDigit2 = 5;
		Reversi3D.codeDigit3 = 6;
		Reversi3D.registrationStep = 1;
		Reversi3D.registrationCount = 7;
		midlet.saveSettings();
		// Every field is changed after the save, so the load below has to restore each one,
		// deviceCode included.
		Reversi3D.deviceCode = "350000000000000";
		Reversi3D.keyDigit1 = Reversi3D.keyDigit2 = Reversi3D.keyDigit3 = 0;
		Reversi3D.codeDigit1 = Reversi3D.codeDigit2 = Reversi3D.codeDigit3 = 0;
		Reversi3D.registrationStep = Reversi3D.registrationCount = 0;
		midlet.loadSettings();
		assertEquals(deviceCode, Reversi3D.deviceCode);
		assertEquals(1, Reversi3D.keyDigit1);
		assertEquals(2, Reversi3D.keyDigit2);
		assertEquals(3, Reversi3D.keyDigit3);
		assertEquals(4, Reversi3D.codeDigit1);
		assertEquals(5, Reversi3D.codeDigit2);
		assertEquals(6, Reversi3D.codeDigit3);
		assertEquals(1, Reversi3D.registrationStep);
		assertEquals(7, Reversi3D.registrationCount);
	}

	@Test
	public void exitInTheMenuSavesAndDestroysTheMIDlet() throws Exception {
		ReversiGameCanvas canvas = Phone.start().canvas;
		// Four 8s from item 1 reach item 5, Exit.
		Phone.press(56, 56, 56, 56);
		assertEquals(5, canvas.menuSelection);
		Phone.press(53);
		assertTrue(Phone.await(Phone::destroyed));
		assertFalse(canvas.running);
		// The store exists only because Exit saved it, since the test began with empty RMS.
		assertEquals("Reversi3D", RecordStore.listRecordStores()[0]);
	}

	@Test
	public void pauseStopsTheLoopAndTheMusicAndStartSetsBothGoingOnTheMenuScreens() throws Exception {
		ReversiGameCanvas canvas = Phone.start().canvas;
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		Phone.press(56, 53, 56, 56);
		assertEquals(3, canvas.optionsSelection);
		Thread loop = canvas.thread;
		// Called through MIDletAccess as the emulator would call it; the join waits for the loop
		// thread to finish.
		access.pauseApp();
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertNull(canvas.player);
		// The options screen keeps titleMesh, so startApp restarts the music as well as the loop.
		access.startApp();
		assertTrue(canvas.thread.isAlive());
		assertEquals(Player.STARTED, canvas.player.getState());
		// one press steps Music Volume once, from 2 to 3
		Phone.press(53);
		assertEquals("Music Volume: 3", canvas.volumeText[0]);
	}
}
