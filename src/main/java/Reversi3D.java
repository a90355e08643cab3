/*
 * Runs the game as a MIDlet: the first startApp builds the canvas, shows it and initialises it,
 * later calls resume its loop, and pauseApp and destroyApp stop it. The registration fields are
 * static, so other classes and the tests reach them without the instance. saveSettings writes them
 * as one RMS record in the store "Reversi3D", and loadSettings reads them back in the same order,
 * so the two field lists must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Reversi3D extends MIDlet {

	static int registrationStep;
	static int codeDigit1;
	static int codeDigit2;
	static int codeDigit3;
	static int keyDigit1;
	static int keyDigit2;
	static int keyDigit3;
	static int registrationCount;
	static String deviceCode;
	// the distributor's id, sent as ref= in the site URLs
	static String referrer;
	ReversiGameCanvas canvas;

	protected final void startApp() {
		// A null canvas marks the first start; after a pause the same canvas is restarted rather
		// than rebuilt.
		if (canvas == null) {
			// getAppProperty returns null when the descriptor has no Referrer entry.
			referrer = getAppProperty("Referrer");
			canvas = new ReversiGameCanvas(Display.getDisplay(this), this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.init();
		} else {
			// the music plays on the screens that show the title
			if (canvas.titleMesh != null) {
				canvas.playMusic("m", -1, true);
			}
			canvas.start();
		}
	}

	protected final void pauseApp() {
		canvas.stop();
	}

	protected final void destroyApp(boolean unconditional) {
		canvas.stop();
	}

	final void exitGame() {
		// MIDP does not call destroyApp for notifyDestroyed, so the loop is stopped here first.
		destroyApp(true);
		notifyDestroyed();
	}

	final void loadSettings() {
		try {
			// With create set to false a missing store throws, and the empty catch then leaves
			// every field as it was.
			RecordStore store = RecordStore.openRecordStore("Reversi3D", false);
			byte[] record = store.getRecord(1);
			store.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			deviceCode = in.readUTF();
			keyDigit1 = in.readInt();
			keyDigit2 = in.readInt();
			keyDigit3 = in.readInt();
			codeDigit1 = in.readInt();
			codeDigit2 = in.readInt();
			codeDigit3 = in.readInt();
			registrationStep = in.readInt();
			registrationCount = in.readInt();
		} catch (Exception exception) {
		}
	}

	final void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(deviceCode);
			out.writeInt(keyDigit1);
			out.writeInt(keyDigit2);
			out.writeInt(keyDigit3);
			out.writeInt(codeDigit1);
			out.writeInt(codeDigit2);
			out.writeInt(codeDigit3);
			out.writeInt(registrationStep);
			out.writeInt(registrationCount);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("Reversi3D", true);
			// A new store numbers its first record 1, which is the id both methods read and
			// rewrite.
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		} catch (Exception exception) {
		}
	}
}
