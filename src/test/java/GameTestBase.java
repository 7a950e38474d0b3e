import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Game in MicroEmulator's headless mode and drives it with the
 * canvas's own key events, waiting for the loop thread to reach each state.
 */
public abstract class GameTestBase
{
	/**
	 * -6 and -7 are the soft-key codes keyIndex maps directly. The others reach the game only
	 * through getGameAction.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	Game game;
	GameCanvas canvas;

	/** Starts the MIDlet under that locale (null: none) and waits for the main menu */
	void start(String locale)
	{
		// Must be set before the MIDlet starts, since the canvas reads it in its constructor.
		if (locale == null)
			System.clearProperty("microedition.locale");
		else
			System.setProperty("microedition.locale", locale);
		// The system class loader lets the cast to Game and the field reads below use the test's
		// own classes.
		Headless.main(new String[] { "--appclassloader", "system", "Game" });
		attach();
	}

	void attach()
	{
		game = (Game) MIDletBridge.getCurrentMIDlet();
		canvas = game.canvas;
		waitFor("the main menu", () -> canvas.phase == 3 && canvas.screenState == 0);
	}

	@After
	public void stop() throws InterruptedException
	{
		if (canvas == null || !canvas.gameLoop.isAlive())
			return;
		// Phase 99 is also where the exit menu item leads; the loop thread is then joined.
		waitFor("the end of a transition", () -> canvas.screenState == 0);
		canvas.phase = 99;
		canvas.gameLoop.join(10000);
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try
			{
				Thread.sleep(2);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the display has handled the events queued so far, such as hideNotify */
	void settle()
	{
		boolean[] done = { false };
		// callSerially runs after the events already queued, so the flag is set only after them.
		game.display.callSerially(() -> done[0] = true);
		waitFor("the display's events", () -> done[0]);
	}

	/** Presses and releases a key, then waits until it had its effect */
	void press(int key, BooleanSupplier effect)
	{
		// A press and its release both land before the next tick. That works because presses stay
		// set until resetKeyFlags reads them.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		waitFor("the effect of key " + key, effect);
	}

	/** Waits until the loop has gone round that many times */
	void waitTicks(int ticks)
	{
		for (int i = 0; i < ticks; i++)
		{
			// frameCount changes once per loop round.
			int frameCount = canvas.frameCount;
			waitFor("a tick", () -> canvas.frameCount != frameCount);
		}
	}

	/** Moves down the main menu to the item and opens it */
	void open(int item, int phase)
	{
		while (canvas.menuSelection != item)
		{
			int from = canvas.menuSelection;
			press(DOWN, () -> canvas.menuSelection != from);
		}
		press(FIRE, () -> canvas.phase == phase && canvas.screenState == 0);
	}

	/** Starts a new game from the menu and waits for the mission to run */
	void newGame()
	{
		open(0, 1);
		waitFor("the mission to run", () -> canvas.missionTicks > 0);
	}

	/** Pauses the mission with the left soft key; the test then steps it */
	void pause()
	{
		press(SOFT_LEFT, () -> canvas.paused);
	}

	/** Steps the paused mission with an enemy shot on the fighter */
	void shootFighter()
	{
		// A motionless shot on the fighter's centre hits on this tickGame call.
		canvas.enemyShots.addElement(new Frame(canvas.player.posX + 14, canvas.player.posY + 9, 0, 0, 0, 1, true));
		canvas.tickGame();
	}

	/** Takes the mission's enemies away as sent, and waits for the shop */
	void clearMission()
	{
		synchronized (canvas)
		{
			// The same total tickGame computes, so the next tick marks the mission cleared. The
			// lock matches tickGame's.
			canvas.enemiesSent = 10 + 5 * canvas.mission;
			canvas.enemies.removeAllElements();
		}
		waitFor("the shop", () -> canvas.phase == 100 && canvas.screenState == 0);
	}
}
