/*
 * Checks the pause menu: its index wraps between 0 and 3, and its entries lead to other screens
 * and back. It also checks that paused time is not counted, and that hiding the screen silences
 * the music and returns to the pause menu.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void thePauseMenuAndThePausedTimeIsNotCounted()
	{
		Phone.toMenu(true);
		Phone.open(1);
		Phone.softRightUntil(11);
		// timeLeft is read on entering the pause menu. After two seconds paused it may have fallen
		// by at most one.
		int left = Phone.num("timeLeft");
		while (Phone.num("subIndex") != 3)
			Phone.key(-2);
		// -2 wraps from 3 to 0, and -1 wraps back to 3.
		Phone.key(-2);
		assertEquals(0, Phone.num("subIndex"));
		Phone.key(-1);
		assertEquals(3, Phone.num("subIndex"));
		Phone.pick(1);
		Phone.waitFor(3);
		Phone.key(-5);
		Phone.waitFor(11);
		Phone.tap(120, 184); // the text
		Phone.waitFor(5);
		Phone.key(-7);
		Phone.waitFor(11);
		Phone.pause(2000);
		Phone.key(-7);
		Phone.waitFor(1);
		Phone.pause(300);
		assertTrue(Phone.num("timeLeft") >= left - 1);

		Phone.softRightUntil(11);
		// Entry 0 restarts the game at stage 1 with the full limit of 600.
		Phone.pick(0);
		Phone.waitFor(1);
		assertEquals(1, MainCanvas.currentLevel);
		assertEquals(600, Phone.num("timeLimit"));
		Phone.softRightUntil(11);
		Phone.pick(3);
		Phone.waitFor(0);
	}

	@Test
	public void hidingSilencesTheMusicAndShowingWaitsInThePauseMenu()
	{
		Phone.toMenu(true);
		Phone.open(1);
		Player music = ((Music) Phone.get(Phone.canvas, "musicPlayer")).player;
		assertEquals(Player.STARTED, music.getState());
		Phone.pause(300);
		int left = Phone.num("timeLeft");
		// hideNotify stops the music. showNotify then lands in the pause menu with the music still
		// off, and the music resumes only when -7 leaves that menu.
		Phone.canvas.hideNotify();
		assertNotEquals(Player.STARTED, music.getState());
		Phone.pause(2500);
		Phone.canvas.showNotify();
		assertEquals(11, Phone.state());
		assertNotEquals("silent in the pause menu", Player.STARTED, music.getState());
		Phone.key(-7);
		Phone.waitFor(1);
		assertEquals(Player.STARTED, music.getState());
		Phone.pause(300);
		assertTrue(Phone.num("timeLeft") >= left - 1);
		Phone.softRightUntil(11);
		Phone.pick(3);
		Phone.waitFor(0);
	}
}
