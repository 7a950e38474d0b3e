/*
 * JUnit tests of play inside a mission: fighter start values, movement, kills, hits and game over,
 * bombs, pausing and continuing, and music. While a mission runs, the game loop advances it on its
 * own. After pause the mission stands still, so tests call tickGame themselves and can step it one
 * tick at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Playing a mission: GameLoop moves the fighter and steps tickGame; paused
 * missions are stepped by the test itself.
 */
public class MissionTest extends GameTestBase
{
	@Test
	public void newGameStartsMissionOneWithTheFightersStartValues()
	{
		start("en");
		newGame();
		assertEquals(1, canvas.mission);
		assertEquals(15, canvas.player.armor);
		assertEquals(3, canvas.player.bombs);
		assertEquals(1, canvas.player.gunLevel);
		assertEquals(0, canvas.player.weapon);
		assertEquals(0, canvas.score);
		assertTrue(canvas.gameUnderWay);
		int scroll = canvas.scrollX;
		// The scroll value is saved first, so a later change proves that the mission is running.
		waitFor("the background to scroll", () -> canvas.scrollX != scroll);
	}

	@Test
	public void holdingRightFliesToTheEdgeAndStops()
	{
		start("en");
		newGame();
		int x = canvas.player.posX;
		canvas.keyPressed(RIGHT);
		// The fighter is held to the right until it passes 290, then given three more ticks, so
		// the check below shows that it stops at 298.
		waitFor("the fighter at the right edge", () -> canvas.player.posX > 290);
		waitTicks(3);
		canvas.keyReleased(RIGHT);
		assertTrue(canvas.player.posX > x && canvas.player.posX <= 298);
		canvas.keyPressed(KEY_7);
		// Key 7 moves the fighter left and sets animState to 2; once the key is released,
		// animState goes back to 1.
		waitFor("the fighter to dive left", () -> canvas.player.posX < 290 && canvas.player.animState == 2);
		canvas.keyReleased(KEY_7);
		waitFor("the fighter to level", () -> canvas.player.animState == 1);
	}

	@Test
	public void enemiesComeAndAKillRaisesScoreAndBonus()
	{
		start("en");
		newGame();
		waitFor("an enemy", () -> canvas.enemies.size() > 0);
		pause();
		// The loop gives up after 400 ticks if no kill happens. Each tick it lines the fighter up
		// on the first enemy: for example, frameY 100 with imageIndex 0 gives posY 100 + 7 + 0 - 8
		// = 99.
		for (int i = 0; i < 400 && canvas.score == 0; i++)
		{
			if (canvas.enemies.size() > 0)
			{
				Frame enemy = (Frame) canvas.enemies.elementAt(0);
				canvas.player.posY = enemy.frameY + 7 + 2 * enemy.imageIndex - 8;
			}
			canvas.tickGame();
		}
		assertTrue(canvas.score == 50 || canvas.score == 100 || canvas.score == 200);
		// Score and bonus are checked to be equal after the first kill, so that kill added the
		// same amount to both.
		assertEquals(canvas.score, canvas.bonus);
		assertFalse(canvas.explosions.isEmpty());
	}

	@Test
	public void hitsTakeTheShieldFirstThenArmorAndNoArmorEndsTheGame()
	{
		start("en");
		newGame();
		pause();
		shootFighter();
		// The first hit takes armor from 15 down to 14.
		assertEquals(14, canvas.player.armor);
		canvas.shieldOn = true;
		canvas.shieldHits = 1;
		shootFighter();
		// A shield with one hit left takes the next hit in place of the armor, then switches off.
		assertEquals(14, canvas.player.armor);
		assertFalse(canvas.shieldOn);
		canvas.player.armor = 1;
		shootFighter();
		// With armor at 1, one more hit ends the game.
		assertTrue(canvas.gameOver);
		press(SOFT_LEFT, () -> canvas.phase == 3 && canvas.screenState == 0);
		assertFalse(canvas.gameUnderWay);
		// After game over, the menu returns at item 0 and not at the continue item.
		assertEquals(0, canvas.menuSelection);
	}

	@Test
	public void aBombSweepsTheEnemiesAwayButOnlyWithBombsLeft()
	{
		start("en");
		newGame();
		waitFor("an enemy", () -> canvas.enemies.size() > 0);
		canvas.keyPressed(FIRE);
		waitFor("the bomb", () -> canvas.bombActive);
		canvas.keyReleased(FIRE);
		// Launching a bomb uses one of the three bombs.
		assertEquals(2, canvas.player.bombs);
		// The enemies are copied before the sweep, since the live list changes as they are swept
		// away.
		Vector swept = (Vector) canvas.enemies.clone();
		waitFor("the sweep to leave the screen", () -> !canvas.bombActive);
		for (int i = 0; i < swept.size(); i++)
			assertFalse(canvas.enemies.contains(swept.elementAt(i)));
		assertTrue(canvas.score > 0);
		// With no bombs left, FIRE held for five ticks must not launch a bomb.
		canvas.player.bombs = 0;
		canvas.keyPressed(FIRE);
		waitTicks(5);
		canvas.keyReleased(FIRE);
		assertFalse(canvas.bombActive);
		assertEquals(0, canvas.player.bombs);
	}

	@Test
	public void pauseStopsThePlayAndContinueReturnsToTheSameMission()
	{
		start("en");
		newGame();
		pause();
		int ticks = canvas.missionTicks;
		canvas.score = 1234;
		long end = System.currentTimeMillis() + 500;
		waitFor("half a second", () -> System.currentTimeMillis() > end);
		// missionTicks stays the same for half a second while paused, so no tick ran in that time.
		assertEquals(ticks, canvas.missionTicks);
		press(SOFT_LEFT, () -> canvas.missionTicks > ticks);
		press(SOFT_RIGHT, () -> canvas.phase == 3 && canvas.screenState == 0);
		assertEquals(8, canvas.menuSelection);
		int left = canvas.missionTicks;
		// Continuing from item 8 resumes the same mission, and the score of 1234 set while paused
		// is kept.
		press(FIRE, () -> canvas.phase == 1 && canvas.missionTicks > left);
		assertEquals(1234, canvas.score);
	}

	@Test
	public void musicPlaysInAMissionAndStopsWhenTheMidletIsPaused() throws Exception
	{
		start("en");
		newGame();
		assertTrue(playing());
		game.pauseApp();
		assertFalse(playing());
		assertTrue(canvas.paused);
		game.startApp();
		assertTrue(playing());
	}

	/**
	 * Music counts as playing if either of the two players is in the STARTED state.
	 */
	boolean playing()
	{
		return canvas.musicPlayer.player1.getState() == Player.STARTED
				|| canvas.musicPlayer.player2.getState() == Player.STARTED;
	}

	/**
	 * Key code for the '7' key, which is the character value 55.
	 */
	static final int KEY_7 = '7';
}
