package main;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The looping tune: it plays while its volume is above 0.
public final class Music
{
	Player player;

	public Music(String path)
	{
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream(path), path.endsWith(".mid") ? "audio/midi" : "audio/mpeg");
			player.setLoopCount(-1);
			player.realize();
			player.prefetch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void setVolume(int level)
	{
		((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
		try
		{
			if (level == 0)
				player.stop();
			else if (player.getState() != Player.STARTED)
				player.start();
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}

	// stops the tune and winds it back to its start
	void stop()
	{
		try
		{
			player.stop();
			player.setMediaTime(0);
		}
		catch (MediaException e)
		{
			e.printStackTrace();
		}
	}
}
