package main;

// What the phone can play: the MIDI tune, or else the MP3 one.
public final class Settings
{
	static boolean midiSupported = true;
}
