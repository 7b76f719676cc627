/*
 * Plays stages chosen from the stage list. It checks that leaving during the next stage's banner
 * keeps the finished stage, that the list stops at stage 1, and that each stage's scaled map
 * follows its level data.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageListTest
{
	@Test(timeout = 180000)
	public void theStageListPlaysEachChosenStageAndComesBack()
	{
		Phone.toMenu(true);
		Phone.open(1);
		for (int i = 0; i < 5; i++)
			Phone.tapDifference(i, true, 0);
		Phone.await(() -> Phone.num("bannerTimer") > 15, "the next stage's banner");
		Phone.softRightUntil(11); // left during the banner
		assertEquals(0, MainCanvas.targetsLeft); // still the finished stage
		Phone.pick(3);
		Phone.open(2);
		// Fifteen presses of -3 stop at stage 1 without wrapping.
		for (int i = 0; i < 15; i++)
			Phone.key(-3);
		assertEquals(1, MainCanvas.currentLevel);

		Phone.key(-5);
		Phone.waitFor(10);
		// A chosen stage 1 starts with 90 seconds, so nine misses of ten seconds each run it out
		// to state 9.
		assertEquals(90, Phone.num("timeLimit"));
		for (int i = 0; i < 9; i++)
			Phone.miss();
		Phone.waitFor(9);
		Phone.key(-7);
		Phone.waitFor(2);
		Phone.key(-6);
		Phone.waitFor(10);
		Phone.softRightUntil(2);

		for (int stage = 1; stage <= 14; stage++)
		{
			assertEquals(stage, MainCanvas.currentLevel);
			Phone.key(-5);
			Phone.waitFor(10);
			DifferenceBoard board = Phone.board();
			// Entry 1 of difference 4 is the level data value times itemWidth, divided by 267 with
			// integer division.
			assertEquals(LevelData.differences[stage - 1][4][1] * board.itemWidth / 267, board.scaledMap[4][1]);
			for (int i = 0; i < 5; i++)
				Phone.tapDifference(i, true, 0);
			Phone.waitFor(8);
			Phone.pause(100); // as fast as a player, not faster: the game resets its banner count
			Phone.key(-7);
			Phone.waitFor(2);
			// -4 steps the list to the next stage, and at stage 14 it stays there.
			Phone.key(-4);
		}
		assertEquals(14, MainCanvas.currentLevel);
		Phone.key(-7);
		Phone.waitFor(0);
	}
}
