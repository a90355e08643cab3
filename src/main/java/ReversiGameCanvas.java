/*
 * Runs a 3D Reversi game on a MIDP device. A game thread redraws the screen about every 20 ms and
 * uses an integer state to pick which screen to draw and update: menu, options, info,
 * registration, download, intro, play or game over. The key callbacks only record the latest
 * action in pendingKey and keyHeld, and each screen consumes it by setting pendingKey back to 0.
 * The board is kept in bit-packed line words, one for each row, column and diagonal, with player
 * discs in the low byte and computer discs in the high byte. Move legality and flip ranges
 * therefore come from a 65536-entry table indexed by one line word, and a fixed-depth negamax
 * search with alpha-beta chooses the computer's replies. init must run before anything else,
 * because it builds the tables, the 3D scene and the soft-key codes before it starts the thread.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * start() hands this object to a new Thread, and the run() loop of that thread does all the
 * drawing and game logic, including the computer's search. keyPressed, keyRepeated and keyReleased
 * arrive from the platform's event thread and reach the game only through the pendingKey and
 * keyHeld fields.
 */
final class ReversiGameCanvas extends GameCanvas implements Runnable {

	/**
	 * Shared by every instance; randomInt, the intro's choice of who opens, and the device-code
	 * and key digits all draw from this one generator.
	 */
	static Random random = new Random();
	/**
	 * Minimum frame length in milliseconds. run waits out the remainder of any shorter frame, so
	 * the loop runs at no more than about 50 frames per second.
	 */
	int frameDelay = 20;
	/**
	 * Camera position in world units, applied by positionCamera each frame. The intro walks
	 * cameraZ from -240 to -40, and updatePlaying then recomputes all three from cameraDistance
	 * and cameraOffset.
	 */
	int cameraX = 0;
	int cameraZ = 0;
	int cameraY = 0;
	boolean running = true;
	/**
	 * Wall-clock base for the animation time passed to world.animate. start rebases it by
	 * pausedTime so that time resumes where stop left it.
	 */
	long startTime = 0L;
	long pausedTime = 0L;
	Reversi3D midlet;
	/**
	 * Back buffer of this GameCanvas, fetched in run. Every draw method writes here, and
	 * flushGraphics shows the finished frame.
	 */
	Graphics graphics;
	Graphics3D graphics3D;
	World world;
	Camera camera;
	Background background = null;
	Thread thread = null;
	/**
	 * Current screen. The named values below cover the main screens. The literals 19
	 * (registration), 20 (download), 21 (registration status) and 22 (code entry) appear directly
	 * in run and in the key handlers.
	 */
	int state;
	int stateMenu = 1;
	int statePlaying = 3;
	int stateGameOver = 5;
	int stateOptions = 6;
	int stateInfo = 7;
	int stateIntro = 9;
	int stateNewGame = 10;
	int stateExitConfirm = 11;
	Image offscreenImage;
	Image backgroundImage;
	Font font;
	int screenWidth;
	int screenHeight;
	int centerX;
	int centerY;
	float viewWidth;
	float viewHeight;
	InputStream musicStream;
	Player player;
	CompositingMode compositingMode = null;
	/**
	 * Size of each side's mesh pool: 64 discs of four quads each, enough to show a full board of
	 * either colour in one redraw pass.
	 */
	int playerPieceCount = 64;
	int computerPieceCount = 64;
	/**
	 * Index from 0 to 5 into each of the six-entry localized string arrays.
	 */
	int language;
	int exitSelection = 0;
	/**
	 * Frame counter for blinking the highlighted entry on the menu, options and exit screens;
	 * those screens wrap it at 6.
	 */
	int blinkCounter = 0;
	String[] newGameText = { "New Game", "Nuova Partita", "Neues Spiel", "Nueva partida",
			"Novo jogo", "Nouveau jeu" };
	String[] optionsText = { "Options", "Opzioni", "Optionen", "Opciones",
			"Opções", "Options" };
	String[] infoText = { "Info", "Info", "Info", "Información", "Informação",
			"Infos" };
	String[] yesText = { "Yes", "Si", "Ja", "Yes", "Sim", "Oui" };
	String[] noText = { "No", "No", "Nein", "No", "Não", "Non" };
	String[] exitText = { "Exit", "Esci", "Beenden", "Salir", "Sair",
			"Quitter" };
	String[] levelEasyText = { "Level: Easy", "Livello: Facile", "Level: Low",
			"Nivel: Fácil", "Nivel: Fácil", "Niveau: Facile" };
	String[] levelMediumText = { "Level: Medium", "Livello: Medio", "Level: Medium",
			"Nivel: Media", "Nivel: Médio", "Niveau: Moyen" };
	String[] levelHardText = { "Level: Hard", "Livello: Difficile", "Level:High ",
			"Nivel: Difícil", "Nivel: Difícil", "Niveau: Difficile" };
	/**
	 * Working copy shown by the options screen. drawOptions overwrites its entries from
	 * levelEasyText, levelMediumText or levelHardText whenever the level changes, so those three
	 * source arrays must stay unchanged.
	 */
	String[] levelText = { "Level: Medium", "Livello: Medio", "Level: Medium",
			"Nivel: Media", "Nivel: Médio", "Niveau: Moyen" };
	String[] vibrationOffText = { "Vibration: Off", "Vibrazione: No",
			"Vibration: Aus", "Vibración: Desact.", "Vibração: OFF",
			"Vibreur désactivé" };
	String[] vibrationOnText = { "Vibration: On", "Vibrazione: Si",
			"Vibration: Ein", "Vibración: Act.", "Vibração: ON",
			"Vibreur activé" };
	/**
	 * Working copy of the vibration label, rewritten in place from vibrationOnText or
	 * vibrationOffText by drawOptions.
	 */
	String[] vibrationText = { "Vibration: Yes", "Vibrazione: Si",
			"Vibration: Ein", "Vibración: Act.", "Vibração: ON",
			"Vibreur activé" };
	String[] volume0Text = { "Music Volume: 0", "Volume Musica: 0",
			"Musikvolumen: 0", "Volumen de la música: 0",
			"Volume da música: 0", "Volume de musique: 0" };
	String[] volume1Text = { "Music Volume: 1", "Volume Musica: 1",
			"Musikvolumen: 1", "Volumen de la música: 1",
			"Volume da música: 1", "Volume de musique: 1" };
	String[] volume2Text = { "Music Volume: 2", "Volume Musica: 2",
			"Musikvolumen: 2", "Volumen de la música: 2",
			"Volume da música: 2", "Volume de musique: 2" };
	String[] volume3Text = { "Music Volume: 3", "Volume Musica: 3",
			"Musikvolumen: 3", "Volumen de la música: 3",
			"Volume da música: 3", "Volume de musique: 3" };
	/**
	 * Working copy of the volume label, rewritten in place from volume0Text to volume3Text by
	 * drawOptions.
	 */
	String[] volumeText = { "Music Volume: 2", "Volume Musica: 2",
			"Musikvolumen: 2", "Volumen de la música: 2",
			"Volume da música: 2", "Volume de musique: 2" };
	String downloadTitle;
	String[] keysText;
	String[] keyUpText;
	String[] keyDownText;
	String[] keyLeftText;
	String[] keyRightText;
	String[] keySelectText;
	String[] backNames;
	/**
	 * True between a press (or a repeat) and its release. Screens act on pendingKey only while
	 * this is true, so the remapping done in keyReleased never triggers an action on its own.
	 */
	boolean keyHeld;
	/**
	 * Latest key, held as a Canvas game action (UP, DOWN, LEFT, RIGHT or FIRE), as -6 or -7 for
	 * the left and right soft keys, or as 40000 plus the digit during code entry. Consumers reset
	 * it to 0, so one press acts only once.
	 */
	int pendingKey;
	/**
	 * Four meshes per disc. Index 4*i is the top face, 4*i+1 and 4*i+2 are the two upright faces,
	 * and 4*i+3 is the bottom; all four use slot i of the appearance arrays below.
	 */
	Mesh[] playerPieceMeshes;
	Mesh[] computerPieceMeshes;
	Appearance[] playerTopAppearances;
	Appearance[] computerTopAppearances;
	Appearance[] playerSideAppearances;
	Appearance[] computerSideAppearances;
	Appearance[] playerEdgeAppearances;
	Appearance[] computerEdgeAppearances;
	Appearance[] playerBottomAppearances;
	Appearance[] computerBottomAppearances;
	/**
	 * Shared local transforms for the four faces of a disc; each mesh's own translation then
	 * places it on a square.
	 */
	Transform[] pieceTransforms;
	Mesh cursorMesh;
	/**
	 * One unit quad in the XY plane with corners at ±1. Every mesh in the scene reuses it, and
	 * each mesh's transform sets its size and orientation.
	 */
	short[] vertexPositions;
	short[] texCoords;
	/**
	 * Four strips of three indexes, which means four separate triangles. The last two repeat the
	 * first two with the winding reversed, so each quad is drawn from both sides even with
	 * back-face culling.
	 */
	int[] stripIndices;
	int[] stripLengths;
	VertexArray positionArray;
	VertexArray texCoordArray;
	IndexBuffer indexBuffer;
	Image playerIcon;
	Image computerIcon;
	/**
	 * Fifteen-character work buffer. init fills it with '3', '5' and thirteen random digits and
	 * publishes the result as Reversi3D.deviceCode.
	 */
	static StringBuffer deviceCodeBuffer = new StringBuffer("000000000000000");
	Appearance titleAppearance;
	Mesh titleMesh;
	String statusText;
	Mesh boardMesh;
	Mesh boardSideMesh;
	Appearance cursorAppearance;
	Texture2D topTexture;
	Texture2D sideTexture;
	Texture2D bottomTexture;
	int menuSelection;
	int optionsSelection;
	int levelIndex;
	int vibrationIndex;
	int volumeIndex;
	int level;
	int volume;
	boolean vibrationEnabled;
	boolean musicEnabled;
	int gameOverTimer;
	int statusColor;
	int fadeStep;
	int cursorBlink;
	/**
	 * Camera distance behind the board. newGame sets it to 40, and it changes by 4 for each cursor
	 * row; updatePlaying derives cameraZ = -cameraDistance and cameraY = 30 - cameraDistance / 4
	 * from it.
	 */
	int cameraDistance;
	/**
	 * Sideways camera shift, changed by 4 for each cursor column and copied into cameraX.
	 */
	int cameraOffset;
	/**
	 * World coordinates of the eight square centres, 5 units apart and symmetric about 0. Index 0
	 * lies at +17.5, so higher board indexes lie toward negative coordinates.
	 */
	float[] zPositions;
	float[] xPositions;
	int cursorX;
	int cursorY;
	int lastMoveX;
	int lastMoveY;
	/**
	 * Disc counts kept incrementally: a move adds 1 + flips to the mover and subtracts flips from
	 * the other side. A byte is enough because the total never exceeds 64.
	 */
	byte playerScore;
	byte computerScore;
	/**
	 * Copied from level (0 to 2) by newGame and passed on to maxDepth by computerTurn.
	 */
	byte searchDepth;
	/**
	 * Per-square lookups filled by initBoard and indexed by x | y << 3. They give which of the 15
	 * diagonal words of each direction holds the square, and the square's position (0 to 7) inside
	 * that word.
	 */
	byte[] diagIndex1;
	byte[] diagIndex2;
	byte[] diagPos1;
	byte[] diagPos2;
	/**
	 * Board state as 15 anti-diagonal words (constant x + y), 15 diagonal words (constant x - y),
	 * 8 column words and 8 row words. Each square appears once in each kind of word: a player disc
	 * at position p is bit 0x80 >>> p and a computer disc is bit 0x8000 >>> p.
	 */
	int[] diagLines1;
	int[] diagLines2;
	int[] columnLines;
	int[] rowLines;
	/**
	 * 65536-entry table indexed in the same way as flipTable. initBoard packs a per-empty-square
	 * summary into its low nibble, and computeLineFlags and setLineWeight fill its high nibble.
	 */
	byte[] lineFlags;
	/**
	 * pieceWeights[b] is three times the number of set bits in byte b; evaluate uses it to score
	 * each half of a row word.
	 */
	byte[] pieceWeights;
	/**
	 * Indexed by a line word with both colour bits set at one empty position i. Bits 0-2 hold the
	 * highest and bits 3-5 the lowest position that a low-byte move at i would flip, and both
	 * equal i when nothing flips. Bit 6 is set when the high-byte side captures at i, and bit 7
	 * when the low-byte side does.
	 */
	byte[] flipTable;
	/**
	 * Flip bounds saved per search depth (0 to 10), so that toggleFlips can undo a move after
	 * deeper calls have overwritten the shared scalar fields.
	 */
	byte[] flipColumnHigh;
	byte[] flipColumnLow;
	byte[] flipRowHigh;
	byte[] flipRowLow;
	byte[] flipDiag2High;
	byte[] flipDiag2Low;
	byte[] flipDiag1High;
	byte[] flipDiag1Low;
	/**
	 * Positional values per square, indexed by x + 8 * y: +40 on corners, -48 diagonally next to
	 * them and -24 beside them along the edges. Taking a corner zeroes its three neighbours.
	 */
	byte[] squareValues;
	/**
	 * Flip bounds of the move being played, measured as positions along its column, row and two
	 * diagonals. updatePlaying or makeComputerMove sets them and flipPieces reads them.
	 */
	byte columnHigh;
	byte columnLow;
	byte rowHigh;
	byte rowLow;
	byte diag2High;
	byte diag2Low;
	byte diag1High;
	byte diag1Low;
	/**
	 * Scratch registers shared by countMoves, computeLineFlags, flipPieces, toggleFlips, evaluate,
	 * search and makeComputerMove. No caller may rely on their values across a call to any of
	 * these.
	 */
	int scanIndex;
	int scanPosition;
	int rightFlags;
	int leftFlags;
	/**
	 * Raw flipTable bytes of the move that search or makeComputerMove is working on. initBoard
	 * also borrows columnFlips and rowFlips as loop counters.
	 */
	byte columnFlips;
	byte rowFlips;
	byte diag2Flips;
	byte diag1Flips;
	/**
	 * Current search ply. computerTurn sets it to -1 and every search call pre-increments it, so
	 * the root runs at 0, even plies are computer moves and odd plies are player moves.
	 */
	byte depth;
	/**
	 * Slot in emptyColumns/emptyRows of the best root move, or -1 when the root found no legal
	 * move.
	 */
	byte bestMove;
	int lineIndex;
	int squareMask;
	byte maxDepth;
	/**
	 * Bit 7 of a flipTable byte: 64 shifted to 128 and narrowed to a byte, so its value is -128.
	 * As an int it keeps bit 7 set, which the flag tests in countMoves and search need.
	 */
	byte playerMoveFlag;
	/**
	 * Unordered list of empty squares; the live entries are 0 to lastEmpty. search removes a
	 * square by moving the last entry into its slot, and it restores both entries on the way back.
	 */
	byte[] emptyColumns;
	byte[] emptyRows;
	byte lastEmpty;
	/**
	 * Legal-move counts filled by countMoves. During initBoard, computeLineFlags also uses
	 * computerMoves as a scratch value.
	 */
	byte computerMoves;
	byte playerMoves;
	byte squareIndex;
	/**
	 * Line-word masks. 0x8000 marks a computer disc and 0x80 a player disc at position 0, and
	 * bothBits (0x8080) covers both; shifting any of them right by p moves it to position p.
	 */
	int computerBit;
	int bothBits;
	/**
	 * Score bound for the search. A child that returns plus or minus this value is treated as
	 * having found no move and is replaced by a static evaluation.
	 */
	int infinity;
	int playerBit;
	/**
	 * Bit 6 of a flipTable byte: the high-byte (computer) side captures at that square.
	 */
	int computerMoveFlag;
	int playerPiece;
	int computerPiece;
	/**
	 * Round-robin cursor into the 64 mesh sets of each side; drawSquare advances it before it
	 * places a disc.
	 */
	int pieceIndex;
	/**
	 * Paired with openingWeights entry by entry. initBoard writes each weight into the high nibble
	 * of the lineFlags entry for the matching line word.
	 */
	int[] openingLines;
	int[] openingWeights;
	int downloadSelection;
	int titleColor;
	int highlightColor;
	int normalColor;
	int textColor;
	int warningColor;
	int lineColor;
	int okColor;
	String cursorText;
	String noLabel;
	String yesLabel;
	String downloadLine1;
	String downloadLine2;
	String downloadLine3;
	String downloadLine4;
	String registerLine1;
	String registerLine2;
	String registerLine3;
	String registerLine4;
	String step1Text;
	String step2Text;
	String statusLabel;
	String registeredText;
	String unregisteredText;
	String registerAgainText;
	String insertCodeText;
	String backText;
	String okText;
	String registrationTitle;
	/**
	 * 1 when the entered code digits match the digits expected by checkRegistration, otherwise 0.
	 * While it is 0, New Game on the menu leads to the registration screen instead of a game.
	 */
	int registered;
	/**
	 * Focus on the code-entry screen: 0 to 2 select a digit and 3 selects OK.
	 */
	int codeCursor;
	int registrationSelection;
	int blinkTick;
	/**
	 * Device key codes of the two soft keys, found by detectSoftKeys; keyPressed maps them to
	 * pendingKey values -6 and -7.
	 */
	int leftSoftKey;
	int rightSoftKey;
	Display display;

	/**
	 * Only fills fields with defaults and text. Graphics, board tables and sound are built later
	 * by init.
	 */
	ReversiGameCanvas(Display display, Reversi3D midlet) {
		// false keeps key events flowing to keyPressed, keyRepeated and keyReleased, which the
		// whole input scheme depends on.
		super(false);
		String[] languageNames = { "Language: English", "Lingua: Italiano",
				"Sprache: Deutsch", "Idioma: Español", "Idioma: Português",
				"Langue: Français" };
		backNames = new String[] { "Back", "Indietro", "Zurück", "Atrás", "Atrás",
				"Précédent" };
		downloadTitle = "Download";
		keysText = new String[] { "Keys", "Tasti", "Tasten", "Teclas", "Teclas",
				"Touches" };
		keyUpText = new String[] { "2 - Up", "2 - Su", "2 - Oben", "2 - Arriba",
				"2 - Cima", "2 - Haut" };
		keyDownText = new String[] { "8 - Down", "8 - Giù", "8 - Unten", "8 - Abajo",
				"8 - Baixo", "8 - Bas" };
		keyLeftText = new String[] { "4 - Left", "4 - Sinistra", "4 - Link",
				"4 - Izquierda", "4 - Esquerda", "4 - Gauche" };
		keyRightText = new String[] { "6 - Right", "6 - Destra", "6 - Recht",
				"6 - Derecha", "6 - Direita", "6 - Droite" };
		keySelectText = new String[] { "5 - Select", "5 - Seleziona",
				"5 - Auswählen", "5 - Seleccionar", "5 - Selecciona",
				"5 - Sélectionnez" };
		int[] redLevels = { 230, 192, 187, 253 };
		int[] greenLevels = { 217, 234, 242, 255 };
		int[] blueLevels = { 234, 208, 233, 152 };
		// Four meshes per disc, so 256 per side.
		playerPieceMeshes = new Mesh[4 * playerPieceCount];
		computerPieceMeshes = new Mesh[4 * computerPieceCount];
		playerTopAppearances = new Appearance[playerPieceCount];
		computerTopAppearances = new Appearance[computerPieceCount];
		playerSideAppearances = new Appearance[playerPieceCount];
		computerSideAppearances = new Appearance[computerPieceCount];
		playerEdgeAppearances = new Appearance[playerPieceCount];
		computerEdgeAppearances = new Appearance[computerPieceCount];
		playerBottomAppearances = new Appearance[playerPieceCount];
		computerBottomAppearances = new Appearance[computerPieceCount];
		pieceTransforms = new Transform[4];
		vertexPositions = new short[] { 1, 1, 0, 1, -1, 0, -1, 1, 0, -1, -1, 0 };
		texCoords = new short[] { 1, 1, 0, 1, 1, 0, 0, 0 };
		stripIndices = new int[] { 2, 3, 0, 1, 0, 3, 0, 3, 2, 3, 0, 1 };
		stripLengths = new int[] { 3, 3, 3, 3 };
		positionArray = null;
		texCoordArray = null;
		indexBuffer = null;
		statusText = "";
		menuSelection = 1;
		optionsSelection = 1;
		levelIndex = 1;
		vibrationIndex = 0;
		volumeIndex = 2;
		level = 1;
		volume = 60;
		vibrationEnabled = true;
		musicEnabled = true;
		gameOverTimer = 0;
		zPositions = new float[] { 17.5F, 12.5F, 7.5F, 2.5F, -2.5F, -7.5F, -12.5F, -17.5F };
		xPositions = new float[] { 17.5F, 12.5F, 7.5F, 2.5F, -2.5F, -7.5F, -12.5F, -17.5F };
		cursorX = 0;
		cursorY = 0;
		lastMoveX = 0;
		lastMoveY = 0;
		playerScore = 0;
		computerScore = 0;
		searchDepth = 0;
		diagIndex1 = null;
		diagIndex2 = null;
		diagPos1 = null;
		diagPos2 = null;
		diagLines1 = null;
		diagLines2 = null;
		columnLines = null;
		rowLines = null;
		lineFlags = null;
		byte[] depthOffsets = { 0, -10, 10, -16, 16, -20, 20, -24, 26, -34, 34, -40, 40, -50, 56, -62 };
		byte[] shortOffsets = { 0, -3, 3, -6 };
		pieceWeights = null;
		flipTable = null;
		flipColumnHigh = null;
		flipColumnLow = null;
		flipRowHigh = null;
		flipRowLow = null;
		flipDiag2High = null;
		flipDiag2Low = null;
		flipDiag1High = null;
		flipDiag1Low = null;
		squareValues = null;
		columnHigh = 0;
		columnLow = 0;
		rowHigh = 0;
		rowLow = 0;
		diag2High = 0;
		diag2Low = 0;
		diag1High = 0;
		diag1Low = 0;
		scanIndex = 0;
		scanPosition = 0;
		rightFlags = 0;
		leftFlags = 0;
		columnFlips = 0;
		rowFlips = 0;
		diag2Flips = 0;
		diag1Flips = 0;
		depth = 0;
		bestMove = 0;
		lineIndex = 0;
		squareMask = 0;
		maxDepth = 0;
		playerMoveFlag = 0;
		emptyColumns = null;
		emptyRows = null;
		lastEmpty = 0;
		computerMoves = 0;
		playerMoves = 0;
		squareIndex = 0;
		// Each disc bit is a mask shifted right by its position. For position 3, a player disc is
		// 0x80 >>> 3 = 0x10 and a computer disc is 0x8000 >>> 3 = 0x1000.
		computerBit = 32768;
		bothBits = 32896;
		infinity = 8191;
		playerBit = 128;
		computerMoveFlag = 64;
		playerPiece = 128;
		computerPiece = 32768;
		pieceIndex = 0;
		openingLines = new int[] { 1060, 8228, 4148, 2092, 2594, 20548, 2658, 20550, 5188, 10274, 5190, 10338, 3140,
				12322, 7760, 30730, 3112, 12308, 16576, 515, 16510, 638, 1084, 8252, 3698, 28750, 7778, 30790, 15938,
				31810, 3698, 28750, 24668, 1594, 28748, 3634, 30788, 7714, 24660, 1578, 16500, 558, 28746, 3666, 24666,
				1626, 16506, 606, 626, 16462, 562, 16460, 2120, 4114, 1124, 8230, 25604, 9760, 9220, 9248, 18440, 4624,
				24616, 1556, 25604, 9760, 28692, 3624, 29186, 20032, 29700, 11808, 30730, 7760, 30788, 7714, 31810,
				15938, 31234, 24128, 29190, 20064, 25102, 18032, 24128, 31234, 20064, 29190, 11872, 29702, 18032, 25102,
				9840, 25614, 5744, 26638, 32259, 32448, 31751, 16096, 30735, 7920, 28703, 3832, 65088, 32514, 9248,
				9220, 9760, 25604, 10252, 5168, 33469, 16829, 32006, 48736, 30990, 40560, 28958, 36472, 24894, 34428,
				31500, 48720, 29468, 52792, 25404, 50748, 26424, 58908, 28464, 62988, 25404, 50748, 31524, 56868, 32034,
				48708, 29994, 44628, 31014, 40548, 32544, 65028, 32528, 65032, 32520, 65040, 28436, 63016, 26396, 58936,
				18236, 57916, 18236, 57916, 530, 16456, 1149, 8382, 2173, 4286, 4221, 2238, 8317, 1214, 16509, 702,
				4176, 2058, 2088, 4116, 1044, 8232, 1076, 8236, 1140, 8238, 48769, 32129, 48259, 15809, 47239, 7649,
				16829, 33469, 33149, 33214, 445, 32957, 15809, 48259, 445, 32957, 19238, 53860, 18194, 57928, 25906,
				42572, 32958, 381, 17428, 8744, 26676, 5676, 26678, 5740, 27188, 22060, 26678, 5740, 24628, 1580 };
		openingWeights = new int[] { 6, 6, 1, 1, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 8, 10, 10, 6, 6, 12, 12,
				12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 12, 12, 10, 10,
				6, 6, 6, 6, 5, 5, 5, 5, 8, 8, 10, 10, 8, 8, 10, 10, 1, 1, 8, 8, 10, 10, 12, 12, 12, 12, 12, 12, 12, 12,
				12, 12, 10, 10, 10, 10, 6, 6, 10, 10, 6, 6, 6, 6, 10, 10, 10, 10, 10, 10, 6, 6, 10, 10, 5, 5, 5, 5, 4,
				4, 15, 15, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
				8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 7, 7, 7, 7, 7, 7, 7, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 5, 15, 15, 15,
				15, 13, 13, 15, 15, 15, 15, 15, 15, 13, 13, 13, 13, 10, 10, 8, 8, 8, 8, 9, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8,
				8, 8, 8 };
		downloadSelection = 0;
		titleColor = 16777215;
		highlightColor = 16711680;
		normalColor = 16776960;
		textColor = 16777167;
		warningColor = 16764672;
		lineColor = 16777215;
		okColor = 13631487;
		cursorText = ">";
		noLabel = "No";
		yesLabel = "Yes";
		downloadLine1 = "Do you want to connect to";
		downloadLine2 = "games.example wap site";
		downloadLine3 = "to download other cool";
		downloadLine4 = "mobile contents?";
		registerLine1 = "To get a FREE RegCode";
		registerLine2 = "and to play with this";
		registerLine3 = "game please visit our";
		registerLine4 = "mobile site.";
		step1Text = "STEP 1: Visit our site";
		step2Text = "STEP 2: Insert RegCode";
		statusLabel = "Registration Status:";
		registeredText = "Registered";
		unregisteredText = "Unregistered";
		registerAgainText = "Please register again!";
		insertCodeText = "Insert your RegCode:";
		backText = "Back";
		okText = "OK";
		registrationTitle = "Registration";
		registered = 0;
		codeCursor = 0;
		registrationSelection = 0;
		blinkTick = 0;
		this.display = display;
		this.midlet = midlet;
	}

	/**
	 * Subtracting the paused span keeps the animation clock continuous. For example, if stop ran
	 * 5000 ms after the clock began, the next start sets startTime to now - 5000.
	 */
	final void start() {
		running = true;
		startTime = System.currentTimeMillis() - pausedTime;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Clearing running ends run's loop after the current frame; the elapsed time is kept for the
	 * next start.
	 */
	final void stop() {
		stopMusic();
		pausedTime = System.currentTimeMillis() - startTime;
		running = false;
	}

	/**
	 * Builds everything in dependency order: tables before any board call, the world and camera
	 * before geometry, the shared geometry before any mesh, and piece transforms before the piece
	 * meshes. It then prepares the registration data, chooses the first screen and starts the game
	 * thread.
	 */
	final void init() {
		Display.getDisplay(this.midlet);
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		offscreenImage = Image.createImage(screenWidth, screenHeight);
		Graphics imageGraphics = offscreenImage.getGraphics();
		imageGraphics.setColor(0);
		imageGraphics.fillRect(0, 0, screenWidth, screenHeight);
		repaint();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
		pausedTime = 0L;
		try {
			// A missing icon leaves the field null, and drawScores draws both icons on every HUD
			// frame.
			playerIcon = Image.createImage("/p1");
		} catch (Exception e) {
		}
		try {
			computerIcon = Image.createImage("/p2");
		} catch (Exception e) {
		}
		allocateTables();
		// The first call only prepares a player. The second, made once the scene is built,
		// replaces it and starts playback.
		playMusic("m", -1, false);
		graphics3D = Graphics3D.getInstance();
		world = new World();
		camera = new Camera();
		world.addChild(camera);
		viewWidth = getWidth();
		viewHeight = getHeight();
		// 60 degree vertical field of view, with the aspect ratio taken from the canvas size.
		camera.setPerspective(60F, viewWidth / viewHeight, 0.1F, 1000F);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Screen centre, used to place the menus and dialogs.
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		createGeometry();
		createTitle();
		createPieceTransforms();
		createCursor();
		createBoard();
		playMusic("m", -1, true);
		detectSoftKeys();
		Reversi3D.registrationStep = 0;
		Reversi3D.codeDigit1 = 0;
		Reversi3D.codeDigit2 = 0;
		Reversi3D.codeDigit3 = 0;
		Reversi3D.keyDigit1 = 0;
		Reversi3D.keyDigit2 = 0;
		Reversi3D.keyDigit3 = 0;
		deviceCodeBuffer.setCharAt(0, '3');
		deviceCodeBuffer.setCharAt(1, '5');
		// Characters 2 to 14 are random digits; '0' is 48, so randomInt(10) + 48 gives '0' to '9'.
		for (int i1 = 2; i1 < 15; i1++) {
			deviceCodeBuffer.setCharAt(i1, (char) (randomInt(10) + 48));
		}
		Reversi3D.deviceCode = deviceCodeBuffer.toString();
		this.midlet.loadSettings();
		// New key digits are drawn only when all three are zero after loadSettings; any nonzero
		// stored digit keeps all three.
		if (Reversi3D.keyDigit1 == 0 && Reversi3D.keyDigit2 == 0 && Reversi3D.keyDigit3 == 0) {
			// Each key digit is a random digit plus one device-code digit, mod 10. For example, a
			// random 7 with a device digit of 5 gives (7 + 5) % 10 = 2.
			Reversi3D.keyDigit1 = (randomInt(10) + (Reversi3D.deviceCode.charAt(14) - 48)) % 10;
			Reversi3D.keyDigit2 = (randomInt(10) + (Reversi3D.deviceCode.charAt(12) - 48)) % 10;
			Reversi3D.keyDigit3 = (randomInt(10) + (Reversi3D.deviceCode.charAt(13) - 48)) % 10;
		}
		checkRegistration();
		registrationSelection = Reversi3D.registrationStep;
		// An unfinished registration (registrationStep not 0) opens straight on the registration
		// screen, state 19, with its selection on the step reached.
		if (Reversi3D.registrationStep == 0) {
			state = stateMenu;
		} else {
			registrationSelection = Reversi3D.registrationStep;
			state = 19;
		}
		start();
	}

	/**
	 * Builds the title screen: a textured quad scaled to the screen's aspect ratio in front of a
	 * black background, with the camera turned 180 degrees about Y to face it. updateGameOver and
	 * drawExitConfirm call it again because starting a game removes the title mesh.
	 */
	final void createTitle() {
		background = new Background();
		background.setColor(0);
		Transform transform = new Transform();
		// Dividing by 128 keeps the quad's aspect equal to the screen's; for example, 176 x 208
		// gives a scale of 1.375 by 1.625.
		transform.postScale(viewWidth / 128F, viewHeight / 128F, 1.0F);
		titleMesh = createMesh(transform, 1.0F);
		titleAppearance = new Appearance();
		applyTitleTexture();
		world.addChild(titleMesh);
		world.setBackground(background);
		camera.setOrientation(-180F, 0.0F, 1.0F, 0.0F);
		camera.setTranslation(0.0F, 0.0F, 0.0F);
		world.setActiveCamera(camera);
		titleMesh.setRenderingEnable(true);
		// The quad moves farther from the camera as the larger screen dimension grows; 176 x 208
		// gives 208 * 1.75 / 128 = 2.84375.
		titleMesh.setTranslation(0.0F, 0.0F, Math.max(viewWidth * 1.75F / 128F, viewHeight * 1.75F / 128F));
	}

	/**
	 * titleMesh is null afterwards, so applyTitleTexture must not run again until createTitle has
	 * built a new mesh.
	 */
	final void removeTitle() {
		titleMesh.setRenderingEnable(false);
		world.removeChild(titleMesh);
		titleMesh = null;
	}

	/**
	 * Loads "/t" as an RGB image (Image2D.RGB). The texture repeats (WRAP_REPEAT), replaces the
	 * surface colour (FUNC_REPLACE) and uses linear level and nearest-pixel image filtering.
	 * Without the image the quad keeps an untextured appearance.
	 */
	final void applyTitleTexture() {
		Image image;
		if ((image = loadImage("/t")) != null) {
			Texture2D texture2d = new Texture2D(new Image2D(99, image));
			texture2d.setWrapping(241, 241);
			texture2d.setBlending(228);
			texture2d.setFiltering(209, 210);
			titleAppearance.setTexture(0, texture2d);
		}
		titleMesh.setAppearance(0, titleAppearance);
	}

	/**
	 * Replaces any current player with a new MIDI player for the resource "/" + file, prepares it,
	 * sets the current volume and starts it only when play is true. It does nothing while music is
	 * disabled (volume step 0), and IO and media errors are ignored, so music may simply stay
	 * silent.
	 */
	final void playMusic(String file, int loops, boolean play) {
		if (musicEnabled) {
			try {
				stopMusic();
				musicStream = getClass().getResourceAsStream("/" + file);
				player = Manager.createPlayer(musicStream, "audio/midi");
				player.realize();
				player.prefetch();
				// -1 makes the track loop indefinitely.
				player.setLoopCount(-1);
				VolumeControl control;
				if ((control = (VolumeControl) player.getControl("VolumeControl")) != null) {
					control.setLevel(volume);
				}
				if (play) {
					player.start();
				}
			} catch (IOException e) {
			} catch (MediaException e) {
			}
		}
	}

	/**
	 * Applies a level from 0 to 100 to the current player's VolumeControl. It reads player
	 * directly, so playMusic must already have created one.
	 */
	final void setVolume(int level) {
		VolumeControl control;
		if ((control = (VolumeControl) player.getControl("VolumeControl")) != null) {
			control.setLevel(level);
		}
	}

	/**
	 * Stops, frees and closes the player and its resource stream, then requests garbage
	 * collection. It is skipped entirely while music is disabled, and any exception is ignored.
	 */
	final void stopMusic() {
		if (musicEnabled) {
			try {
				if (player != null) {
					player.stop();
					player.deallocate();
					player.close();
					player = null;
					musicStream.close();
				}
				System.gc();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Resets the camera framing and takes the search depth from the chosen level. It then rebuilds
	 * the board tables and the opening position, and stateNewGame hands over to setupScene on the
	 * next frame.
	 */
	final void newGame() {
		cameraDistance = 40;
		cameraOffset = 0;
		searchDepth = (byte) level;
		if (level == 1) {
			// Status text is yellow (0xFFFF00) on Medium and 0x7FFFFF on the other levels; game
			// over later switches it to white.
			statusColor = 16776960;
		} else {
			statusColor = 8388607;
		}
		hideAllPieces();
		// initBoard rebuilds the 65536-entry tables every time, so each new game costs a full pass
		// over every line word.
		initBoard();
		state = stateNewGame;
	}

	/**
	 * Prepares the intro fly-in. It loads the level's background, makes the board and discs fully
	 * transparent and puts the camera far back at z -240 and 20 units up; updateIntro runs from
	 * the next frame.
	 */
	final void setupScene() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		loadBackground();
		fadeStep = 0;
		setAlpha(0.0F);
		cameraX = 0;
		cameraZ = -240;
		cameraY = 20;
		background.setCrop(0, 0, getWidth(), getHeight());
		world.setBackground(background);
		world.setActiveCamera(camera);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		camera.setTranslation(cameraX, cameraY, cameraZ);
		state = stateIntro;
	}

	final void loadBackground() {
		background = new Background();
		// the board background image depends on the level
		backgroundImage = loadImage("/b" + level);
		if (backgroundImage != null) {
			background.setImage(new Image2D(99, backgroundImage));
			// 33 is Background.REPEAT, which tiles the image in both directions. If the image is
			// missing, the background stays plain.
			background.setImageMode(33, 33);
			background.setCrop(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Returns null instead of throwing when the resource is missing or unreadable; every caller
	 * checks for null before building a texture.
	 */
	final Image loadImage(String s) {
		Image image = null;
		try {
			image = Image.createImage(s);
		} catch (Exception e) {
		}
		return image;
	}

	/**
	 * Builds two meshes. The top is the unit quad rotated flat and scaled to 40 by 40 units,
	 * matching eight squares 5 units apart. The front strip is 40 by 5 units, placed at z -20 on
	 * the edge nearest the camera. Alpha blending lets setAlpha fade both in during the intro.
	 */
	final void createBoard() {
		Transform transform = new Transform();
		transform.postRotate(90F, -1F, 0.0F, 0.0F);
		transform.postScale(20F, 20F, 1.0F);
		Transform transform2 = new Transform();
		transform2.postScale(20F, 2.5F, 1.0F);
		transform2.postTranslate(0.0F, -1F, -20F);
		compositingMode = new CompositingMode();
		// 64 is CompositingMode.ALPHA; without blending, the alpha factors that setAlpha sets for
		// the intro fade would not show.
		compositingMode.setBlending(64);
		Appearance topAppearance = new Appearance();
		topAppearance.setCompositingMode(compositingMode);
		Appearance sideAppearance = new Appearance();
		sideAppearance.setCompositingMode(compositingMode);
		// Perspective correction is requested only when the renderer reports support for it.
		if (supportsPerspectiveCorrection()) {
			PolygonMode polygonmode = new PolygonMode();
			polygonmode.setPerspectiveCorrectionEnable(true);
			topAppearance.setPolygonMode(polygonmode);
			sideAppearance.setPolygonMode(polygonmode);
		}
		Image image;
		if ((image = loadImage("/to")) != null) {
			Texture2D texture2d = new Texture2D(new Image2D(99, image));
			texture2d.setWrapping(240, 240);
			texture2d.setBlending(228);
			texture2d.setFiltering(209, 210);
			topAppearance.setTexture(0, texture2d);
		}
		Image image2;
		if ((image2 = loadImage("/si")) != null) {
			Texture2D texture2d1 = new Texture2D(new Image2D(99, image2));
			texture2d1.setWrapping(240, 240);
			texture2d1.setBlending(228);
			texture2d1.setFiltering(209, 210);
			sideAppearance.setTexture(0, texture2d1);
		}
		boardMesh = createMesh(transform, 1.0F);
		boardMesh.setAppearance(0, topAppearance);
		world.addChild(boardMesh);
		boardMesh.setRenderingEnable(true);
		boardSideMesh = createMesh(transform2, 1.0F);
		boardSideMesh.setAppearance(0, sideAppearance);
		world.addChild(boardSideMesh);
		boardSideMesh.setRenderingEnable(true);
	}

	/**
	 * Square highlight: a flat 5 by 5 quad, matching one square, lifted 0.1 above the board. It
	 * uses an RGBA texture so the board shows through its transparent parts, and it stays hidden
	 * until showCursor toggles it.
	 */
	final void createCursor() {
		Transform transform = new Transform();
		transform.postRotate(90F, -1F, 0.0F, 0.0F);
		transform.postScale(2.5F, 2.5F, 0.1F);
		transform.postTranslate(0.0F, 0.0F, 1.0F);
		compositingMode = new CompositingMode();
		compositingMode.setBlending(64);
		cursorAppearance = new Appearance();
		cursorAppearance.setCompositingMode(compositingMode);
		if (supportsPerspectiveCorrection()) {
			PolygonMode polygonmode = new PolygonMode();
			polygonmode.setPerspectiveCorrectionEnable(true);
			cursorAppearance.setPolygonMode(polygonmode);
		}
		Image image;
		if ((image = loadImage("/sq")) != null) {
			Texture2D texture2d = new Texture2D(new Image2D(100, image));
			texture2d.setWrapping(240, 240);
			texture2d.setBlending(228);
			texture2d.setFiltering(209, 210);
			cursorAppearance.setTexture(0, texture2d);
		}
		cursorMesh = createMesh(transform, 1.0F);
		cursorMesh.setAppearance(0, cursorAppearance);
		world.addChild(cursorMesh);
		cursorMesh.setRenderingEnable(false);
	}

	/**
	 * Defines the four disc faces: flat top and bottom quads with the top higher, and two upright
	 * quads at right angles through the centre that form the visible rim. The texture loaders are
	 * called from here because the piece meshes they create need these transforms.
	 */
	final void createPieceTransforms() {
		pieceTransforms[0] = new Transform();
		pieceTransforms[0].postRotate(90F, -1F, 0.0F, 0.0F);
		pieceTransforms[0].postScale(2.0F, 2.0F, 1.1F);
		pieceTransforms[0].postTranslate(0.0F, 0.0F, 1.2F);
		pieceTransforms[1] = new Transform();
		pieceTransforms[1].postScale(2.0F, 0.5F, 1.0F);
		pieceTransforms[1].postTranslate(0.0F, 1.1F, 0.0F);
		pieceTransforms[2] = new Transform();
		pieceTransforms[2].postRotate(90F, 0.0F, -1F, 0.0F);
		pieceTransforms[2].postScale(2.0F, 0.5F, 1.0F);
		pieceTransforms[2].postTranslate(0.0F, 1.1F, 0.0F);
		pieceTransforms[3] = new Transform();
		pieceTransforms[3].postRotate(90F, -1F, 0.0F, 0.0F);
		pieceTransforms[3].postScale(2.0F, 2.0F, 1.0F);
		pieceTransforms[3].postTranslate(0.0F, 0.0F, 0.1F);
		compositingMode = new CompositingMode();
		compositingMode.setBlending(64);
		loadPlayerPieceTextures();
		loadComputerPieceTextures();
	}

	/**
	 * Loads the player's top, side and bottom textures from "/t0", "/l0" and "/d0"; a missing
	 * image leaves that texture null. topTexture, sideTexture and bottomTexture are shared fields,
	 * so the player's discs must be built before loadComputerPieceTextures reloads those fields.
	 */
	final void loadPlayerPieceTextures() {
		topTexture = null;
		Image image;
		if ((image = loadImage("/t0")) != null) {
			topTexture = new Texture2D(new Image2D(100, image));
			topTexture.setWrapping(240, 240);
			topTexture.setBlending(228);
			topTexture.setFiltering(209, 210);
		}
		sideTexture = null;
		Image image1;
		if ((image1 = loadImage("/l0")) != null) {
			sideTexture = new Texture2D(new Image2D(99, image1));
			sideTexture.setWrapping(240, 240);
			sideTexture.setBlending(228);
			sideTexture.setFiltering(209, 210);
		}
		bottomTexture = null;
		Image image2;
		if ((image2 = loadImage("/d0")) != null) {
			bottomTexture = new Texture2D(new Image2D(100, image2));
			bottomTexture.setWrapping(240, 240);
			bottomTexture.setBlending(228);
			bottomTexture.setFiltering(209, 210);
		}
		createPlayerPieces();
	}

	/**
	 * All 64 player discs share the three textures, but each disc has its own Appearance objects
	 * because placePlayerPiece sets layers per disc. Every mesh starts hidden.
	 */
	final void createPlayerPieces() {
		for (int i1 = 0; i1 < playerPieceCount; i1++) {
			playerTopAppearances[i1] = new Appearance();
			playerTopAppearances[i1].setCompositingMode(compositingMode);

			playerSideAppearances[i1] = new Appearance();
			playerSideAppearances[i1].setCompositingMode(compositingMode);

			playerEdgeAppearances[i1] = new Appearance();
			playerEdgeAppearances[i1].setCompositingMode(compositingMode);

			playerBottomAppearances[i1] = new Appearance();
			playerBottomAppearances[i1].setCompositingMode(compositingMode);

			if (supportsPerspectiveCorrection()) {
				PolygonMode polygonmode = new PolygonMode();
				polygonmode.setPerspectiveCorrectionEnable(true);
				playerTopAppearances[i1].setPolygonMode(polygonmode);
				playerSideAppearances[i1].setPolygonMode(polygonmode);
				playerEdgeAppearances[i1].setPolygonMode(polygonmode);
				playerBottomAppearances[i1].setPolygonMode(polygonmode);
			}
			playerTopAppearances[i1].setTexture(0, topTexture);
			playerSideAppearances[i1].setTexture(0, sideTexture);
			playerEdgeAppearances[i1].setTexture(0, sideTexture);
			playerBottomAppearances[i1].setTexture(0, bottomTexture);
			playerPieceMeshes[i1 * 4] = createMesh(pieceTransforms[0], 1.0F);
			playerPieceMeshes[i1 * 4].setAppearance(0, playerTopAppearances[i1]);
			world.addChild(playerPieceMeshes[i1 * 4]);
			playerPieceMeshes[i1 * 4].setRenderingEnable(false);
			playerPieceMeshes[i1 * 4 + 1] = createMesh(pieceTransforms[1], 1.0F);
			playerPieceMeshes[i1 * 4 + 1].setAppearance(0, playerSideAppearances[i1]);
			world.addChild(playerPieceMeshes[i1 * 4 + 1]);
			playerPieceMeshes[i1 * 4 + 1].setRenderingEnable(false);
			playerPieceMeshes[i1 * 4 + 2] = createMesh(pieceTransforms[2], 1.0F);
			playerPieceMeshes[i1 * 4 + 2].setAppearance(0, playerEdgeAppearances[i1]);
			world.addChild(playerPieceMeshes[i1 * 4 + 2]);
			playerPieceMeshes[i1 * 4 + 2].setRenderingEnable(false);
			playerPieceMeshes[i1 * 4 + 3] = createMesh(pieceTransforms[3], 1.0F);
			playerPieceMeshes[i1 * 4 + 3].setAppearance(0, playerBottomAppearances[i1]);
			world.addChild(playerPieceMeshes[i1 * 4 + 3]);
			playerPieceMeshes[i1 * 4 + 3].setRenderingEnable(false);
		}
	}

	/**
	 * Mirror of loadPlayerPieceTextures for the computer, using "/t1", "/l1" and "/d1" and a fresh
	 * compositing mode.
	 */
	final void loadComputerPieceTextures() {
		compositingMode = new CompositingMode();
		compositingMode.setBlending(64);
		topTexture = null;
		Image image;
		if ((image = loadImage("/t1")) != null) {
			topTexture = new Texture2D(new Image2D(100, image));
			topTexture.setWrapping(240, 240);
			topTexture.setBlending(228);
			topTexture.setFiltering(209, 210);
		}
		sideTexture = null;
		Image image1;
		if ((image1 = loadImage("/l1")) != null) {
			sideTexture = new Texture2D(new Image2D(99, image1));
			sideTexture.setWrapping(240, 240);
			sideTexture.setBlending(228);
			sideTexture.setFiltering(209, 210);
		}
		bottomTexture = null;
		Image image2;
		if ((image2 = loadImage("/d1")) != null) {
			bottomTexture = new Texture2D(new Image2D(100, image2));
			bottomTexture.setWrapping(240, 240);
			bottomTexture.setBlending(228);
			bottomTexture.setFiltering(209, 210);
		}
		createComputerPieces();
	}

	/**
	 * Builds 64 hidden computer discs with their own Appearance objects, laid out the same way as
	 * the player's pool.
	 */
	final void createComputerPieces() {
		for (int i1 = 0; i1 < computerPieceCount; i1++) {
			computerTopAppearances[i1] = new Appearance();
			computerTopAppearances[i1].setCompositingMode(compositingMode);

			computerSideAppearances[i1] = new Appearance();
			computerSideAppearances[i1].setCompositingMode(compositingMode);

			computerEdgeAppearances[i1] = new Appearance();
			computerEdgeAppearances[i1].setCompositingMode(compositingMode);

			computerBottomAppearances[i1] = new Appearance();
			computerBottomAppearances[i1].setCompositingMode(compositingMode);

			if (supportsPerspectiveCorrection()) {
				PolygonMode polygonmode = new PolygonMode();
				polygonmode.setPerspectiveCorrectionEnable(true);
				computerTopAppearances[i1].setPolygonMode(polygonmode);
				computerSideAppearances[i1].setPolygonMode(polygonmode);
				computerEdgeAppearances[i1].setPolygonMode(polygonmode);
				computerBottomAppearances[i1].setPolygonMode(polygonmode);
			}
			computerTopAppearances[i1].setTexture(0, topTexture);
			computerSideAppearances[i1].setTexture(0, sideTexture);
			computerEdgeAppearances[i1].setTexture(0, sideTexture);
			computerBottomAppearances[i1].setTexture(0, bottomTexture);
			computerPieceMeshes[i1 * 4] = createMesh(pieceTransforms[0], 1.0F);
			computerPieceMeshes[i1 * 4].setAppearance(0, computerTopAppearances[i1]);
			world.addChild(computerPieceMeshes[i1 * 4]);
			computerPieceMeshes[i1 * 4].setRenderingEnable(false);
			computerPieceMeshes[i1 * 4 + 1] = createMesh(pieceTransforms[1], 1.0F);
			computerPieceMeshes[i1 * 4 + 1].setAppearance(0, computerSideAppearances[i1]);
			world.addChild(computerPieceMeshes[i1 * 4 + 1]);
			computerPieceMeshes[i1 * 4 + 1].setRenderingEnable(false);
			computerPieceMeshes[i1 * 4 + 2] = createMesh(pieceTransforms[2], 1.0F);
			computerPieceMeshes[i1 * 4 + 2].setAppearance(0, computerEdgeAppearances[i1]);
			world.addChild(computerPieceMeshes[i1 * 4 + 2]);
			computerPieceMeshes[i1 * 4 + 2].setRenderingEnable(false);
			computerPieceMeshes[i1 * 4 + 3] = createMesh(pieceTransforms[3], 1.0F);
			computerPieceMeshes[i1 * 4 + 3].setAppearance(0, computerBottomAppearances[i1]);
			world.addChild(computerPieceMeshes[i1 * 4 + 3]);
			computerPieceMeshes[i1 * 4 + 3].setRenderingEnable(false);
		}
	}

	/**
	 * Hides the cursor and all 512 disc meshes; the board meshes stay visible.
	 */
	final void hideAllPieces() {
		cursorMesh.setRenderingEnable(false);
		for (int i1 = 0; i1 < playerPieceCount; i1++) {
			playerPieceMeshes[i1 * 4].setRenderingEnable(false);
			playerPieceMeshes[i1 * 4 + 1].setRenderingEnable(false);
			playerPieceMeshes[i1 * 4 + 2].setRenderingEnable(false);
			playerPieceMeshes[i1 * 4 + 3].setRenderingEnable(false);
		}
		for (int i1 = 0; i1 < computerPieceCount; i1++) {
			computerPieceMeshes[i1 * 4].setRenderingEnable(false);
			computerPieceMeshes[i1 * 4 + 1].setRenderingEnable(false);
			computerPieceMeshes[i1 * 4 + 2].setRenderingEnable(false);
			computerPieceMeshes[i1 * 4 + 3].setRenderingEnable(false);
		}
	}

	/**
	 * Draws the five main-menu entries over the rendered title and handles at most one pending key
	 * per frame. The selected entry blinks and is drawn between angle brackets.
	 */
	final void drawMenu() {
		int blockHeight = (font.getHeight() + 2) * 4;
		int top = centerY + (centerY >> 2) - (blockHeight >> 1);
		if (menuSelection == 1) {
			// blinkCounter is tested before it is incremented and is wrapped at 6 below, so the
			// selected entry appears only when the counter held 4 or 5: two frames out of every
			// six.
			if (blinkCounter++ > 3) {
				drawOutlinedString("< " + newGameText[language] + " >", font, 0, 16776960, centerX, top, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			drawOutlinedString(newGameText[language], font, 0, 16777215, centerX, top, Graphics.HCENTER | Graphics.TOP);
		}
		if (menuSelection == 2) {
			if (blinkCounter++ > 3) {
				drawOutlinedString("< " + optionsText[language] + " >", font, 0, 16776960, centerX,
						top + (font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			drawOutlinedString(optionsText[language], font, 0, 16777215, centerX, top + (font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
		}
		if (menuSelection == 3) {
			if (blinkCounter++ > 3) {
				drawOutlinedString("< " + infoText[language] + " >", font, 0, 16776960, centerX,
						top + (font.getHeight() + 2) * 2, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			drawOutlinedString(infoText[language], font, 0, 16777215, centerX, top + (font.getHeight() + 2) * 2, Graphics.HCENTER | Graphics.TOP);
		}
		if (menuSelection == 4) {
			if (blinkCounter++ > 3) {
				drawOutlinedString("< Download >", font, 0, 16776960, centerX, top + (font.getHeight() + 2) * 3, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			drawOutlinedString("Download", font, 0, 16777215, centerX, top + (font.getHeight() + 2) * 3, Graphics.HCENTER | Graphics.TOP);
		}
		if (menuSelection == 5) {
			if (blinkCounter++ > 3) {
				drawOutlinedString("< " + exitText[language] + " >", font, 0, 16776960, centerX,
						top + (font.getHeight() + 2) * 4, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			drawOutlinedString(exitText[language], font, 0, 16777215, centerX, top + (font.getHeight() + 2) * 4, Graphics.HCENTER | Graphics.TOP);
		}
		blinkCounter %= 6;
		if (keyHeld) {
			if (pendingKey == UP && menuSelection > 1) {
				pendingKey = 0;
				menuSelection--;
				return;
			}
			if (pendingKey == DOWN && menuSelection < 5) {
				pendingKey = 0;
				menuSelection++;
				return;
			}
			if (pendingKey == FIRE && menuSelection == 1) {
				pendingKey = 0;
				// An unregistered player is sent to the registration screen (state 19) instead of
				// starting a game.
				if (registered == 0) {
					state = 19;
					return;
				}
				// The order matters: the music stops, the title mesh leaves the world, and then
				// newGame rebuilds the board.
				stopMusic();
				removeTitle();
				newGame();
				return;
			}
			if (pendingKey == FIRE && menuSelection == 2) {
				pendingKey = 0;
				state = stateOptions;
				return;
			}
			if (pendingKey == FIRE && menuSelection == 3) {
				pendingKey = 0;
				state = stateInfo;
				return;
			}
			if (pendingKey == FIRE && menuSelection == 4) {
				pendingKey = 0;
				state = 20;
				return;
			}
			// Exit saves settings only while unregistered, then ends the application through the
			// midlet.
			if (pendingKey == FIRE && menuSelection == 5) {
				pendingKey = 0;
				if (registered == 0) {
					this.midlet.saveSettings();
				}
				this.midlet.exitGame();
			}
		}
	}

	/**
	 * Options screen. Up and down move the focus; FIRE on an entry cycles its value and rewrites
	 * that entry's working text array; FIRE on the last entry returns to the menu.
	 */
	final void drawOptions() {
		int blockHeight = (font.getHeight() + 2) * 3;
		int top = centerY - (blockHeight >> 1);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (optionsSelection == 1) {
			if (blinkCounter++ > 3) {
				drawOutlinedString("< " + levelText[language] + " >", font, 0, 16776960, centerX, top + 2, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			drawOutlinedString(levelText[language], font, 8323072, 16777215, centerX, top + 2, Graphics.HCENTER | Graphics.TOP);
		}
		if (optionsSelection == 2) {
			if (blinkCounter++ > 3) {
				drawOutlinedString("< " + vibrationText[language] + " >", font, 0, 16776960, centerX,
						top + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			drawOutlinedString(vibrationText[language], font, 8323072, 16777215, centerX,
					top + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
		}
		if (optionsSelection == 3) {
			if (blinkCounter++ > 3) {
				drawOutlinedString("< " + volumeText[language] + " >", font, 0, 16776960, centerX,
						top + (font.getHeight() + 2) * 2, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			drawOutlinedString(volumeText[language], font, 8323072, 16777215, centerX,
					top + (font.getHeight() + 2) * 2, Graphics.HCENTER | Graphics.TOP);
		}
		if (optionsSelection == 4) {
			if (blinkCounter++ > 3) {
				drawOutlinedString("< " + backNames[language] + " >", font, 0, 16776960, centerX,
						top + (font.getHeight() + 2) * 3, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			drawOutlinedString(backNames[language], font, 8323072, 16777215, centerX,
					top + (font.getHeight() + 2) * 3, Graphics.HCENTER | Graphics.TOP);
		}
		blinkCounter %= 6;
		if (keyHeld) {
			if (pendingKey == UP && optionsSelection > 1) {
				pendingKey = 0;
				optionsSelection--;
				return;
			}
			if (pendingKey == DOWN && optionsSelection < 4) {
				pendingKey = 0;
				optionsSelection++;
				return;
			}
			if (pendingKey == FIRE && optionsSelection == 1) {
				// Cycles 0, 1, 2, 0 (Easy, Medium, Hard). level becomes the search depth at the
				// next newGame.
				levelIndex = (levelIndex + 1) % 3;
				if (levelIndex == 0) {
					for (int i2 = 0; i2 < 6; i2++) {
						levelText[i2] = levelEasyText[i2];
					}
					level = 0;
				} else if (levelIndex == 1) {
					for (int i2 = 0; i2 < 6; i2++) {
						levelText[i2] = levelMediumText[i2];
					}
					level = 1;
				} else {
					for (int i2 = 0; i2 < 6; i2++) {
						levelText[i2] = levelHardText[i2];
					}
					level = 2;
				}
				pendingKey = 0;
				return;
			}
			if (pendingKey == FIRE && optionsSelection == 2) {
				// Index 0 means vibration on and 1 means off, matching the defaults vibrationIndex
				// 0 and vibrationEnabled true.
				vibrationIndex = (vibrationIndex + 1) % 2;
				if (vibrationIndex == 0) {
					for (int i2 = 0; i2 < 6; i2++) {
						vibrationText[i2] = vibrationOnText[i2];
					}
					vibrationEnabled = true;
				} else {
					for (int i2 = 0; i2 < 6; i2++) {
						vibrationText[i2] = vibrationOffText[i2];
					}
					vibrationEnabled = false;
				}
				pendingKey = 0;
				return;
			}
			if (pendingKey == FIRE && optionsSelection == 3) {
				// Four steps giving volume 0, 30, 60 and 90. Step 0 also disables music, so
				// playMusic and stopMusic do nothing until a later step turns music on again.
				volumeIndex = (volumeIndex + 1) % 4;
				if (volumeIndex == 0) {
					for (int i2 = 0; i2 < 6; i2++) {
						volumeText[i2] = volume0Text[i2];
					}
					volume = 0;
					setVolume(volume);
					musicEnabled = false;
				} else if (volumeIndex == 1) {
					for (int i2 = 0; i2 < 6; i2++) {
						volumeText[i2] = volume1Text[i2];
					}
					volume = 30;
					setVolume(volume);
					musicEnabled = true;
				} else if (volumeIndex == 2) {
					for (int i2 = 0; i2 < 6; i2++) {
						volumeText[i2] = volume2Text[i2];
					}
					volume = 60;
					setVolume(volume);
					musicEnabled = true;
				} else {
					for (int i2 = 0; i2 < 6; i2++) {
						volumeText[i2] = volume3Text[i2];
					}
					volume = 90;
					setVolume(volume);
					musicEnabled = true;
				}
				pendingKey = 0;
				return;
			}
			if (pendingKey == FIRE && optionsSelection == 4) {
				pendingKey = 0;
				state = stateMenu;
			}
		}
	}

	/**
	 * Shows the key help and footer; FIRE returns to the menu.
	 */
	final void drawInfo() {
		int blockHeight = (font.getHeight() + 2) * 7;
		int top = centerY - (blockHeight >> 1);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		drawOutlinedString(keysText[language], font, 8355663, 16777087, centerX, top - font.getHeight() - 4, Graphics.HCENTER | Graphics.TOP);
		drawOutlinedString(keyUpText[language], font, 8323072, 16777215, centerX, top + 3, Graphics.HCENTER | Graphics.TOP);
		drawOutlinedString(keyDownText[language], font, 8323072, 16777215, centerX, top + font.getHeight() + 3, Graphics.HCENTER | Graphics.TOP);
		drawOutlinedString(keyLeftText[language], font, 8323072, 16777215, centerX, top + (font.getHeight() + 3) * 2, Graphics.HCENTER | Graphics.TOP);
		drawOutlinedString(keyRightText[language], font, 8323072, 16777215, centerX, top + (font.getHeight() + 3) * 3, Graphics.HCENTER | Graphics.TOP);
		drawOutlinedString(keySelectText[language], font, 8323072, 16777215, centerX, top + (font.getHeight() + 3) * 4, Graphics.HCENTER | Graphics.TOP);
		drawOutlinedString("© www.games.example", font, 32512, 65280, centerX, top + (font.getHeight() + 2) * 6 + 3, Graphics.HCENTER | Graphics.TOP);
		if (keyHeld && pendingKey == FIRE) {
			pendingKey = 0;
			state = stateMenu;
		}
	}

	/**
	 * Counts frames after the game ends. On the 101st call, about two seconds at 20 ms per frame,
	 * it returns to the menu, restarts the title music and rebuilds the title mesh that starting
	 * the game removed.
	 */
	final void updateGameOver() {
		cursorMesh.setRenderingEnable(false);
		if (gameOverTimer++ == 100) {
			pendingKey = 0;
			state = stateMenu;
			gameOverTimer = 0;
			hideAllPieces();
			playMusic("m", -1, true);
			createTitle();
		}
	}

	/**
	 * Yes/No box drawn over the running game. No (selection 0) resumes play; Yes hides the discs,
	 * restarts the title music and title and returns to the menu. The box is as wide as the exit
	 * label plus four 'x' characters.
	 */
	final void drawExitConfirm() {
		int boxWidth = font.stringWidth("xxxx" + exitText[language]);
		int boxHeight = (font.getHeight() + 2) * 3;
		int left = centerX - (boxWidth >> 1);
		int top = centerY - (boxHeight >> 1);
		graphics.setColor(0);
		graphics.drawRect(left, top - 3, boxWidth, boxHeight - 1);
		graphics.setColor(20351);
		graphics.fillRect(left + 1, top + 1 - 3, boxWidth - 1, (boxHeight >> 1) - 1 - 3);
		drawOutlinedString(exitText[language], font, 0, 16777215, centerX, top, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(16777215);
		graphics.fillRect(left + 1, top + font.getHeight() + 2 - 3, boxWidth - 1, boxHeight - 3 - font.getHeight());
		graphics.setFont(font);
		graphics.setColor(0);
		if (exitSelection == 0) {
			// The selected answer blinks using the same two-in-six rule as the menu.
			if (blinkCounter++ > 3) {
				graphics.drawString(noText[language], centerX, top + font.getHeight(), Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			graphics.drawString(noText[language], centerX, top + font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		}
		if (exitSelection == 1) {
			if (blinkCounter++ > 3) {
				graphics.drawString(yesText[language], centerX, top + font.getHeight() * 2, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			graphics.drawString(yesText[language], centerX, top + font.getHeight() * 2, Graphics.HCENTER | Graphics.TOP);
		}
		blinkCounter %= 6;
		if (keyHeld) {
			if (pendingKey == UP && exitSelection > 0) {
				pendingKey = 0;
				exitSelection--;
				return;
			}
			if (pendingKey == DOWN && exitSelection < 1) {
				pendingKey = 0;
				exitSelection++;
				return;
			}
			if (pendingKey == FIRE && exitSelection == 0) {
				pendingKey = 0;
				state = statePlaying;
				return;
			}
			if (pendingKey == FIRE && exitSelection == 1) {
				pendingKey = 0;
				exitSelection = 0;
				hideAllPieces();
				playMusic("m", -1, true);
				createTitle();
				pendingKey = 0;
				state = stateMenu;
			}
		}
	}

	/**
	 * Clears keyHeld for any game-action key, then remaps the number keys as keyPressed does but
	 * leaves keyHeld false. Because screens test keyHeld, a release never triggers an action by
	 * itself.
	 */
	protected final void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			keyHeld = false;
			break;
		case LEFT:
			keyHeld = false;
			break;
		case RIGHT:
			keyHeld = false;
			break;
		case DOWN:
			keyHeld = false;
			break;
		case FIRE:
			keyHeld = false;
			break;
		default:
			break;
		}
		// 48 to 57 are the key codes for the digits 0 to 9 (Canvas.KEY_NUM0 to KEY_NUM9).
		if (state == 22) {
			if (keyCode == 48) {
				pendingKey = 40000;
				keyHeld = false;
				return;
			}
			if (keyCode == 49) {
				pendingKey = 40001;
				keyHeld = false;
				return;
			}
			if (keyCode == 50) {
				pendingKey = 40002;
				keyHeld = false;
				return;
			}
			if (keyCode == 51) {
				pendingKey = 40003;
				keyHeld = false;
				return;
			}
			if (keyCode == 52) {
				pendingKey = 40004;
				keyHeld = false;
				return;
			}
			if (keyCode == 53) {
				pendingKey = 40005;
				keyHeld = false;
				return;
			}
			if (keyCode == 54) {
				pendingKey = 40006;
				keyHeld = false;
				return;
			}
			if (keyCode == 55) {
				pendingKey = 40007;
				keyHeld = false;
				return;
			}
			if (keyCode == 56) {
				pendingKey = 40008;
				keyHeld = false;
				return;
			}
			if (keyCode == 57) {
				pendingKey = 40009;
				keyHeld = false;
				return;
			}
		} else {
			if (keyCode == 52) {
				pendingKey = LEFT;
				keyHeld = false;
				return;
			}
			if (keyCode == 54) {
				pendingKey = RIGHT;
				keyHeld = false;
				return;
			}
			if (keyCode == 50) {
				pendingKey = UP;
				keyHeld = false;
				return;
			}
			if (keyCode == 56) {
				pendingKey = DOWN;
				keyHeld = false;
				return;
			}
			if (keyCode == 53) {
				pendingKey = FIRE;
				keyHeld = false;
			}
		}
	}

	/**
	 * Same mapping as keyPressed for auto-repeat, so holding a direction key keeps moving. Digits
	 * during code entry and the 5 key arrive with keyHeld false, so those keys do not repeat.
	 */
	protected final void keyRepeated(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			pendingKey = UP;
			keyHeld = true;
			break;
		case LEFT:
			pendingKey = LEFT;
			keyHeld = true;
			break;
		case RIGHT:
			pendingKey = RIGHT;
			keyHeld = true;
			break;
		case DOWN:
			pendingKey = DOWN;
			keyHeld = true;
			break;
		case FIRE:
			pendingKey = FIRE;
			keyHeld = true;
			break;
		default:
			break;
		}
		if (state == 22) {
			if (keyCode == 48) {
				pendingKey = 40000;
				keyHeld = false;
				return;
			}
			if (keyCode == 49) {
				pendingKey = 40001;
				keyHeld = false;
				return;
			}
			if (keyCode == 50) {
				pendingKey = 40002;
				keyHeld = false;
				return;
			}
			if (keyCode == 51) {
				pendingKey = 40003;
				keyHeld = false;
				return;
			}
			if (keyCode == 52) {
				pendingKey = 40004;
				keyHeld = false;
				return;
			}
			if (keyCode == 53) {
				pendingKey = 40005;
				keyHeld = false;
				return;
			}
			if (keyCode == 54) {
				pendingKey = 40006;
				keyHeld = false;
				return;
			}
			if (keyCode == 55) {
				pendingKey = 40007;
				keyHeld = false;
				return;
			}
			if (keyCode == 56) {
				pendingKey = 40008;
				keyHeld = false;
				return;
			}
			if (keyCode == 57) {
				pendingKey = 40009;
				keyHeld = false;
				return;
			}
		} else {
			if (keyCode == 52) {
				pendingKey = LEFT;
				keyHeld = true;
				return;
			}
			if (keyCode == 54) {
				pendingKey = RIGHT;
				keyHeld = true;
				return;
			}
			if (keyCode == 50) {
				pendingKey = UP;
				keyHeld = true;
				return;
			}
			if (keyCode == 56) {
				pendingKey = DOWN;
				keyHeld = true;
				return;
			}
			if (keyCode == 53) {
				pendingKey = FIRE;
				keyHeld = false;
			}
		}
	}

	/**
	 * Turns each press into pendingKey and sets keyHeld. The device's game action is tried first,
	 * then the number keys 2, 4, 6, 8 and 5, which override it. During code entry (state 22) the
	 * digits 0 to 9 become 40000 plus the digit instead. Soft keys are checked last, so they
	 * override every earlier mapping.
	 */
	protected final void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			pendingKey = UP;
			keyHeld = true;
			break;
		case LEFT:
			pendingKey = LEFT;
			keyHeld = true;
			break;
		case RIGHT:
			pendingKey = RIGHT;
			keyHeld = true;
			break;
		case DOWN:
			pendingKey = DOWN;
			keyHeld = true;
			break;
		case FIRE:
			pendingKey = FIRE;
			keyHeld = true;
			break;
		default:
			break;
		}
		if (state == 22) {
			if (keyCode == 48) {
				pendingKey = 40000;
				keyHeld = true;
			} else if (keyCode == 49) {
				pendingKey = 40001;
				keyHeld = true;
			} else if (keyCode == 50) {
				pendingKey = 40002;
				keyHeld = true;
			} else if (keyCode == 51) {
				pendingKey = 40003;
				keyHeld = true;
			} else if (keyCode == 52) {
				pendingKey = 40004;
				keyHeld = true;
			} else if (keyCode == 53) {
				pendingKey = 40005;
				keyHeld = true;
			} else if (keyCode == 54) {
				pendingKey = 40006;
				keyHeld = true;
			} else if (keyCode == 55) {
				pendingKey = 40007;
				keyHeld = true;
			} else if (keyCode == 56) {
				pendingKey = 40008;
				keyHeld = true;
			} else if (keyCode == 57) {
				pendingKey = 40009;
				keyHeld = true;
			}
		} else if (keyCode == 52) {
			pendingKey = LEFT;
			keyHeld = true;
		} else if (keyCode == 54) {
			pendingKey = RIGHT;
			keyHeld = true;
		} else if (keyCode == 50) {
			pendingKey = UP;
			keyHeld = true;
		} else if (keyCode == 56) {
			pendingKey = DOWN;
			keyHeld = true;
		} else if (keyCode == 53) {
			pendingKey = FIRE;
			keyHeld = true;
		}
		// The right soft key or '#' (key code 35) becomes -7, the back or exit request; the left
		// soft key becomes -6, which run treats as quit.
		if (keyCode == rightSoftKey || keyCode == 35) {
			pendingKey = -7;
			keyHeld = true;
		}
		if (keyCode == leftSoftKey) {
			pendingKey = -6;
			keyHeld = true;
		}
	}

	/**
	 * Faces the camera along +Z, tilts it 30 degrees down toward the board, then moves it to the
	 * current camera fields. The orientation is reset on every call, so the rotations never
	 * accumulate.
	 */
	final void positionCamera() {
		camera.setOrientation(180F, 0.0F, 1.0F, 0.0F);
		camera.postRotate(30F, -1F, 0.0F, 0.0F);
		camera.setTranslation(cameraX, cameraY, cameraZ);
	}

	/**
	 * Overlays scores, the centred status line and the exit label on the rendered frame.
	 */
	final void drawHud() {
		drawScores();
		drawOutlinedString(statusText, font, 0, statusColor, centerX, screenHeight - font.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
		drawExitLabel();
	}

	/**
	 * Draws the text eight times, offset by one pixel in every direction, in outlineColor and then
	 * once on top in color. This gives a one-pixel outline that stays readable over the 3D scene.
	 */
	final void drawOutlinedString(String s, Font textFont, int outlineColor, int color, int x, int y, int anchor) {
		graphics.setFont(textFont);
		graphics.setColor(outlineColor);
		graphics.drawString(s, x - 1, y - 1, anchor);
		graphics.drawString(s, x - 1, y, anchor);
		graphics.drawString(s, x - 1, y + 1, anchor);
		graphics.drawString(s, x, y - 1, anchor);
		graphics.drawString(s, x, y + 1, anchor);
		graphics.drawString(s, x + 1, y - 1, anchor);
		graphics.drawString(s, x + 1, y, anchor);
		graphics.drawString(s, x + 1, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(s, x, y, anchor);
	}

	/**
	 * bound records whether bindTarget succeeded, so the finally block releases the target only
	 * when it was bound, even if animate or render throws.
	 */
	final void render3D() {
		boolean bound = false;
		try {
			graphics3D.bindTarget(graphics);
			bound = true;
			world.animate((int) (System.currentTimeMillis() - startTime));
			graphics3D.render(world);
		} finally {
			if (bound) {
				graphics3D.releaseTarget();
			}
		}
	}

	final void moveCamera() {
		positionCamera();
	}

	/**
	 * Game loop, one frame per pass while running. The left soft key quits from any screen;
	 * otherwise the state picks which screens draw and update, and flushGraphics shows the result.
	 */
	public final void run() {
		graphics = getGraphics();
		while (running) {
			// Exceptions from any screen are swallowed here, so one failed frame does not end the
			// thread.
			try {
				long frameStart = System.currentTimeMillis();
				// Nothing is drawn while the canvas is hidden, but the loop keeps pacing itself.
				if (isShown()) {
					if (keyHeld && pendingKey == -6) {
						if (registered == 0) {
							midlet.saveSettings();
						}
						midlet.exitGame();
					}
					if (state == stateMenu) {
						render3D();
						drawMenu();
					} else if (state == stateOptions) {
						drawOptions();
					} else if (state == stateInfo) {
						drawInfo();
					} else if (state == stateNewGame) {
						// stateNewGame lasts a single frame, because setupScene switches to
						// stateIntro.
						setupScene();
					} else if (state == stateIntro) {
						updateIntro();
					} else if (state == statePlaying) {
						moveCamera();
						render3D();
						drawHud();
						updatePlaying();
					} else if (state == stateExitConfirm) {
						render3D();
						drawHud();
						drawExitConfirm();
					} else if (state == stateGameOver) {
						render3D();
						drawHud();
						updateGameOver();
					} else if (state == 20) {
						drawDownload();
					} else if (state == 19) {
						drawRegistration();
					} else if (state == 21) {
						drawRegistrationStatus();
					} else if (state == 22) {
						drawCodeEntry();
					}
					flushGraphics();
				}
				long elapsed;
				// A frame shorter than frameDelay waits for the remainder; for example, a 12 ms
				// frame waits 8 ms. Longer frames only yield.
				if ((elapsed = System.currentTimeMillis() - frameStart) < frameDelay) {
					synchronized (this) {
						wait(frameDelay - elapsed);
					}
					continue;
				}
				Thread.yield();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Flies the camera from z -240 to -40 in steps of 4 while the board fades in: 50 frames, with
	 * alpha going from 1/50 to 50/50. Afterwards the computer opens before play starts when
	 * |nextInt % 10| is 6 to 9, four chances in ten.
	 */
	final void updateIntro() {
		moveCamera();
		render3D();
		drawHud();
		if (cameraZ < -40) {
			cameraZ += 4;
			fadeStep++;
			setAlpha(fadeStep / 50.0F);
			return;
		}
		fadeStep = 0;
		if (Math.abs(random.nextInt() % 10) > 5) {
			countMoves(playerMoveFlag);
			randomInt(3);
			computerTurn();
		}
		state = statePlaying;
	}

	/**
	 * Applies one alpha factor to the board, its edge and all 512 disc meshes.
	 */
	final void setAlpha(float alpha) {
		boardMesh.setAlphaFactor(alpha);
		boardSideMesh.setAlphaFactor(alpha);
		for (int i1 = 0; i1 < playerPieceCount; i1++) {
			playerPieceMeshes[i1 * 4].setAlphaFactor(alpha);
			playerPieceMeshes[i1 * 4 + 1].setAlphaFactor(alpha);
			playerPieceMeshes[i1 * 4 + 2].setAlphaFactor(alpha);
			playerPieceMeshes[i1 * 4 + 3].setAlphaFactor(alpha);
		}

		for (int i2 = 0; i2 < computerPieceCount; i2++) {
			computerPieceMeshes[i2 * 4].setAlphaFactor(alpha);
			computerPieceMeshes[i2 * 4 + 1].setAlphaFactor(alpha);
			computerPieceMeshes[i2 * 4 + 2].setAlphaFactor(alpha);
			computerPieceMeshes[i2 * 4 + 3].setAlphaFactor(alpha);
		}

	}

	/**
	 * Builds the shared position, texture-coordinate and index objects once; every createMesh
	 * reuses them, so this must run before any mesh is made. Positions have 3 components and
	 * texture coordinates 2, so 12 / 3 = 8 / 2 = 4 vertices.
	 */
	final void createGeometry() {
		positionArray = new VertexArray(vertexPositions.length / 3, 3, 2);
		positionArray.set(0, vertexPositions.length / 3, vertexPositions);
		texCoordArray = new VertexArray(texCoords.length / 2, 2, 2);
		texCoordArray.set(0, texCoords.length / 2, texCoords);
		indexBuffer = new TriangleStripArray(stripIndices, stripLengths);
	}

	/**
	 * Each mesh gets its own VertexBuffer over the shared arrays. A textureScale of 1 keeps the
	 * 0/1 texture coordinates unchanged, and the transform supplies size, orientation and offset.
	 */
	final Mesh createMesh(Transform transform, float textureScale) {
		VertexBuffer vertexbuffer = new VertexBuffer();
		vertexbuffer.setPositions(positionArray, 1.0F, null);
		vertexbuffer.setTexCoords(0, texCoordArray, textureScale, null);
		Mesh mesh = new Mesh(vertexbuffer, indexBuffer, null);
		mesh.setTransform(transform);
		return mesh;
	}

	/**
	 * Reads the renderer's "supportPerspectiveCorrection" property; every appearance-building
	 * method calls this.
	 */
	final boolean supportsPerspectiveCorrection() {
		Hashtable properties = Graphics3D.getProperties();
		Boolean supported = (Boolean) properties.get("supportPerspectiveCorrection");
		return supported.booleanValue();
	}

	/**
	 * Moves the cursor quad over square (x, y) and toggles its visibility on each call, so it
	 * blinks every other frame. Layer 4 makes it draw before the disc layers, which start at 25.
	 */
	final void showCursor(int x, int y) {
		cursorAppearance.setLayer(4);
		cursorMesh.setTranslation(xPositions[x], 0.0F, zPositions[y]);
		cursorBlink++;
		if (cursorBlink % 2 == 0) {
			cursorMesh.setRenderingEnable(true);
			return;
		}
		cursorMesh.setRenderingEnable(false);
	}

	/**
	 * White box with the exit label in the bottom-right corner, marking the right soft key that
	 * opens the exit dialog.
	 */
	final void drawExitLabel() {
		graphics.setFont(font);
		graphics.setColor(16777215);
		graphics.fillRect(screenWidth - font.stringWidth(exitText[language]) - 3, screenHeight - font.getHeight() - 2,
				font.stringWidth(exitText[language]) + 3, font.getHeight() + 2);
		graphics.setColor(0);
		graphics.drawRect(screenWidth - font.stringWidth(exitText[language]) - 4, screenHeight - font.getHeight() - 2,
				font.stringWidth(exitText[language]) + 4, font.getHeight() + 1);
		graphics.drawString(exitText[language], screenWidth - font.stringWidth(exitText[language]) - 1,
				screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * One frame of play. It blinks the cursor, redraws all discs from the line words and acts on
	 * one key. Arrow keys move the cursor and shift the camera by 4 units, undoing the shift at
	 * the edges. FIRE tries a player move and, when the move is legal, runs the computer's reply
	 * and the end-of-game check before returning.
	 */
	final void updatePlaying() {
		updateCursor();
		// Hiding all 512 meshes and redrawing every square each frame keeps the pool in step with
		// the line words without tracking which discs changed.
		for (int i1 = 0; i1 < 64; i1++) {
			for (int l1 = 0; l1 < 4; l1++) {
				playerPieceMeshes[i1 * 4 + l1].setRenderingEnable(false);
				computerPieceMeshes[i1 * 4 + l1].setRenderingEnable(false);
			}
		}
		for (int j1 = 0; j1 < 8; j1++) {
			for (int i2 = 0; i2 < 8; i2++) {
				drawSquare(j1, i2);
			}
		}
		// Refreshes playerMoves each frame from the current board.
		countMoves(playerMoveFlag);
		if (keyHeld) {
			if (pendingKey == -7) {
				pendingKey = 0;
				state = stateExitConfirm;
			} else if (pendingKey == RIGHT) {
				pendingKey = 0;
				cameraOffset -= 4;
				// Moving right lowers cameraOffset because higher column indexes lie at lower x;
				// stepping past an edge restores both the cursor and the camera.
				if (++cursorX > 7) {
					cursorX = 7;
					cameraOffset += 4;
				}
			} else if (pendingKey == LEFT) {
				pendingKey = 0;
				cameraOffset += 4;
				if (--cursorX < 0) {
					cursorX = 0;
					cameraOffset -= 4;
				}
			} else if (pendingKey == DOWN) {
				pendingKey = 0;
				cameraDistance += 4;
				if (++cursorY > 7) {
					cursorY = 7;
					cameraDistance -= 4;
				}
			} else if (pendingKey == UP) {
				pendingKey = 0;
				cameraDistance -= 4;
				if (--cursorY < 0) {
					cursorY = 0;
					cameraDistance += 4;
				}
			} else if (pendingKey == FIRE) {
				pendingKey = 0;
				cursorMesh.setRenderingEnable(false);
				// Only a square with neither colour bit set in its row word can be played.
				if ((rowLines[cursorY] & bothBits >>> cursorX) == 0) {
					squareMask = bothBits >>> cursorY;
					// Each lookup adds the square's own bits to the line so flipTable treats it as
					// the candidate. Bits 0-2 give the highest and bits 3-5 the lowest position
					// flipped along that line, seen from the player's low byte.
					columnHigh = (byte) (flipTable[columnLines[cursorX] | squareMask] & 7);
					columnLow = (byte) (flipTable[columnLines[cursorX] | squareMask] >>> 3 & 7);
					squareMask = bothBits >>> cursorX;
					rowHigh = (byte) (flipTable[rowLines[cursorY] | squareMask] & 7);
					rowLow = (byte) (flipTable[rowLines[cursorY] | squareMask] >>> 3 & 7);
					squareMask = bothBits >>> diagPos2[cursorX | cursorY << 3];
					lineIndex = diagIndex2[cursorX | cursorY << 3];
					diag2High = (byte) (flipTable[diagLines2[lineIndex] | squareMask] & 7);
					diag2Low = (byte) (flipTable[diagLines2[lineIndex] | squareMask] >>> 3 & 7);
					squareMask = bothBits >>> diagPos1[cursorX | cursorY << 3];
					lineIndex = diagIndex1[cursorX | cursorY << 3];
					diag1High = (byte) (flipTable[diagLines1[lineIndex] | squareMask] & 7);
					diag1Low = (byte) (flipTable[diagLines1[lineIndex] | squareMask] >>> 3 & 7);
					int flips;
					// High minus low for a line equals the discs flipped on both sides of the
					// move, because both bounds are measured as positions on that line. For
					// example, row bounds 5 and 2 around x = 3 flip 2 + 1 = 3 discs.
					if ((flips = columnHigh + rowHigh + diag2High + diag1High
							- (columnLow + rowLow + diag2Low + diag1Low)) > 0) {
						countMoves((byte) 0);
						drawSquare(lastMoveX, lastMoveY);
						setSquare(playerBit, cursorX, cursorY);
						drawSquare(cursorX, cursorY);
						render3D();
						drawHud();
						repaint();
						serviceRepaints();
						// For example, flipping 3 discs gives the player 4 more discs and the
						// computer 3 fewer.
						playerScore += 1 + flips;
						computerScore -= flips;
						flipPieces(playerBit, cursorX, cursorY);
						// Taking a corner zeroes the values of its three neighbouring squares
						// (index x + 8 * y).
						if (cursorX == 0 && cursorY == 0) {
							squareValues[1] = squareValues[9] = squareValues[8] = 0;
						}
						if (cursorX == 0 && cursorY == 7) {
							squareValues[48] = squareValues[49] = squareValues[57] = 0;
						}
						if (cursorX == 7 && cursorY == 0) {
							squareValues[6] = squareValues[14] = squareValues[15] = 0;
						}
						if (cursorX == 7 && cursorY == 7) {
							squareValues[55] = squareValues[54] = squareValues[62] = 0;
						}
						for (int i2 = 0; i2 < 64; i2++) {
							for (int i3 = 0; i3 < 4; i3++) {
								playerPieceMeshes[i2 * 4 + i3].setRenderingEnable(false);
								computerPieceMeshes[i2 * 4 + i3].setRenderingEnable(false);
							}
						}
						for (int i2 = 0; i2 < 8; i2++) {
							for (int i3 = 0; i3 < 8; i3++) {
								drawSquare(i2, i3);
							}
						}
						render3D();
						drawHud();
						repaint();
						serviceRepaints();
						randomInt(3);
						// The computer replies if it has a legal move. If it has none and the
						// player still has one, control returns and the player moves again on a
						// later frame.
						countMoves((byte) computerMoveFlag);
						if (computerMoves != 0) {
							computerTurn();
							statusText = "Computer Turn";
							render3D();
							drawHud();
							repaint();
							serviceRepaints();
						} else {
							countMoves(playerMoveFlag);
							if (computerMoves == 0 && playerMoves != 0) {
								return;
							}
						}
						// No moves for either side ends the game; the scores decide the status
						// text and the game-over countdown starts.
						if (computerMoves == 0 && playerMoves == 0) {
							if (computerScore == playerScore) {
								statusText = "Draw";
							} else if (playerScore > computerScore) {
								statusText = "You Win";
							} else {
								statusText = "You Lose";
							}
							state = stateGameOver;
							render3D();
							drawHud();
							statusColor = 16777215;
							repaint();
							serviceRepaints();
						}
						return;
					}
					// An occupied square, or one that flips nothing, only vibrates for 200 ms when
					// vibration is on.
					if (vibrationEnabled) {
						Display.getDisplay(this.midlet).vibrate(200);
					}
				}
			}
			// Any key not handled above is dropped.
			pendingKey = 0;
		}
		statusText = "";
		// The camera follows the cursor; cameraDistance 40 gives z -40 and a height of 30 - 10 =
		// 20.
		cameraZ = -cameraDistance;
		cameraX = cameraOffset;
		cameraY = 30 - (cameraDistance >> 2);
	}

	/**
	 * Shows the disc set at index at (x, y, z). All four faces move there and get layers layer * 5
	 * to layer * 5 + 3 (50 to 53 for the player's layer 10), bottom lowest and top highest, which
	 * fixes their blending order.
	 */
	final void placePlayerPiece(int index, float x, float y, float z, int layer) {
		playerTopAppearances[index].setLayer(layer * 5 + 3);
		playerSideAppearances[index].setLayer(layer * 5 + 2);
		playerEdgeAppearances[index].setLayer(layer * 5 + 1);
		playerBottomAppearances[index].setLayer(layer * 5);
		for (int k1 = 0; k1 < 4; k1++) {
			playerPieceMeshes[index * 4 + k1].setTranslation(x, y, z);
			playerPieceMeshes[index * 4 + k1].setRenderingEnable(true);
		}
	}

	/**
	 * Same placement as placePlayerPiece; the computer's layer 5 gives layers 25 to 28.
	 */
	final void placeComputerPiece(int index, float x, float y, float z, int layer) {
		computerTopAppearances[index].setLayer(layer * 5 + 3);
		computerSideAppearances[index].setLayer(layer * 5 + 2);
		computerEdgeAppearances[index].setLayer(layer * 5 + 1);
		computerBottomAppearances[index].setLayer(layer * 5);
		for (int k1 = 0; k1 < 4; k1++) {
			computerPieceMeshes[index * 4 + k1].setTranslation(x, y, z);
			computerPieceMeshes[index * 4 + k1].setRenderingEnable(true);
		}
	}

	/**
	 * XORs both colour bits of the square in its column, row and two diagonal words. With exactly
	 * one colour present this swaps the disc's owner, so applying it twice restores the board,
	 * which is how search flips and unflips discs.
	 */
	public final void toggleSquare(int x, int y) {
		columnLines[x] ^= bothBits >>> y;
		rowLines[y] ^= bothBits >>> x;
		int square;
		diagLines1[diagIndex1[square = x | y << 3]] ^= bothBits >>> diagPos1[square];
		diagLines2[diagIndex2[square]] ^= bothBits >>> diagPos2[square];
	}

	/**
	 * Writes piece (playerPiece or computerPiece) at (x, y) in all four line words. ~(~w | mask)
	 * equals w & ~mask, which clears both colours before the piece bit is added at the square's
	 * position. For example, a computer disc at x = 4 in a row uses mask 0x8080 >>> 4 = 0x0808 and
	 * bit 0x8000 >>> 4 = 0x0800.
	 */
	public final void setSquare(int piece, int x, int y) {
		columnLines[x] = ~(~columnLines[x] | bothBits >>> y) | piece >>> y;
		rowLines[y] = ~(~rowLines[y] | bothBits >>> x) | piece >>> x;
		int square;
		diagLines1[diagIndex1[square = x | y << 3]] = ~(~diagLines1[diagIndex1[square]] | bothBits >>> diagPos1[square])
				| piece >>> diagPos1[square];
		diagLines2[diagIndex2[square]] = ~(~diagLines2[diagIndex2[square]] | bothBits >>> diagPos2[square])
				| piece >>> diagPos2[square];
	}

	/**
	 * Clears both colour bits of (x, y) in its four line words, undoing setSquare.
	 */
	public final void clearSquare(int x, int y) {
		columnLines[x] = ~(~columnLines[x] | bothBits >>> y);
		rowLines[y] = ~(~rowLines[y] | bothBits >>> x);
		int square;
		diagLines1[diagIndex1[square = x | y << 3]] = ~(~diagLines1[diagIndex1[square]] | bothBits >>> diagPos1[square]);
		diagLines2[diagIndex2[square]] = ~(~diagLines2[diagIndex2[square]] | bothBits >>> diagPos2[square]);
	}

	/**
	 * For empty position index in line, scans outward on each side past any captured run and
	 * records a computer disc met (bit 0) or an empty square reached (bit 1). The result, 0, 3 or
	 * 4, is ORed into the high nibble of lineFlags. computerMoves, scanIndex, scanPosition,
	 * rightFlags and leftFlags serve as scratch.
	 */
	public final void computeLineFlags(int index, int line, byte rightSkip, byte leftSkip) {
		computerMoves = 0;
		rightFlags = 0;
		scanIndex = index + 1;
		if (scanIndex < 7 && rightSkip > 0) {
			computerMoves = 4;
			scanIndex += rightSkip + 2;
		}
		scanPosition = scanIndex;
		while (scanPosition < 8) {
			if ((line & computerBit >>> scanPosition) != 0) {
				rightFlags |= 1;
			}
			if ((line & bothBits >>> scanPosition) == 0) {
				rightFlags |= 2;
				break;
			}
			scanPosition++;
		}
		scanIndex = index - 1;
		leftFlags = 0;
		if (scanIndex > 0 && leftSkip > 0) {
			computerMoves = 4;
			scanIndex -= leftSkip + 2;
		}
		scanPosition = scanIndex;
		while (scanPosition >= 0) {
			if ((line & computerBit >>> scanPosition) != 0) {
				leftFlags |= 1;
			}
			if ((line & bothBits >>> scanPosition) == 0) {
				leftFlags |= 2;
				break;
			}
			scanPosition--;
		}
		// 3 marks a line where one side reaches an empty square without meeting a computer disc
		// while the other side meets one.
		if (rightFlags == 2 && (leftFlags & 1) > 0) {
			computerMoves = 3;
		}
		if (leftFlags == 2 && (rightFlags & 1) > 0) {
			computerMoves = 3;
		}
		lineFlags[line | bothBits >>> index] |= computerMoves << 4;
	}

	/**
	 * Rebuilds every lookup table, then sets up the opening position. It fills the diagonal
	 * indexes per square, then flipTable and lineFlags for every pair of disjoint bytes, then the
	 * opening weights. After that it clears the line words, places the four centre discs and fills
	 * the empty list, square values and scores.
	 */
	public final void initBoard() {
		for (byte x = 0; x < 8; x++) {
			for (byte y = 0; y < 8; y++) {
				byte diagonal1;
				// x + y picks the anti-diagonal. Positions count from its lower-x end: x while x +
				// y <= 7, and 7 - y beyond that. For example, (5, 4) gets index 9 and position 3.
				if ((diagonal1 = (byte) (14 - x - y)) < 0) {
					diagonal1 = (byte) (7 - diagonal1);
				}
				diagIndex1[x | y << 3] = (byte) (14 - diagonal1);
				byte position1 = x;
				if (7 > diagonal1) {
					position1 = (byte) (7 + position1 - x - y);
				}
				diagPos1[x | y << 3] = position1;
				byte diagonal2;
				// 7 + x - y picks the diagonal, and the position is min(x, y), counted from its
				// lower-x end. For example, (5, 2) gets index 10 and position 2.
				if ((diagonal2 = (byte) (7 - y + x)) < 0) {
					diagonal2 = (byte) (7 - diagonal2);
				}
				diagIndex2[x | y << 3] = diagonal2;
				byte position2 = x;
				if (7 < diagonal2) {
					position2 = (byte) (x + y - position2);
				}
				diagPos2[x | y << 3] = position2;
			}
		}
		// 64 shifted to 128 and narrowed to a byte becomes -128, which is bit 7 of a flipTable
		// byte.
		playerMoveFlag = (byte) computerMoveFlag;
		playerMoveFlag <<= 1;
		for (int own = 0; own < 256; own++) {
			byte weight = 0;
			for (int i1 = 0; i1 < 8; i1++) {
				if ((own & playerBit >>> i1) != 0) {
					weight += 3;
				}
			}
			// Three per set bit; for example, own = 0x05 has two discs and weighs 6.
			pieceWeights[own] = weight;
			for (int other = 0; other < 256; other++) {
				int line = own;
				// Only disjoint bytes describe a real line. The pair is packed with own in the low
				// byte and other in the high byte; for example, own 0x10 and other 0x08 give
				// 0x0810.
				if ((own & other) == 0) {
					for (int i3 = 0; i3 < 8; i3++) {
						if ((other & playerBit >>> i3) != 0) {
							line += computerBit >>> i3;
						}
					}
					for (int i3 = 0; i3 < 8; i3++) {
						if ((line & bothBits >>> i3) == 0) {
							byte leftOpponent = 0;
							byte rightOpponent = 0;
							byte leftOwn = 0;
							byte rightOwn = 0;
							// Counts the opponent discs to the right of i3 that a player disc
							// closes. With opponent discs at i3+1 and i3+2 and a player disc at
							// i3+3, rightOwn is 2; an empty square before any player disc leaves
							// it at 0.
							for (int i4 = i3 + 1; i4 < 8; i4++) {
								if ((line & playerBit >>> i4) != 0) {
									rightOwn = (byte) (i4 - i3 - 1);
									break;
								}
								if ((line & computerBit >>> i4) == 0) {
									break;
								}
							}
							int entry;
							// Bits 0-2 hold the highest position the player's move flips, or i3
							// itself when nothing flips on that side.
							flipTable[entry = line | bothBits >>> i3] = (byte) (i3 + rightOwn);
							for (int i5 = i3 - 1; i5 >= 0; i5--) {
								if ((line & playerBit >>> i5) != 0) {
									leftOwn = (byte) (i3 - 1 - i5);
									break;
								}
								if ((line & computerBit >>> i5) == 0) {
									break;
								}
							}
							// Bits 3-5 hold the lowest flipped position, computed as (i3 -
							// leftOwn) << 3 because - binds tighter than <<.
							flipTable[entry] |= i3 - leftOwn << 3;
							if (rightOwn + leftOwn > 0) {
								flipTable[entry] |= playerMoveFlag;
							}
							// The next two scans repeat the count with the colours swapped, for
							// the computer's captures.
							for (int i5 = i3 + 1; i5 < 8; i5++) {
								if ((line & computerBit >>> i5) != 0) {
									rightOpponent = (byte) (i5 - i3 - 1);
									break;
								}
								if ((line & playerBit >>> i5) == 0) {
									break;
								}
							}
							for (int i5 = i3 - 1; i5 >= 0; i5--) {
								if ((line & computerBit >>> i5) != 0) {
									leftOpponent = (byte) (i3 - 1 - i5);
									break;
								}
								if ((line & playerBit >>> i5) == 0) {
									break;
								}
							}
							if (rightOpponent + leftOpponent > 0) {
								flipTable[entry] |= computerMoveFlag;
							}
							int lowFlags;
							int highFlags;
							// Both counts are non-negative, so a > -b means a + b > 0. The pairs
							// are 1/1 when both sides capture here, 2/3 when only the computer
							// does, 3/2 when only the player does and 0/0 when neither does; the
							// first goes into bits 0-1 and the second into bits 2-3.
							if (rightOpponent > -leftOpponent) {
								if (rightOwn > -leftOwn) {
									lowFlags = 1;
									highFlags = 1;
								} else {
									lowFlags = 2;
									highFlags = 3;
								}
							} else if (rightOwn > -leftOwn) {
								lowFlags = 3;
								highFlags = 2;
							} else {
								lowFlags = 0;
								highFlags = 0;
							}
							lineFlags[entry] = (byte) lowFlags;
							lineFlags[entry] |= highFlags << 2;
						}
					}
					// Second pass over this line, after all its flipTable entries exist. flips & 7
					// minus i3 is the right-hand capture count and i3 minus bits 3-5 the left-hand
					// one, which computeLineFlags uses as skips.
					for (int i3 = 0; i3 < 8; i3++) {
						if ((line & bothBits >>> i3) == 0) {
							byte flips = flipTable[line | bothBits >>> i3];
							computeLineFlags(i3, line, (byte) ((flips & 7) - i3), (byte) (i3 - (flips >>> 3 & 7)));
						}
					}
				}
			}
		}
		// Weights are applied after the full table build so that they overwrite the high nibbles
		// computeLineFlags wrote.
		for (int i1 = 0; i1 < openingWeights.length; i1++) {
			setLineWeight(openingWeights[i1], openingLines[i1]);
		}
		// Clears all 15 diagonal words of each direction (indexes 0-7 and 7-14 overlap at 7) and
		// the 8 row and column words before the opening discs go down.
		for (byte b = 0; b < 8; b++) {
			diagLines1[b] = 0;
			diagLines2[b] = 0;
			diagLines1[b + 7] = 0;
			diagLines2[b + 7] = 0;
			columnLines[b] = 0;
			rowLines[b] = 0;
		}
		// The cursor starts on (3, 5), next to the centre.
		cursorX = 3;
		cursorY = 5;
		lastMoveX = 3;
		lastMoveY = 5;
		// Opening position: player discs on (3,3) and (4,4), computer discs on (3,4) and (4,3).
		setSquare(playerPiece, 3, 3);
		setSquare(playerPiece, 4, 4);
		setSquare(computerPiece, 3, 4);
		setSquare(computerPiece, 4, 3);
		// lastEmpty starts at -1 so the pre-increment makes the first entry index 0. The four
		// centre squares are skipped, leaving 60 entries (0 to 59).
		lastEmpty = -1;
		columnFlips = 0;
		while (columnFlips < 8) {
			rowFlips = 0;
			while (rowFlips < 8) {
				squareValues[columnFlips | rowFlips << 3] = 0;
				if (columnFlips < 3 || columnFlips > 4 || rowFlips < 3 || rowFlips > 4) {
					emptyColumns[++lastEmpty] = rowFlips;
					emptyRows[lastEmpty] = columnFlips;
				}
				rowFlips++;
			}
			columnFlips++;
		}
		// Corners score +40, their diagonal neighbours -48 and their edge neighbours -24; every
		// other square stays 0.
		squareValues[9] = squareValues[54] = squareValues[14] = squareValues[49] = -48;
		squareValues[0] = squareValues[63] = squareValues[7] = squareValues[56] = 40;
		squareValues[8] = squareValues[1] = squareValues[6] = squareValues[48] = squareValues[15] = squareValues[57]
				= squareValues[62] = squareValues[55] = -24;
		playerScore = 2;
		computerScore = 2;
		hideAllPieces();
		for (int i1 = 0; i1 < 8; i1++) {
			for (int j1 = 0; j1 < 8; j1++) {
				drawSquare(i1, j1);
			}
		}
	}

	/**
	 * Counts empty squares where the side named by flag captures along at least one of the four
	 * lines, by ORing the four flipTable bytes and testing the flag bit. Only the matching counter
	 * is reset and incremented; flag 0 counts nothing and resets nothing.
	 */
	public final void countMoves(byte flag) {
		if (flag == playerMoveFlag) {
			playerMoves = 0;
		}
		if (flag == computerMoveFlag) {
			computerMoves = 0;
		}
		scanIndex = 0;
		while (scanIndex < 8) {
			scanPosition = 0;
			while (scanPosition < 8) {
				if ((rowLines[scanPosition] & bothBits >>> scanIndex) == 0 && flag != 0
						&& ((flipTable[columnLines[scanIndex] | bothBits >>> scanPosition]
								| flipTable[rowLines[scanPosition] | bothBits >>> scanIndex]
								| flipTable[diagLines2[diagIndex2[scanIndex | scanPosition << 3]]
										| bothBits >>> diagPos2[scanIndex | scanPosition << 3]]
								| flipTable[diagLines1[diagIndex1[scanIndex | scanPosition << 3]]
										| bothBits >>> diagPos1[scanIndex | scanPosition << 3]]) & flag) != 0) {
					if (flag == playerMoveFlag) {
						playerMoves++;
					} else {
						computerMoves++;
					}
				}
				scanPosition++;
			}
			scanIndex++;
		}
	}

	/**
	 * Draws the player's icon and score top-left and the computer's top-right, with the score
	 * right-aligned against its icon.
	 */
	public final void drawScores() {
		graphics.drawImage(playerIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(computerIcon, screenWidth - computerIcon.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		drawOutlinedString("" + playerScore, font, 0, 16776960, playerIcon.getWidth() + 2, 1, Graphics.TOP | Graphics.LEFT);
		drawOutlinedString("" + computerScore, font, 0, 16776960,
				screenWidth - computerIcon.getWidth() - font.stringWidth("" + computerScore) - 2, 1, Graphics.TOP | Graphics.LEFT);
	}

	public final void updateCursor() {
		showCursor(cursorX, cursorY);
	}

	/**
	 * Shows whichever disc occupies (x, y); the row bits at x exceed 255 only for a computer disc,
	 * which lives in the high byte. Each disc takes the next set in the pool, and updatePlaying
	 * hides the whole pool before drawing all 64 squares, so 64 sets per side are enough.
	 */
	public final void drawSquare(int x, int y) {
		int bits;
		if ((bits = rowLines[y] & bothBits >>> x) > 0) {
			pieceIndex = (pieceIndex + 1) % 64;
			if (bits > 255) {
				placeComputerPiece(pieceIndex, xPositions[x], 0.0F, zPositions[y], 5);
				return;
			}
			placePlayerPiece(pieceIndex, xPositions[x], 0.0F, zPositions[y], 10);
		}
	}

	/**
	 * Turns the captured discs to piece and shows each one, using the eight bounds from the last
	 * flip lookup. Rows and columns run from the move to the stored position; on diagonals the
	 * move's own position is subtracted to get a step count. For example, row bounds 5 and 2 at x
	 * = 3 set x = 4, x = 5 and x = 2.
	 */
	public final void flipPieces(int piece, int x, int y) {
		if (rowHigh > x) {
			scanIndex = x + 1;
			while (scanIndex <= rowHigh) {
				setSquare(piece, scanIndex, y);
				drawSquare(scanIndex, y);
				scanIndex++;
			}
		}
		if (rowLow < x) {
			scanIndex = rowLow;
			while (scanIndex <= x - 1) {
				setSquare(piece, scanIndex, y);
				drawSquare(scanIndex, y);
				scanIndex++;
			}
		}
		if (columnHigh > y) {
			scanIndex = y + 1;
			while (scanIndex <= columnHigh) {
				setSquare(piece, x, scanIndex);
				drawSquare(x, scanIndex);
				scanIndex++;
			}
		}
		if (columnLow < y) {
			scanIndex = columnLow;
			while (scanIndex <= y - 1) {
				setSquare(piece, x, scanIndex);
				drawSquare(x, scanIndex);
				scanIndex++;
			}
		}
		// diag2 positions grow toward (x + 1, y + 1).
		scanPosition = diag2High - diagPos2[x | y << 3];
		if (scanPosition > 0) {
			scanIndex = 1;
			while (scanIndex <= scanPosition) {
				setSquare(piece, x + scanIndex, y + scanIndex);
				drawSquare(x + scanIndex, y + scanIndex);
				scanIndex++;
			}
		}
		scanPosition = diagPos2[x | y << 3] - diag2Low;
		if (scanPosition > 0) {
			scanIndex = 1;
			while (scanIndex <= scanPosition) {
				setSquare(piece, x - scanIndex, y - scanIndex);
				drawSquare(x - scanIndex, y - scanIndex);
				scanIndex++;
			}
		}
		// diag1 positions grow toward (x + 1, y - 1).
		scanPosition = diag1High - diagPos1[x | y << 3];
		if (scanPosition > 0) {
			scanIndex = 1;
			while (scanIndex <= scanPosition) {
				setSquare(piece, x + scanIndex, y - scanIndex);
				drawSquare(x + scanIndex, y - scanIndex);
				scanIndex++;
			}
		}
		scanPosition = diagPos1[x | y << 3] - diag1Low;
		if (scanPosition > 0) {
			scanIndex = 1;
			while (scanIndex <= scanPosition) {
				setSquare(piece, x - scanIndex, y + scanIndex);
				drawSquare(x - scanIndex, y + scanIndex);
				scanIndex++;
			}
		}
	}

	/**
	 * Same walk as flipPieces, but it uses the bounds saved for the current depth and toggleSquare
	 * instead of setSquare. Two calls at one depth first flip the captured discs and then restore
	 * them.
	 */
	public final void toggleFlips(int x, int y) {
		if (flipRowHigh[depth] > x) {
			scanIndex = x + 1;
			while (scanIndex <= flipRowHigh[depth]) {
				toggleSquare(scanIndex, y);
				scanIndex++;
			}
		}
		if (flipRowLow[depth] < x) {
			scanIndex = flipRowLow[depth];
			while (scanIndex <= x - 1) {
				toggleSquare(scanIndex, y);
				scanIndex++;
			}
		}
		if (flipColumnHigh[depth] > y) {
			scanIndex = y + 1;
			while (scanIndex <= flipColumnHigh[depth]) {
				toggleSquare(x, scanIndex);
				scanIndex++;
			}
		}
		if (flipColumnLow[depth] < y) {
			scanIndex = flipColumnLow[depth];
			while (scanIndex <= y - 1) {
				toggleSquare(x, scanIndex);
				scanIndex++;
			}
		}
		if ((scanPosition = flipDiag2High[depth] - diagPos2[x | y << 3]) > 0) {
			scanIndex = 1;
			while (scanIndex <= scanPosition) {
				toggleSquare(x + scanIndex, y + scanIndex);
				scanIndex++;
			}
		}
		if ((scanPosition = diagPos2[x | y << 3] - flipDiag2Low[depth]) > 0) {
			scanIndex = 1;
			while (scanIndex <= scanPosition) {
				toggleSquare(x - scanIndex, y - scanIndex);
				scanIndex++;
			}
		}
		if ((scanPosition = flipDiag1High[depth] - diagPos1[x | y << 3]) > 0) {
			scanIndex = 1;
			while (scanIndex <= scanPosition) {
				toggleSquare(x + scanIndex, y - scanIndex);
				scanIndex++;
			}
		}
		if ((scanPosition = diagPos1[x | y << 3] - flipDiag1Low[depth]) > 0) {
			scanIndex = 1;
			while (scanIndex <= scanPosition) {
				toggleSquare(x - scanIndex, y + scanIndex);
				scanIndex++;
			}
		}
	}

	/**
	 * Material score from the computer's side: for each row word, 3 per computer disc minus 3 per
	 * player disc, read from the high and low bytes through pieceWeights. For example, a row with
	 * 2 computer discs and 1 player disc adds 6 - 3 = 3.
	 */
	public final int evaluate() {
		scanIndex = 0;
		for (int i1 = 0; i1 < 8; i1++) {
			scanIndex += pieceWeights[(scanPosition = rowLines[i1]) >>> 8] - pieceWeights[scanPosition & 0xff];
		}
		return scanIndex;
	}

	// negamax search with alpha-beta pruning over the remaining empty squares
	public final int search(int alpha, int beta) {
		int best = -infinity;
		byte moveFlag;
		// Odd plies try player moves and even plies computer moves, since the root runs at depth
		// 0.
		if ((++depth & 1) > 0) {
			moveFlag = this.playerMoveFlag;
		} else {
			moveFlag = (byte) computerMoveFlag;
		}
		// Tries every square still in the empty list. Legality uses the unswapped flipTable bytes
		// and the mover's flag bit.
		for (byte b = 0; b <= lastEmpty; b++) {
			byte row;
			byte column;
			if ((rowLines[row = emptyRows[b]] & bothBits >>> (column = emptyColumns[b])) == 0
					&& ((flipTable[columnLines[column] | bothBits >>> row] | flipTable[rowLines[row] | bothBits >>> column]
							| flipTable[diagLines2[diagIndex2[squareIndex = (byte) (column | row << 3)]]
									| bothBits >>> diagPos2[squareIndex]]
							| flipTable[diagLines1[diagIndex1[squareIndex]] | bothBits >>> diagPos1[squareIndex]])
							& moveFlag) != 0) {
				if (moveFlag == computerMoveFlag) {
					// For the computer the two bytes of each line word are swapped, so the table's
					// low-byte bounds describe the computer's captures.
					scanIndex = columnLines[column] | bothBits >>> row;
					columnFlips = flipTable[scanIndex >>> 8 | (scanIndex & 0xff) << 8];
					scanPosition = rowLines[row] | bothBits >>> column;
					rowFlips = flipTable[scanPosition >>> 8 | (scanPosition & 0xff) << 8];
					rightFlags = diagLines2[diagIndex2[squareIndex]] | bothBits >>> diagPos2[squareIndex];
					diag2Flips = flipTable[rightFlags >>> 8 | (rightFlags & 0xff) << 8];
					leftFlags = diagLines1[diagIndex1[squareIndex]] | bothBits >>> diagPos1[squareIndex];
					diag1Flips = flipTable[leftFlags >>> 8 | (leftFlags & 0xff) << 8];
					setSquare(computerPiece, column, row);
				} else {
					columnFlips = flipTable[columnLines[column] | bothBits >>> row];
					rowFlips = flipTable[rowLines[row] | bothBits >>> column];
					diag2Flips = flipTable[diagLines2[diagIndex2[squareIndex]] | bothBits >>> diagPos2[squareIndex]];
					diag1Flips = flipTable[diagLines1[diagIndex1[squareIndex]] | bothBits >>> diagPos1[squareIndex]];
					setSquare(playerPiece, column, row);
				}
				// Bounds are stored per depth, because the recursive call overwrites the shared
				// scalar fields.
				flipColumnHigh[depth] = (byte) (columnFlips & 7);
				flipColumnLow[depth] = (byte) (columnFlips >>> 3 & 7);
				flipRowHigh[depth] = (byte) (rowFlips & 7);
				flipRowLow[depth] = (byte) (rowFlips >>> 3 & 7);
				flipDiag2High[depth] = (byte) (diag2Flips & 7);
				flipDiag2Low[depth] = (byte) (diag2Flips >>> 3 & 7);
				flipDiag1High[depth] = (byte) (diag1Flips & 7);
				flipDiag1Low[depth] = (byte) (diag1Flips >>> 3 & 7);
				// The order must be kept: set the disc, toggle the captures, recurse, toggle them
				// back, then clear the disc.
				toggleFlips(column, row);
				// Removes this square from the list by moving the last entry into its slot; the
				// restore below puts it back in the same slot.
				emptyColumns[b] = emptyColumns[lastEmpty];
				emptyRows[b] = emptyRows[lastEmpty--];
				int score;
				if (depth == maxDepth) {
					if (moveFlag != computerMoveFlag) {
						score = -evaluate();
					} else {
						score = evaluate();
					}
				} else if ((score = search(-beta, -alpha)) == infinity || score == -infinity) {
					if (moveFlag != computerMoveFlag) {
						score = -evaluate();
					} else {
						score = evaluate();
					}
				}
				toggleFlips(column, row);
				clearSquare(column, row);
				emptyColumns[b] = column;
				emptyRows[b] = row;
				lastEmpty++;
				// Standard alpha-beta: raise alpha on a better score and stop trying squares once
				// the score reaches beta.
				if (score > best) {
					best = score;
					if (depth == 0) {
						bestMove = b;
					}
					if (score > alpha) {
						alpha = score;
						if (score >= beta) {
							break;
						}
					}
				}
			}
			// After each root candidate the status screen is redrawn, so the display updates while
			// the computer thinks.
			if (depth == 0) {
				statusText = "Computer Turn";
				render3D();
				drawHud();
				repaint();
				serviceRepaints();
			}
		}
		// The root plays its chosen move immediately, from inside search.
		if (depth == 0 && bestMove != -1) {
			makeComputerMove();
		}
		// With no legal move before the depth limit the side passes: searching again lets the
		// opponent move at the next ply.
		if (best == -infinity && depth < maxDepth) {
			best = search(-beta, -alpha);
		}
		// Negating best turns the score to the caller's point of view (negamax).
		depth--;
		return -best;
	}

	public final void sleepMillis(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Plays the root's chosen move for real. It removes the square from the empty list, reads the
	 * computer's flip bounds with byte-swapped lookups, shows the new disc set, cleared and set
	 * again with 10 ms pauses, updates the scores, flips the captured discs and redraws.
	 */
	public final void makeComputerMove() {
		byte row = emptyRows[bestMove];
		byte column = emptyColumns[bestMove];
		emptyColumns[bestMove] = emptyColumns[lastEmpty];
		emptyRows[bestMove] = emptyRows[lastEmpty];
		lastEmpty--;
		scanIndex = columnLines[column] | bothBits >>> row;
		columnFlips = flipTable[scanIndex >>> 8 | (scanIndex & 0xff) << 8];
		scanPosition = rowLines[row] | bothBits >>> column;
		rowFlips = flipTable[scanPosition >>> 8 | (scanPosition & 0xff) << 8];
		rightFlags = diagLines2[diagIndex2[column | row << 3]] | bothBits >>> diagPos2[column | row << 3];
		diag2Flips = flipTable[rightFlags >>> 8 | (rightFlags & 0xff) << 8];
		leftFlags = diagLines1[diagIndex1[column | row << 3]] | bothBits >>> diagPos1[column | row << 3];
		diag1Flips = flipTable[leftFlags >>> 8 | (leftFlags & 0xff) << 8];
		columnHigh = (byte) (columnFlips & 7);
		columnLow = (byte) (columnFlips >>> 3 & 7);
		rowHigh = (byte) (rowFlips & 7);
		rowLow = (byte) (rowFlips >>> 3 & 7);
		diag2High = (byte) (diag2Flips & 7);
		diag2Low = (byte) (diag2Flips >>> 3 & 7);
		diag1High = (byte) (diag1Flips & 7);
		diag1Low = (byte) (diag1Flips >>> 3 & 7);
		// High minus low across the four lines is the number of discs flipped, the same count
		// updatePlaying computes for the player.
		int flips = columnHigh + rowHigh + diag2High + diag1High - (columnLow + rowLow + diag2Low + diag1Low);
		statusText = "Computer Turn";
		render3D();
		drawHud();
		repaint();
		serviceRepaints();
		setSquare(computerBit, column, row);
		drawSquare(column, row);
		if (column == 0 && row == 0) {
			squareValues[1] = squareValues[9] = squareValues[8] = 0;
		}
		if (column == 0 && row == 7) {
			squareValues[48] = squareValues[49] = squareValues[57] = 0;
		}
		if (column == 7 && row == 0) {
			squareValues[6] = squareValues[14] = squareValues[15] = 0;
		}
		if (column == 7 && row == 7) {
			squareValues[55] = squareValues[54] = squareValues[62] = 0;
		}
		render3D();
		drawHud();
		repaint();
		serviceRepaints();
		sleepMillis(10);
		clearSquare(column, row);
		drawSquare(column, row);
		render3D();
		drawHud();
		repaint();
		serviceRepaints();
		sleepMillis(10);
		setSquare(computerBit, column, row);
		drawSquare(column, row);
		render3D();
		drawHud();
		repaint();
		serviceRepaints();
		computerScore += 1 + flips;
		playerScore -= flips;
		flipPieces(computerBit, column, row);
		for (int i1 = 0; i1 < 8; i1++) {
			for (int i2 = 0; i2 < 8; i2++) {
				drawSquare(i1, i2);
			}
		}
		drawScores();
		render3D();
		drawHud();
		repaint();
		serviceRepaints();
	}

	/**
	 * Sizes: 15 diagonal words per direction, 65536 entries so that every 16-bit line word indexes
	 * the two tables, 60 empty squares (64 minus the centre four) and 11 depths of flip bounds.
	 */
	final void allocateTables() {
		diagLines1 = new int[15];
		diagLines2 = new int[15];
		lineFlags = new byte[65536];
		flipTable = new byte[65536];
		pieceWeights = new byte[256];
		squareValues = new byte[64];
		diagIndex1 = new byte[64];
		diagIndex2 = new byte[64];
		diagPos1 = new byte[64];
		diagPos2 = new byte[64];
		emptyColumns = new byte[60];
		emptyRows = new byte[60];
		flipColumnHigh = new byte[11];
		flipColumnLow = new byte[11];
		flipRowHigh = new byte[11];
		flipRowLow = new byte[11];
		flipDiag2High = new byte[11];
		flipDiag2Low = new byte[11];
		flipDiag1High = new byte[11];
		flipDiag1Low = new byte[11];
		columnLines = new int[8];
		rowLines = new int[8];
		playerMoveFlag = 0;
	}

	/**
	 * Searches and plays one computer move. While the player then has no move but the computer
	 * still does, it pauses 200 ms and moves again; it returns once the player can move or the
	 * computer cannot.
	 */
	public final void computerTurn() {
		while (true) {
			depth = -1;
			bestMove = -1;
			maxDepth = searchDepth;
			search(-infinity, infinity);
			countMoves((byte) computerMoveFlag);
			countMoves(playerMoveFlag);
			if (playerMoves != 0 || computerMoves == 0) {
				return;
			}
			sleepMillis(200);
		}
	}

	/**
	 * Keeps the low nibble of the entry and replaces the high nibble with weight; values up to 15
	 * fit.
	 */
	public final void setLineWeight(int weight, int line) {
		lineFlags[line] &= 0xf;
		lineFlags[line] |= weight << 4;
	}

	/**
	 * Two-step registration screen. UP and DOWN move between step 1, which opens the site with the
	 * device code and key digits, and step 2, which checks or enters the code; step 2 can be
	 * selected only once registrationStep is 1. The right soft key returns to the menu.
	 */
	final void drawRegistration() {
		if (keyHeld) {
			if (pendingKey == 1) {
				pendingKey = 0;
				if (registrationSelection > 0) {
					registrationSelection--;
				}
			} else if (pendingKey == 6) {
				pendingKey = 0;
				if (registrationSelection < Reversi3D.registrationStep) {
					registrationSelection++;
				}
			}
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, 1);
		// Vertical gradient: row y gets red and green y, capped at 255, and blue 200 + y / 4, also
		// capped. For example, y = 100 gives (100, 100, 225); each later row paints over the
		// taller rectangle drawn before it.
		for (int i1 = 0; i1 < screenHeight; i1++) {
			int shade = i1;
			if (i1 > 255) {
				shade = 255;
			}
			int blue;
			if ((blue = 200 + (i1 >> 2)) > 255) {
				blue = 255;
			}
			graphics.setColor(shade, shade, blue);
			graphics.fillRect(0, i1, screenWidth, i1);
		}
		int lineHeight = font.getHeight() + 2;
		int left = font.stringWidth(cursorText) + 4;
		drawOutlinedString(registrationTitle, font, 0, titleColor, left, 2, 20);
		graphics.setColor(lineColor);
		graphics.drawLine(0, 20, screenWidth, 20);
		drawOutlinedString(registerLine1, font, 0, textColor, left, 30, 20);
		int y = 30 + lineHeight;
		drawOutlinedString(registerLine2, font, 0, textColor, left, y, 20);
		y += lineHeight;
		drawOutlinedString(registerLine3, font, 0, textColor, left, y, 20);
		y += lineHeight;
		drawOutlinedString(registerLine4, font, 0, textColor, left, y, 20);
		int step1Y = y + lineHeight * 2;
		int step1Color;
		if (registrationSelection == 0) {
			step1Color = this.highlightColor;
			if (++blinkTick % 2 == 0) {
				drawOutlinedString(cursorText, font, 0, step1Color, 1, step1Y, 20);
			}
			// FIRE on step 1 records that step 1 was reached, draws fresh key digits, saves
			// settings and opens the built address through openUrl, which also closes the
			// application.
			if (keyHeld && pendingKey == 8) {
				pendingKey = 0;
				Reversi3D.registrationStep = 1;
				newKeyDigits();
				this.midlet.saveSettings();
				StringBuffer buffer = new StringBuffer(
						"http://www.games.example/wap/rjav/stept.php?imei=123456789012345&try=12345678&id=t07&ref="
								+ (Object) Reversi3D.referrer + "&rc=" + Reversi3D.registrationCount);
				// the device code and key digits overwrite the placeholder digits of the query
				for (int i6 = 0; i6 < 15; i6++) {
					buffer.setCharAt(49 + i6, Reversi3D.deviceCode.charAt(i6));
				}
				// Positions 69 to 76 alternate random filler digits with key digits 2, 3 and 1, in
				// that order.
				buffer.setCharAt(69, (char) (randomInt(10) + 48));
				buffer.setCharAt(70, (char) (Reversi3D.keyDigit2 + 48));
				buffer.setCharAt(71, (char) (randomInt(10) + 48));
				buffer.setCharAt(72, (char) (randomInt(10) + 48));
				buffer.setCharAt(73, (char) (Reversi3D.keyDigit3 + 48));
				buffer.setCharAt(74, (char) (randomInt(10) + 48));
				buffer.setCharAt(75, (char) (Reversi3D.keyDigit1 + 48));
				buffer.setCharAt(76, (char) (randomInt(10) + 48));
				openUrl(buffer.toString());
			}
		} else {
			step1Color = normalColor;
		}
		drawOutlinedString(step1Text, font, 0, step1Color, left, step1Y, 20);
		int step2Y = step1Y + lineHeight;
		int step2Color;
		if (registrationSelection == 1) {
			step2Color = this.highlightColor;
			if (++blinkTick % 2 == 0) {
				drawOutlinedString(cursorText, font, 0, step2Color, 1, step2Y, 20);
			}
			if (keyHeld && pendingKey == 8) {
				pendingKey = 0;
				// FIRE on step 2 goes to the status screen when the stored code already matches,
				// and to the code-entry screen otherwise.
				checkRegistration();
				if (registered == 1) {
					state = 21;
				} else {
					state = 22;
				}
			}
		} else {
			step2Color = normalColor;
		}
		drawOutlinedString(step2Text, font, 0, step2Color, left, step2Y, 20);
		drawBackButton();
		if (keyHeld && pendingKey == -7) {
			pendingKey = 0;
			state = stateMenu;
		}
	}

	/**
	 * Draws the back label in a black-bordered white box in the bottom-right corner.
	 */
	final void drawBackButton() {
		int buttonHeight = font.getHeight() - 2;
		int textWidth = font.stringWidth(backText);
		graphics.setColor(0);
		graphics.fillRect(screenWidth - textWidth - 3, screenHeight - buttonHeight - 3, textWidth + 3, buttonHeight + 3);
		graphics.setColor(16777215);
		graphics.fillRect(screenWidth - textWidth - 2, screenHeight - buttonHeight - 2, textWidth + 1, buttonHeight + 1);
		graphics.setColor(0);
		graphics.drawString(backText, screenWidth - textWidth - 1, screenHeight - buttonHeight - 1, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Code-entry screen. LEFT and RIGHT move the focus across three digits and OK, and a digit key
	 * writes that digit and advances the focus. On a focused digit, FIRE or DOWN raises it and UP
	 * lowers it, wrapping within 0 to 9. OK saves, checks the code and shows the status screen.
	 */
	final void drawCodeEntry() {
		if (keyHeld) {
			if (pendingKey == 2) {
				pendingKey = 0;
				if (codeCursor > 0) {
					codeCursor--;
				}
			} else if (pendingKey == 5) {
				pendingKey = 0;
				if (codeCursor < 3) {
					codeCursor++;
				}
			} else if (pendingKey >= 40000 && pendingKey <= 40009) {
				switch (codeCursor) {
				case 0:
					Reversi3D.codeDigit1 = pendingKey - 40000;
					codeCursor++;
					break;
				case 1:
					Reversi3D.codeDigit2 = pendingKey - 40000;
					codeCursor++;
					break;
				case 2:
					Reversi3D.codeDigit3 = pendingKey - 40000;
					codeCursor++;
					break;
				default:
					break;
				}
				pendingKey = 0;
			}
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, 1);
		for (int i1 = 0; i1 < screenHeight; i1++) {
			int shade = i1;
			if (i1 > 255) {
				shade = 255;
			}
			int blue;
			if ((blue = 200 + (i1 >> 2)) > 255) {
				blue = 255;
			}
			graphics.setColor(shade, shade, blue);
			graphics.fillRect(0, i1, screenWidth, i1);
		}
		int lineHeight = font.getHeight() + 2;
		int left = font.stringWidth(cursorText) + 4;
		int digitWidth = font.stringWidth("X") + 4;
		drawOutlinedString(registrationTitle, font, 0, titleColor, left, 2, 20);
		graphics.setColor(lineColor);
		graphics.drawLine(0, 20, screenWidth, 20);
		drawOutlinedString(insertCodeText, font, 0, textColor, left, 30, 20);
		int y = 30 + lineHeight;
		int digit1Color;
		if (codeCursor == 0) {
			digit1Color = this.highlightColor;
			if (keyHeld) {
				if (pendingKey != 8 && pendingKey != 6) {
					if (keyHeld && pendingKey == 1) {
						pendingKey = 0;
						// (d - 1 + 10) % 10 wraps 0 down to 9 without going negative.
						Reversi3D.codeDigit1 = (Reversi3D.codeDigit1 - 1 + 10) % 10;
					}
				} else {
					pendingKey = 0;
					Reversi3D.codeDigit1 = (Reversi3D.codeDigit1 + 1) % 10;
				}
			}
		} else {
			digit1Color = normalColor;
		}
		drawOutlinedString("" + (char) (Reversi3D.codeDigit1 + 48), font, 0, digit1Color, left, y, 20);
		int x2 = left + digitWidth;
		int digit2Color;
		if (codeCursor == 1) {
			digit2Color = this.highlightColor;
			if (keyHeld) {
				if (pendingKey != 8 && pendingKey != 6) {
					if (pendingKey == 1) {
						pendingKey = 0;
						Reversi3D.codeDigit2 = (Reversi3D.codeDigit2 - 1 + 10) % 10;
					}
				} else {
					pendingKey = 0;
					Reversi3D.codeDigit2 = (Reversi3D.codeDigit2 + 1) % 10;
				}
			}
		} else {
			digit2Color = normalColor;
		}
		drawOutlinedString("" + (char) (Reversi3D.codeDigit2 + 48), font, 0, digit2Color, x2, y, 20);
		int x3 = x2 + digitWidth;
		int digit3Color;
		if (codeCursor == 2) {
			digit3Color = this.highlightColor;
			if (keyHeld) {
				if (pendingKey != 8 && pendingKey != 6) {
					if (pendingKey == 1) {
						pendingKey = 0;
						Reversi3D.codeDigit3 = (Reversi3D.codeDigit3 - 1 + 10) % 10;
					}
				} else {
					pendingKey = 0;
					Reversi3D.codeDigit3 = (Reversi3D.codeDigit3 + 1) % 10;
				}
			}
		} else {
			digit3Color = normalColor;
		}
		drawOutlinedString("" + (char) (Reversi3D.codeDigit3 + 48), font, 0, digit3Color, x3, y, 20);
		// OK sits four digit widths to the right of the third digit.
		int okX = x3 + digitWidth * 4;
		int okTextColor;
		if (codeCursor == 3) {
			okTextColor = this.highlightColor;
			if (pendingKey == 8) {
				pendingKey = 0;
				this.midlet.saveSettings();
				checkRegistration();
				state = 21;
				codeCursor = 0;
			}
		} else {
			okTextColor = okColor;
		}
		drawOutlinedString(okText, font, 0, okTextColor, okX, y, 20);
		drawBackButton();
		if (keyHeld && pendingKey == -7) {
			pendingKey = 0;
			state = stateMenu;
			codeCursor = 0;
		}
	}

	/**
	 * Shows whether the code matched. FIRE resets the entered digits, draws new key digits, clears
	 * the registration step, increments registrationCount after a successful registration, saves,
	 * and returns to the menu.
	 */
	final void drawRegistrationStatus() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, 1);
		for (int i1 = 0; i1 < screenHeight; i1++) {
			int shade = i1;
			if (i1 > 255) {
				shade = 255;
			}
			int blue;
			if ((blue = 200 + (i1 >> 2)) > 255) {
				blue = 255;
			}
			graphics.setColor(shade, shade, blue);
			graphics.fillRect(0, i1, screenWidth, i1);
		}
		int lineHeight = font.getHeight() + 2;
		int left = font.stringWidth(cursorText) + 4;
		drawOutlinedString(registrationTitle, font, 0, titleColor, left, 2, 20);
		graphics.setColor(lineColor);
		graphics.drawLine(0, 20, screenWidth, 20);
		drawOutlinedString(statusLabel, font, 0, textColor, left, 30, 20);
		int y = 30 + lineHeight;
		if (registered == 0) {
			drawOutlinedString(unregisteredText, font, 0, warningColor, left, y, 20);
			drawOutlinedString(registerAgainText, font, 0, warningColor, left, y + lineHeight, 20);
		} else {
			drawOutlinedString(registeredText, font, 0, highlightColor, left, y, 20);
		}
		drawOutlinedString(backText, font, 0, highlightColor, left, y + lineHeight * 2, 20);
		if (keyHeld && pendingKey == 8) {
			Reversi3D.codeDigit1 = 0;
			Reversi3D.codeDigit2 = 0;
			Reversi3D.codeDigit3 = 0;
			newKeyDigits();
			pendingKey = 0;
			state = stateMenu;
			Reversi3D.registrationStep = 0;
			registrationSelection = 0;
			if (registered == 1) {
				Reversi3D.registrationCount++;
			}
			this.midlet.saveSettings();
		}
	}

	/**
	 * Download prompt. UP and DOWN choose between Yes and No; FIRE on Yes opens the site through
	 * openUrl, which also closes the application, while No or the right soft key returns to the
	 * menu.
	 */
	final void drawDownload() {
		if (keyHeld) {
			if (pendingKey == UP) {
				pendingKey = 0;
				if (downloadSelection > 0) {
					downloadSelection--;
				}
			} else if (pendingKey == DOWN) {
				pendingKey = 0;
				if (downloadSelection < 1) {
					downloadSelection++;
				}
			}
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, 1);
		for (int i1 = 0; i1 < screenHeight; i1++) {
			int shade = i1;
			if (i1 > 255) {
				shade = 255;
			}
			int blue;
			if ((blue = 200 + (i1 >> 2)) > 255) {
				blue = 255;
			}
			graphics.setColor(shade, shade, blue);
			graphics.fillRect(0, i1, screenWidth, i1);
		}
		int lineHeight = font.getHeight() + 2;
		int left = font.stringWidth(cursorText) + 4;
		drawOutlinedString(downloadTitle, font, 0, titleColor, left, 2, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(lineColor);
		graphics.drawLine(0, 20, screenWidth, 20);
		drawOutlinedString(downloadLine1, font, 0, textColor, left, 30, Graphics.TOP | Graphics.LEFT);
		int y = 30 + lineHeight;
		drawOutlinedString(downloadLine2, font, 0, textColor, left, y, Graphics.TOP | Graphics.LEFT);
		y += lineHeight;
		drawOutlinedString(downloadLine3, font, 0, textColor, left, y, Graphics.TOP | Graphics.LEFT);
		y += lineHeight;
		drawOutlinedString(downloadLine4, font, 0, textColor, left, y, Graphics.TOP | Graphics.LEFT);
		int yesY = y + lineHeight;
		int yesColor;
		if (downloadSelection == 0) {
			yesColor = this.highlightColor;
			if (++blinkTick % 2 == 0) {
				drawOutlinedString(cursorText, font, 0, yesColor, 1, yesY, Graphics.TOP | Graphics.LEFT);
			}
			if (keyHeld && pendingKey == FIRE) {
				pendingKey = 0;
				openUrl("http://www.games.example/wap.php?id=t07&ref=" + Reversi3D.referrer + "&rc="
						+ Reversi3D.registrationCount);
			}
		} else {
			yesColor = normalColor;
		}
		drawOutlinedString(yesLabel, font, 0, yesColor, left, yesY, Graphics.TOP | Graphics.LEFT);
		int noY = yesY + lineHeight;
		int noColor;
		if (downloadSelection == 1) {
			noColor = this.highlightColor;
			if (++blinkTick % 2 == 0) {
				drawOutlinedString(cursorText, font, 0, noColor, 1, noY, Graphics.TOP | Graphics.LEFT);
			}
			if (keyHeld && pendingKey == FIRE) {
				pendingKey = 0;
				state = stateMenu;
				downloadSelection = 0;
			}
		} else {
			noColor = normalColor;
		}
		drawOutlinedString(noLabel, font, 0, noColor, left, noY, Graphics.TOP | Graphics.LEFT);
		drawBackButton();
		if (keyHeld && pendingKey == -7) {
			pendingKey = 0;
			state = stateMenu;
			downloadSelection = 0;
		}
	}

	/**
	 * Registered only when every entered digit equals its key digit plus one device-code digit
	 * (positions 11, 10 and 9), mod 10.
	 */
	final void checkRegistration() {
		int expected1 = (Reversi3D.keyDigit1 + Reversi3D.deviceCode.charAt(11) - 48) % 10;
		int expected2 = (Reversi3D.keyDigit2 + Reversi3D.deviceCode.charAt(10) - 48) % 10;
		int expected3 = (Reversi3D.keyDigit3 + Reversi3D.deviceCode.charAt(9) - 48) % 10;
		if (Reversi3D.codeDigit1 == expected1 && Reversi3D.codeDigit2 == expected2 && Reversi3D.codeDigit3 == expected3) {
			registered = 1;
			return;
		}
		registered = 0;
	}

	/**
	 * Each key digit becomes a random digit plus device-code digit 14, 12 or 13, mod 10.
	 */
	final void newKeyDigits() {
		Reversi3D.keyDigit1 = (randomInt(10) + (Reversi3D.deviceCode.charAt(14) - 48)) % 10;
		Reversi3D.keyDigit2 = (randomInt(10) + (Reversi3D.deviceCode.charAt(12) - 48)) % 10;
		Reversi3D.keyDigit3 = (randomInt(10) + (Reversi3D.deviceCode.charAt(13) - 48)) % 10;
	}

	/**
	 * Finds the soft-key codes. Certain platform-name prefixes use -6 and -7 directly. Otherwise
	 * the presence of specific vendor classes selects fixed codes, and as a last resort the key
	 * names from -127 to 126 are searched for "SOFT" together with "1" or "2".
	 */
	final void detectSoftKeys() {
		String platform;
		if ((platform = System.getProperty("microedition.platform")).charAt(0) == 'N' && platform.charAt(1) == 'o'
				|| platform.charAt(0) == 'S' && platform.charAt(1) == 'o') {
			leftSoftKey = -6;
			rightSoftKey = -7;
			return;
		}
		leftSoftKey = 0;
		rightSoftKey = 0;
		try {
			Class.forName("com.siemens.mp.lcdui.Image");
			leftSoftKey = -1;
			rightSoftKey = -4;
			return;
		} catch (ClassNotFoundException e) {
			try {
				Class.forName("com.motorola.phonebook.PhoneBookRecord");
				if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
					leftSoftKey = -21;
					rightSoftKey = -22;
				} else {
					leftSoftKey = 21;
					rightSoftKey = 22;
				}
				return;
			} catch (ClassNotFoundException e1) {
				try {
					if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
						leftSoftKey = 21;
						rightSoftKey = 22;
					}
					if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
						leftSoftKey = -6;
						rightSoftKey = -7;
					}
				} catch (Exception e2) {
				}
				// If getKeyName throws for any code, both keys fall back to -6 and -7.
				for (int keyCode = -127; keyCode < 127; keyCode++) {
					try {
						if (getKeyName(keyCode).toUpperCase().indexOf("SOFT") >= 0) {
							if (getKeyName(keyCode).indexOf("1") >= 0) {
								leftSoftKey = keyCode;
							}
							if (getKeyName(keyCode).indexOf("2") >= 0) {
								rightSoftKey = keyCode;
							}
						}
					} catch (Exception e2) {
						leftSoftKey = -6;
						rightSoftKey = -7;
					}
				}
				return;
			}
		}
	}

	/**
	 * Returns 0 to bound - 1. nextInt % bound lies between -(bound - 1) and bound - 1 and abs
	 * folds the negative half; for example, -23 % 10 = -3 gives 3.
	 */
	final int randomInt(int bound) {
		return Math.abs(random.nextInt() % bound);
	}

	/**
	 * Stops the music, asks the platform to open url and closes the application. On platforms
	 * whose name starts with the letters checked here the application closes before the request;
	 * elsewhere it closes after the request.
	 */
	final void openUrl(String url) {
		stopMusic();
		String platform;
		if ((platform = System.getProperty("microedition.platform")).charAt(0) == 'N' && platform.charAt(1) == 'o') {
			quit();
			try {
				midlet.platformRequest(url);
				return;
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				return;
			}
		}
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
		quit();
	}

	/**
	 * Clears the display, then destroys the midlet and notifies the platform that it has ended.
	 */
	private final void quit() {
		display.setCurrent(null);
		midlet.destroyApp(false);
		midlet.notifyDestroyed();
	}
}
