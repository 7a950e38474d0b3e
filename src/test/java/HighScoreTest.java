/*
 * Plays whole games through the headless emulator to check the high-score path: a game lost with a
 * given score, the name given in the form, the sorted table, and the record store kept across a
 * restart. Each test starts under English and drives the game with key presses and direct field
 * changes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The name form after a game over, the high-score table and what is saved on
 * the phone.
 */
public class HighScoreTest extends GameTestBase
{
	@Test
	public void aBeatenScoreAsksForANameAndGoesInTheTable()
	{
		start("en");
		enterName(300, "Ann", true);
		assertEquals("Ann", canvas.highScoreNames[0]);
		// A blank name is stored as Player, and the new best pushes Ann down.
		enterName(500, "  ", true);
		assertArrayEquals(new String[] { "Player", "Ann", "---", "---", "---" }, canvas.highScoreNames);
		assertArrayEquals(new int[] { 500, 300, 0, 0, 0 }, canvas.highScores);
		// Back on the form leaves the table as it was.
		enterName(700, "Bo", false);
		assertEquals(500, canvas.highScores[0]);
	}

	@Test
	public void theTableListsTheScoresBestFirst()
	{
		start("en");
		canvas.highScores = new int[] { 100, 300, 0, 200, 0 };
		canvas.highScoreNames = new String[] { "C", "A", "-", "B", "-" };
		// Opening the table sorts the scores and moves the names with them.
		open(4, 11);
		assertArrayEquals(new String[] { "A", "B", "C", "-", "-" }, canvas.highScoreNames);
		press(FIRE, () -> canvas.phase == 3 && canvas.screenState == 0);
	}

	@Test
	public void scoresAndTheLastMissionAreKeptAfterARestart() throws InterruptedException
	{
		start("en");
		canvas.highestMission = 4;
		enterName(900, "Cy", true);
		// Item 7 takes the loop to phase 99, where it ends; the MIDlet then starts again and reads
		// the record store.
		open(7, 99);
		canvas.gameLoop.join(10000);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
		assertEquals("Cy", canvas.highScoreNames[0]);
		assertEquals(900, canvas.highScores[0]);
		assertEquals(4, canvas.highestMission);
	}

	/** Loses a game with that score, gives the name with OK (or Back), and leaves the high scores */
	void enterName(int score, String name, boolean ok)
	{
		newGame();
		pause();
		canvas.score = score;
		canvas.player.armor = 1;
		// One enemy shot on armor 1 ends the game.
		shootFighter();
		press(SOFT_LEFT, () -> canvas.nameEntry && game.display.getCurrent() == canvas.gameLoop.nameForm);
		settle();
		PlayerNameForm form = canvas.gameLoop.nameForm;
		form.nameField.setString(name);
		form.commandAction(ok ? form.okCommand : form.backCommand, form);
		waitFor("the high scores", () -> canvas.phase == 11 && canvas.screenState == 0);
		press(SOFT_LEFT, () -> canvas.phase == 3 && canvas.screenState == 0);
	}
}
