/**
 * Runs a thread that drives a phase-based state machine kept almost entirely in fields of the
 * shared GameCanvas. Each pass of run() may sleep, advances the frame counter, reads the one-shot
 * Pressed and ongoing Held key flags, and updates phase, mode, menu, shop or gameplay state. It
 * then clears the key flags and asks the canvas to repaint. Screen changes go through tickState():
 * a handler sets mode to the target and screenState to 3, tickState counts transitionProgress up,
 * copies mode into phase at screenState 2, then counts again before returning to 0. Setting phase
 * to 99 with no transition pending makes the loop call Game.exit() and end the thread.
 */
public class GameLoop extends Thread
{

	// ------------------------------------------------------------------------
	// ---- Instance Variables
	// ------------------------------------------------------------------------

	GameCanvas gameCanvas = null;
	Game game = null;
	/**
	 * Created at game over when the score beats the last entry of highScores; kept so the form
	 * object outlives the pass that opened it.
	 */
	PlayerNameForm nameForm;

	/**
	 * throttle() sleeps whatever is left of this period since the last frame ended, so 80 ms caps
	 * throttled passes near 12.5 per second.
	 */
	int frameDelay = 80; // frame animation rate in ms
	/**
	 * lastFrameTime starts at 0, so the first throttle() call sees a very large gap and sleeps
	 * only 1 ms.
	 */
	long lastFrameTime, now;

	/**
	 * bgScrollOffset starts at -38 and is reset to -38 in the gameplay branch; waitTicks counts
	 * phase 1 passes before input is handled and is only ever incremented in this class.
	 */
	int bgScrollOffset = -38, waitTicks = 0;

	/**
	 * Only stores the two references; the loop body runs once the thread is started and run() is
	 * entered.
	 */
	public GameLoop(GameCanvas gc, Game g)
	{
		gameCanvas = gc;
		game = g;
	}

	/**
	 * The game loop animation thread; loops until the game exits
	 */
	public void run()
	{
		// The loop has no exit condition of its own; the only way out is the break taken when
		// phase 99 is reached with no transition pending.
		while (true)
		{
			// Gameplay phase 1 always spends 60 ms asleep at the start of each pass, before any
			// other pacing.
			if (gameCanvas.phase == 1)
				pauseFor(60L);

			// frameCount advances only while unpaused and wraps from 10000 back to 0, so it stays
			// within 0..9999.
			if (!gameCanvas.paused)
			{
				gameCanvas.frameCount++;

				if (gameCanvas.frameCount > 9999)
					gameCanvas.frameCount = 0;
			}

			// Loading phases -3 to -1 are slowed by a fixed 40 ms per pass so their countdowns
			// take visible time.
			if (gameCanvas.phase >= -3 && gameCanvas.phase <= -1)
				pauseFor(40L);

			// From mission 5 onward throttle() adds a variable sleep on top of the fixed pauses,
			// pacing each pass toward frameDelay.
			if (gameCanvas.mission >= 5)
				throttle();

			// A pending transition takes priority, so no phase input is read while screenState is
			// nonzero; the exit check below runs only after the transition settles.
			if (gameCanvas.screenState != 0)
			{
				tickState();
			}
			else if (gameCanvas.phase == 99)
			{
				// Breaking here skips the trailing resetKeyFlags and repaint calls, so no further
				// frame is drawn by this loop.
				gameCanvas.gameStarted = false;
				game.exit();
				break;
			}
			else if (gameCanvas.paused)
			{
				// Because this branch is tested before any phase, a paused game in every phase
				// idles 80 ms per pass here and only the left soft key resumes it.
				pauseFor(80L);
				if (gameCanvas.leftSoftPressed == 1)
				{
					gameCanvas.paused = false;
				}
			}
			else if (gameCanvas.phase == -2)
			{
				// Phase -2 runs 11 passes: countdown 1..9 only advance the loading bar, 10 also
				// resets the level, and 11 moves to phase -1 with countdown cleared.
				gameCanvas.countdown++;
				if (gameCanvas.countdown == 10)
					gameCanvas.resetLevel();
				gameCanvas.advanceLoadingBar();
				if (gameCanvas.countdown > 10)
				{
					gameCanvas.phase = -1;
					gameCanvas.countdown = 0;
				}
			}
			else if (gameCanvas.phase == -1)
			{
				// Phase -1 loads resources on pass 15 and on pass 16 starts a transition to mode
				// 0; tickState turns mode 0 into phase 0 with screenState 0 at once.
				gameCanvas.countdown++;
				if (gameCanvas.countdown == 15)
					gameCanvas.loadResources();
				if (gameCanvas.countdown > 15)
				{
					gameCanvas.mode = 0;
					gameCanvas.countdown = 0;
					gameCanvas.screenState = 3;
					// Held keys are released so a key held during loading does not carry into the
					// intro.
					gameCanvas.releaseKeys();
				}
			}
			else if (gameCanvas.phase == 0)
			{
				// The intro animation receives countdown values 1..48; at 48 the menu (mode 3) is
				// entered with screenState 2, which skips the first counting half of the
				// transition.
				gameCanvas.countdown++;
				gameCanvas.animateIntro(gameCanvas.countdown);
				if (gameCanvas.countdown >= 48)
				{
					gameCanvas.mode = 3;
					gameCanvas.countdown = 0;
					gameCanvas.screenState = 2;
				}
			}
			else
			{
				if (gameCanvas.phase == 3)
				{
					// menuSlide records the slide direction (1 up, 2 down); countdown then counts
					// seven passes (1..7) before the slide ends and both are cleared.
					if (gameCanvas.menuSlide > 0)
					{
						gameCanvas.countdown++;
					}
					if (gameCanvas.countdown > 6)
					{
						gameCanvas.countdown = 0;
						gameCanvas.menuSlide = 0;
					}
					// Index 1 is always skipped, before any wrap. With 9 labels and a game under
					// way, 2 goes to 0 and 0 wraps to 8, while 4 goes to 3 and then 2 because 3 is
					// skipped too. With no game under way, 0 wraps to labels.length - 2, here 7,
					// so the last label is never reached.
					if ((gameCanvas.leftPressed == 1) || (gameCanvas.upPressed == 1))
					{
						gameCanvas.menuSelection--;
						if (gameCanvas.menuSelection == 1)
							gameCanvas.menuSelection--;
						gameCanvas.menuSlide = 1;
						gameCanvas.countdown = 0;
						if (gameCanvas.gameUnderWay)
						{
							if (gameCanvas.menuSelection < 0)
								gameCanvas.menuSelection = gameCanvas.labels.length - 1;
							else if (gameCanvas.menuSelection == 3)
								gameCanvas.menuSelection--;
						}
						else if (gameCanvas.menuSelection < 0)
							gameCanvas.menuSelection = gameCanvas.labels.length - 2;
					}
					else if (gameCanvas.rightPressed == 1 || gameCanvas.downPressed == 1)
					{
						// Moving down with 9 labels: 0 goes to 1 then 2; with no game under way 7
						// goes to 8, which exceeds 7 and wraps to 0; with a game under way 2 goes
						// to 3 and then 4.
						gameCanvas.menuSelection++;
						if (gameCanvas.menuSelection == 1)
							gameCanvas.menuSelection++;
						gameCanvas.menuSlide = 2;
						gameCanvas.countdown = 0;
						if (gameCanvas.gameUnderWay)
						{
							if (gameCanvas.menuSelection > gameCanvas.labels.length - 1)
								gameCanvas.menuSelection = 0;
							else if (gameCanvas.menuSelection == 3)
								gameCanvas.menuSelection++;
						}
						else if (gameCanvas.menuSelection > gameCanvas.labels.length - 2)
							gameCanvas.menuSelection = 0;
					}
					else if (gameCanvas.rightSoftPressed == 1 || gameCanvas.firePressed == 1)
					{
						// Each selection starts a transition toward its screen by setting mode and
						// screenState 3; selections 0 and 8 lead to play, and selection 7 sets
						// phase 99 so the next pass exits.
						if (gameCanvas.menuSelection == 0 || gameCanvas.menuSelection == 8)
						{
							gameCanvas.mode = 1;
							gameCanvas.screenState = 3;
							gameCanvas.gameStarted = true;
						}
						else if (gameCanvas.menuSelection == 1)
						{
							gameCanvas.mode = 10;
							gameCanvas.screenState = 3;
						}
						else if (gameCanvas.menuSelection == 2)
						{
							gameCanvas.mode = 7;
							gameCanvas.screenState = 3;
						}
						else if (gameCanvas.menuSelection == 3)
						{
							gameCanvas.mode = 6;
							gameCanvas.screenState = 3;
						}
						else if (gameCanvas.menuSelection == 4)
						{
							gameCanvas.mode = 11;
							gameCanvas.screenState = 3;
						}
						else if (gameCanvas.menuSelection == 5)
						{
							gameCanvas.mode = 8;
							gameCanvas.screenState = 3;
						}
						if (gameCanvas.menuSelection == 6)
						{
							gameCanvas.mode = 127;
							gameCanvas.screenState = 3;
						}
						else if (gameCanvas.menuSelection == 7)
						{
							gameCanvas.phase = 99;
						}
					}
					else if (gameCanvas.gameUnderWay && gameCanvas.leftSoftPressed == 1)
					{
						// menuSelection 8 matters later: tickState calls startGame only for
						// selection 0 or 2, so this returns to the running game without restarting
						// it.
						gameCanvas.mode = 1;
						gameCanvas.screenState = 3;
						gameCanvas.menuSelection = 8;
					}
				}
				else if (gameCanvas.phase == 8)
				{
					// Phases 8 and 127 are handled the same way: left and right scroll the shown
					// message, and either soft key or fire starts a transition back to the menu.
					if (gameCanvas.leftPressed == 1)
					{
						gameCanvas.scrollMessageUp();
					}
					else if (gameCanvas.rightPressed == 1)
					{
						gameCanvas.scrollMessageDown();
					}
					else if (gameCanvas.leftSoftPressed == 1 || gameCanvas.rightSoftPressed == 1 || gameCanvas.firePressed == 1)
					{
						gameCanvas.mode = 3;
						gameCanvas.screenState = 3;
					}
				}
				else if (gameCanvas.phase == 127)
				{
					if (gameCanvas.leftPressed == 1)
					{
						gameCanvas.scrollMessageUp();
					}
					else if (gameCanvas.rightPressed == 1)
					{
						gameCanvas.scrollMessageDown();
					}
					else if (gameCanvas.leftSoftPressed == 1 || gameCanvas.rightSoftPressed == 1 || gameCanvas.firePressed == 1)
					{
						gameCanvas.mode = 3;
						gameCanvas.screenState = 3;
					}
				}
				else if (gameCanvas.phase == 10)
				{
					// Left and right set selectedItem to 0 or 1; either soft key returns to the
					// menu, and the choice stays only in selectedItem.
					if (gameCanvas.leftPressed == 1)
						gameCanvas.selectedItem = 0;
					else if (gameCanvas.rightPressed == 1)
						gameCanvas.selectedItem = 1;
					if (gameCanvas.leftSoftPressed == 1)
					{
						gameCanvas.mode = 3;
						gameCanvas.screenState = 3;
					}
					else if (gameCanvas.rightSoftPressed == 1 || gameCanvas.firePressed == 1)
					{
						gameCanvas.mode = 3;
						gameCanvas.screenState = 3;
					}
				}
				else if (gameCanvas.phase == 6)
				{
					// selectedItem is clamped to 0..2 and is copied to difficulty only on confirm,
					// so cancelling keeps the previous difficulty that tickState preloaded.
					if (gameCanvas.leftPressed == 1)
					{
						if (gameCanvas.selectedItem > 0)
							gameCanvas.selectedItem--;
					}
					else if (gameCanvas.rightPressed == 1)
					{
						if (gameCanvas.selectedItem < 2)
							gameCanvas.selectedItem++;
					}
					if (gameCanvas.leftSoftPressed == 1)
					{
						gameCanvas.mode = 3;
						gameCanvas.screenState = 3;
					}
					else if (gameCanvas.rightSoftPressed == 1 || gameCanvas.firePressed == 1)
					{
						gameCanvas.mode = 3;
						gameCanvas.screenState = 3;
						gameCanvas.difficulty = gameCanvas.selectedItem;
					}
				}
				else if (gameCanvas.phase == 7)
				{
					// Missions form two columns of four. Up and down wrap within
					// 1..highestMission. Left and right jump by 4, and right is capped at
					// highestMission. With highestMission 6, right from 3 gives 6 (not 7), left
					// from 6 gives 2, and up from 1 gives 6.
					if (gameCanvas.upPressed == 1)
					{
						gameCanvas.selectedItem = gameCanvas.selectedItem <= 1 ? gameCanvas.highestMission : gameCanvas.selectedItem - 1;
					}
					else if (gameCanvas.downPressed == 1)
					{
						gameCanvas.selectedItem = gameCanvas.selectedItem >= gameCanvas.highestMission ? 1 : gameCanvas.selectedItem + 1;
					}
					else if (gameCanvas.leftSoftPressed == 1)
					{
						gameCanvas.mode = 3;
						gameCanvas.screenState = 3;
					}
					else if (gameCanvas.leftPressed == 1)
					{
						if (gameCanvas.selectedItem > 4)
							gameCanvas.selectedItem -= 4;
					}
					else if (gameCanvas.rightPressed == 1)
					{
						if (gameCanvas.selectedItem <= 4)
						{
							if (gameCanvas.selectedItem + 4 > gameCanvas.highestMission)
								gameCanvas.selectedItem = gameCanvas.highestMission;
							else
								gameCanvas.selectedItem += 4;
						}
					}
					else if (gameCanvas.rightSoftPressed == 1 || gameCanvas.firePressed == 1)
					{

						// Selecting a mission keeps menuSelection at 2, which is why tickState
						// starts a new game for mode 1 in that case.
						gameCanvas.mode = 1;
						gameCanvas.screenState = 3;
						gameCanvas.mission = gameCanvas.selectedItem;
					}
				}
				else if (gameCanvas.phase == 11)
				{
					// The left soft flag is cleared at once, so the same press is not seen again
					// before resetKeyFlags runs.
					if (gameCanvas.leftSoftPressed == 1 || gameCanvas.rightSoftPressed == 1 || gameCanvas.firePressed == 1)
					{
						gameCanvas.leftSoftPressed = 0;
						gameCanvas.mode = 3;
						gameCanvas.screenState = 3;
					}
				}
				else if (gameCanvas.phase == 100)
				{
					// The shop lists items 1..8 in two columns; up and down stop at 1 and 8
					// without wrapping, and each move shows that item's info line for 75.
					if (gameCanvas.upPressed == 1)
					{
						gameCanvas.selectedItem = gameCanvas.selectedItem <= 1 ? 1 : gameCanvas.selectedItem - 1;
						// Text follows the language flags: base arrays when untranslated, then
						// Traditional, then English; if translated with neither flag set, nothing
						// is shown.
						if (!GameCanvas.translated)
							gameCanvas.showMessage(gameCanvas.infoLines[gameCanvas.selectedItem - 1],
									75);
						else if (GameCanvas.isChineseTraditional)
							gameCanvas.showMessage(gameCanvas.infoLinesTraditional[gameCanvas.selectedItem - 1],
									75);
						else if (GameCanvas.englishLang)
							gameCanvas.showMessage(gameCanvas.infoLinesEnglish[gameCanvas.selectedItem - 1],
									75);
					}
					else if (gameCanvas.downPressed == 1)
					{
						gameCanvas.selectedItem = gameCanvas.selectedItem >= 8 ? 8
								: gameCanvas.selectedItem + 1;
						if (!GameCanvas.translated)
							gameCanvas.showMessage(gameCanvas.infoLines[gameCanvas.selectedItem - 1],
									75);
						else if (GameCanvas.isChineseTraditional)
							gameCanvas.showMessage(gameCanvas.infoLinesTraditional[gameCanvas.selectedItem - 1],
									75);
						else if (GameCanvas.englishLang)
							gameCanvas.showMessage(gameCanvas.infoLinesEnglish[gameCanvas.selectedItem - 1],
									75);
					}
					else if (gameCanvas.leftPressed == 1)
					{
						if (gameCanvas.selectedItem > 4)
							gameCanvas.selectedItem -= 4;
						if (!GameCanvas.translated)
							gameCanvas.showMessage(gameCanvas.infoLines[gameCanvas.selectedItem - 1],
									75);
						else if (GameCanvas.isChineseTraditional)
							gameCanvas.showMessage(gameCanvas.infoLinesTraditional[gameCanvas.selectedItem - 1],
									75);
						else if (GameCanvas.englishLang)
							gameCanvas.showMessage(gameCanvas.infoLinesEnglish[gameCanvas.selectedItem - 1],
									75);
					}
					else if (gameCanvas.rightPressed == 1)
					{
						// Right adds 4 only in the left column: 3 becomes 7, while 6 stays 6.
						if (gameCanvas.selectedItem <= 4)
							gameCanvas.selectedItem += 4;
						if (!GameCanvas.translated)
							gameCanvas.showMessage(gameCanvas.infoLines[gameCanvas.selectedItem - 1],
									75);
						else if (GameCanvas.isChineseTraditional)
							gameCanvas.showMessage(gameCanvas.infoLinesTraditional[gameCanvas.selectedItem - 1],
									75);
						else if (GameCanvas.englishLang)
							gameCanvas.showMessage(gameCanvas.infoLinesEnglish[gameCanvas.selectedItem - 1],
									75);
					}
					else if (gameCanvas.leftSoftPressed == 1)
					{
						// Leaving the shop advances the mission and, when it passes
						// highestMission, raises it and saves; mission 4 with highest 4 becomes 5
						// with highest 5. menuSelection 8 stops tickState from calling startGame
						// after startNextLevel.
						gameCanvas.mode = 1;
						gameCanvas.screenState = 3;
						gameCanvas.menuSelection = 8;

						gameCanvas.mission++;
						if (gameCanvas.mission > gameCanvas.highestMission)
						{
							gameCanvas.highestMission = gameCanvas.mission;
							gameCanvas.saveScores();
						}
						gameCanvas.startNextLevel();
					}
					else if (gameCanvas.rightSoftPressed == 1 || gameCanvas.firePressed == 1)
					{
						// Each purchase spends bonus; shopMessages[0] is shown when bonus is
						// short, and the item's own message at index selectedItem - 1 when the
						// item is already at its cap.
						if (gameCanvas.selectedItem == 2)
						{
							// Bombs are capped at 9 and bought one at a time for 450.
							if (gameCanvas.player.bombs < 9)
							{
								if (gameCanvas.bonus >= 450)
								{
									gameCanvas.player.bombs++;
									gameCanvas.bonus -= 450;
								}
								else
								{
									if (!GameCanvas.translated)
										gameCanvas.showMessage(gameCanvas.shopMessages[0],
												75);
									else if (GameCanvas.isChineseTraditional)
										gameCanvas.showMessage(gameCanvas.shopMessagesTraditional[0],
												75);
									else if (GameCanvas.englishLang)
										gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[0],
												75);
								}
							}
							else
							{
								if (!GameCanvas.translated)
									gameCanvas.showMessage(gameCanvas.shopMessages[gameCanvas.selectedItem - 1],
											75);
								else if (GameCanvas.isChineseTraditional)
									gameCanvas.showMessage(
											gameCanvas.shopMessagesTraditional[gameCanvas.selectedItem - 1],
											75);
								else if (GameCanvas.englishLang)
									gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[gameCanvas.selectedItem - 1],
											75);
							}
						}
						else if (gameCanvas.selectedItem == 3)
						{
							// Armor below 15 is refilled to exactly 15 for 550, whatever the
							// shortfall: armor 7 with bonus 600 becomes armor 15 with bonus 50.
							if (gameCanvas.player.armor < 15)
							{
								if (gameCanvas.bonus >= 550)
								{
									gameCanvas.player.armor = 15;
									gameCanvas.bonus -= 550;
								}
								else
								{
									if (!GameCanvas.translated)
										gameCanvas.showMessage(gameCanvas.shopMessages[0],
												75);
									else if (GameCanvas.isChineseTraditional)
										gameCanvas.showMessage(gameCanvas.shopMessagesTraditional[0],
												75);
									else if (GameCanvas.englishLang)
										gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[0],
												75);
								}
							}
							else
							{
								if (!GameCanvas.translated)
									gameCanvas.showMessage(gameCanvas.shopMessages[gameCanvas.selectedItem - 1],
											75);
								else if (GameCanvas.isChineseTraditional)
									gameCanvas.showMessage(
											gameCanvas.shopMessagesTraditional[gameCanvas.selectedItem - 1],
											75);
								else if (GameCanvas.englishLang)
									gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[gameCanvas.selectedItem - 1],
											75);
							}
						}
						else if (gameCanvas.selectedItem == 4)
						{
							// The shield can be bought only while off; it turns on with 15 hits
							// for 1200.
							if (!gameCanvas.shieldOn)
							{
								if (gameCanvas.bonus >= 1200)
								{
									gameCanvas.shieldOn = true;
									gameCanvas.shieldHits = 15;
									gameCanvas.bonus -= 1200;
								}
								else
								{
									if (!GameCanvas.translated)
										gameCanvas.showMessage(gameCanvas.shopMessages[0],
												75);
									else if (GameCanvas.isChineseTraditional)
										gameCanvas.showMessage(gameCanvas.shopMessagesTraditional[0],
												75);
									else if (GameCanvas.englishLang)
										gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[0],
												75);
								}
							}
							else
							{
								if (!GameCanvas.translated)
									gameCanvas.showMessage(gameCanvas.shopMessages[gameCanvas.selectedItem - 1],
											75);
								else if (GameCanvas.isChineseTraditional)
									gameCanvas.showMessage(
											gameCanvas.shopMessagesTraditional[gameCanvas.selectedItem - 1],
											75);
								else if (GameCanvas.englishLang)
									gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[gameCanvas.selectedItem - 1],
											75);
							}
						}
						else if (gameCanvas.selectedItem == 5)
						{
							// Item 5 covers gun levels 5..7: from below 4 one purchase jumps to 5,
							// then each adds one up to 7. gunLevel 2 with bonus 700 becomes 5 with
							// 400, then 6 with 100.
							if (gameCanvas.bonus >= 300)
							{
								if (gameCanvas.player.gunLevel >= 5 && gameCanvas.player.gunLevel < 7)
								{
									gameCanvas.player.gunLevel++;
									gameCanvas.bonus -= 300;
								}
								else if (gameCanvas.player.gunLevel < 4)
								{
									gameCanvas.player.gunLevel = 5;
									gameCanvas.bonus -= 300;
								}
								else if (gameCanvas.player.gunLevel == 7)
								{
									if (!GameCanvas.translated)
										gameCanvas.showMessage(gameCanvas.shopMessages[gameCanvas.selectedItem - 1],
												75);
									else if (GameCanvas.isChineseTraditional)
										gameCanvas.showMessage(
												gameCanvas.shopMessagesTraditional[gameCanvas.selectedItem - 1],
												75);
									else if (GameCanvas.englishLang)
										gameCanvas.showMessage(
												gameCanvas.shopMessagesEnglish[gameCanvas.selectedItem - 1],
												75);
								}
							}
							else
							{
								if (!GameCanvas.translated)
									gameCanvas.showMessage(gameCanvas.shopMessages[0], 75);
								else if (GameCanvas.isChineseTraditional)
									gameCanvas.showMessage(gameCanvas.shopMessagesTraditional[0],
											75);
								else if (GameCanvas.englishLang)
									gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[0],
											75);
							}
						}
						else if (gameCanvas.selectedItem == 6)
						{
							// Item 6 covers gun levels 1..3: below 3 adds one, and any level above
							// 3 drops to 1, so gunLevel 6 with bonus 300 becomes 1 with bonus 0.
							if (gameCanvas.bonus >= 300)
							{
								if (gameCanvas.player.gunLevel < 3)
								{
									gameCanvas.player.gunLevel++;
									gameCanvas.bonus -= 300;
								}
								else if (gameCanvas.player.gunLevel > 3)
								{
									gameCanvas.player.gunLevel = 1;
									gameCanvas.bonus -= 300;
								}
								else if (gameCanvas.player.gunLevel == 3)
								{
									if (!GameCanvas.translated)
										gameCanvas.showMessage(gameCanvas.shopMessages[gameCanvas.selectedItem - 1],
												75);
									else if (GameCanvas.isChineseTraditional)
										gameCanvas.showMessage(
												gameCanvas.shopMessagesTraditional[gameCanvas.selectedItem - 1],
												75);
									else if (GameCanvas.englishLang)
										gameCanvas.showMessage(
												gameCanvas.shopMessagesEnglish[gameCanvas.selectedItem - 1],
												75);
								}
							}
							else
							{
								if (!GameCanvas.translated)
									gameCanvas.showMessage(gameCanvas.shopMessages[0], 75);
								else if (GameCanvas.isChineseTraditional)
									gameCanvas.showMessage(gameCanvas.shopMessagesTraditional[0],
											75);
								else if (GameCanvas.englishLang)
									gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[0],
											75);
							}
						}
						else if (gameCanvas.selectedItem == 7)
						{
							// Item 7 covers weapons 1..3: below 3 adds one, 4 or more returns to
							// 1, and 3 shows the cap message.
							if (gameCanvas.bonus >= 350)
							{
								if (gameCanvas.player.weapon < 3)
								{
									gameCanvas.player.weapon++;
									gameCanvas.bonus -= 350;
								}
								else if (gameCanvas.player.weapon >= 4)
								{
									gameCanvas.player.weapon = 1;
									gameCanvas.bonus -= 350;
								}
								else if (gameCanvas.player.weapon == 3)
								{
									if (!GameCanvas.translated)
										gameCanvas.showMessage(gameCanvas.shopMessages[gameCanvas.selectedItem - 1],
												75);
									else if (GameCanvas.isChineseTraditional)
										gameCanvas.showMessage(
												gameCanvas.shopMessagesTraditional[gameCanvas.selectedItem - 1],
												75);
									else if (GameCanvas.englishLang)
										gameCanvas.showMessage(
												gameCanvas.shopMessagesEnglish[gameCanvas.selectedItem - 1],
												75);
								}
							}
							else
							{
								if (!GameCanvas.translated)
									gameCanvas.showMessage(gameCanvas.shopMessages[0], 75);
								else if (GameCanvas.isChineseTraditional)
									gameCanvas.showMessage(gameCanvas.shopMessagesTraditional[0],
											75);
								else if (GameCanvas.englishLang)
									gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[0],
											75);
							}
						}
						else if (gameCanvas.selectedItem == 8)
						{
							// Item 8 covers weapons 4..6: 3 or less jumps to 4, 4 and 5 add one,
							// and 6 shows the cap message.
							if (gameCanvas.bonus >= 350)
							{
								if (gameCanvas.player.weapon >= 4 && gameCanvas.player.weapon < 6)
								{
									gameCanvas.player.weapon++;
									gameCanvas.bonus -= 350;
								}
								else if (gameCanvas.player.weapon <= 3)
								{
									gameCanvas.player.weapon = 4;
									gameCanvas.bonus -= 350;
								}
								else if (gameCanvas.player.weapon == 6)
								{
									if (!GameCanvas.translated)
										gameCanvas.showMessage(gameCanvas.shopMessages[gameCanvas.selectedItem - 1],
												75);
									else if (GameCanvas.isChineseTraditional)
										gameCanvas.showMessage(
												gameCanvas.shopMessagesTraditional[gameCanvas.selectedItem - 1],
												75);
									else if (GameCanvas.englishLang)
										gameCanvas.showMessage(
												gameCanvas.shopMessagesEnglish[gameCanvas.selectedItem - 1],
												75);
								}
							}
							else
							{
								if (!GameCanvas.translated)
									gameCanvas.showMessage(gameCanvas.shopMessages[0], 75);
								else if (GameCanvas.isChineseTraditional)
									gameCanvas.showMessage(gameCanvas.shopMessagesTraditional[0],
											75);
								else if (GameCanvas.englishLang)
									gameCanvas.showMessage(gameCanvas.shopMessagesEnglish[0],
											75);
							}
						}
					}
					// price shown for the selected shop item
					if (gameCanvas.selectedItem == 1)
						gameCanvas.shopPrice = 0;
					else if (gameCanvas.selectedItem == 2)
						gameCanvas.shopPrice = 450;
					else if (gameCanvas.selectedItem == 3)
						gameCanvas.shopPrice = 550;
					else if (gameCanvas.selectedItem == 4)
						gameCanvas.shopPrice = 1200;
					else if (gameCanvas.selectedItem == 5 || gameCanvas.selectedItem == 6)
						gameCanvas.shopPrice = 300;
					else if (gameCanvas.selectedItem == 7 || gameCanvas.selectedItem == 8)
						gameCanvas.shopPrice = 350;
				}
				else if (gameCanvas.phase == 1)
				{
					// Input is ignored until waitTicks exceeds twice startDelay; with startDelay
					// 10, 21 passes only count and the 22nd handles input.
					if (waitTicks <= 2 * gameCanvas.startDelay)
					{
						waitTicks++;
					}
					else if (!gameCanvas.nameEntry)
					{
						// After this sets paused, later passes are taken by the paused branch near
						// the top of the loop.
						if ((gameCanvas.leftSoftPressed == 1) && (!gameCanvas.paused))
						{
							gameCanvas.paused = true;
						}
						else if (gameCanvas.paused)
						{
							if (gameCanvas.leftSoftPressed == 1)
								gameCanvas.paused = false;
						}
						else if (gameCanvas.gameOver)
						{
							// After game over, countdown drops each pass; when it reaches 0 or a
							// soft key or fire is pressed, either the name form opens or the menu
							// returns.
							gameCanvas.countdown--;
							if ((gameCanvas.countdown <= 0) || (gameCanvas.leftSoftPressed == 1) || (gameCanvas.rightSoftPressed == 1)
									|| (gameCanvas.firePressed == 1))
							{
								// Only the last highScores entry is compared, so a score must beat
								// that entry to be entered.
								if (gameCanvas.score > gameCanvas.highScores[gameCanvas.highScores.length - 1])
								{
									gameCanvas.nameEntry = true;
									// nameEntry stays true, so the phase 1 handling below is
									// skipped while it remains set.
									nameForm = new PlayerNameForm(gameCanvas.display, gameCanvas, gameCanvas.score);
									nameForm.show();
								}
								else
								{
									gameCanvas.mode = 3;
									gameCanvas.countdown = 0;
									gameCanvas.screenState = 3;
									gameCanvas.menuSelection = 0;
								}
								// Clearing gameUnderWay makes menu wrapping exclude the last label
								// again.
								gameCanvas.gameUnderWay = false;
							}
						}
						else if (gameCanvas.rightSoftPressed == 1)
						{
							gameCanvas.mode = 3;
							gameCanvas.countdown = 0;
							gameCanvas.screenState = 3;
							// Selection 8 leads back to mode 1 without startGame, so the menu can
							// resume this game.
							gameCanvas.menuSelection = 8;
						}
						else
						{
							// No held keys resets the pose to 1; the moves below use 0 going up, 1
							// sideways and 2 going down.
							if (gameCanvas.heldCount == 0)
							{
								gameCanvas.player.animState = 1;
							}
							// Only one move is taken per pass, in a fixed priority order: up,
							// left, down, right, then keys 1, 7, 3 and 9, then bomb. Straight
							// moves step 8 px and diagonals step 5 px on each axis, inside a 320
							// by 240 field.
							if ((gameCanvas.player.armor > 0) && (!gameCanvas.missionCleared))
							{
								if (gameCanvas.upHeld == 1 || gameCanvas.upPressed == 1)
								{
									gameCanvas.player.animState = 0;
									// The >= 8 check keeps y from going negative: y 7 does not
									// move.
									if (gameCanvas.player.posY >= 8)
									{
										gameCanvas.player.posY -= 8;
									}
								}
								else if (gameCanvas.leftHeld == 1 || gameCanvas.leftPressed == 1)
								{
									gameCanvas.player.animState = 1;
									if (gameCanvas.player.posX >= 8)
									{
										gameCanvas.player.posX -= 8;
									}
								}
								else if (gameCanvas.downHeld == 1 || gameCanvas.downPressed == 1)
								{
									gameCanvas.player.animState = 2;
									// posY 211 passes 240 - 29 and becomes 219, while 212 stays
									// put.
									if (gameCanvas.player.posY <= (240 - 29))
									{
										gameCanvas.player.posY += 8;
									}
								}
								else if (gameCanvas.rightHeld == 1 || gameCanvas.rightPressed == 1)
								{
									gameCanvas.player.animState = 1;
									// posX 290 passes 320 - 30 and becomes 298, while 291 stays
									// put.
									if (gameCanvas.player.posX <= (320 - 30))
									{
										gameCanvas.player.posX += 8;
									}
								}
								else if (gameCanvas.key1Held == 1 || gameCanvas.key1Pressed == 1)
								{
									gameCanvas.player.animState = 0;
									if (gameCanvas.player.posY >= 5)
									{
										gameCanvas.player.posY -= 5;
									}
									if (gameCanvas.player.posX >= 5)
									{
										gameCanvas.player.posX -= 5;
									}
								}
								else if (gameCanvas.key7Held == 1 || gameCanvas.key7Pressed == 1)
								{
									gameCanvas.player.animState = 2;
									if (gameCanvas.player.posY <= (240 - 26))
									{
										gameCanvas.player.posY += 5;
									}
									if (gameCanvas.player.posX >= 5)
									{
										gameCanvas.player.posX -= 5;
									}
								}
								else if (gameCanvas.key3Held == 1 || gameCanvas.key3Pressed == 1)
								{
									gameCanvas.player.animState = 0;
									if (gameCanvas.player.posY >= 5)
									{
										gameCanvas.player.posY -= 5;
									}
									if (gameCanvas.player.posX <= (320 - 27))
									{
										gameCanvas.player.posX += 5;
									}
								}
								else if (gameCanvas.key9Held == 1 || gameCanvas.key9Pressed == 1)
								{
									gameCanvas.player.animState = 2;
									if (gameCanvas.player.posY <= (240 - 26))
									{
										gameCanvas.player.posY += 5;
									}
									if (gameCanvas.player.posX <= (320 - 27))
									{
										gameCanvas.player.posX += 5;
									}
								}
								else if (gameCanvas.fireHeld == 1 && !gameCanvas.bombActive
										&& gameCanvas.player.bombs > 0)
								{
									gameCanvas.bombX = 320;
									gameCanvas.player.bombs--;
									gameCanvas.bombActive = true;
								}
							}
							// Once the mission is cleared, game logic stops, but sprites and the
							// background keep animating.
							if (!gameCanvas.missionCleared)
								gameCanvas.tickGame();
							gameCanvas.updateSprites();

							gameCanvas.scrollBackground();

							// scrollX wraps by scrollLimit; bgScrollOffset returns to -38 whenever
							// it is at least -scrollLimit, and otherwise gains scrollLimit.
							if (gameCanvas.scrollX >= gameCanvas.scrollLimit)
								gameCanvas.scrollX -= gameCanvas.scrollLimit;
							if (bgScrollOffset >= -(gameCanvas.scrollLimit))
								bgScrollOffset = -38;
							else
								bgScrollOffset += gameCanvas.scrollLimit;
						}
					}
				}
			}
			// Pressed flags are cleared after each pass, so a single press acts on exactly one
			// pass.
			gameCanvas.resetKeyFlags();
			gameCanvas.repaint();
			gameCanvas.serviceRepaints();
		}

	}

	/**
	 * Method to execute the thread sleep function and prevent it from throwing
	 * an exception
	 */
	public void pauseFor(long ms)
	{
		// An interrupted sleep is printed and swallowed, so the pause may end early and the loop
		// carries on.
		try
		{
			Thread.sleep(ms);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Throttles the animation rate in the game loop
	 */
	protected void throttle()
	{
		// Sleeps frameDelay minus the time since the last frame ended. With lastFrameTime 1000,
		// now 1030 gives a 50 ms sleep, now 1100 gives 1 ms, and exactly 80 ms elapsed gives 0 ms.
		now = System.currentTimeMillis();
		int diff = frameDelay;

		if (now - lastFrameTime > diff)
			diff = 1;
		else
			diff = frameDelay - (int) (now - lastFrameTime);

		try
		{
			Thread.sleep(diff);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		// Taken after the sleep, so the work of the next pass counts toward its elapsed time.
		lastFrameTime = System.currentTimeMillis();
	}

	/**
	 * This method steps the various transitions of the menu animation
	 */
	public void tickState()
	{
		// The about text is shown again on every tickState call while mode is 127, that is,
		// through the first half of the transition.
		if (gameCanvas.mode == 127)
		{
			if (!GameCanvas.translated)
				gameCanvas.showMessage(gameCanvas.aboutText, 111);
			else if (GameCanvas.isChineseTraditional)
				gameCanvas.showMessage(gameCanvas.aboutTextTraditional, 111);
			else if (GameCanvas.englishLang)
				gameCanvas.showMessage(gameCanvas.aboutTextEnglish, 111);
		}
		// Both arrays are indexed by transitionStyle (0..4) and give the threshold and the step
		// for each style. Style 2 steps by 4 and first exceeds 33 at 36, on the 9th call; style 3
		// needs 17 calls.
		int[] limit = { 8, 5, 33, 16, 8 };
		int[] counter = { 1, 1, 4, 1, 1 };
		if (gameCanvas.screenState == 3)
		{
			// transitionProgress is not cleared when the first half ends; the screenState 2 step
			// clears it.
			gameCanvas.transitionProgress += counter[gameCanvas.transitionStyle];
			if (gameCanvas.transitionProgress > limit[gameCanvas.transitionStyle])
			{
				gameCanvas.screenState--;
			}
		}
		else if (gameCanvas.screenState == 2)
		{
			// screenState 2 lasts one pass: it runs per-mode setup, then makes mode the new phase
			// and sets mode to -1; mode 0 goes straight to screenState 0 and skips the second
			// half.
			gameCanvas.screenState--;
			if (gameCanvas.mode == 0)
			{
				gameCanvas.screenState = 0;
			}
			else if (gameCanvas.mode == 1)
			{
				// Selection 0 (new game) and 2 (mission picked) start a game; selection 8 resumes
				// without one.
				if ((gameCanvas.menuSelection == 0) || (gameCanvas.menuSelection == 2))
				{
					gameCanvas.startGame();
				}
			}
			else if (gameCanvas.mode == 3)
			{
				gameCanvas.menuSlide = 0;
			}
			else if (gameCanvas.mode == 6)
			{
				// Preloads the current difficulty (mode 6) or mission (mode 7) so the picker opens
				// on it.
				gameCanvas.selectedItem = gameCanvas.difficulty;
			}
			else if (gameCanvas.mode == 7)
			{
				gameCanvas.selectedItem = gameCanvas.mission;
			}
			else if (gameCanvas.mode == 8)
			{
				if (!GameCanvas.translated)
					gameCanvas.showMessage(GameCanvas.getText(TextConstant.TEXT_HELP),
							111);
				else if (GameCanvas.isChineseTraditional)
					gameCanvas.showMessage(gameCanvas.helpTextTraditional,
							111);
				else if (GameCanvas.englishLang)
					gameCanvas.showMessage(gameCanvas.helpTextEnglish,
							111);
			}
			else if (gameCanvas.mode == 10)
			{
				gameCanvas.selectedItem = 1;
			}
			else if (gameCanvas.mode == 11)
			{
				// Scores are sorted before the high score screen becomes the phase.
				gameCanvas.sortScores();
			}
			else if (gameCanvas.mode == 100)
			{
				// Entering the shop selects item 1 and shows its first info line for 80.
				gameCanvas.selectedItem = 1;
				if (!GameCanvas.translated)
					gameCanvas.showMessage(gameCanvas.infoLines[0], 80);
				else if (GameCanvas.isChineseTraditional)
					gameCanvas.showMessage(gameCanvas.infoLinesTraditional[0], 80);
				else if (GameCanvas.englishLang)
					gameCanvas.showMessage(gameCanvas.infoLinesEnglish[0], 80);
			}
			gameCanvas.phase = gameCanvas.mode;
			gameCanvas.mode = -1;
			gameCanvas.transitionProgress = 0;
		}
		else if (gameCanvas.screenState == 1)
		{
			// The second half counts from 0 again to the same limit, then clears progress and
			// returns to screenState 0 so run() handles phase input.
			gameCanvas.transitionProgress += counter[gameCanvas.transitionStyle];
			if (gameCanvas.transitionProgress > limit[gameCanvas.transitionStyle])
			{
				gameCanvas.transitionProgress = 0;
				gameCanvas.screenState--;
			}
		}
	}

}
