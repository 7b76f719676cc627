package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone starts: it shows the one game screen.
public final class GameMID extends MIDlet
{
	static GameMID instance;
	private MainCanvas canvas;

	public GameMID()
	{
		// Tests find the running game through instance, so it is set as soon as the MIDlet is
		// built.
		instance = this;
	}

	protected void startApp()
	{
		// The canvas is made only once, so a later startApp keeps the game's state.
		if (canvas == null)
			canvas = new MainCanvas(false);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
