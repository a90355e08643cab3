/*
 * Checks Reversi play on the canvas against a separate rule engine that works on strings. board
 * reads the canvas's packed rows into text with nine characters per row, setBoard writes such text
 * back through the canvas, and play applies the rules to text. With these, assertComputerMoved can
 * find the computer's square and replay it. Tests either press keys with the game loop running, or
 * stop the loop and call updatePlaying and computerTurn from the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

/** Play, behind the licence gate: each test starts a game with the canvas's own newGame(), as the menu does. */
public class PlayTest {

	/**
	 * X on (3,3) and (4,4), O on (4,3) and (3,4); the space after each row makes a row nine
	 * characters long.
	 */
	static final String START = "........ ........ ........ ...XO... ...OX... ........ ........ ........";

	ReversiGameCanvas canvas;

	@After
	public void freshRandom() {
		// The static Random outlives the test, so the zero-returning one is replaced after each.
		ReversiGameCanvas.random = new Random();
	}

	/** Starts the MIDlet, and from its menu a game in which the player moves first. */
	void newGame() {
		canvas = Phone.start().canvas;
		// Only nextInt() is overridden; nextInt(int) and the other methods still draw at random.
		ReversiGameCanvas.random = new Random() {
			public int nextInt() {
				return 0;
			}
		};
		canvas.stopMusic();
		canvas.removeTitle();
		canvas.newGame();
		assertTrue(Phone.await(() -> canvas.state == canvas.statePlaying));
	}

	/** Starts the MIDlet and stops its game loop, so that the test alone calls the canvas, then starts a game. */
	void newGameWithoutLoop(int level) throws InterruptedException {
		canvas = Phone.start().canvas;
		Phone.stopLoop(canvas);
		canvas.level = level;
		canvas.newGame();
		// Without the loop nothing moves the state on to statePlaying, so it is set by hand.
		canvas.state = canvas.statePlaying;
	}

	/** The board as rows, top first, of X (the player), O (the computer) and . (empty). */
	static String board(ReversiGameCanvas canvas) {
		StringBuilder rows = new StringBuilder();
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				int line = canvas.rowLines[y];
				// Shifts bind tighter than &, so for column x the player's bit is 128 >>> x and
				// the computer's is 32768 >>> x: x = 0 tests 128 and 32768, and x = 7 tests 1 and
				// 256.
				rows.append((line & 128 >>> x) != 0 ? 'X' : (line & 32768 >>> x) != 0 ? 'O' : '.');
			}
			rows.append(y < 7 ? " " : "");
		}
		return rows.toString();
	}

	/** Lays out a board with the canvas's own setSquare and clearSquare, and scores it. */
	static void setBoard(ReversiGameCanvas canvas, String rows) {
		canvas.playerScore = canvas.computerScore = 0;
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				// y * 9 + x skips each row's separating space; any mark other than '.' or 'X'
				// counts as the computer's.
				char square = rows.charAt(y * 9 + x);
				if (square == '.') {
					canvas.clearSquare(x, y);
				} else if (square == 'X') {
					canvas.setSquare(canvas.playerPiece, x, y);
					canvas.playerScore++;
				} else {
					canvas.setSquare(canvas.computerPiece, x, y);
					canvas.computerScore++;
				}
			}
		}
	}

	/** The rules of Reversi, written apart from the game: the board after a move, or null if it flips nothing. */
	static String play(String rows, char who, int x, int y) {
		char[] board = rows.toCharArray();
		if (board[y * 9 + x] != '.') {
			return null;
		}
		boolean flipped = false;
		// Each of the nine (dx, dy) pairs walks over the opponent's pieces; (0, 0) stops at once
		// on the empty start square, and an off-board square reads as a space. From START, X at
		// (3,5) going up passes O at (3,4) and ends on X at (3,3), so n = 2 and (3,4) flips.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				int n = 1;
				while (at(board, x + n * dx, y + n * dy) == (who == 'X' ? 'O' : 'X')) {
					n++;
				}
				if (n > 1 && at(board, x + n * dx, y + n * dy) == who) {
					flipped = true;
					for (int i = 1; i < n; i++) {
						board[(y + i * dy) * 9 + x + i * dx] = who;
					}
				}
			}
		}
		board[y * 9 + x] = who;
		return flipped ? new String(board) : null;
	}

	static char at(char[] board, int x, int y) {
		return x < 0 || x > 7 || y < 0 || y > 7 ? ' ' : board[y * 9 + x];
	}

	/** Checks that the computer has made one legal move since `before`, and that the scores count the board. */
	static void assertComputerMoved(String before, ReversiGameCanvas canvas) {
		String after = board(canvas);
		int square = 0;
		// Spaces never equal '.', so the first square that was empty before and is filled after is
		// the new piece; index 23 gives x = 5, y = 2.
		while (before.charAt(square) != '.' || after.charAt(square) == '.') {
			square++;
		}
		assertEquals(after, play(before, 'O', square % 9, square / 9));
		assertScores(canvas);
	}

	static void assertScores(ReversiGameCanvas canvas) {
		String rows = board(canvas);
		assertEquals(rows.replaceAll("[^X]", "").length(), canvas.playerScore);
		assertEquals(rows.replaceAll("[^O]", "").length(), canvas.computerScore);
	}

	/** Presses 5 at (x, y) as the game loop would read it. */
	static void playAt(ReversiGameCanvas canvas, int x, int y) {
		canvas.cursorX = x;
		canvas.cursorY = y;
		// The key is marked pending and held, as the loop would leave it, and one updatePlaying
		// step consumes it.
		canvas.pendingKey = ReversiGameCanvas.FIRE;
		canvas.keyHeld = true;
		canvas.updatePlaying();
	}

	@Test
	public void newGameSetsUpTheStartingPositionAndReachesPlay() throws Exception {
		canvas = Phone.start().canvas;
		Phone.stopLoop(canvas);
		canvas.removeTitle();
		canvas.newGame();
		assertEquals(START, board(canvas));
		assertEquals(2, canvas.playerScore);
		assertEquals(2, canvas.computerScore);
		canvas.start();
		assertTrue(Phone.await(() -> canvas.state == canvas.statePlaying));
	}

	@Test
	public void thePlayerMovesTheCursorAndPlaysAndTheComputerAnswers() {
		newGame();
		assertEquals(START, board(canvas));
		Phone.press(54);
		assertEquals(4, canvas.cursorX);
		Phone.press(52);
		assertEquals(3, canvas.cursorX);
		Phone.press(56);
		assertEquals(6, canvas.cursorY);
		Phone.press(50);
		assertEquals(5, canvas.cursorY);
		Phone.press(53);
		// Each move adds exactly one piece, so a total of 6 from START's 4 means both the player's
		// and the computer's moves are done.
		assertTrue(Phone.await(() -> canvas.playerScore + canvas.computerScore == 6 && canvas.statusText.isEmpty()));
		assertComputerMoved(play(START, 'X', 3, 5), canvas);
		assertEquals(canvas.statePlaying, canvas.state);
	}

	@Test
	public void hashOpensTheExitDialogWhereNoResumesAndYesLeadsToTheMenu() {
		newGame();
		// Hash and the right soft key both open the dialog. There, 5 on the first choice resumes
		// play, and 8 then 5 returns to the menu with the title rebuilt.
		Phone.press(Phone.HASH);
		assertEquals(canvas.stateExitConfirm, canvas.state);
		Phone.press(53);
		assertEquals(canvas.statePlaying, canvas.state);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(canvas.stateExitConfirm, canvas.state);
		Phone.press(56, 53);
		assertTrue(Phone.await(() -> canvas.state == canvas.stateMenu));
		assertNotNull(canvas.titleMesh);
	}

	@Test
	public void aMoveFlipsInEachOfTheEightDirections() throws Exception {
		newGameWithoutLoop(0);
		// All eight neighbours of (2,2) are O with an X beyond, so one move flips every O on this
		// board; the second board swaps the colours for the computer.
		setBoard(canvas, "X.X.X... .OOO.... XO.OX... .OOOX... X.XXX... ........ ........ ........");
		playAt(canvas, 2, 2);
		assertEquals("X.X.X... .XXX.... XXXXX... .XXXX... X.XXX... ........ ........ ........", board(canvas));
		assertScores(canvas);

		setBoard(canvas, "O.O.O... .XXX.... OX.XO... .XXXO... O.OOO... ........ ........ ........");
		canvas.computerTurn();
		assertEquals("O.O.O... .OOO.... OOOOO... .OOOO... O.OOO... ........ ........ ........", board(canvas));
		assertScores(canvas);
	}

	@Test
	public void aTakenSquareOrOneThatFlipsNothingChangesNothing() throws Exception {
		newGameWithoutLoop(1);
		// (3,3) is taken, and (0,0) brackets nothing.
		playAt(canvas, 3, 3);
		playAt(canvas, 0, 0);
		assertEquals(START, board(canvas));
		assertEquals(2, canvas.playerScore);
		assertEquals(2, canvas.computerScore);
	}

	@Test
	public void aSideWithNoMovePassesAndPlayGoesOn() throws Exception {
		newGameWithoutLoop(0);
		String board = "XO...... ........ ........ ...XX... ...XX... ........ ........ ......OX";
		setBoard(canvas, board);
		// After this move O's one piece at (6,7) brackets nothing, so the computer passes and the
		// player moves again at (5,7).
		playAt(canvas, 2, 0);
		assertEquals(play(board, 'X', 2, 0), board(canvas));
		assertEquals(canvas.statePlaying, canvas.state);
		playAt(canvas, 5, 7);
		assertEquals(play(play(board, 'X', 2, 0), 'X', 5, 7), board(canvas));

		setBoard(canvas, "OX...... ........ ........ ...OO... ...OO... ........ ........ ......XO");
		// In the swapped position the player has no move, so one computerTurn plays (2,0) and then
		// (5,7).
		canvas.computerTurn();
		assertEquals("OOO..... ........ ........ ...OO... ...OO... ........ ........ .....OOO", board(canvas));
		assertScores(canvas);
	}

	@Test
	public void theComputerPlaysALegalMoveAtEachLevel() throws Exception {
		newGameWithoutLoop(0);
		String board = play(START, 'X', 3, 5);
		for (int level = 0; level < 3; level++) {
			canvas.level = level;
			canvas.newGame();
			setBoard(canvas, board);
			canvas.computerTurn();
			assertComputerMoved(board, canvas);
		}
	}

	@Test
	public void aFullBoardEndsTheGameWhichReturnsToTheMenu() throws Exception {
		newGameWithoutLoop(1);
		String[] fifthRows = { "XXXXXXXX", "XXXXOOOO", "XXXXXXOO" };
		String[] results = { "You Win", "You Lose", "Draw" };
		for (int i = 0; i < 3; i++) {
			// Only (0,0) is empty, and X there flips (1,0). The other rows then hold 26 X and 30
			// O, so the three fifth rows give 34 to 30, 30 to 34 and 32 to 32.
			setBoard(canvas, ".OXXXXXX XXOOOOOO XXXXXXXX XXXXXXXX " + fifthRows[i] + " OOOOOOOO OOOOOOOO OOOOOOOO");
			canvas.state = canvas.statePlaying;
			playAt(canvas, 0, 0);
			assertEquals(results[i], canvas.statusText);
			assertEquals(canvas.stateGameOver, canvas.state);
		}
		// Restarting the loop carries the game-over screen back to the menu.
		canvas.start();
		assertTrue(Phone.await(() -> canvas.state == canvas.stateMenu));
	}
}
