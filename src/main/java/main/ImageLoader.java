package main;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Loads the images, and the small helpers the game shares.
public final class ImageLoader
{
	private static Random random = new Random();

	static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			// The checked error becomes unchecked, so callers need no try block.
			throw new RuntimeException("cannot load " + path);
		}
	}

	// a number from min to max, both included
	static int randomInt(int min, int max)
	{
		// nextInt needs a positive bound, so max must not be below min; 3 to 5 gives 3 +
		// nextInt(3).
		return min + random.nextInt(max - min + 1);
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	// the lines of text, each no wider than width, broken at the delimiter and at each '\n'
	static Vector wrapText(String text, Font font, int width, String delimiter)
	{
		Vector lines = new Vector();
		String line = "";
		int pos = 0;
		while (pos < text.length())
		{
			int end = text.indexOf(delimiter, pos);
			int newline = text.indexOf('\n', pos);
			// A newline before the next delimiter ends the line there, however short it is.
			boolean breaks = newline >= 0 && (end < 0 || newline < end);
			if (breaks)
				end = newline;
			else if (end < 0)
				end = text.length();
			String word = text.substring(pos, end);
			// Two delimiters in a row give an empty word, which adds nothing.
			if (word.length() > 0)
			{
				// A word wider than width on its own still gets a line by itself; words are never
				// split.
				if (line.length() > 0 && font.stringWidth(line + delimiter + word) > width)
				{
					lines.addElement(line);
					line = "";
				}
				line = line.length() > 0 ? line + delimiter + word : word;
			}
			if (breaks)
			{
				lines.addElement(line);
				line = "";
			}
			// This skips the one '\n' or the whole delimiter, so a trailing delimiter leaves no
			// empty last line.
			pos = end + (breaks ? 1 : delimiter.length());
		}
		if (line.length() > 0) // the last line, when the text does not end in '\n'
			lines.addElement(line);
		return lines;
	}
}
