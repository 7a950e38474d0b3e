/*
 * Holds the whole game state and draws every screen from it, while a loop thread started in
 * showNotify steps it. Key events arrive on the display thread and are buffered in presses and
 * held until resetKeyFlags copies them into per-tick flags. tickGame spawns enemies at a pace set
 * by the mission, fires the fighter's volley every fourth tick, moves and collides enemies, shots
 * and the bomb sweep, and marks the mission cleared. updateSprites then starts the transition to
 * the shop or ends the game. tickGame, updateSprites and paint are synchronized on the canvas, so
 * a paint never runs while they change the vectors.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's screen: it holds the state that GameLoop steps, plays a mission
 * and draws every screen with Graphics primitives.
 */
public class GameCanvas extends Canvas
{

	// ------------------------------------------------------------------------
	// ---- Language: all false = Simplified Chinese
	// ------------------------------------------------------------------------

	static boolean translated, isChineseTraditional, englishLang;
	/**
	 * Filled once by getText with 150 strings: ids 0-49 Simplified Chinese, 50-99 Traditional,
	 * 100-149 English; null until the first read.
	 */
	static String[] texts;

	static final String STORE_NAME = "scores";
	/**
	 * Indexed by enemy kind 0, 1, 2 (kept in imageIndex): hit points, points added to both score
	 * and bonus on a kill, and fill colour.
	 */
	static final int[] ENEMY_HP = { 1, 3, 6 };
	static final int[] ENEMY_VALUE = { 50, 100, 200 };
	static final int[] ENEMY_COLOR = { 0xff4040, 0xc060ff, 0xa0a0a0 };

	Game game;
	Display display;
	GameLoop gameLoop = null;
	MusicPlayer musicPlayer = new MusicPlayer();
	Fighter player = new Fighter();
	Random random = new Random();

	// ---- screens: phase shown, mode to go to, screenState 3-2-1-0 the transition
	int phase = -2, mode = -1, screenState, transitionProgress, transitionStyle;
	/**
	 * countdown drives the menu slide over six steps and the game-over delay set to 40 by endGame;
	 * in this class frameCount only animates the exhaust.
	 */
	int countdown, frameCount, menuSlide, menuSelection, selectedItem, introStep, loadProgress;
	boolean paused, gameOver, nameEntry, missionCleared, gameUnderWay, gameStarted;
	String[] labels = new String[9];
	Vector messageLines = new Vector();
	int messageY, messageTop;

	// ---- the game under way
	int difficulty, mission = 1, highestMission = 1, score, bonus, shopPrice;
	boolean shieldOn, bombActive;
	/**
	 * shieldHits counts what the shield still absorbs; bombX is the left edge of the bomb sweep,
	 * which moves 16 left per tick while bombActive.
	 */
	int shieldHits, bombX, scrollX, scrollLimit = 320, startDelay = 10;
	/**
	 * missionTicks counts ticks since resetLevel and paces spawns, the volley every 4 ticks and
	 * the 40-tick intro text; enemiesSent is checked against 10 + 5 * mission; blink counts down
	 * the hit flash.
	 */
	int missionTicks, enemiesSent, clearTicks, blink;
	/**
	 * Frames serve every sprite: enemies keep their kind in imageIndex and hit points in strength,
	 * shots keep damage in strength, explosions step startIndex up to count.
	 */
	Vector enemies = new Vector(), playerShots = new Vector(), enemyShots = new Vector(), explosions = new Vector();
	/**
	 * 40 stars on a 320 by 240 field; paint moves odd ones twice as fast.
	 */
	int[] starX = new int[40], starY = new int[40];

	// ---- high scores, best first
	int[] highScores = new int[5];
	/**
	 * Parallel to highScores; sortScores and the record store keep each name beside its score.
	 */
	String[] highScoreNames = { "---", "---", "---", "---", "---" };

	String aboutText, aboutTextTraditional, aboutTextEnglish, helpTextTraditional, helpTextEnglish;
	/**
	 * Shop item texts for boxes 1-8 in selectedItem order; paintShop labels each box with the part
	 * before the colon.
	 */
	String[] infoLines = { "继续下一关任务", "炸弹：增加一枚，最多九枚", "装甲：修复到满值15", "护盾：抵挡15次攻击",
			"B型主炮：单发直射，逐级增强", "A型主炮：散射，最多三发", "A型副武器：瞄准最近的敌机", "B型副武器：向上下发射" };
	String[] infoLinesTraditional = { "繼續下一關任務", "炸彈：增加一枚，最多九枚", "裝甲：修復到滿值15", "護盾：抵擋15次攻擊",
			"B型主砲：單發直射，逐級增強", "A型主砲：散射，最多三發", "A型副武器：瞄準最近的敵機", "B型副武器：向上下發射" };
	String[] infoLinesEnglish = { "Go on to the next mission", "Bomb: one more, nine at most", "Armor: repaired to 15",
			"Shield: absorbs 15 hits", "Gun B: one straight shot, stronger each level", "Gun A: fanned shots, three at most",
			"Weapon A: shots at the nearest enemy", "Weapon B: shots up and down" };
	String[] shopMessages = { "奖金不足！", "炸弹已满！", "装甲已满！", "护盾已装备！", "B型主炮已是最高级！", "A型主炮已是最高级！",
			"A型副武器已是最高级！", "B型副武器已是最高级！" };
	String[] shopMessagesTraditional = { "獎金不足！", "炸彈已滿！", "裝甲已滿！", "護盾已裝備！", "B型主砲已是最高級！", "A型主砲已是最高級！",
			"A型副武器已是最高級！", "B型副武器已是最高級！" };
	String[] shopMessagesEnglish = { "Not enough bonus!", "Bombs are full!", "Armor is full!", "The shield is on already!",
			"Gun B is at its best!", "Gun A is at its best!", "Weapon A is at its best!", "Weapon B is at its best!" };

	// ---- keys: pressed this tick (cleared by resetKeyFlags) and held (cleared by keyReleased)
	int upPressed, leftPressed, downPressed, rightPressed, key1Pressed, key3Pressed, key7Pressed, key9Pressed,
			firePressed, leftSoftPressed, rightSoftPressed;
	int upHeld, leftHeld, downHeld, rightHeld, key1Held, key3Held, key7Held, key9Held, fireHeld,
			heldCount;
	// up, left, down, right, 1, 3, 7, 9, fire, left soft, right soft; the presses wait for the next tick
	int[] presses = new int[11], held = new int[9];

	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	public GameCanvas(Game game, Display display)
	{
		this.game = game;
		this.display = display;
		setFullScreenMode(true);
		String locale = System.getProperty("microedition.locale");
		// No locale means Simplified Chinese; any locale not starting with ZH is English, and a ZH
		// locale with TW or HK after its start, such as zh-TW, is Traditional.
		locale = locale == null ? "ZH" : locale.toUpperCase();
		englishLang = !locale.startsWith("ZH");
		isChineseTraditional = !englishLang && (locale.indexOf("TW") > 0 || locale.indexOf("HK") > 0);
		translated = englishLang || isChineseTraditional;
		for (int i = 0; i < starX.length; i++)
		{
			starX[i] = random.nextInt(320);
			starY[i] = random.nextInt(240);
		}
	}

	/**
	 * The text with that id from /txt.bin: Simplified Chinese, then
	 * Traditional (id + 50), then English (id + 100)
	 */
	static String getText(int id)
	{
		// Read once on first use; on a read failure the later entries stay null and the array is
		// still kept, so the read is not tried again.
		if (texts == null)
		{
			String[] read = new String[150];
			try
			{
				DataInputStream in = new DataInputStream(
						GameCanvas.class.getResourceAsStream("/" + TextConstant.TEXT_FILE_PATH));
				for (int i = 0; i < read.length; i++)
					read[i] = in.readUTF();
				in.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			texts = read;
		}
		return texts[id];
	}

	String text(int id)
	{
		// id must be a base id under 50; the offset picks the language block, so id 3 in English
		// reads entry 103.
		return getText(!translated ? id : isChineseTraditional ? id + 50 : id + 100);
	}

	// ------------------------------------------------------------------------
	// ---- Showing and hiding
	// ------------------------------------------------------------------------

	public synchronized void showNotify()
	{
		// Only the first show starts the loop; later shows, as after resumeGame, leave the running
		// loop alone.
		if (gameLoop == null)
		{
			display.setCurrent(this);
			gameLoop = new GameLoop(this, game);
			gameLoop.start();
		}
	}

	public void hideNotify()
	{
		// Only a running mission pauses; the menus and the game-over countdown are left as they
		// are.
		if (phase == 1 && !gameOver)
			paused = true;
		// Records which players were playing before they are stopped, so resumeGame restarts just
		// those; skipped while player1 is null.
		if (musicPlayer.player1 != null)
			musicPlayer.syncStates();
		musicPlayer.stopPlayers();
	}

	void resumeGame()
	{
		// setting the canvas current again would hide it first, and hideNotify stops the music
		if (display.getCurrent() != this)
			display.setCurrent(this);
		try
		{
			if (musicPlayer.playerStates[0] == 1)
				musicPlayer.player1.start();
			if (musicPlayer.playerStates[1] == 1)
				musicPlayer.player2.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------
	// ---- Loading, intro, texts and scores
	// ------------------------------------------------------------------------

	void advanceLoadingBar()
	{
		// Five calls fill the 200-pixel bar that paint draws.
		loadProgress += 20;
	}

	void animateIntro(int step)
	{
		introStep = step;
	}

	void loadResources()
	{
		// Labels 0-5 come from one run of six ids and 6-8 from a run starting at TEXT_GAME_MENU_7.
		for (int i = 0; i < labels.length; i++)
			labels[i] = text(i < 6 ? TextConstant.TEXT_GAME_MENU_1 + i : TextConstant.TEXT_GAME_MENU_7 + i - 6);
		aboutText = getText(TextConstant.TEXT_ABOUT);
		aboutTextTraditional = getText(TextConstant.TEXT_ABOUT + 50);
		aboutTextEnglish = getText(TextConstant.TEXT_ABOUT + 100);
		helpTextTraditional = getText(TextConstant.TEXT_HELP + 50);
		helpTextEnglish = getText(TextConstant.TEXT_HELP + 100);
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try
			{
				// Record 1 holds five score and name pairs, then the highest mission, the layout
				// saveScores writes; an empty store leaves the defaults.
				if (store.getNumRecords() > 0)
				{
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
					for (int i = 0; i < highScores.length; i++)
					{
						highScores[i] = in.readInt();
						highScoreNames[i] = in.readUTF();
					}
					highestMission = in.readInt();
				}
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		musicPlayer.loadPlayers();
	}

	void saveScores()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < highScores.length; i++)
			{
				out.writeInt(highScores[i]);
				out.writeUTF(highScoreNames[i]);
			}
			out.writeInt(highestMission);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try
			{
				// The first record added to a new store gets id 1, the one setRecord and
				// loadResources use afterwards.
				if (store.getNumRecords() == 0)
					store.addRecord(data, 0, data.length);
				else
					store.setRecord(1, data, 0, data.length);
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void sortScores()
	{
		// Insertion sort, highest first; the strict comparison keeps equal scores in their order,
		// so 100, 300, 0, 200, 0 becomes 300, 200, 100, 0, 0 with the names following.
		for (int i = 1; i < highScores.length; i++)
		{
			for (int j = i; j > 0 && highScores[j] > highScores[j - 1]; j--)
			{
				int s = highScores[j];
				highScores[j] = highScores[j - 1];
				highScores[j - 1] = s;
				String name = highScoreNames[j];
				highScoreNames[j] = highScoreNames[j - 1];
				highScoreNames[j - 1] = name;
			}
		}
	}

	/**
	 * Wraps the text to the screen width, shown from row y
	 */
	void showMessage(String text, int y)
	{
		// 300 pixels leaves 10 on each side of the 320-wide screen, where paintMessage starts at x
		// 10.
		messageLines = wrap(text, smallFont, 300);
		messageY = y;
		messageTop = 0;
	}

	void scrollMessageUp()
	{
		if (messageTop > 0)
			messageTop--;
	}

	void scrollMessageDown()
	{
		// Stops with the last line at the top, so some text always stays on screen.
		if (messageTop < messageLines.size() - 1)
			messageTop++;
	}

	Vector wrap(String text, Font font, int width)
	{
		// Greedy: a line grows until the next character would pass width, then breaks at the
		// line's last space, which is dropped, or else before that character, as text without
		// spaces needs.
		Vector lines = new Vector();
		int start = 0, space = -1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == ' ')
				space = i;
			if (font.substringWidth(text, start, i - start + 1) > width)
			{
				// space > start ignores a space from before this line began; for "ab cd"
				// overflowing at d, the line is "ab" and the next starts at c.
				int end = space > start ? space : i;
				lines.addElement(text.substring(start, end));
				start = end == space ? end + 1 : end;
				space = -1;
			}
		}
		// The rest after the last break; empty text gives no lines.
		if (start < text.length())
			lines.addElement(text.substring(start));
		return lines;
	}

	// ------------------------------------------------------------------------
	// ---- A mission
	// ------------------------------------------------------------------------

	void resetLevel()
	{
		// Clears every sprite list and the bomb and puts the fighter, level, at the left; armor,
		// weapons and score carry over between missions.
		enemies.removeAllElements();
		playerShots.removeAllElements();
		enemyShots.removeAllElements();
		explosions.removeAllElements();
		missionTicks = 0;
		enemiesSent = 0;
		clearTicks = 0;
		blink = 0;
		missionCleared = false;
		bombActive = false;
		player.posX = 20;
		player.posY = 112;
		player.animState = 1;
	}

	void startGame()
	{
		// Only a start through menu item 2 keeps the mission chosen earlier; every other start
		// begins at 1.
		if (menuSelection != 2)
			mission = 1;
		player.armor = 15;
		player.bombs = 3;
		player.gunLevel = 1;
		player.weapon = 0;
		shieldOn = false;
		shieldHits = 0;
		score = 0;
		bonus = 0;
		gameOver = false;
		paused = false;
		gameUnderWay = true;
		resetLevel();
		musicPlayer.playBackground();
	}

	void startNextLevel()
	{
		resetLevel();
		musicPlayer.playBackground();
	}

	synchronized void tickGame()
	{
		missionTicks++;
		// Mission 1 sends 15 enemies, one every 20 ticks; from mission 7 on the gap stays at 8
		// ticks.
		int total = 10 + 5 * mission;
		if (enemiesSent < total && missionTicks % Math.max(8, 22 - 2 * mission) == 0)
		{
			int kind = random.nextInt(3);
			// Enters at the right edge, 20-199 down; kind 0 flies one step faster, kind 1 flies
			// level and the others drift a step up or down, so kind 2 at difficulty 1 moves 3 or 4
			// left per tick.
			enemies.addElement(new Frame(320, 20 + random.nextInt(180), kind,
					-(2 + random.nextInt(2) + (kind == 0 ? 1 : 0) + difficulty), kind == 1 ? 0 : random.nextInt(3) - 1,
					ENEMY_HP[kind], true));
			enemiesSent++;
		}
		if (missionTicks % 4 == 0)
			fireVolley();
		// The fighter's hitbox, inset from its drawn shape; enemy bodies and enemy shots are
		// tested against it.
		Rect fighter = new Rect(player.posX + 2, player.posY + 3, 24, 12);
		// Each list runs backward so that removing element i never skips the next one.
		for (int i = enemies.size() - 1; i >= 0; i--)
		{
			Frame e = (Frame) enemies.elementAt(i);
			e.frameX += e.speedX;
			e.frameY += e.speedY;
			if (e.frameY < 20 || e.frameY > 206)
				e.speedY = -e.speedY;
			if (e.frameX < -30)
				enemies.removeElementAt(i);
			else if (hit(enemyRect(e), fighter))
			{
				enemies.removeElementAt(i);
				explosions.addElement(new Frame(e.frameX, e.frameY, e.imageIndex, 0, 8));
				hitFighter();
			}
			else if (e.imageIndex > 0 && random.nextInt(60 - 15 * difficulty) == 0)
				enemyShots.addElement(aimedShot(e.frameX, e.frameY + 8, player.posX + 14, player.posY + 9, 4 + difficulty,
						1));
		}
		for (int i = playerShots.size() - 1; i >= 0; i--)
		{
			Frame s = (Frame) playerShots.elementAt(i);
			if (!moveShot(s))
			{
				playerShots.removeElementAt(i);
				continue;
			}
			for (int j = enemies.size() - 1; j >= 0; j--)
			{
				Frame e = (Frame) enemies.elementAt(j);
				// A shot hits at most one enemy, then is removed and the inner loop ends; a gun B
				// shot of 4 kills kind 1, with 3 hit points, at once.
				if (hit(new Rect(s.frameX, s.frameY - 1, 6, 3), enemyRect(e)))
				{
					playerShots.removeElementAt(i);
					e.strength -= s.strength;
					if (e.strength <= 0)
						kill(j);
					break;
				}
			}
		}
		for (int i = enemyShots.size() - 1; i >= 0; i--)
		{
			Frame s = (Frame) enemyShots.elementAt(i);
			if (!moveShot(s))
				enemyShots.removeElementAt(i);
			else if (hit(new Rect(s.frameX - 2, s.frameY - 2, 4, 4), fighter))
			{
				enemyShots.removeElementAt(i);
				hitFighter();
			}
		}
		if (bombActive)
		{
			// the bomb's sweep, 24 wide, clears what it passes
			bombX -= 16;
			Rect sweep = new Rect(bombX, 0, 24, 240);
			for (int i = enemies.size() - 1; i >= 0; i--)
			{
				if (hit(enemyRect((Frame) enemies.elementAt(i)), sweep))
					kill(i);
			}
			for (int i = enemyShots.size() - 1; i >= 0; i--)
			{
				Frame s = (Frame) enemyShots.elementAt(i);
				if (hit(new Rect(s.frameX - 2, s.frameY - 2, 4, 4), sweep))
					enemyShots.removeElementAt(i);
			}
			if (bombX < -24)
				bombActive = false;
		}
		// Cleared only once every enemy has been sent and none is left, whether shot, bombed,
		// crashed or flown off.
		if (enemiesSent == total && enemies.isEmpty())
			missionCleared = true;
	}

	/**
	 * Moves a shot; false once it has left the screen
	 */
	boolean moveShot(Frame s)
	{
		s.frameX += s.speedX;
		s.frameY += s.speedY;
		// Bounds are inclusive, so a shot exactly on an edge lives one more tick.
		return s.frameX >= 0 && s.frameX <= 320 && s.frameY >= 0 && s.frameY <= 240;
	}

	/**
	 * Gun A: gunLevel shots fanned out; gun B: one straight shot of damage
	 * gunLevel - 3. Weapon A: that many shots at the nearest enemy; weapon B:
	 * weapon - 3 shots up and as many down.
	 */
	void fireVolley()
	{
		// Shots leave the fighter's nose, 26 right and 8 down from its corner.
		int x = player.posX + 26, y = player.posY + 8;
		if (player.gunLevel >= 5)
			playerShots.addElement(new Frame(x, y, 0, 14, 0, player.gunLevel - 3, true));
		else
		{
			for (int i = 0; i < player.gunLevel; i++)
			{
				// Fan in 10-degree steps about level: level 3 gives -10, 0 and 10, level 2 gives
				// -5 and 5; a negative angle flies upward.
				int angle = (2 * i - player.gunLevel + 1) * 5;
				playerShots.addElement(shot(x, y, Math.abs(angle), false, angle < 0, 12, 1));
			}
		}
		// Weapon B fires weapon - 3 pairs from 10 behind the nose, at 75, 60 and 45 degrees up and
		// down.
		if (player.weapon >= 4)
		{
			for (int i = 0; i < player.weapon - 3; i++)
			{
				playerShots.addElement(shot(x - 10, y, 75 - 15 * i, false, true, 10, 1));
				playerShots.addElement(shot(x - 10, y, 75 - 15 * i, false, false, 10, 1));
			}
		}
		else if (player.weapon > 0)
		{
			// Nearest by Manhattan distance from the nose; on a tie the earlier enemy stays the
			// target.
			Frame target = null;
			for (int i = 0; i < enemies.size(); i++)
			{
				Frame e = (Frame) enemies.elementAt(i);
				if (target == null || Math.abs(e.frameX - x) + Math.abs(e.frameY - y) < Math.abs(target.frameX - x)
						+ Math.abs(target.frameY - y))
					target = e;
			}
			for (int i = 0; i < player.weapon; i++)
			{
				// Shots stack 6 apart starting 6 above the nose, so weapon 3 fires from y - 6, y
				// and y + 6; with no enemy they fly straight ahead.
				int sy = y - 6 + 6 * i;
				playerShots.addElement(target == null ? shot(x, sy, 0, false, false, 10, 1)
						: aimedShot(x, sy, target.frameX + 10, target.frameY + 7, 10, 1));
			}
		}
	}

	/**
	 * A shot of that speed toward (tx, ty); the angle is the one whose tangent
	 * is |dy| / |dx|
	 */
	Frame aimedShot(int x, int y, int tx, int ty, int speed, int damage)
	{
		// A dx of 0 means straight up or down.
		int dx = tx - x, dy = ty - y, angle = 0;
		if (dx == 0)
			angle = 90;
		else
		{
			// ratio is |dy| / |dx| with four decimals, e.g. dx 100, dy 50 gives 5000; the loop
			// stops at the last whole degree whose entry does not pass it, capped at 90.
			long ratio = Math.abs(dy) * 10000L / Math.abs(dx);
			while (angle < 90 && TrigTables.tanTable[angle + 1] <= ratio)
				angle++;
		}
		// The signs of dx and dy pick the quadrant, as angle covers only 0-90.
		return shot(x, y, angle, dx < 0, dy < 0, speed, damage);
	}

	Frame shot(int x, int y, int angle, boolean left, boolean up, int speed, int damage)
	{
		// Integer division truncates, so a slow shot at a steep angle can end up with no
		// horizontal speed.
		int vx = speed * TrigTables.cosTable[angle] / 10000, vy = speed * TrigTables.sinTable[angle] / 10000;
		return new Frame(x, y, 0, left ? -vx : vx, up ? -vy : vy, damage, true);
	}

	Rect enemyRect(Frame e)
	{
		// Bigger kinds get bigger boxes: 20 by 14, 26 by 18, 32 by 22.
		return new Rect(e.frameX, e.frameY, 20 + 6 * e.imageIndex, 14 + 4 * e.imageIndex);
	}

	boolean hit(Rect a, Rect b)
	{
		// Strict comparisons, so boxes that only touch at an edge do not hit.
		return a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
	}

	void kill(int i)
	{
		Frame e = (Frame) enemies.elementAt(i);
		enemies.removeElementAt(i);
		score += ENEMY_VALUE[e.imageIndex];
		bonus += ENEMY_VALUE[e.imageIndex];
		explosions.addElement(new Frame(e.frameX, e.frameY, e.imageIndex, 0, 8));
	}

	/**
	 * A hit takes one from the shield, or else from the armor
	 */
	void hitFighter()
	{
		// Six ticks of flashing; paintMission hides the fighter on odd counts.
		blink = 6;
		if (shieldOn)
		{
			shieldHits--;
			// The hit that drains the shield costs no armor.
			if (shieldHits <= 0)
				shieldOn = false;
		}
		else
		{
			player.armor--;
			if (player.armor <= 0)
			{
				player.armor = 0;
				endGame();
			}
		}
	}

	void endGame()
	{
		gameOver = true;
		countdown = 40;
		musicPlayer.stopPlayers();
	}

	synchronized void updateSprites()
	{
		for (int i = explosions.size() - 1; i >= 0; i--)
		{
			Frame x = (Frame) explosions.elementAt(i);
			x.startIndex++;
			if (x.startIndex >= x.count)
				explosions.removeElementAt(i);
		}
		if (blink > 0)
			blink--;
		// A cleared mission shows its closing text for 40 ticks; after mission 8 the game ends
		// with missionCleared still set, otherwise mode 100 and screenState 3 begin the transition
		// to the shop.
		if (missionCleared)
		{
			clearTicks++;
			if (clearTicks > 40)
			{
				if (mission >= 8)
					endGame();
				else
				{
					mode = 100;
					screenState = 3;
				}
			}
		}
	}

	void scrollBackground()
	{
		// Moves only the stars; paint wraps the offset modulo 320.
		scrollX += 3;
	}

	// ------------------------------------------------------------------------
	// ---- Keys
	// ------------------------------------------------------------------------

	int keyIndex(int keyCode)
	{
		// The soft keys -6 and -7 take slots 9 and 10.
		if (keyCode == -6)
			return 9;
		if (keyCode == -7)
			return 10;
		// Number keys by their characters: 2, 4, 8, 6 are up, left, down, right, 1, 3, 7, 9 take
		// slots 4-7, and 5 is fire.
		if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9)
			return "248613795".indexOf(keyCode);
		// Other keys go by their game action; unmapped keys give -1 and are ignored.
		switch (getGameAction(keyCode))
		{
			case UP:
				return 0;
			case LEFT:
				return 1;
			case DOWN:
				return 2;
			case RIGHT:
				return 3;
			case FIRE:
				return 8;
		}
		return -1;
	}

	public void keyPressed(int keyCode)
	{
		int key = keyIndex(keyCode);
		if (key < 0)
			return;
		// Locked because key events and the loop's resetKeyFlags run on different threads.
		synchronized (presses)
		{
			presses[key] = 1;
			if (key < held.length)
				held[key] = 1;
			updateHeld();
		}
	}

	public void keyReleased(int keyCode)
	{
		int key = keyIndex(keyCode);
		if (key < 0 || key >= held.length)
			return;
		synchronized (presses)
		{
			held[key] = 0;
			updateHeld();
		}
	}

	void updateHeld()
	{
		upHeld = held[0];
		leftHeld = held[1];
		downHeld = held[2];
		rightHeld = held[3];
		key1Held = held[4];
		key3Held = held[5];
		key7Held = held[6];
		key9Held = held[7];
		fireHeld = held[8];
		heldCount = 0;
		for (int i = 0; i < held.length; i++)
			heldCount += held[i];
	}

	/**
	 * Clears the flags pressed this tick and sets those pressed since, for the
	 * next tick
	 */
	void resetKeyFlags()
	{
		synchronized (presses)
		{
			// A press shows for exactly one tick, even if the key was released before it.
			upPressed = presses[0];
			leftPressed = presses[1];
			downPressed = presses[2];
			rightPressed = presses[3];
			key1Pressed = presses[4];
			key3Pressed = presses[5];
			key7Pressed = presses[6];
			key9Pressed = presses[7];
			firePressed = presses[8];
			leftSoftPressed = presses[9];
			rightSoftPressed = presses[10];
			for (int i = 0; i < presses.length; i++)
				presses[i] = 0;
		}
	}

	void releaseKeys()
	{
		synchronized (presses)
		{
			// Drops everything pending and held, and through resetKeyFlags clears this tick's
			// flags too.
			for (int i = 0; i < presses.length; i++)
				presses[i] = 0;
			for (int i = 0; i < held.length; i++)
				held[i] = 0;
			updateHeld();
			resetKeyFlags();
		}
	}

	// ------------------------------------------------------------------------
	// ---- Drawing
	// ------------------------------------------------------------------------

	protected synchronized void paint(Graphics g)
	{
		g.setColor(0x000022);
		g.fillRect(0, 0, 320, 240);
		g.setColor(0x8888aa);
		for (int i = 0; i < starX.length; i++)
			g.fillRect(((starX[i] - scrollX * (1 + i % 2)) % 320 + 320) % 320, starY[i], 1 + i % 2, 1);
		g.setFont(smallFont);
		// phase picks the screen: below 0 loading, 0 intro, 3 menu, 1 mission, 6 level choice, 7
		// mission list, 8 and 127 text pages, 11 high scores, 100 shop.
		if (phase < 0)
		{
			g.setColor(0xffffff);
			drawCentered(g, text(TextConstant.TEXT_LOADING), 100);
			g.drawRect(60, 130, 200, 8);
			g.fillRect(60, 130, Math.min(200, loadProgress), 8);
		}
		else if (phase == 0)
			drawFighter(g, introStep * 4 - 30, 110, 1);
		else if (phase == 3)
			paintMenu(g);
		else if (phase == 1)
			paintMission(g);
		else if (phase == 6)
		{
			drawTitle(g, labels[3]);
			for (int i = 0; i < 3; i++)
				drawBox(g, 20 + 100 * i, 100, 80, 30, text(TextConstant.TEXT_LEVEL_1 + i), i == selectedItem, true);
			drawSoftKeys(g, text(TextConstant.TEXT_BACK), text(TextConstant.TEXT_RIGHT));
		}
		else if (phase == 7)
		{
			drawTitle(g, labels[2]);
			for (int n = 1; n <= 8; n++)
				drawBox(g, 10 + 155 * ((n - 1) / 4), 50 + 34 * ((n - 1) % 4), 145, 28,
						text(TextConstant.TEXT_MISSION) + " " + n, n == selectedItem, n <= highestMission);
			if (selectedItem >= 1 && selectedItem <= 8)
				drawCentered(g, text(TextConstant.TEXT_MISSION_1 + selectedItem - 1), 192);
			drawSoftKeys(g, text(TextConstant.TEXT_BACK), text(TextConstant.TEXT_RIGHT));
		}
		else if (phase == 8 || phase == 127)
		{
			drawTitle(g, labels[phase == 8 ? 5 : 6]);
			drawFighter(g, 146, 60, 1);
			paintMessage(g);
			drawSoftKeys(g, text(TextConstant.TEXT_BACK), "");
		}
		else if (phase == 11)
		{
			drawTitle(g, labels[4]);
			g.drawString(text(TextConstant.TEXT_NAME), 60, 50, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < highScores.length; i++)
			{
				g.setColor(i == 0 ? 0xffdd44 : 0xffffff);
				g.drawString((i + 1) + ".", 30, 75 + 24 * i, Graphics.TOP | Graphics.LEFT);
				g.drawString(highScoreNames[i], 60, 75 + 24 * i, Graphics.TOP | Graphics.LEFT);
				g.drawString("" + highScores[i], 290, 75 + 24 * i, Graphics.TOP | Graphics.RIGHT);
			}
			drawSoftKeys(g, text(TextConstant.TEXT_BACK), text(TextConstant.TEXT_RIGHT));
		}
		else if (phase == 100)
			paintShop(g);
		if (screenState != 0)
		{
			// the transition: bars close from top and bottom, then open
			int h = screenState == 2 ? 120 : Math.min(120, transitionProgress * 15);
			if (screenState == 1)
				h = 120 - h;
			g.setColor(0);
			g.fillRect(0, 0, 320, h);
			g.fillRect(0, 240 - h, 320, h);
		}
	}

	void paintMenu(Graphics g)
	{
		// The highlight slides 22 pixels in menuSlide's direction over the last six countdown
		// steps; countdown 3 gives 11.
		int slide = menuSlide == 0 ? 0 : (menuSlide == 1 ? 22 : -22) * Math.max(0, 6 - countdown) / 6;
		for (int i = 0, y = 40; i < labels.length; i++)
		{
			// Item 1 is never listed, item 3 only before a game and item 8 only during one; y
			// moves on only for listed items.
			if (i == 1 || (i == 3 && gameUnderWay) || (i == 8 && !gameUnderWay))
				continue;
			if (i == menuSelection)
			{
				g.setColor(0x3366cc);
				g.fillRect(90, y - 3 + slide, 140, 20);
			}
			g.setColor(0xffffff);
			drawCentered(g, labels[i], y);
			y += 22;
		}
		drawSoftKeys(g, gameUnderWay ? text(TextConstant.TEXT_BACK) : "", text(TextConstant.TEXT_RIGHT));
	}

	void paintMission(Graphics g)
	{
		for (int i = 0; i < explosions.size(); i++)
		{
			Frame x = (Frame) explosions.elementAt(i);
			// Each step widens the explosion's radius by 3 from 6 and swaps its colour.
			int r = 6 + 3 * x.startIndex;
			g.setColor(x.startIndex % 2 == 0 ? 0xffaa00 : 0xffff66);
			g.fillArc(x.frameX + 12 - r, x.frameY + 8 - r, 2 * r, 2 * r, 0, 360);
		}
		for (int i = 0; i < enemies.size(); i++)
		{
			Frame e = (Frame) enemies.elementAt(i);
			Rect r = enemyRect(e);
			g.setColor(ENEMY_COLOR[e.imageIndex]);
			g.fillTriangle(r.x, r.y + r.height / 2, r.x + r.width, r.y, r.x + r.width, r.y + r.height);
			if (e.imageIndex > 0)
				g.fillRect(r.x + r.width / 2, r.y + r.height / 4, r.width / 2, r.height / 2);
		}
		g.setColor(0xffff00);
		for (int i = 0; i < playerShots.size(); i++)
		{
			Frame s = (Frame) playerShots.elementAt(i);
			// Shots grow with damage: strength 1 is 6 by 2, gun B's 4 is 12 by 5.
			g.fillRect(s.frameX, s.frameY - s.strength / 2, 4 + 2 * s.strength, 1 + s.strength);
		}
		g.setColor(0xff5555);
		for (int i = 0; i < enemyShots.size(); i++)
		{
			Frame s = (Frame) enemyShots.elementAt(i);
			g.fillArc(s.frameX - 2, s.frameY - 2, 5, 5, 0, 360);
		}
		if (bombActive)
		{
			g.setColor(0x88ccff);
			g.fillRect(bombX, 0, 24, 240);
			g.setColor(0xffffff);
			g.fillRect(bombX, 0, 6, 240);
		}
		if (blink % 2 == 0 && player.armor > 0)
		{
			drawFighter(g, player.posX, player.posY, player.animState);
			if (shieldOn)
			{
				g.setColor(0x44ffff);
				g.drawArc(player.posX - 4, player.posY - 6, 36, 30, 0, 360);
			}
		}
		g.setColor(0xffffff);
		g.drawString(text(TextConstant.TEXT_MISSION) + " " + mission + "   SCORE " + score + "   BONUS " + bonus, 4, 2,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("ARMOR " + player.armor + "   BOMB " + player.bombs + (shieldOn ? "   SHIELD " + shieldHits : ""), 4,
				16, Graphics.TOP | Graphics.LEFT);
		g.setFont(bigFont);
		// After mission 8, gameOver and missionCleared are both set and the ending text shows.
		if (gameOver && missionCleared)
		{
			drawCentered(g, text(TextConstant.TEXT_PASS_TALK_1), 90);
			drawCentered(g, text(TextConstant.TEXT_PASS_TALK_2), 120);
		}
		else if (gameOver)
			drawCentered(g, "GAME OVER", 100);
		else if (missionCleared)
			drawLines(g, wrap(text(mission < 8 ? TextConstant.TEXT_TALK_END_1 + mission - 1 : TextConstant.TEXT_TALK_END_8),
					bigFont, 300), 100);
		else if (missionTicks < 40)
		{
			drawCentered(g, text(TextConstant.TEXT_MISSION) + " " + mission + "  " + text(TextConstant.TEXT_MISSION_1 + mission - 1), 80);
			g.setFont(smallFont);
			drawLines(g, wrap(text(TextConstant.TEXT_TALK_1 + mission - 1), smallFont, 300), 110);
		}
		if (paused)
			drawCentered(g, text(TextConstant.TEXT_PAUSE), 150);
	}

	void paintShop(Graphics g)
	{
		String[] info = !translated ? infoLines : isChineseTraditional ? infoLinesTraditional : infoLinesEnglish;
		g.setColor(0xffdd44);
		g.setFont(bigFont);
		g.drawString("BONUS " + bonus, 10, 6, Graphics.TOP | Graphics.LEFT);
		g.drawString("PRICE " + shopPrice, 310, 6, Graphics.TOP | Graphics.RIGHT);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		g.drawString("ARMOR " + player.armor + "  BOMB " + player.bombs + "  SHIELD " + (shieldOn ? shieldHits : 0) + "  GUN "
				+ player.gunLevel + "  WEAPON " + player.weapon, 10, 34, Graphics.TOP | Graphics.LEFT);
		paintMessage(g);
		for (int n = 1; n <= 8; n++)
		{
			String name = info[n - 1];
			// English texts use an ASCII colon, both Chinese sets a full-width one.
			int cut = name.indexOf(translated && !isChineseTraditional ? ':' : '：');
			drawBox(g, 4 + 158 * ((n - 1) / 4), 118 + 24 * ((n - 1) % 4), 154, 22, cut < 0 ? name : name.substring(0, cut),
					n == selectedItem, true);
		}
		drawSoftKeys(g, text(TextConstant.TEXT_PLAY), text(TextConstant.TEXT_BUY));
	}

	void paintMessage(Graphics g)
	{
		g.setColor(0xffffff);
		// Lines stop at row 222, above the soft-key labels.
		for (int i = messageTop, y = messageY; i < messageLines.size() && y < 222; i++, y += smallFont.getHeight())
			g.drawString((String) messageLines.elementAt(i), 10, y, Graphics.TOP | Graphics.LEFT);
	}

	void drawFighter(Graphics g, int x, int y, int lean)
	{
		// lean 0, 1 or 2 puts the nose tip at y + 6, y + 9 or y + 12, for climbing, level or
		// diving.
		int nose = y + 3 + 3 * lean;
		g.setColor(0xff8800);
		// The exhaust flickers 6, 8 or 10 pixels long with frameCount.
		g.fillRect(x - 4 - 2 * (frameCount % 3), y + 7, 6 + 2 * (frameCount % 3), 4);
		g.setColor(0x3399ff);
		g.fillTriangle(x, y + 4, x, y + 14, x + 28, nose + 3);
		g.setColor(0x99ccff);
		g.fillTriangle(x + 4, y, x + 16, y + 9, x + 4, y + 18);
	}

	void drawBox(Graphics g, int x, int y, int w, int h, String label, boolean selected, boolean open)
	{
		g.setColor(selected ? 0x3366cc : 0x222255);
		g.fillRect(x, y, w, h);
		g.setColor(open ? 0xffffff : 0x666666);
		g.drawRect(x, y, w, h);
		g.drawString(label, x + w / 2, y + (h - smallFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		if (!open)
		{
			// a padlock
			g.drawArc(x + w - 18, y + 4, 8, 10, 0, 180);
			g.fillRect(x + w - 20, y + 9, 12, 9);
		}
	}

	void drawTitle(Graphics g, String title)
	{
		g.setFont(bigFont);
		g.setColor(0xffdd44);
		drawCentered(g, title, 12);
		g.setFont(smallFont);
	}

	void drawSoftKeys(Graphics g, String left, String right)
	{
		g.setFont(smallFont);
		g.setColor(0xcccccc);
		g.drawString(left, 4, 238, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, 316, 238, Graphics.BOTTOM | Graphics.RIGHT);
	}

	void drawCentered(Graphics g, String s, int y)
	{
		g.drawString(s, 160, y, Graphics.TOP | Graphics.HCENTER);
	}

	void drawLines(Graphics g, Vector lines, int y)
	{
		for (int i = 0; i < lines.size(); i++)
			drawCentered(g, (String) lines.elementAt(i), y + i * g.getFont().getHeight());
	}
}
