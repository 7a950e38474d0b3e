/*
 * JUnit tests of what follows a cleared mission: the shop's prices and refusals, the upgrade
 * carried into the next mission, shot volleys for each gun level and weapon, choosing among
 * unlocked missions, and winning by clearing mission eight. Tests set bonus, highestMission and
 * the fighter's fields directly, then step through the shop or menu with key presses.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A cleared mission, the shop, what the fighter buys, and the next mission.
 */
public class ShopTest extends GameTestBase
{
	@Test
	public void theShopSellsWhatIsAffordableAndNotAtItsBest()
	{
		start("en");
		newGame();
		clearMission();
		assertEquals(1, canvas.selectedItem);
		assertEquals("Go on to the next mission", message());
		canvas.bonus = 500;
		// With a bonus of 500, item 2 costs 450. Buying it raises bombs from 3 to 4 and leaves 500
		// - 450 = 50 of bonus.
		press(DOWN, () -> canvas.selectedItem == 2 && canvas.shopPrice == 450);
		press(FIRE, () -> canvas.player.bombs == 4);
		assertEquals(50, canvas.bonus);
		press(DOWN, () -> canvas.selectedItem == 3);
		// Armor is still at its starting 15, so the armor item is refused.
		press(FIRE, () -> message().equals("Armor is full!"));
		press(DOWN, () -> canvas.selectedItem == 4);
		// The 50 left is not enough for item 4, so bonus stays at 50 and the shield stays off.
		press(FIRE, () -> message().equals("Not enough bonus!"));
		assertEquals(50, canvas.bonus);
		assertEquals(false, canvas.shieldOn);
	}

	@Test
	public void leavingTheShopStartsTheNextMissionWithTheUpgrade()
	{
		start("en");
		newGame();
		clearMission();
		canvas.bonus = 300;
		// RIGHT from item 1 jumps straight to item 5, where DOWN would have moved only one step.
		press(RIGHT, () -> canvas.selectedItem == 5);
		// With a bonus of 300, buying item 5 raises gunLevel from 1 to 5.
		press(FIRE, () -> canvas.player.gunLevel == 5);
		press(SOFT_LEFT, () -> canvas.phase == 1 && canvas.screenState == 0);
		waitFor("mission 2 to run", () -> canvas.missionTicks > 0);
		assertEquals(2, canvas.mission);
		assertEquals(2, canvas.highestMission);
		assertEquals(5, canvas.player.gunLevel);
		assertEquals(0, canvas.bonus);
	}

	@Test
	public void eachVolleyFollowsTheGunAndTheWeapon()
	{
		start("en");
		newGame();
		pause();
		// gun level, weapon, shots in a volley, damage of the first shot
		int[][] volleys = { { 1, 0, 1, 1 }, { 3, 0, 3, 1 }, { 6, 0, 1, 3 }, { 2, 3, 5, 1 }, { 1, 5, 5, 1 } };
		for (int i = 0; i < volleys.length; i++)
		{
			// Enemies and shots are cleared each round, so the shots counted belong to one fresh
			// volley and none are used up on an enemy.
			canvas.player.gunLevel = volleys[i][0];
			canvas.player.weapon = volleys[i][1];
			canvas.enemies.removeAllElements();
			canvas.playerShots.removeAllElements();
			while (canvas.playerShots.isEmpty())
				canvas.tickGame();
			// For example, gun level 6 fires a single shot of damage 3, and weapon 3 at gun level
			// 2 fires five shots.
			assertEquals(volleys[i][2], canvas.playerShots.size());
			assertEquals(volleys[i][3], ((Frame) canvas.playerShots.elementAt(0)).strength);
		}
	}

	@Test
	public void missionSelectStartsAnyUnlockedMission()
	{
		start("en");
		canvas.highestMission = 3;
		open(2, 7);
		press(DOWN, () -> canvas.selectedItem == 2);
		press(DOWN, () -> canvas.selectedItem == 3);
		// With three missions unlocked, DOWN cycles 1, 2, 3 and back to 1, and UP from 1 wraps to
		// 3.
		press(DOWN, () -> canvas.selectedItem == 1);
		press(UP, () -> canvas.selectedItem == 3);
		press(FIRE, () -> canvas.phase == 1 && canvas.missionTicks > 0);
		assertEquals(3, canvas.mission);
	}

	@Test
	public void clearingMissionEightWinsTheGame()
	{
		start("en");
		canvas.highestMission = 8;
		open(2, 7);
		press(UP, () -> canvas.selectedItem == 8);
		press(FIRE, () -> canvas.phase == 1 && canvas.missionTicks > 0);
		// Both fields are changed while holding the canvas lock, so code that also locks the
		// canvas sees them change together. Sending 50 enemies with none left on screen is what
		// clears the mission.
		synchronized (canvas)
		{
			canvas.enemiesSent = 50;
			canvas.enemies.removeAllElements();
		}
		// Clearing mission eight sets both gameOver and missionCleared, and the game then goes
		// back to the menu by itself.
		waitFor("the game won", () -> canvas.gameOver && canvas.missionCleared);
		waitFor("the menu", () -> canvas.phase == 3 && canvas.screenState == 0);
		assertEquals(false, canvas.gameUnderWay);
	}

	String message()
	{
		return (String) canvas.messageLines.elementAt(0);
	}
}
