/*
 * Plays whole games on the emulated phone through Phone. It checks that the music plays, that the
 * pointers move, that fourteen stages come without a repeat, that running out of time shows the
 * answers, and how hits and misses count.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

public class GameTest
{
	@Test
	public void aWholeGamePlaysFourteenDifferentStagesToTheEnd()
	{
		Phone.toMenu(true);
		Phone.open(1);
		assertEquals(Player.STARTED, ((Music) Phone.get(Phone.canvas, "musicPlayer")).player.getState());
		// Both pointers start here, and holding -4 for two seconds must move them right together
		// by the same distance.
		int upper = Phone.board().pointerX, lower = Phone.board().spotX;
		Phone.hold(-4, 2000);
		assertTrue("the pointers move right", Phone.board().pointerX > upper + 20);
		assertEquals(Phone.board().pointerX - upper, Phone.board().spotX - lower);

		Vector played = new Vector();
		for (int stage = 1; stage <= 14; stage++)
		{
			// randomLevel names the picture each stage shows, and a repeat within one game fails
			// the test.
			Integer picture = Integer.valueOf(Phone.num("randomLevel"));
			assertFalse("stage " + picture + " again", played.contains(picture));
			played.addElement(picture);
			// Key 35 and then -6 use the tool, after which exactly four of the five targets
			// remain.
			Phone.key(35);
			Phone.key(-6);
			assertEquals("the tool finds one, once a stage", 4, MainCanvas.targetsLeft);
			for (int i = 1; i < 5; i++)
			{
				int p = picture.intValue();
				// For these four picture and difference pairs the tap lands 18 pixels right of the
				// mapped spot. Odd i taps the lower picture and even i taps the upper one.
				boolean wide = p == 2 && i == 1 || p == 5 && i == 3 || p == 11 && i == 3 || p == 13 && i == 2;
				Phone.tapDifference(i, i % 2 == 0, wide ? 18 : 0);
				assertEquals("stage " + p + ", difference " + i, 4 - i, MainCanvas.targetsLeft);
			}
			if (stage < 14)
			{
				// Between stages the banner colour must appear at 30,130 before targetsLeft resets
				// to 5 for the next stage.
				Phone.await(() -> Phone.pixel(30, 130) == 0xFFE696, "the Stage banner");
				Phone.await(() -> MainCanvas.targetsLeft == 5, "the next stage");
			}
		}
		// After the fourteenth stage the game reaches state 8, and the right soft leads back to
		// the menu.
		Phone.waitFor(8);
		Phone.key(-7);
		Phone.waitFor(0);
	}

	@Test
	public void timeOverShowsTheAnswers()
	{
		Phone.toMenu(true);
		Phone.open(1);
		// A miss costs ten seconds, so sixty misses cost 600 seconds, the first stage's full limit
		// in a new game, and the game reaches state 9.
		for (int i = 0; i < 60; i++)
			Phone.miss();
		Phone.waitFor(9);
		DifferenceBoard board = Phone.board();
		int[] answers = new int[1];
		// Reads the strip's first column three quarters down, in its answer-marked lower half, and
		// expects that colour on screen at itemX+100, baseY+50.
		board.items[0].image.getRGB(answers, 0, 1, 0, board.itemHeight * 3 / 4, 1, 1);
		Phone.pause(100);
		assertEquals(answers[0] & 0xFFFFFF, Phone.pixel(board.itemX + 100, board.baseY + 50));
		Phone.key(-7);
		Phone.waitFor(0);
	}

	@Test
	public void aHitCountsOnceInEitherPictureAndAMissCostsTenSeconds()
	{
		Phone.toMenu(true);
		Phone.open(2);
		// Steps the stage list to stage 2 from either side.
		while (MainCanvas.currentLevel > 2)
			Phone.key(-3);
		while (MainCanvas.currentLevel < 2)
			Phone.key(-4);
		Phone.key(-5);
		Phone.waitFor(10);
		// Here an 18-pixel offset from difference 2 is a miss, so five targets stay and the limit
		// reads 80.
		Phone.tapDifference(2, true, 18);
		assertEquals(5, MainCanvas.targetsLeft);
		assertEquals(80, Phone.num("timeLimit"));
		Phone.await(() -> Phone.pixel(150, 260) == 0xDC1E1E, "the error mark");
		// Tapping difference 0 in both pictures lowers the count only once.
		Phone.tapDifference(0, true, 0);
		Phone.tapDifference(0, false, 0);
		assertEquals(4, MainCanvas.targetsLeft);
		Phone.tapDifference(1, false, 18); // stage 2 has a wider radius there
		assertEquals(3, MainCanvas.targetsLeft);
		// The hits leave the limit at 80, so only the miss cost time.
		assertEquals(80, Phone.num("timeLimit"));
		Phone.softRightUntil(2);
		Phone.key(-7);
		Phone.waitFor(0);
	}
}
