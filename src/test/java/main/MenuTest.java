/*
 * Drives the main menu, the volume slider and the two text screens with the sound question
 * answered off. It checks that the menu index wraps between 1 and 6 and that taps step it like
 * keys. It also checks that the music follows the slider and that text wraps within the line width
 * and scrolls.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

// The sound question is answered "off" here.
public class MenuTest
{
	@Test
	public void theMainMenuCyclesItsSixEntriesAndOpensEach()
	{
		Phone.toMenu(false);
		// From entry 1, -3 wraps round to 6 and -4 wraps back to 1.
		while (Phone.num("menuIndex") != 1)
			Phone.key(-4);
		Phone.key(-3);
		assertEquals(6, Phone.num("menuIndex"));
		Phone.key(-4);
		assertEquals(1, Phone.num("menuIndex"));
		// A tap left of the centre steps back and a tap right of it steps forward, just as the
		// keys do.
		Phone.tap(74, 240);
		assertEquals(6, Phone.num("menuIndex"));
		Phone.tap(166, 240);
		assertEquals(1, Phone.num("menuIndex"));
		// Entries 2 to 6 are each opened by a centre tap. Entry 3 is left with -5 and the others
		// with -7.
		for (int entry = 2; entry <= 6; entry++)
		{
			Phone.key(-4);
			Phone.tap(120, 240);
			Phone.waitFor(entry);
			Phone.key(entry == 3 ? -5 : -7);
			Phone.waitFor(0);
		}
		// One more -4 wraps to entry 1, the game, which is left through pause menu entry 3.
		Phone.key(-4);
		Phone.tap(120, 240);
		Phone.waitFor(1);
		Phone.softRightUntil(11);
		Phone.pick(3);
		Phone.waitFor(0);
	}

	@Test
	public void theVolumeGoesFromZeroToSixAndTheMusicFollowsIt()
	{
		Phone.toMenu(false);
		Player music = ((Music) Phone.get(Phone.canvas, "musicPlayer")).player;
		// With sound off the slider starts at 0, so a game's music must not start.
		assertEquals(0, Phone.num("sliderValue"));
		Phone.open(1);
		assertNotEquals(Player.STARTED, music.getState());
		Phone.softRightUntil(11);
		Phone.pick(3);

		Phone.open(3);
		// Eight presses of -4 stop at 6, the slider's top.
		for (int i = 0; i < 8; i++)
			Phone.key(-4);
		assertEquals(6, Phone.num("sliderValue"));
		// A tap at x 30 steps the slider down by one, and a tap at x 77 sets it to 2.
		Phone.tap(30, 125);
		assertEquals(5, Phone.num("sliderValue"));
		Phone.tap(77, 125);
		assertEquals(2, Phone.num("sliderValue"));
		Phone.key(-6);
		Phone.waitFor(0);
		Phone.open(1);
		// A nonzero volume now starts the music in a game, and entering the pause menu stops it.
		assertEquals(Player.STARTED, music.getState());
		Phone.softRightUntil(11);
		assertNotEquals(Player.STARTED, music.getState());
		Phone.pick(3);
		Phone.waitFor(0);
	}

	@Test
	public void theTextScreensWrapAndScroll()
	{
		Phone.toMenu(false);
		Phone.open(4);
		Vector lines = (Vector) Phone.get(Phone.canvas, "lines");
		assertTrue(lines.contains("Instructions:"));
		for (int i = 0; i < lines.size(); i++)
			assertTrue(lines.elementAt(i).toString(), Config.font.stringWidth((String) lines.elementAt(i)) <= Config.lineWidth);
		// Holding -2 scrolls down. A 4-pixel drag downward moves scrollY back by one step of 4,
		// and holding -1 returns it to 0.
		Phone.hold(-2, 500);
		int scrolled = Phone.num("scrollY");
		assertTrue(scrolled > 0);
		Phone.canvas.pointerPressed(120, 190);
		Phone.canvas.pointerDragged(120, 194);
		assertEquals(scrolled - 4, Phone.num("scrollY"));
		Phone.hold(-1, 1000);
		assertEquals(0, Phone.num("scrollY"));
		Phone.key(-7);
		Phone.waitFor(0);

		Phone.open(5);
		assertTrue(((Vector) Phone.get(Phone.canvas, "lines")).contains("Copyright, 2011"));
		// After the last word the delimiter moves pos to the text's end, so the loop stops and no
		// trailing space or empty line is added.
		assertEquals("so don't be risky.", ImageLoader.wrapText("so don't be risky. ", Config.font, Config.lineWidth, " ").lastElement());
		Phone.key(-7);
		Phone.waitFor(0);
	}
}
