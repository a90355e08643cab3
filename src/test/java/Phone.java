import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.util.MemoryRecordStoreManager;

/** Runs the MIDlet in MicroEmulator's headless emulator, in this JVM, and presses its keys as a player does. */
final class Phone {

	static final int FIRE = -5;
	static final int RIGHT_SOFT = -7;
	static final int HASH = 35;
	/** What the game asked the phone to show, such as the URLs that it hands on. */
	static final List<String> messages = new Vector<String>();

	/** Starts the MIDlet with empty RMS. */
	static Reversi3D start() {
		messages.clear();
		if (MIDletBridge.getMicroEmulator() == null) {
			Message.addListener((level, title, text, throwable) -> messages.add(text));
			Headless.main(new String[] { "--appclassloader", "system", "Reversi3D" });
			return midlet();
		}
		((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
		return restart();
	}

	/** Starts the MIDlet again, keeping what it saved in RMS. */
	static Reversi3D restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return midlet();
	}

	static Reversi3D midlet() {
		return (Reversi3D) MIDletBridge.getCurrentMIDlet();
	}

	static boolean destroyed() {
		return !(MIDletBridge.getCurrentMIDlet() instanceof Reversi3D);
	}

	/** Presses a key until the game has read it, then lets it go. */
	static void press(int keyCode) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		ReversiGameCanvas canvas = midlet().canvas;
		display.keyPressed(keyCode);
		dispatched(display);
		long end = System.currentTimeMillis() + 1000;
		while (canvas.pendingKey != 0 && System.currentTimeMillis() < end) {
			sleep(10);
		}
		display.keyReleased(keyCode);
		dispatched(display);
	}

	/** Waits until the phone has handed the game the key events sent so far. */
	static void dispatched(DisplayAccess display) {
		CountDownLatch latch = new CountDownLatch(1);
		display.getDisplay().callSerially(latch::countDown);
		try {
			latch.await(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void press(int... keyCodes) {
		for (int keyCode : keyCodes) {
			press(keyCode);
		}
	}

	/** Waits up to 20 seconds for the condition, and tells whether it came. */
	static boolean await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
		}
		return true;
	}

	/** Stops the game loop, so that the test thread alone calls the canvas. */
	static void stopLoop(ReversiGameCanvas canvas) throws InterruptedException {
		canvas.stop();
		canvas.thread.join();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
