/*
 * Holds the two images of a spot-the-difference pair together with the frame, finger and spot
 * images, and a table of difference coordinates rescaled to the loaded image width. The
 * constructor loads everything and derives centred positions from Config.screenWidth. drawItem
 * then paints one sprite through a clip that is half the item height high, so each sprite image
 * shows only its top or bottom half.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DifferenceBoard
{
	/**
	 * Five rows of five values: the first four columns hold scaled copies of the map, and the
	 * fifth is always zero.
	 */
	int[][] scaledMap = new int[5][5];
	ItemSprite[] items;
	int hitRadius;
	int scrollOffset;
	int frameWidth;
	int frameHeight;
	int frameX;
	int baseY;
	int itemWidth;
	int itemHeight;
	int itemX;
	int pointerX;
	int pointerY;
	int spotX;
	int spotY;
	int fingerWidth;
	int fingerHeight;
	Image fingerImage;
	Image frameImage;
	Image spotImage;
	int frameOverlap;
	int pointerSpeed;
	long keyDownTime;

	public DifferenceBoard(String image1, String image2, int[][] map)
	{
		keyDownTime = 0;
		frameOverlap = Config.frameOverlap;
		pointerSpeed = 2;

		hitRadius = Config.hitRadius;
		items = new ItemSprite[2];
		items[0] = new ItemSprite(this, image1);
		items[1] = new ItemSprite(this, image2);

		fingerImage = ImageLoader.loadImage("/finger.png");
		
		frameImage = ImageLoader.loadImage("/gameframe.png");
		spotImage = ImageLoader.loadImage("/spot.png");
		frameWidth = frameImage.getWidth();
		frameHeight = frameImage.getHeight();

		scrollOffset = 0;
		frameX = (Config.screenWidth - frameWidth) / 2;
		// Size comes from the first sprite only, and all later layout uses it for both sprites.
		itemWidth = items[0].width;
		itemHeight = items[0].height;

		baseY = Config.boardTop;
		itemX = (Config.screenWidth - itemWidth) / 2;
		// The pointer and spot start at the item's horizontal midpoint, on the board's top row.
		pointerX = items[0].width / 2;
		pointerY = baseY;
		spotX = items[0].width / 2;
		spotY = baseY;

		fingerWidth = fingerImage.getWidth();
		fingerHeight = fingerImage.getHeight();

		// scale the difference coordinates from the 267-pixel reference width
		for (int rowIndex = 0; rowIndex < 5; rowIndex++)
		{
			// The map needs at least five rows of four values. Integer division truncates: 133
			// with itemWidth 200 gives 26600 / 267 = 99.
			for (int colIndex = 0; colIndex < 4; colIndex++)
				scaledMap[rowIndex][colIndex] = map[rowIndex][colIndex] * itemWidth / 267;
			// Set to zero whatever the map holds in that column.
			scaledMap[rowIndex][4] = 0;
		}
	}

	final void drawItem(int xPos, int yPos, ItemSprite sprite, Graphics g)
	{
		// Centres the item within the frame: xPos 20, frameWidth 200, itemWidth 180 gives 30.
		final int i = xPos + (frameWidth - itemWidth) / 2;
		g.setClip(itemX, yPos, itemWidth, itemHeight / 2);
		if (!MainCanvas.showAnswers) {
            g.drawImage(sprite.image, i, yPos, 0);
        }
        else {
            // Shifting up by half the height moves the image's lower half into the clip.
            g.drawImage(sprite.image, i, yPos - itemHeight / 2, 0);
        }
	}
}
