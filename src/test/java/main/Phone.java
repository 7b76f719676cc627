package main;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator with no display, as the phone does, and plays it as a player would.
final class Phone
{
	static MainCanvas canvas;
	static final Vector seen = new Vector(); // the states shown since the start, in order

	static void toMenu(boolean soundOn)
	{
		// The emulator starts once for all tests, so only the first call's soundOn counts and seen
		// fills only then.
		if (canvas != null)
			return;
		// The portrait size the game lays out for.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "main.GameMID" });
		await(() -> GameMID.instance != null && Display.getDisplay(GameMID.instance).getCurrent() instanceof MainCanvas, "the game screen");
		canvas = (MainCanvas) Display.getDisplay(GameMID.instance).getCurrent();
		await(() -> {
			Integer now = Integer.valueOf(state());
			// Each state is recorded once per stay, for StartTest's order check.
			if (seen.isEmpty() || !seen.lastElement().equals(now))
				seen.addElement(now);
			// 21 is the first logo and 25 the sound question: left soft answers on, right soft
			// off.
			if (now.intValue() == 21)
				key(-2); // a player may press on during the logos
			if (now.intValue() == 25)
				key(soundOn ? -6 : -7);
			return now.intValue() == 0;
		}, "the main menu");
	}

	static Object get(Object owner, String name)
	{
		try
		{
			Field field = owner.getClass().getDeclaredField(name);
			// setAccessible lets it read a field whatever its access.
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static int num(String name)
	{
		// Only Integer fields can be read this way; any other type throws ClassCastException.
		return ((Integer) get(canvas, name)).intValue();
	}

	static int state()
	{
		return num("state");
	}

	static DifferenceBoard board()
	{
		return (DifferenceBoard) get(canvas, "board");
	}

	static void key(int code)
	{
		// Calls the canvas directly on the test thread, not through the emulator's keypad.
		canvas.keyPressed(code);
	}

	// a key held down through the phone's keypad, as the game reads it with getKeyStates
	static void hold(int code, long ms)
	{
		DisplayAccess keypad = MIDletBridge.getMIDletAccess(GameMID.instance).getDisplayAccess();
		keypad.keyPressed(code);
		pause(ms);
		keypad.keyReleased(code);
		// The wait after release lets the game see the key go up before the next step.
		pause(100);
	}

	static void tap(int x, int y)
	{
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	// taps difference i of the current stage, in the upper or the lower picture, dx pixels to its right
	static void tapDifference(int i, boolean upper, int dx)
	{
		DifferenceBoard b = board();
		// The lower picture starts frameOverlap pixels above the upper frame's bottom; scaledMap
		// holds the upper x,y at 0,1 and the lower at 2,3.
		int top = upper ? b.baseY : b.baseY + b.frameHeight - b.frameOverlap;
		tap(b.itemX + b.scaledMap[i][upper ? 0 : 2] + dx, top + b.scaledMap[i][upper ? 1 : 3]);
	}

	// taps the upper picture's corner, far from every difference
	static void miss()
	{
		tap(board().itemX + 1, board().baseY + 1);
	}

	// opens entry n of the main menu
	static void open(int entry)
	{
		waitFor(0);
		pause(100); // as fast as a player, not faster: the game notes the menu in its next frame
		while (num("menuIndex") != entry)
			key(-4);
		key(-5);
		waitFor(entry);
	}

	// right soft in a game: it slides the soft panel out, and once it is out goes on to the given state
	static void softRightUntil(int state)
	{
		await(() -> {
			// Right soft is pressed every 100 ms, since the first press only starts the panel
			// sliding.
			key(-7);
			pause(100);
			return state() == state;
		}, "state " + state);
	}

	// picks entry n of the pause menu
	static void pick(int entry)
	{
		waitFor(11);
		while (num("subIndex") != entry)
			key(-2);
		key(-5);
	}

	// the colour the screen shows at x, y
	static int pixel(int x, int y)
	{
		// Paints into a screen-sized image, so the colour is what paint draws.
		Image shot = Image.createImage(240, 320);
		canvas.paint(shot.getGraphics());
		int[] rgb = new int[1];
		shot.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is dropped, so compare against 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	static void waitFor(int state)
	{
		// The failure text carries the state and counters, to show where the wait stuck.
		await(() -> state() == state, "state " + state + ", still " + state() + " t" + MainCanvas.targetsLeft + " b" + num("bannerTimer") + " tl" + num("timeLeft") + " c" + MainCanvas.currentLevel);
	}

	static void await(BooleanSupplier condition, String what)
	{
		// Waits at most 15 seconds, polling every 10 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			pause(10);
		}
	}

	static void pause(long ms)
	{
		ImageLoader.sleep(ms);
	}
}
