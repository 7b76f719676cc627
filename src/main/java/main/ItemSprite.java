package main;

import javax.microedition.lcdui.Image;

// A stage's picture strip: the picture above, the same with the answers marked below.
public final class ItemSprite
{
	Image image;
	int width;
	int height;

	public ItemSprite(DifferenceBoard board, String path)
	{
		image = ImageLoader.loadImage(path);
		width = image.getWidth();
		height = image.getHeight();
	}
}
