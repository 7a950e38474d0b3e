/*
 * JUnit tests that start the game in a chosen locale, drive its canvas with key presses, and check
 * the canvas fields behind the main menu and each screen it opens. Each test calls start first.
 * press sends a key and then waits until its condition holds, and the assertions read the canvas
 * state that results.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start and every screen the main menu opens, but a mission.
 */
public class MenuTest extends GameTestBase
{
	@Test
	public void startsThroughLoadingAndIntroToTheMenu()
	{
		start("en");
		// Right after start, the menu points at item 0, and introStep shows that the intro has run
		// through at least 48 steps.
		assertEquals(0, canvas.menuSelection);
		assertEquals("New game", canvas.labels[0]);
		assertTrue(canvas.introStep >= 48);
	}

	@Test
	public void menuSkipsItemOneAndDifficultyWrapsAndOffersContinueInAGame()
	{
		start("en");
		// DOWN from 0 lands on 2, so item 1 is skipped, and UP from 0 wraps round to 7, the last
		// item.
		press(DOWN, () -> canvas.menuSelection == 2);
		press(UP, () -> canvas.menuSelection == 0);
		press(UP, () -> canvas.menuSelection == 7);
		press(DOWN, () -> canvas.menuSelection == 0);
		newGame();
		press(SOFT_RIGHT, () -> canvas.phase == 3 && canvas.screenState == 0);
		// With a game under way, returning to the menu selects item 8, and DOWN from there wraps
		// to 0.
		assertEquals(8, canvas.menuSelection);
		press(DOWN, () -> canvas.menuSelection == 0);
		press(DOWN, () -> canvas.menuSelection == 2);
		// From 2, DOWN goes straight to 4, so item 3 is also skipped while a game is under way.
		press(DOWN, () -> canvas.menuSelection == 4);
	}

	@Test
	public void difficultyStoresTheChosenLevel()
	{
		start("en");
		open(3, 6);
		assertEquals(0, canvas.selectedItem);
		// The level moves up one per RIGHT, and FIRE saves it to difficulty and goes back to the
		// menu.
		press(RIGHT, () -> canvas.selectedItem == 1);
		press(RIGHT, () -> canvas.selectedItem == 2);
		press(FIRE, () -> canvas.phase == 3);
		assertEquals(2, canvas.difficulty);
	}

	@Test
	public void missionSelectStaysOnTheOnlyUnlockedMission()
	{
		start("en");
		open(2, 7);
		assertEquals(1, canvas.selectedItem);
		// The press conditions here are always true, so the waitTicks after them gives the key
		// time to act before selectedItem is checked.
		press(DOWN, () -> true);
		waitTicks(3);
		press(RIGHT, () -> true);
		waitTicks(3);
		assertEquals(1, canvas.selectedItem);
		press(SOFT_LEFT, () -> canvas.phase == 3 && canvas.screenState == 0);
	}

	@Test
	public void helpShowsTheHelpTextAndScrolls()
	{
		start("en");
		open(5, 8);
		assertTrue(canvas.messageLines.size() > 2);
		assertTrue(((String) canvas.messageLines.elementAt(0)).startsWith("Move the fighter"));
		// RIGHT scrolls the help text down by one line through messageTop, and LEFT scrolls it
		// back.
		press(RIGHT, () -> canvas.messageTop == 1);
		press(LEFT, () -> canvas.messageTop == 0);
		press(SOFT_LEFT, () -> canvas.phase == 3 && canvas.screenState == 0);
		open(6, 127);
		assertTrue(((String) canvas.messageLines.elementAt(0)).startsWith("A side-scrolling shooter"));
	}

	@Test
	public void exitDestroysTheMidlet() throws InterruptedException
	{
		start("en");
		open(7, 99);
		// The game loop gets up to ten seconds to finish before the test checks that it has
		// stopped.
		canvas.gameLoop.join(10000);
		assertFalse(canvas.gameLoop.isAlive());
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void textsComeInTheLocalesLanguage() throws InterruptedException
	{
		// Each row holds a locale, the first menu label, and the start of the help text; the null
		// locale expects the simplified Chinese texts.
		String[][] expected = { { "zh-TW", "新遊戲", "用方向鍵" }, { "en", "New game", "Move the fighter" },
				{ null, "新游戏", "用方向键" } };
		for (int i = 0; i < expected.length; i++)
		{
			start(expected[i][0]);
			assertEquals(expected[i][1], canvas.labels[0]);
			open(5, 8);
			assertTrue(((String) canvas.messageLines.elementAt(0)).startsWith(expected[i][2]));
			// Stopping after each round lets the next start begin afresh in its own locale.
			stop();
		}
	}
}
