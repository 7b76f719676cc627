/*
 * Checks how the game starts and how it reacts when the phone is turned. It covers the states from
 * the logos through the sound question to the menu, the slider at 3 with sound on, and a black
 * landscape message that goes once the display turns back.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class StartTest
{
	@Test
	public void startGoesThroughTheLogosTheSoundQuestionAndLoadingToTheMenu()
	{
		Phone.toMenu(true);
		// toMenu records each new state in order, so this list is the whole start sequence.
		assertEquals("[21, 22, 25, 12, 0]", Phone.seen.toString());
		assertEquals(3, Phone.num("sliderValue"));
	}

	@Test
	public void landscapeAsksToTurnThePhoneBack()
	{
		Phone.toMenu(true);
		turn(320, 240);
		Phone.await(() -> Phone.pixel(2, 2) == 0, "the black landscape message");
		int white = 0;
		// Counts white pixels in the middle rows as the message's text.
		for (int x = 0; x < 240; x++)
			for (int y = 60; y < 180; y += 2)
				if (Phone.pixel(x, y) == 0xFFFFFF)
					white++;
		assertTrue("the message's text", white > 20);
		turn(240, 320);
		Phone.await(() -> Phone.pixel(2, 2) != 0, "the menu again");
	}

	/**
	 * Resizes the emulated display and tells the MIDlet that its size changed.
	 */
	private static void turn(int width, int height)
	{
		((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
		MIDletBridge.getMIDletAccess(GameMID.instance).getDisplayAccess().sizeChanged();
	}
}
