/*
 * Opens menu entry 6, backs out to the menu with the right soft, reopens it, and presses -6, which
 * must end the MIDlet.
 */
package main;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitEndsTheGameAndRightSoftGoesBack()
	{
		Phone.toMenu(true);
		Phone.open(6);
		Phone.key(-7);
		Phone.waitFor(0);
		Phone.key(-5);
		Phone.waitFor(6);
		Phone.key(-6);
		Phone.await(() -> MIDletBridge.getCurrentMIDlet() != GameMID.instance, "the game to end");
	}
}
