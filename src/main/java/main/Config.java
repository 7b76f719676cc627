package main;

import javax.microedition.lcdui.Font;

// The layout of the 240x320 portrait screen.
public final class Config
{
	/**
	 * Phone starts the emulator at this size and pixel() captures a 240x320 image, so both must
	 * change with it.
	 */
	static final int screenWidth = 240;
	static final int screenHeight = 320;
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// logo tiles
	static final int gridWidth = 8;
	static final int gridHeight = 4;

	// text screens
	static final int scrollStart = 0;
	/**
	 * MenuTest expects a 4-pixel drag to move scrollY by exactly this step.
	 */
	static final int scrollStepSize = 4;
	/**
	 * MenuTest checks that every wrapped line fits this width in Config.font.
	 */
	static final int lineWidth = 200;
	static final int visibleHeight = 220;
	static final int listTop = 40;

	// game screen: tool button, targets counter and timer below the pictures
	static final int buttonX = 10;
	static final int buttonYOffset = -32;
	static final int counterX = 200;
	static final int counterY = 258;
	static final int timerY = 256;

	// main menu
	static final int menuY = 230;
	static final int arrowX = 68;
	static final int arrowY = 232;
	static final int contentY = 40;
	static final int flowerOffset = 0;
	static final int cloudOffset = 0;
	static final int mainBackOffset = 0;
	static final int mainBackRabbitX = 150;
	static final int mainBackRabbitY = 120;

	static final int gameSoftOffset = 0;
	// the upper picture's top, the hit radius, and how far the lower frame overlaps the upper one
	static final int boardTop = 9;
	static final int hitRadius = 12;
	static final int frameOverlap = 8;
}
