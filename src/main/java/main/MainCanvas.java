/*
 * Runs a spot-the-difference game on a full-screen MIDP GameCanvas. The integer field state picks
 * the live screen. A thread started by the constructor loops forever in run: it updates timers,
 * cursors and animations, then paints through drawBackground, drawContent and drawHud before
 * flushGraphics. keyPressed changes state and game data for each key code, and pointerPressed maps
 * taps on screen regions to the same codes and calls keyPressed, so touch and keys share one path.
 * setupLevel builds the DifferenceBoard for each stage. The countdown comes from startTime and
 * timeLimit, and several handlers push startTime later so paused, hidden and between-stage time is
 * not counted.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

// This is the main game screen; it shows menus, scores, levels, and graphics.
public final class MainCanvas extends GameCanvas implements Runnable {

    private Image backImage;
    private Image mainBackImage;
    private Image mainBackRabbitImage;
    /**
     * Digit strip of 11 equal cells side by side. drawContent shows cell n by drawing the strip n
     * cells to the left inside a one-cell clip, and uses this copy for the count of differences
     * still to find.
     */
    private Image numImage;
    private Image stageImage;
    /**
     * Same strip file loaded a second time. drawContent uses this copy for the mm:ss timer,
     * drawing cell 10 between minutes and seconds.
     */
    private Image numImage2;
    /**
     * Three frames stacked vertically, each a third of the height. drawContent picks the frame
     * from animFrame once the hint tool has been used.
     */
    private Image toolImage;
    /**
     * Holds two arrows side by side. Each use clips to one half: the left half for the previous
     * arrow, the right half for the next.
     */
    private Image arrowImage;
    private Image rainbowImage;
    private Image gameBackRainbowImage;
    /**
     * Soft-key strip of three rows, each a third of the image height. drawHud shows its middle row
     * for the rising in-game key and its bottom row as the right key on other screens.
     */
    private Image softBarImage;
    /**
     * Loaded from the same file. drawHud shows its top row as the left key, and a third of its
     * height sizes the in-game panel travel and places the tool button.
     */
    private Image softBarImage2;
    /**
     * Strip of 7 rows, one label per row. Row menuIndex - 1 is the main-menu label, and row state
     * - 1 is the title of the screen with that state number.
     */
    private Image menuStrImage;
    /**
     * Grid of two columns by four rows of pause-menu labels. The selected entry is taken from the
     * left column and the others from the right.
     */
    private Image gameStrImage;
    private Image overImage;
    private Image logo1Image;
    private Image logo2Image;

    private Image gamePassImage;
    private Image blackFlowerImage;
    private Image cloudsBelowImage;
    private Image cloudsAboveImage;
    private Image exitImage;
    private Image soundImage;
    /**
     * Ten-cell digit strip for the stage number on the level list.
     */
    private Image backNumImage;
    /**
     * Box drawn behind the counter of differences still to find.
     */
    private Image stageBoxImage;
    private Image overBoxImage;
    /**
     * Two frames stacked vertically. The loading screen clips to one half and switches halves on
     * the parity of splashFrame.
     */
    private Image loadingSunImage;
    private Image loadingImage;
    /**
     * Ten-cell digit strip for the number on the next-stage banner.
     */
    private Image stageNumImage;
    private Image errImage;
    /**
     * Two cells side by side: a filled step on the left and an empty step on the right. Each
     * slider step shows one of them.
     */
    private Image volumeImage;
    private Image gameSoftImage;

    /**
     * Split into lines with wrapText each time the help screen opens.
     */
    private String helpText = GameText.instructionsText;
    private String aboutText = GameText.aboutText;

    /**
     * Rebuilt by wrapText from helpText or aboutText when the help or info screen opens.
     * drawContent draws its entries top to bottom, and the scroll limits depend on how many there
     * are.
     */
    private Vector lines = new Vector(); // holds the wrapped lines of the help/info text
    /**
     * Pixel offset of the text inside its clip window. Scrolling keeps it between 0 and
     * lines.size() times the font height minus visibleHeight, or at 0 when the text fits.
     */
    private int scrollY = Config.scrollStart;

    private int scrollStep = Config.scrollStepSize;
    /**
     * Width limit passed to wrapText when splitting help and info text.
     */
    private int lineWidth = Config.lineWidth;
    /**
     * Height of the text clip window, also the part of the text height that needs no scrolling.
     */
    private int visibleHeight = Config.visibleHeight;
    /**
     * Top of the text area; drawContent starts the text one label row below it.
     */
    private int listTop = Config.listTop;

    private int screenWidth = Config.screenWidth;
    private int screenHeight = Config.screenHeight;
    /**
     * Static, so every instance shares the font used for wrapping, measuring and drawing text.
     */
    private static Font font = Config.font;

    private DifferenceBoard board;  // holds current level images & logic
    /**
     * States used here: 0 main menu, 1 whole game, 2 level list, 3 volume, 4 help, 5 info, 6 exit
     * question, 8 screen after clearing a game or listed stage, 9 time over, 10 single listed
     * stage, 11 pause menu, 12 loading, 21 and 22 logos, 25 sound question.
     */
    private int state; // 0 = menu , 1 = level, etc

    /**
     * Columns and rows of the tile grid laid over each logo during its reveal.
     */
    private int gridWidth = Config.gridWidth;
    private int gridHeight = Config.gridHeight;
    /**
     * Each cell holds a value from ImageLoader.randomInt(0, 15). During a logo the cell stays
     * painted over while its value is above fadeStep, so the logo shows through in a random order
     * as fadeStep changes.
     */
    private int[][] tiles = new int[gridHeight][gridWidth]; // used in drawing the logo fade pattern

    /**
     * Runs from 1 to 6 and wraps in both directions. On select it becomes the new state, so entry
     * n opens the screen with state n.
     */
    private int menuIndex = 1;
    /**
     * Highlighted pause-menu entry, from 0 to 3 with wrap-around. 0 restarts the whole game, 1
     * opens volume, 2 opens info, 3 returns to the main menu.
     */
    private int subIndex = 0;
    /**
     * Limits the hint to once per stage. setupLevel and starting a listed stage clear it, and
     * while it is set run advances animFrame for the tool sprite.
     */
    private boolean toolUsed = false;

    /**
     * Left edge of the tool button. pointerPressed hit-tests the same position that drawContent
     * draws at.
     */
    private int buttonX = Config.buttonX;
    private int buttonYOffset = Config.buttonYOffset;

    /**
     * Position of the remaining-differences digit; its box is drawn half a digit left and a third
     * of a digit height above it.
     */
    private int counterX = Config.counterX;
    private int counterY = Config.counterY;
    /**
     * Vertical position of the mm:ss timer and of the miss marker next to it.
     */
    private int timerY = Config.timerY;
    /**
     * Row of the main-menu label, also the centre of the arrow and select tap regions.
     */
    private int menuY = Config.menuY;

    private int flowerOffset = Config.flowerOffset;
    private int cloudOffset = Config.cloudOffset;
    private int mainBackOffset = Config.mainBackOffset;

    private int backY = 0;
    /**
     * Top of the title label on menu-style screens; level list, volume and sound rows are placed
     * four label rows below it.
     */
    private int contentY = Config.contentY;
    private int gameSoftOffset = Config.gameSoftOffset;

    /**
     * Differences still to find on the current board. setupLevel sets it to 5, each newly marked
     * difference takes one off, and 0 ends the stage.
     */
    static int targetsLeft = 5;
    /**
     * In a whole game it is the number of the stage being played and indexes levelSequence. On the
     * level list it is the stage number shown and chosen.
     */
    static int currentLevel = 0;

    /**
     * Also the length of levelSequence and the top of the random picture range in setupLevel.
     */
    private int maxLevel = 14;
    /**
     * Volume steps from 0 to sliderMax. The player volume is 100 * sliderValue / sliderMax
     * percent, so 3 of 6 gives 50.
     */
    private int sliderValue = 0;

    private int sliderMax = 6;
    private Music musicPlayer;  // music handler
    /**
     * A whole game sets 600 seconds and a listed stage 90. Each miss takes 10 off, which moves the
     * shown countdown down by 10 at once.
     */
    private int timeLimit = 600; // in seconds, 10 min
    private int timeLeft = 600;
    /**
     * Origin of the countdown in milliseconds. timeLeft is timeLimit minus the whole seconds since
     * startTime, so moving startTime later gives time back.
     */
    private long startTime = 0;

    /**
     * Loading-screen frame counter from 0 to 7. Its parity picks the half of the sun image shown.
     */
    private int splashFrame = 0;
    /**
     * Rises to 17 while the tool is used. animFrame / 6 % 3 gives frame 0 for 0-5, 1 for 6-11 and
     * 2 for 12-17, so the sprite stops on its last frame.
     */
    private int animFrame = 0;

    /**
     * While set, run slides the in-game soft-key panel up, holds it, slides it down, and then
     * clears the flag.
     */
    private boolean showPanel = true;  // UI panel flag
    /**
     * Pixels the in-game right soft key has risen, from 0 up to one row of softBarImage2 (its
     * height / 3).
     */
    private int panelOffset = 0;

    /**
     * Set by hideNotify and cleared by showNotify or by leaving the pause menu. While it is set,
     * drawContent stops recomputing timeLeft.
     */
    private boolean paused = false;

    /**
     * Frames counted since all differences were found, capped at 70. The next-stage banner appears
     * from 15, and a listed stage ends when the count reaches 15.
     */
    private int bannerTimer = 0;
    /**
     * Set by run once the three-second wait after a cleared stage is over. The next loop then
     * loads the next stage or ends the game.
     */
    private boolean levelDone = false;

    /**
     * Records whether the last end or time-over screen came from a listed stage. If so, the right
     * soft key returns to the level list instead of the main menu.
     */
    private boolean retry = false;

    /**
     * Static and true only while state is 9. drawContent then draws the marks using the lower half
     * of the spot image.
     */
    static boolean showAnswers = false;

    /**
     * Miss marker flag. drawContent draws errImage while it is set and clears it 1000 ms after
     * hitTime.
     */
    private boolean hitFlash = false;
    private long hitTime = 0;

    /**
     * run sets it false in the main menu and true in the pause menu. The help, info, exit and
     * volume screens read it to decide whether their back key returns to the pause menu or the
     * main menu.
     */
    private boolean gameRunning = false;

    /**
     * Y of the last touch. pointerDragged scrolls by the change from it.
     */
    private int lastPointerY;  // last touch Y

    /**
     * 1-based picture number drawn for the current stage of a whole game. keyPressed uses it to
     * pick the per-picture hit radii.
     */
    private int randomLevel;  // next level

    // tracks which levels were used
    private int[] levelSequence = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * -1 means no pause is being timed. It holds the start of a pause-menu pause, and in a whole
     * game also the start of the three-second wait after a stage is cleared.
     */
    private long pauseStart = -1;

    /**
     * Frames the panel has stayed fully raised; at 70 it starts closing.
     */
    private int panelOutFrames = 0;

    /**
     * True while the in-game panel is fully raised. Only then does the right soft key pause the
     * game or leave it.
     */
    private boolean panelOut = false;
    private boolean panelClosing = false;

    /**
     * Logo reveal level. It starts at 1, counts up to 15, then back down to 0.
     */
    private int fadeStep = 1;
    private boolean fadeDirection = true;
    /**
     * Moment the canvas was hidden; showNotify measures the hidden span from it.
     */
    private long hideTime;
    private long elapsedTime;

    /**
     * Builds everything before the first frame: random logo tiles, every image, the music player
     * muted and the first logo state. The thread is started last, so run sees all fields set.
     */
    protected MainCanvas(boolean suppressKeyEvents) {
        // Passing false keeps key events flowing to keyPressed, which the menus rely on.
        // getKeyStates in run still reports held directions for cursor movement.
        super(false);
        setFullScreenMode(true);

        // === Initialize mosaic tile grid ===
        for (int x = gridWidth - 1; x >= 0; x--) {
            // Each tile gets its own random value, so the scan order has no effect on the result.
            for (int y = gridHeight - 1; y >= 0; y--) {
                tiles[y][x] = ImageLoader.randomInt(0, 15);
            }
        }

        splashFrame = 0;
        // === Load  images ===
        logo1Image = ImageLoader.loadImage("/logo1.png");
        logo2Image = ImageLoader.loadImage("/logo2.png");
        backImage = ImageLoader.loadImage("/back.png");
        arrowImage = ImageLoader.loadImage("/arrow.png");
        mainBackImage = ImageLoader.loadImage("/mainback.png");
        mainBackRabbitImage = ImageLoader.loadImage("/mainbackrabbit.png");

        rainbowImage = ImageLoader.loadImage("/rainbow.png");
        gameBackRainbowImage = ImageLoader.loadImage("/gamebackrainbow.png");
        blackFlowerImage = ImageLoader.loadImage("/blackflower.png");
        cloudsBelowImage = ImageLoader.loadImage("/cloudsbelow.png");
        cloudsAboveImage = ImageLoader.loadImage("/cloudsabove.png");
        numImage = ImageLoader.loadImage("/num.png");

        stageImage = ImageLoader.loadImage("/stage.png");
        numImage2 = ImageLoader.loadImage("/num.png");
        backNumImage = ImageLoader.loadImage("/backnum.png");
        stageNumImage = ImageLoader.loadImage("/stagenum.png");
        stageBoxImage = ImageLoader.loadImage("/stagebox.png");
        toolImage = ImageLoader.loadImage("/tool.png");
        soundImage = ImageLoader.loadImage("/sound.png");
        softBarImage2 = ImageLoader.loadImage("/soft.png");
        softBarImage = ImageLoader.loadImage("/soft.png");
        gameSoftImage = ImageLoader.loadImage("/gamesoft.png");

        menuStrImage = ImageLoader.loadImage("/menustr.png");
        gameStrImage = ImageLoader.loadImage("/gamestr.png");
        overImage = ImageLoader.loadImage("/over.png");
        overBoxImage = ImageLoader.loadImage("/overbox.png");

        // === Image used when you finish all levels ===
        gamePassImage = ImageLoader.loadImage("/gamepass1.png");

        // === Loading animation ===================
        loadingSunImage = ImageLoader.loadImage("/loadingsun.png");
        loadingImage = ImageLoader.loadImage("/loading.png");

        // === Volume slider steps ===
        volumeImage = ImageLoader.loadImage("/volume.png");

        // === Marker shown after a wrong tap ======================
        errImage = ImageLoader.loadImage("/err.png");

        // === Exit confirmation screen ==================
        exitImage = ImageLoader.loadImage("/exit.png");

        // === Music/background sound ====================
        if (Settings.midiSupported) musicPlayer = new Music("/spotMusic.mid");
        else musicPlayer = new Music("/spotMusic.mp3");
        // Sound stays off until a volume is set from sliderValue when play starts or resumes.
        musicPlayer.setVolume(0); // start with sound off
        // First logo. run then moves on through 22 and 25 to the loading screen 12 and the main
        // menu 0.
        state = 21; // set main state to the first logo screen
        // === Start the game timer ======================
        startTime = System.currentTimeMillis();
        // === Start the main game thread ================
        new Thread(this).start();
    }

    // Special moves when pressing Fire or directional keys during the game
    protected final void keyPressed(int key) {
        // Only the four direction codes matter here. They start the hold timer that drawContent
        // uses to speed up the cursors.
        switch (key) {
            case -4:  // Right
            case -3:  // Left
            case -2:  // down
            case -1:  // up
                // keyDownTime is set only while it is 0, so a held key keeps its first press time
                // and the speed keeps rising. drawContent sets it back to 0 once no direction is
                // held. The null check covers presses during the logos, before any board exists.
                if (board != null && board.keyDownTime == 0) { // no board during the logos
                    board.keyDownTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
        // === Handle soft keys and basic navigation ===
        switch (this.state) {
            // Menu, help, info and exit screens share this handling; within it, the right soft key
            // is the back key.
            case 0:
            case 4:
            case 5:
            case 6:   // when in menu, help or exit screens
                switch (key) {
                    case -7:  // right softkey --> go back
                        switch (this.state) {
                            case 4:
                            case 5:
                            case 6:
                                // gameRunning, kept up to date by run, tells whether this screen
                                // was opened from the pause menu or from the main menu.
                                if (!this.gameRunning) {
                                    this.state = 0;  //--> go back to main menu
                                    break;
                                }
                                if (this.gameRunning) {
                                    this.state = 11; // back to the pause menu of the running game
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case -6:  // left softkey --> exit
                        // The left soft key acts only on the exit question, where it ends the
                        // MIDlet. On the other screens of this group it does nothing.
                        if (this.state == 6) {
                            GameMID.instance.notifyDestroyed();
                        }
                        break;
                    case -5:
                    case KEY_NUM5:   // -> select
                        if (this.state == 0) {
                            // Entry numbers match states: 1 whole game, 2 level list, 3 volume, 4
                            // help, 5 info, 6 exit question.
                            this.state = menuIndex; // the menu entry number is the target state

                            if (this.state == 1) {
                                // A new whole game clears any pending pause mark and restarts the
                                // timer origin, so the countdown starts from the full 600 seconds.
                                this.pauseStart = -1;   // no pause in progress
                                this.startTime = System.currentTimeMillis();
                                // Starts the game with the in-game panel fully raised, so run sets
                                // panelOut on the next frame.
                                this.panelOffset = softBarImage2.getHeight() / 3;
                                if (this.musicPlayer.player.getState() != Player.STARTED) { this.musicPlayer.stop(); }
                                // Example: sliderValue 4 of 6 gives 100 * 4 / 6 = 66 after integer
                                // division.
                                this.musicPlayer.setVolume(100 * this.sliderValue / this.sliderMax);
                                // No new board is built here. Play uses the board from the last
                                // setupLevel call, and this numbers it stage 1.
                                MainCanvas.currentLevel = 1;
                                this.timeLimit = 600;
                                this.timeLeft = 600;
                            } else if (this.state == 4) {
                                // Text is rewrapped each time the screen opens, and the scroll
                                // returns to the top.
                                this.lines = ImageLoader.wrapText(this.helpText, font, this.lineWidth, " ");
                                this.scrollY = 0;
                            } else if (this.state == 5) {
                                this.lines = ImageLoader.wrapText(this.aboutText, font, this.lineWidth, " ");
                                this.scrollY = 0;
                            }
                        }
                        break;
                    case -4:  // right
                    case KEY_NUM6:   // move to the next menu
                        ++this.menuIndex;
                        // Wraps past the last entry back to 1; the left key below wraps from 1 to
                        // 6.
                        if (this.menuIndex == 7) {
                            this.menuIndex = 1;
                        }
                        break;
                    case -3:  // -> left
                    case KEY_NUM4:  // move to the previous menu option
                        --this.menuIndex;
                        if (this.menuIndex == 0) {
                            this.menuIndex = 6;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // ============ GAME SCREEN =================
            case 1:
            // 1 is a whole game and 10 a single listed stage. The same keys act on both; the state
            // only decides where leaving goes.
            case 10: {
                switch (key) {
                    case -7:  // right softkey --> pause
                        // The first right soft key press only raises the panel. A press while it
                        // is fully raised opens the pause menu in a whole game, or returns to the
                        // level list from a listed stage.
                        if (this.state == 1) {
                            if (this.panelOut) {
                                // pauseStart may already hold the end-of-stage mark, so it is not
                                // overwritten.
                                if (this.pauseStart == -1L) {
                                    this.pauseStart = System.currentTimeMillis();  // pause timer
                                }
                                this.state = 11;
                                this.musicPlayer.setVolume(100 * this.sliderValue / this.sliderMax);
                                break;
                            }
                            this.showPanel = true;
                            break;
                        }
                        if (this.panelOut) {
                            this.state = 2;
                            this.musicPlayer.setVolume(100 * this.sliderValue / this.sliderMax);
                            break;
                        }
                        this.showPanel = true;
                        break;
                    case -6:
                    case KEY_POUND: {  // --> Use the tool
                        // Marks the first difference not yet found and counts it, as if the player
                        // had found it. After one use per stage the key does nothing.
                        if (!this.toolUsed) {
                            for (int i = 0; i < 5; i++) {
                                // Each scaledMap row is one difference. Columns 0 and 1 are its
                                // point in the top picture, 2 and 3 its point in the bottom
                                // picture, and 4 is nonzero once it is found.
                                if (this.board.scaledMap[i][4] == 0) {
                                    this.board.scaledMap[i][4] = 1;
                                    --MainCanvas.targetsLeft;             // count down remaining targets
                                    this.toolUsed = true;               // the tool is used once per level
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case -5:
                    case KEY_NUM5: { // -> middle button
                        boolean hit;
                        // Hit radii depend on the picture: randomLevel in a whole game, the listed
                        // stage number otherwise.
                        int picture = this.state == 1 ? this.randomLevel : MainCanvas.currentLevel; // in a whole game the stages come at random
                        boolean miss = true;
                        for (int i = 0; i < 5; i++) {
                            // Squared distance avoids a square root. A cursor 3 px right and 4 px
                            // below a point gives 9 + 16 = 25, a hit for any hitRadius of 5 or
                            // more.
                            int distSqNormal = (this.board.scaledMap[i][0] - this.board.pointerX) * (this.board.scaledMap[i][0] - this.board.pointerX) + (this.board.scaledMap[i][1] - this.board.pointerY) * (this.board.scaledMap[i][1] - this.board.pointerY);   // distance from pointer to normal circle

                            // Some picture and row pairs get a wider radius: picture 11 row 3 adds
                            // 10, and picture 13 row 2, picture 2 row 1 and picture 5 row 3 add
                            // 15. The rest use hitRadius. With hitRadius 20, picture 5 row 3
                            // accepts squared distances up to 35 * 35 = 1225.
                            hit = (picture == 11 && i == 3 ? distSqNormal <= (this.board.hitRadius + 10) * (this.board.hitRadius + 10) : (picture == 13 && i == 2 ? distSqNormal <= (this.board.hitRadius + 15) * (this.board.hitRadius + 15) : (picture == 2 && i == 1 ? distSqNormal <= (this.board.hitRadius + 15) * (this.board.hitRadius + 15) : (picture == 2 && i == 4 ? distSqNormal <= this.board.hitRadius * this.board.hitRadius : (picture == 5 && i == 3 ? distSqNormal <= (this.board.hitRadius + 15) * (this.board.hitRadius + 15) : distSqNormal <= this.board.hitRadius * this.board.hitRadius)))));    // check if pointer is near target area

                            if (hit) {
                                // targetsLeft drops only the first time a difference is marked, so
                                // tapping a found one again neither counts nor costs anything.
                                if (this.board.scaledMap[i][4] == 0) {
                                    --MainCanvas.targetsLeft;    // reduce targets if not already found
                                }
                                miss = false;
                                this.board.scaledMap[i][4] = 1;
                            }
                            // The bottom picture has its own cursor, spotX and spotY, checked
                            // against columns 2 and 3. A press can therefore mark a difference
                            // from either picture.
                            int distSqDiff = (this.board.scaledMap[i][2] - this.board.spotX) * (this.board.scaledMap[i][2] - this.board.spotX) + (this.board.scaledMap[i][3] - this.board.spotY) * (this.board.scaledMap[i][3] - this.board.spotY);   // distance from pointer to difference circle

                            // Same radius table as for the top cursor.
                            hit = (picture == 11 && i == 3 ? distSqDiff <= (this.board.hitRadius + 10) * (this.board.hitRadius + 10) : (picture == 13 && i == 2 ? distSqDiff <= (this.board.hitRadius + 15) * (this.board.hitRadius + 15) : (picture == 2 && i == 1 ? distSqDiff <= (this.board.hitRadius + 15) * (this.board.hitRadius + 15) : (picture == 2 && i == 4 ? distSqDiff <= this.board.hitRadius * this.board.hitRadius : (picture == 5 && i == 3 ? distSqDiff <= (this.board.hitRadius + 15) * (this.board.hitRadius + 15) : distSqDiff <= this.board.hitRadius * this.board.hitRadius)))));    // check if within radius

                            if (hit) {
                                if (this.board.scaledMap[i][4] == 0) {
                                    --MainCanvas.targetsLeft;    // reduce counter
                                }
                                miss = false;
                                this.board.scaledMap[i][4] = 1;
                            }
                        }
                        // A miss means neither cursor was within range of any of the five
                        // differences, found or not.
                        this.hitFlash = miss;  // if miss, show the error marker
                        if (this.hitFlash) {
                            this.hitTime = System.currentTimeMillis();
                            // The countdown is recomputed from timeLimit on every painted frame,
                            // so the 10-second penalty shows at once.
                            this.timeLimit -= 10;              // reduce time as penalty
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 2: {
                switch (key) {
                    case -7:  // right softkey --> back --> main menu
                        this.state = 0;
                        // state is set to 0 first, so setupLevel takes its random branch. The
                        // decrement offsets setupLevel's increment: 5 becomes 4 and then 5 again,
                        // while 1 or less ends as 1.
                        if (MainCanvas.currentLevel > 1) {
                            --MainCanvas.currentLevel;
                        } else {
                            MainCanvas.currentLevel = 0;
                        }
                        this.setupLevel();
                        break;
                    case -6:  // left softkey --> select and start game
                    case -5:  // middle button
                    case KEY_NUM5: {
                        this.panelOffset = softBarImage2.getHeight() / 3;
                        if (this.musicPlayer.player.getState() != Player.STARTED) {
                            this.musicPlayer.stop();
                        }
                        // state is still 2 here, so setupLevel takes its in-order branch and adds
                        // 1 back. Choosing 7 goes to 6, and the board is built from LevelData
                        // entry 6, which is stage 7.
                        --MainCanvas.currentLevel;
                        this.startTime = System.currentTimeMillis();
                        this.timeLimit = 90;
                        this.timeLeft = 90;
                        this.setupLevel();
                        this.toolUsed = false;

                        // Music comes back at the slider volume once the listed stage is running.
                        this.musicPlayer.setVolume(100 * this.sliderValue / this.sliderMax);
                        this.state = 10;    // single stage chosen from the level list
                        break;
                    }
                    case -4: // --> Right arrow
                    case KEY_NUM6: {
                        // Right stops at maxLevel; left stops at 1.
                        if (MainCanvas.currentLevel < this.maxLevel) {
                            ++MainCanvas.currentLevel;
                        }
                        break;
                    }
                    case -3:  // Left arrow
                    case KEY_NUM4: {
                        if (--MainCanvas.currentLevel <= 0) {
                            MainCanvas.currentLevel = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 3: {
                switch (key) {
                    case -6:
                    case -5:  // middle button---> Confirm selection and go back to menu
                    case KEY_NUM5: {
                        // Leaves the volume screen for whichever menu opened it. The new volume
                        // takes effect when play starts or resumes.
                        if (!this.gameRunning) {
                            this.state = 0;
                            break;
                        }
                        if (this.gameRunning) {
                            this.state = 11;
                        }
                        break;
                    }
                    case -4:  // Right arrow
                    case KEY_NUM6: {
                        // The arrows keep sliderValue within 0 to sliderMax.
                        ++this.sliderValue;
                        if (this.sliderValue > this.sliderMax) {
                            this.sliderValue = this.sliderMax;
                        }
                        break;
                    }
                    case -3: // -> Left arrow
                    case KEY_NUM4: {
                        --this.sliderValue;
                        if (this.sliderValue < 0) {
                            this.sliderValue = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 8:
            case 9: {
                switch (key) {
                    case -7:
                        // After a whole game, both screens go to the main menu. currentLevel is
                        // first reset to 0 so setupLevel prepares a fresh random stage numbered 1.
                        if (!this.retry) {
                            MainCanvas.currentLevel = 0;
                            this.setupLevel();
                            this.state = 0;
                            break;
                        }
                        // After a listed stage, state is still 8 or 9, so setupLevel takes its
                        // random branch. The decrement cancels its increment, so the level list
                        // reopens on the same stage number.
                        --MainCanvas.currentLevel;
                        MainCanvas.targetsLeft = 5;
                        this.setupLevel();
                        this.state = 2;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 11: {
                switch (key) {
                    case -7: { // right key --> continue
                        if (this.pauseStart != -1) {
                            // Adds the paused span to the origin. Paused at 100000 ms and resumed
                            // at 130000 ms, startTime moves 30000 later, so the countdown
                            // continues where it stopped.
                            this.startTime += System.currentTimeMillis() - this.pauseStart;  // resume timer
                            this.pauseStart = -1;
                        }
                        this.paused = false;                // stop pause
                        this.state = 1;
                        this.musicPlayer.setVolume(100 * this.sliderValue / this.sliderMax);
                        break;
                    }
                    case -5:
                    case KEY_NUM5: { // middle key
                        switch (this.subIndex) {
                            case 0: {
                                // Restart: setupLevel runs while state is 11, so it draws a random
                                // stage and leaves currentLevel at 1. The timer then restarts at
                                // 600 seconds.
                                MainCanvas.currentLevel = 0;
                                this.setupLevel();
                                this.state = 1;
                                this.musicPlayer.setVolume(100 * this.sliderValue / this.sliderMax);
                                this.pauseStart = -1;
                                this.startTime = System.currentTimeMillis();
                                this.timeLimit = 600;
                                this.timeLeft = 600;
                                break;
                            }
                            case 1: {
                                // The volume screen returns here because run has set gameRunning
                                // in the pause menu.
                                this.state = 3; //change volume
                                break;
                            }
                            case 2: {
                                // Info text is wrapped and scrolled to the top, as when opened
                                // from the main menu.
                                this.state = 5; //info
                                this.lines = ImageLoader.wrapText(this.aboutText, font, this.lineWidth, " ");
                                this.scrollY = 0;
                                break;
                            }
                            case 3: { //go back to menu
                                // Same decrement and rebuild as leaving the level list, so
                                // currentLevel keeps its value or becomes 1.
                                if (MainCanvas.currentLevel > 1) {
                                    --MainCanvas.currentLevel;
                                } else {
                                    MainCanvas.currentLevel = 0;
                                }
                                this.setupLevel();
                                this.state = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case -2:
                    case KEY_NUM8: { //down key
                        // Four entries wrap: down from 3 goes to 0, and up from 0 goes to 3.
                        if (this.subIndex == 3) {
                            this.subIndex = 0;                 // reset to start of menu
                            break;
                        }
                        ++this.subIndex; // move to next item
                        break;
                    }
                    case -1:
                    case KEY_NUM2: {  // up key
                        if (this.subIndex == 0) {
                            this.subIndex = 3;
                            break;
                        }
                        --this.subIndex;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 25: { // sound on/off question
                switch (key) {
                    case -7: {
                        // The right soft key answers with no sound (step 0). The left gives 3 of 6
                        // steps, 50 percent. Either way the loading screen follows.
                        this.sliderValue = 0;
                        this.state = 12;    // go to loading screen
                        break;
                    }
                    case -6: {
                        this.sliderValue = 3;
                        this.state = 12;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        // Runs after the state changes above, so entering the main menu, pause menu or level list
        // mutes the music even when a case has just set a volume.
        if (this.state == 0 || this.state == 11 || this.state == 2) {
            this.musicPlayer.setVolume(0);
        }
    }

    /**
     * Hit-tests the tap against rectangles placed where the drawing code puts each control, then
     * calls keyPressed with the matching key code. The soft-key check at the end reads the state
     * as left by the first part, and the tap's y is kept for dragging.
     */
    protected final void pointerPressed(int pointerX, int pointerY) {
        if (this.state == 0) {
            int lbw = this.arrowImage.getWidth();   // Arrow box width
            int lbWidth = this.arrowImage.getHeight(); // Arrow height
            // l is the left edge of an arrow-wide box centred on the screen. The left, right and
            // centre regions are placed around it and reach two arrow heights above and below
            // menuY.
            int l = (this.screenWidth - lbw) / 2;      // X position of center menu text
            int k = this.menuY;                        // Y of menu position

            // Left arrow tap → go to previous menu
            if (pointerX > softBarImage2.getWidth() * 2 && pointerX < l - lbw && pointerY > k - lbWidth * 2 && pointerY < k + lbWidth * 2) {
                this.keyPressed(-3);
            }

            // Right arrow tap → go to next menu
            if (pointerX > l + lbw * 2 && pointerX < this.screenWidth - softBarImage2.getWidth() * 2 && pointerY > k - lbWidth * 2 && pointerY < k + lbWidth * 2) {
                this.keyPressed(-4);
            }

            // Center tap → select current menu option
            l = (this.screenWidth - lbw) / 2;         // bring back center
            if (pointerX > l - lbw && pointerX < l + lbw * 2 && pointerY > k - lbWidth * 2 && pointerY < k + lbWidth * 2) {
                this.keyPressed(-5);
            }
        } else if (this.state == 2) {
            // Matches the level-list drawing in drawContent: lbw is half the arrow image, and the
            // arrow x and row k are computed the same way there.
            int lbw = this.arrowImage.getWidth() / 2;   // width of each arrow button
            int lbWidth = this.arrowImage.getHeight(); // height of each arrow button
            int l = (this.screenWidth - (this.arrowImage.getWidth() + lbw * 4)) / 2; // left arrow X
            int k = this.contentY + (this.menuStrImage.getHeight() / 7 << 2);        // Y position

            if (pointerX < l + lbw && pointerY > k - lbWidth * 2 && pointerY < k + lbWidth * 2) {
                this.keyPressed(-3);
            }

            // l moves to the right arrow, the same arrow x + 3 half widths + full width sum as
            // rightArrowX in drawContent.
            l += lbw * 3 + this.arrowImage.getWidth();
            if (pointerX > l && pointerY > k - lbWidth * 2 && pointerY < k + lbWidth * 2) {
                this.keyPressed(-4);
            }

            // l steps back to the number area, arrow x + 2 half widths, the same as numberArea in
            // drawContent.
            l -= lbw + this.arrowImage.getWidth();
            int nbw = this.arrowImage.getWidth();
            lbWidth = this.arrowImage.getHeight();
            // lbWidth was just set to the arrow height, so this shift is 0 and k stays on the
            // arrow row.
            k -= (lbWidth - this.arrowImage.getHeight()) / 2;
            // Tapping the number selects it; the region reaches half an arrow width past it on
            // each side.
            if (pointerX > l - nbw / 2 && pointerX < l + nbw + nbw / 2 && pointerY > k - lbWidth && pointerY < k + lbWidth * 2) {
                this.keyPressed(-5);
            }
        } else if (this.state == 3) {
            // Regions match the volume drawing: k starts at the left arrow's x, and l is the arrow
            // row.
            int lbw = this.arrowImage.getWidth() / 2; // width of each arrow button
            int lbWidth = this.arrowImage.getHeight(); // height of each arrow button

            // Calculate starting x of volume slider
            int k = (this.screenWidth - (this.volumeImage.getWidth() * 11 / 2 + lbw * 4)) / 2;
            // Vertical center of the first step (row) of volume UI
            int l = this.contentY + (this.menuStrImage.getHeight() / 7 << 2);

            // If pointer is on left arrow, decrease volume
            if (pointerX < k + lbw && pointerY > l - lbWidth * 2 && pointerY < l + lbWidth * 2) {
                this.keyPressed(-3);
            }

            // If pointer is on right arrow, increase volume
            k += lbw * 2;
            // After these two steps k equals rightArrowX in drawContent: arrow x + 3 half arrows +
            // 11/2 volume widths.
            k += lbw + this.volumeImage.getWidth() * 11 / 2;
            if (pointerX > k && pointerY > l - lbWidth * 2 && pointerY < l + lbWidth * 2) {
                this.keyPressed(-4);
            }

            // If pointer is on the slider bar, set sliderValue based on the tap position
            k -= lbw + this.volumeImage.getWidth() * 23 / 4;
            // k now starts a quarter of a volume width left of the first drawn step. With a 20 px
            // image, 11/2 gives 110 and 23/4 gives 115, 5 px apart. l moves down to the step row.
            l += (lbWidth - this.volumeImage.getHeight()) / 2;
            int bw = this.volumeImage.getWidth() / 2;
            lbWidth = this.volumeImage.getHeight();
            if (pointerX > k && pointerX < k + (this.sliderMax << 1) * bw && pointerY > l && pointerY < l + lbWidth) {
                // Each step is 2 * bw, one full image width. With bw 10, a tap 25 px right of k
                // gives 25 / 20 + 1 = 2. Taps inside the region give 1 to sliderMax, so reaching 0
                // needs the left arrow.
                this.sliderValue = (pointerX - k) / (bw * 2) + 1;
            }

        } else if (this.state != 1 && this.state != 10) {
            if (this.state == 11) {
                // Entries are half the image wide and a quarter high, with rows 2.5 entry heights
                // apart, the spacing the pause-menu drawing uses.
                int itemW = this.gameStrImage.getWidth() / 2;
                int itemH = this.gameStrImage.getHeight() / 4;
                int itemY = this.contentY + itemH;
                int itemX = (this.screenWidth - itemW) / 2;

                // Check if pointer touched the first menu (continue)
                if (pointerX > itemX && pointerX < itemX + itemW && pointerY > itemY - itemH / 2 && pointerY < itemY + itemH + itemH / 2) {
                    // Setting subIndex before the select key makes a tap run that entry's action
                    // directly. Entry 0 runs the restart branch in keyPressed.
                    if (this.subIndex != 0) {
                        this.subIndex = 0;
                    }
                    if (this.subIndex == 0) {
                        this.keyPressed(-5);
                    }
                }

                // Next entry: with itemH 20 it is 40 + 10 = 50 px lower. Each region reaches half
                // an entry height above and below, so neighbouring regions do not overlap.
                itemY += (itemH << 1) + itemH / 2;
                if (pointerX > itemX && pointerX < itemX + itemW && pointerY > itemY - itemH / 2 && pointerY < itemY + itemH + itemH / 2) {
                    if (this.subIndex != 1) {
                        this.subIndex = 1;
                    }
                    if (this.subIndex == 1) {
                        this.keyPressed(-5);
                    }
                }

                itemY += (itemH << 1) + itemH / 2;
                if (pointerX > itemX && pointerX < itemX + itemW && pointerY > itemY - itemH / 2 && pointerY < itemY + itemH + itemH / 2) {
                    if (this.subIndex != 2) {
                        this.subIndex = 2;
                    }
                    if (this.subIndex == 2) {
                        this.keyPressed(-5);
                    }
                }

                itemY += (itemH << 1) + itemH / 2;
                if (pointerX > itemX && pointerX < itemX + itemW && pointerY > itemY - itemH / 2 && pointerY < itemY + itemH + itemH / 2) {
                    if (this.subIndex != 3) {
                        this.subIndex = 3;
                    }
                    if (this.subIndex == 3) {
                        this.keyPressed(-5);  // select menu item
                    }
                }
            }
        } else {
            // Small tool button
            int db = this.toolImage.getWidth();
            // One frame of the three-frame tool image. The region reaches half a button past each
            // edge.
            int dc = this.toolImage.getHeight() / 3;
            int dbo = this.buttonX;
            int dao = this.screenHeight - softBarImage2.getHeight() / 3 + this.buttonYOffset;

            if (pointerX > dbo - db / 2 && pointerX < dbo + db * 3 / 2 && pointerY > dao - dc / 2 && pointerY < dao + dc * 3 / 2) {
                this.keyPressed(KEY_POUND);  // use hint
            }

            // dc is half an item height. The top picture starts at baseY, and the bottom picture
            // one frame height minus frameOverlap lower.
            int dd = this.board.itemWidth;
            dc = this.board.itemHeight / 2;
            dbo = this.board.itemX;
            dao = this.board.baseY;

            // Top picture (move pointer position)
            if (pointerX > dbo && pointerX < dbo + dd && pointerY > dao && pointerY < dao + dc) {
                // The tap becomes the top cursor position relative to the picture, and the select
                // key then tests it. The bottom cursor keeps its old position and is tested too.
                this.board.pointerX = pointerX - dbo;
                this.board.pointerY = pointerY - dao;
                this.keyPressed(-5);
            }

            // Bottom picture (move spot position)
            int bottomY = this.board.baseY + this.board.frameImage.getHeight() - this.board.frameOverlap;
            // Same for the bottom picture and its own cursor. bottomY matches where drawContent
            // draws the second frame.
            if (pointerX > dbo && pointerX < dbo + dd && pointerY > bottomY && pointerY < bottomY + dc) {
                this.board.spotX = pointerX - dbo;
                this.board.spotY = pointerY - bottomY;
                this.keyPressed(-5);
            }
        }

        // Handle bottom soft key buttons
        if (this.state != 0) {
            // dc is one row of the soft-key strip, so both regions cover the bottom row of the
            // screen. The main menu has no soft keys.
            int dd = softBarImage.getWidth();
            int dc = softBarImage.getHeight() / 3;
            int dbo = 0;
            int dao = this.screenHeight - dc;

            // Soft key left
            if (pointerX > dbo && pointerX < dbo + dd + dd / 2 && pointerY > dao && pointerY < dao + dc) {
                // The left region runs from the left edge for one and a half strip widths.
                this.keyPressed(-6);
            }

            // Soft key right
            dbo = this.screenWidth - dd;
            // The right region runs from two strip widths before the right edge to the edge.
            if (pointerX > dbo - dd && pointerX < dbo + dd && pointerY > dao && pointerY < dao + dc) {
                this.keyPressed(-7);
            }
        }

        // Save last y position for scrolling text
        this.lastPointerY = pointerY;
    }

    /**
     * Scrolls the help or info text by finger movement inside the centred backImage rectangle,
     * measured from lastPointerY of the previous event.
     */
    protected final void pointerDragged(int pointerX, int pointerY) {
        // Only allow drag scroll in help/info screens
        if (this.state == 4 || this.state == 5) {
            int panelX;
            int panelW = backImage.getWidth();      // width of text panel
            int panelH = backImage.getHeight();  // height of text panel

            panelX = (this.screenWidth - panelW) / 2;
            int panelY = (this.screenHeight - panelH) / 2;

            // Only scroll if inside the text panel
            if (pointerX > panelX && pointerX < panelX + panelW && pointerY > panelY && pointerY < panelY + panelH) {
                // Moving the finger up 10 px raises scrollY by 10, which moves the text up.
                this.scrollY -= pointerY - this.lastPointerY;  // scroll up/down
                this.lastPointerY = pointerY;

                // Clamp scrollY to stay within text bounds
                if (this.scrollY < 0) {
                    this.scrollY = 0;
                }
                // The upper limit is the text height minus the window. 30 lines of a 16 px font
                // against visibleHeight 300 allow up to 180; text that fits stays at 0.
                if (this.scrollY > this.lines.size() * font.getHeight() - this.visibleHeight) {
                    if (this.lines.size() * font.getHeight() > this.visibleHeight) {
                        this.scrollY = this.lines.size() * font.getHeight() - this.visibleHeight;
                        return;
                    }
                    // If text fits in screen, don't scroll
                    this.scrollY = 0;
                }
            }
        }
    }

    protected final void pointerReleased(int pointerX, int pointerY) {
        // Reset lastPointerY when touch is released to stop dragging
        this.lastPointerY = -99;
    }

    /**
     * Prepares the next stage. Outside the level list it draws an unused random picture, records
     * it in levelSequence and advances currentLevel. On the level list it builds the board for
     * currentLevel + 1. Both paths reset the hint, the target count and the done flag. Callers
     * that want to stay on the same number decrement currentLevel first.
     */
    private void setupLevel() {
        boolean unplayed = false;
        this.bannerTimer = 0;   // a stage left during its end banner must not carry the count on
        if (this.state != 2) {
            // Choose a random level from the level list
            this.levelSequence[MainCanvas.currentLevel] = -1; // the slot being drawn for; else a full list leaves no stage to draw
            // randomInt(1, maxLevel) gives a picture number. It is used minus 1 as an index into
            // LevelData.
            this.randomLevel = ImageLoader.randomInt(1, this.maxLevel);

            // Check if this random level was already played before
            for (int slot = 0; slot < this.levelSequence.length; ++slot) {
                // A match anywhere redraws and sets slot to -1, which the loop's ++ turns to 0, so
                // the scan restarts. The loop ends only after a full pass with no match. Example:
                // with slots {3, 7, -1, ...}, a draw of 7 matches at slot 1; a redraw of 9 then
                // passes every slot and is kept.
                if (this.levelSequence[slot] != this.randomLevel) {
                    unplayed = true;
                } else if (this.levelSequence[slot] == this.randomLevel) {
                    unplayed = false;

                    // If level already used, choose another random level and check again
                    this.randomLevel = ImageLoader.randomInt(1, this.maxLevel);
                    slot = -1;
                }
            }
            // The picture goes into the slot for this stage number before the increment, so slot i
            // holds the picture of stage i + 1.
            if (unplayed) {
                this.levelSequence[MainCanvas.currentLevel] = this.randomLevel;
            }
            ++MainCanvas.currentLevel;
            // LevelData arrays are 0-based, hence randomLevel - 1.
            this.board = new DifferenceBoard(LevelData.pictures[this.randomLevel - 1][0], LevelData.pictures[this.randomLevel - 1][1], LevelData.differences[this.randomLevel - 1]);
            this.toolUsed = false;
            // keyPressed tests five difference rows, matching this count.
            MainCanvas.targetsLeft = 5;
            this.levelDone = false;
            return;
        }
        // Level select: play the chosen level in order
        ++MainCanvas.currentLevel;
        // Uses currentLevel after the increment: 6 becomes 7, and entry 6 is loaded.
        this.board = new DifferenceBoard(LevelData.pictures[MainCanvas.currentLevel - 1][0], LevelData.pictures[MainCanvas.currentLevel - 1][1], LevelData.differences[MainCanvas.currentLevel - 1]);
        this.toolUsed = false;
        MainCanvas.targetsLeft = 5;
        this.levelDone = false;
    }

    /**
     * Main loop, never returning. Each pass applies the state changes that depend on counts or
     * time, moves cursors and scroll by held keys, steps the logo and loading animations, then
     * paints and sleeps. The sleep lengths set the pace: 30 ms per frame in play, longer on a few
     * screens.
     */
    public final void run() {
        while (true) {
            // GameCanvas returns graphics for its off-screen buffer; flushGraphics copies that
            // buffer to the display.
            Graphics graphics = this.getGraphics();  // Store graphics object for drawing

            // Read current key state (left, right, up, down bits)
            int keys = this.getKeyStates();
            // gameRunning follows whichever of these two states was seen last, so screens opened
            // from the pause menu know to return there.
            if (this.state == 0) {
                this.gameRunning = false;  // Main menu is not a running game
            } else if (this.state == 11) {
                this.gameRunning = true;   // Pause menu means the game is paused but still loaded
            }

            if (this.state == 1) {
                // Once every difference is found, an extra frame is drawn and flushed here, before
                // the usual paint further down.
                if (MainCanvas.targetsLeft == 0) {  // Level finished
                    this.drawBackground(graphics);
                    this.drawContent(graphics);
                    this.drawHud(graphics);

                    this.flushGraphics();  // Show updated frame

                    // Check if level is truly done
                    if (this.levelDone) {
                        // After the last stage the end screen follows. levelSequence is cleared so
                        // a new game can draw any picture again.
                        if (MainCanvas.currentLevel == this.maxLevel) {   // Last level complete
                            this.retry = false;
                            this.state = 8;
                            for (int i = 0; i < this.levelSequence.length; ++i) {
                                this.levelSequence[i] = -1;
                            }
                            this.pauseStart = -1;
                        } else {
                            this.startTime += 3000;   // the stage banner time is not counted
                            this.setupLevel();
                        }
                    }
                } else if (this.timeLeft == 0) {   // Time ran out
                    // timeLeft reaches 0 through drawContent's countdown. retry false sends the
                    // end-screen key back to the main menu.
                    this.retry = false;
                    this.state = 9;
                }
            } else if (this.state == 10) {
                if (MainCanvas.targetsLeft == 0) {  // Single stage from the level list complete
                    // A listed stage ends when bannerTimer reaches 15, about 15 frames after the
                    // last find. No banner is drawn in state 10.
                    if (this.bannerTimer == 15) {
                        this.retry = true;
                        this.state = 8;
                    }
                } else if (this.timeLeft == 0) {   // Time ran out
                    // retry true makes the time-over screen's key return to the level list.
                    this.retry = true;
                    this.state = 9;
                }
            } else if (this.state == 4 || this.state == 5) {
                // Scrolling text in HELP or INFO screens
                if ((keys & UP_PRESSED) != 0) {   // Key UP
                    // Held up and down keys scroll by scrollStep per frame, within the same limits
                    // as dragging.
                    this.scrollY -= this.scrollStep;
                    if (this.scrollY < 0) {
                        this.scrollY = 0;    // Prevent scrolling above top
                    }
                }

                if ((keys & DOWN_PRESSED) != 0) {   // Key DOWN
                    this.scrollY += this.scrollStep;
                    if (this.scrollY > this.lines.size() * font.getHeight() - this.visibleHeight) {
                        if (this.lines.size() * font.getHeight() > this.visibleHeight)
                            this.scrollY = this.lines.size() * font.getHeight() - this.visibleHeight;
                        else
                            this.scrollY = 0;
                    }
                }
            }

            // Set only while the time-over screen is shown
            if (this.state == 9) {
                MainCanvas.showAnswers = true;
            } else {
                MainCanvas.showAnswers = false;
            }

            // Pointer movement during gameplay
            if (this.state == 1 || this.state == 10) {
                // Both cursors move together by pointerSpeed and stay inside items[0]: from 0 to
                // its width across, and from 0 to half its height down.
                if ((keys & LEFT_PRESSED) != 0) {   // Key LEFT
                    this.board.pointerX -= this.board.pointerSpeed;
                    if (this.board.pointerX < 0) {
                        this.board.pointerX = 0;   // Clamp to screen
                    }
                    this.board.spotX -= this.board.pointerSpeed;
                    if (this.board.spotX < 0) {
                        this.board.spotX = 0;   // Clamp
                    }
                }

                if ((keys & RIGHT_PRESSED) != 0) {   // Key RIGHT
                    this.board.pointerX += this.board.pointerSpeed;
                    if (this.board.pointerX > this.board.items[0].width) {
                        this.board.pointerX = this.board.items[0].width;  // Clamp
                    }
                    this.board.spotX += this.board.pointerSpeed;
                    if (this.board.spotX > this.board.items[0].width) {
                        this.board.spotX = this.board.items[0].width;   // Clamp
                    }
                }

                if ((keys & UP_PRESSED) != 0) {   // Key UP
                    this.board.pointerY -= this.board.pointerSpeed;
                    if (this.board.pointerY < 0) {
                        this.board.pointerY = 0;   // Clamp
                    }
                    this.board.spotY -= this.board.pointerSpeed;
                    if (this.board.spotY < 0) {
                        this.board.spotY = 0;   // Clamp
                    }
                }

                if ((keys & DOWN_PRESSED) != 0) {   // Key DOWN
                    this.board.pointerY += this.board.pointerSpeed;
                    if (this.board.pointerY > this.board.items[0].height / 2) {
                        this.board.spotY = this.board.pointerY = this.board.items[0].height / 2;   // Clamp
                    }
                    this.board.spotY += this.board.pointerSpeed;
                    if (this.board.spotY > this.board.items[0].height / 2) {
                        this.board.spotY = this.board.items[0].height / 2;   // Clamp
                    }
                }
            }

            // Logo fade in/out animation
            if (this.state == 21 || this.state == 22) {
                // At full reveal the thread sleeps 1200 ms, so the logo stays whole, and then the
                // fade turns back.
                if (this.fadeStep == 15) {
                    ImageLoader.sleep(1200);      // Stay visible
                    this.fadeDirection = false;  // Begin fading out
                } else if (this.fadeStep == 0) {
                    this.fadeDirection = true;  // Begin fading in
                }

                if (this.fadeDirection) {
                    ++this.fadeStep;
                } else {
                    --this.fadeStep;
                }

                // When the step is back to 0 the logo image is released and the next screen
                // starts. The fadeStep 0 check above turns counting up again for the second logo.
                if (this.fadeStep == 0) {
                    switch (this.state) {
                        case 21:
                            this.logo1Image = null; // free logo memory
                            this.state = 22;
                            break;
                        case 22:
                            // state is set to 25 first, so setupLevel draws a random first stage
                            // and moves currentLevel from 0 to 1.
                            this.state = 25; // ask whether to play sound
                            this.setupLevel(); // prepare level
                            this.logo2Image = null; // free logo memory
                            break;
                        default:
                            break;
                    }
                }
            }

            // Loading screen animation
            if (this.state == 12) {
                // Seven frames of 200 ms each, then 500 ms more before the main menu, about 1.9
                // seconds in total.
                if (this.splashFrame < 7) {
                    ++this.splashFrame;  // Step next frame
                    ImageLoader.sleep(200);       // Speed delay
                } else {
                    ImageLoader.sleep(500);
                    this.state = 0;
                }
            }

            // A canvas height equal to the configured width is taken as landscape. The message is
            // then laid out with width and height swapped.
            if (this.getHeight() == this.screenWidth) {
                // Landscape orientation is not supported
                graphics.setClip(0, 0, this.screenHeight, this.screenWidth);
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenHeight, this.screenWidth);

                graphics.setFont(Config.font);
                graphics.setColor(0xFFFFFF);

                // Text lines for message
                String l1 = "This app doesn’t support";
                String l2 = "horizontalscreen mode,please";
                String l3 = "change to vertical screen mode.";

                int x1 = (this.screenHeight - Config.font.stringWidth(l1)) / 2;
                // The three lines are centred as a block five font heights tall, each two font
                // heights below the one before.
                int y = (this.screenWidth - Config.font.getHeight() * 5) / 2;
                graphics.drawString(l1, x1, y, 0);

                int x2 = (this.screenHeight - Config.font.stringWidth(l2)) / 2;
                y += Config.font.getHeight() * 2;
                graphics.drawString(l2, x2, y, 0);

                graphics.drawString(l3, (this.screenHeight - Config.font.stringWidth(l3)) / 2, y + Config.font.getHeight() * 2, 0);

                this.flushGraphics();
                // The loop keeps showing this message until the height changes.
                ImageLoader.sleep(100);
            } else {
                final int w = this.screenWidth;
                final int h = this.screenHeight;
                // Normal screen orientation (Portrait)
                graphics.setClip(0, 0, w, h);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, w, h);

                drawBackground(graphics);
                drawContent(graphics);
                drawHud(graphics);
                this.flushGraphics();

                // Time-over screen stays longer
                if (this.state == 9) {
                    // The time-over screen repaints only every 1.5 seconds.
                    ImageLoader.sleep(1500);
                } else {
                    ImageLoader.sleep(30);
                }

                // After all targets are found, wait 3 seconds before the next level
                if (this.state == 1 && MainCanvas.targetsLeft == 0) {
                    // pauseStart marks the start of the three-second wait once the board is
                    // cleared. When the wait has passed, levelDone lets the next pass load the
                    // next stage, and bannerTimer and pauseStart are reset for it.
                    if (this.pauseStart == -1) {
                        this.pauseStart = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - this.pauseStart > 3000) {
                        this.levelDone = true;
                        this.bannerTimer = 0;
                        this.pauseStart = -1;
                    }
                }

                // Animation frame control during game
                if (this.state == 1 || this.state == 10) {
                    // The tool animation runs only after the hint is used, and restarts from 0 for
                    // the next stage.
                    if (this.toolUsed) {
                        if (this.animFrame < 17) ++this.animFrame;
                    } else {
                        this.animFrame = 0;
                    }

                    // Show banner if all targets found
                    if (MainCanvas.targetsLeft == 0 && this.bannerTimer < 70) {
                        // Counting stops at 70 while staying at or above 15, so the banner stays
                        // up during the wait.
                        ++this.bannerTimer;
                    }

                    // Handle UI sliding panel behavior
                    if (this.showPanel) {
                        // Panel cycle: it rises 2 px per frame until one row of softBarImage2
                        // shows, holds for 70 frames, then sinks 1 px per frame to 0, where
                        // showPanel is cleared. With a 60 px image the row is 20 px: 10 frames up,
                        // 70 held, 20 down.
                        if (!this.panelClosing) {
                            if (this.panelOffset < softBarImage2.getHeight() / 3) {
                                this.panelOffset += 2;
                            }
                            if (this.panelOffset >= softBarImage2.getHeight() / 3) {
                                this.panelOut = true;
                            }
                        }

                        if (this.panelOut) {
                            if (this.panelOutFrames < 70) ++this.panelOutFrames;
                            if (this.panelOutFrames == 70) {
                                this.panelOut = false;
                                this.panelClosing = true;
                                this.panelOutFrames = 0;
                            }
                        }

                        if (this.panelClosing) {
                            if (this.panelOffset > 0) {
                                --this.panelOffset;
                            } else {
                                this.showPanel = false;
                                this.panelClosing = false;
                            }
                        }
                    }
                }
                // The end screen keeps bannerTimer at 0.
                if (this.state == 8) {
                    this.bannerTimer = 0;
                }
            }
        }
    }

    /**
     * Paints the layer under drawContent: full scenes for the main menu and the loading screen,
     * and backImage at the origin for every other state, which drawContent mostly paints over.
     */
    private void drawBackground(Graphics g) {
        g.setClip(0, 0, screenWidth, this.screenHeight);
        switch (this.state) {
            case 0: {
                g.setColor(-5904641);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                int w = mainBackImage.getWidth();
                int mainx = (screenWidth - w) / 2;
                int mainy = this.screenHeight / 15;

                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                // Images are drawn back to front, so each later one covers the earlier ones.
                g.drawImage(this.rainbowImage, 0, this.screenHeight - this.rainbowImage.getHeight(), 0);
                g.drawImage(this.mainBackRabbitImage, Config.mainBackRabbitX, Config.mainBackRabbitY, 0);

                g.drawImage(this.blackFlowerImage, 0, mainy - this.flowerOffset, 0);
                g.drawImage(this.mainBackImage, mainx, mainy - this.mainBackOffset, 0);
                g.drawImage(this.cloudsBelowImage, 0, this.screenHeight - this.cloudsBelowImage.getHeight(), 0);
                return;
            }
            case 12: {
                g.setColor(-5904641);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                int mainx = this.screenHeight / 15;

                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.rainbowImage, 0, this.screenHeight - this.rainbowImage.getHeight(), 0);

                g.drawImage(this.blackFlowerImage, 0, mainx - this.cloudOffset, 0);

                g.drawImage(this.cloudsBelowImage, 0, this.screenHeight - this.cloudsBelowImage.getHeight(), 0);
                g.drawImage(this.cloudsAboveImage, 0, 0, 0);

                // The clip shows half the sun image. On odd frames the image is drawn half its
                // height higher, so its lower half fills the clip; with a 100 px image that is 50
                // px up.
                g.setClip((this.screenWidth - this.loadingSunImage.getWidth()) / 2, (this.screenHeight - this.loadingSunImage.getHeight()) / 2, this.loadingSunImage.getWidth(), this.loadingSunImage.getHeight() / 2);
                g.drawImage(this.loadingSunImage, (this.screenWidth - this.loadingSunImage.getWidth()) / 2, (this.screenHeight - this.loadingSunImage.getHeight()) / 2 - this.loadingSunImage.getHeight() / 2 * (this.splashFrame % 2), 0);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.loadingImage, (this.screenWidth - this.loadingImage.getWidth()) / 2, this.screenHeight / 2, 0);
                return;
            }
            default: {
                g.drawImage(this.backImage, 0, 0, 0);
            }
        }
    }

    /**
     * Draws soft keys from one strip of three rows: the clip selects a row, and the image is
     * shifted so that row falls inside it. The left key appears only on the level list, volume,
     * exit and sound screens.
     */
    private void drawHud(Graphics g) {  //drawing the soft bar at the bottom
        int db = softBarImage.getWidth();
        int dbj = softBarImage.getHeight() / 3;
        int dao = this.screenHeight - dbj;
        switch (this.state) {
            case 2:
            case 3:
            case 6:
            case 25:
                g.setClip(db / 2, dao, db, dbj);
                g.drawImage(softBarImage2, db / 2, dao, 0);
                break;
            default:
                break;
        }
        int rightX = this.screenWidth - db;
        switch (this.state) {
            case 1:
            case 10: {
                // The in-game right key is clipped from screenHeight - panelOffset down one row,
                // with the strip drawn one row higher, so its middle row rises as panelOffset
                // grows. At panelOffset 0 the clip lies below the screen and gameSoftImage is
                // drawn instead.
                int panelY = this.screenHeight - this.panelOffset;
                g.setClip(rightX - db / 2, panelY, db, dbj);
                g.drawImage(softBarImage, rightX - db / 2, panelY - dbj, 0);
                if (this.panelOffset == 0) {
                    int softY = this.screenHeight - this.gameSoftImage.getHeight() - this.gameSoftImage.getHeight() / 3 + this.gameSoftOffset;
                    g.setClip(rightX - db / 3, softY, this.gameSoftImage.getWidth(), this.gameSoftImage.getHeight());
                    g.drawImage(this.gameSoftImage, rightX - db / 3, softY, 0);
                    return;
                }
                break;
            }
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
            case 25:
                g.setClip(rightX - db / 2, dao, db, dbj);
                // Drawing two rows higher puts the strip's bottom row in the clip.
                g.drawImage(softBarImage, rightX - db / 2, dao - dbj * 2, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Besides drawing, the in-game case ramps cursor speed, recomputes timeLeft and clears the
     * miss marker, so these happen only as frames are painted.
     */
    private void drawContent(Graphics g) {   // draws the items of each state
        switch (this.state) {
            case 0: {
                int menuIndexY = this.menuY;
                int menuIndexW = menuStrImage.getWidth();
                int menuIndexH = menuStrImage.getHeight() / 7;
                int menuIndexX = (this.screenWidth - menuIndexW) / 2;
                g.setClip(menuIndexX, menuIndexY, menuIndexW, menuIndexH);
                // Shifting the strip up by menuIndex - 1 rows puts that row in the clip: menuIndex
                // 3 draws it two rows higher and shows the third label.
                g.drawImage(this.menuStrImage, menuIndexX, menuIndexY - (this.menuIndex - 1) * menuIndexH, 0);

                int width = this.arrowImage.getWidth() / 2;
                int height = this.arrowImage.getHeight();
                int arrowX = Config.arrowX;
                int arrowY = Config.arrowY;

                // Left arrow: the clip holds the image's left half.
                g.setClip(arrowX, arrowY, width, height);
                g.drawImage(this.arrowImage, arrowX, arrowY, 0);

                int secondX = arrowX + (menuIndexW + width);
                // The clip starts half an arrow right of where the image is drawn, so the right
                // half shows there.
                g.setClip(secondX + width, arrowY, width, height);
                g.drawImage(this.arrowImage, secondX, arrowY, 0);
                return;
            }
            case 1:
            case 9:
            case 10: {
                g.setColor(-5904641);
                g.setClip(0, 0, screenWidth, this.screenHeight);
                g.fillRect(0, 0, screenWidth, this.screenHeight);
                int h = this.screenHeight / 15;

                g.setClip(0, 0, screenWidth, this.screenHeight);
                g.drawImage(this.gameBackRainbowImage, 0, this.screenHeight - this.gameBackRainbowImage.getHeight(), 0);
                g.drawImage(this.blackFlowerImage, 0, h, 0);

                // The two pictures
                int frameX = this.board.frameX;
                // Frames are drawn from scrollOffset, while pictures, marks and cursors use baseY.
                // The second frame sits one frame height lower, minus frameOverlap.
                int frameY = this.board.scrollOffset;
                int frameW = this.board.frameWidth;
                int frameH = this.board.frameHeight;
                g.setClip(frameX, frameY, frameW, frameH);
                g.drawImage(this.board.frameImage, frameX, frameY, 0);
                g.setClip(frameX, frameY + this.board.frameImage.getHeight() - this.board.frameOverlap, frameW, frameH);
                g.drawImage(this.board.frameImage, frameX, frameY + this.board.frameImage.getHeight() - this.board.frameOverlap, 0);

                this.board.drawItem(this.board.frameX, this.board.baseY, this.board.items[0], g);
                this.board.drawItem(this.board.frameX, this.board.baseY + this.board.frameImage.getHeight() - this.board.frameOverlap, this.board.items[1], g);
                this.board.drawItem(this.board.frameX + this.board.itemWidth, this.board.baseY + this.board.frameImage.getHeight() - this.board.frameOverlap, this.board.items[0], g);

                // Marks on found differences, in both pictures
                int l = this.board.itemX;
                int k = this.board.baseY;
                for (int i = 0; i < 5; i++) {
                    // Only found differences get a mark, in both pictures. The clip is half the
                    // spot image high and centred on the difference's point.
                    if (this.board.scaledMap[i][4] != 0) {
                        if (!showAnswers) {
                            g.setClip(l + this.board.scaledMap[i][2] - this.board.spotImage.getWidth() / 2, k + this.board.scaledMap[i][3] - this.board.spotImage.getHeight() / 4 + this.board.frameImage.getHeight() - this.board.frameOverlap, this.board.spotImage.getWidth(), this.board.spotImage.getHeight() / 2);
                            g.drawImage(this.board.spotImage, l + this.board.scaledMap[i][2] - this.board.spotImage.getWidth() / 2, k + this.board.scaledMap[i][3] - this.board.spotImage.getHeight() / 4 + this.board.frameImage.getHeight() - this.board.frameOverlap, 0);

                            g.setClip(l + this.board.scaledMap[i][0] - this.board.spotImage.getWidth() / 2, k + this.board.scaledMap[i][1] - this.board.spotImage.getHeight() / 4, this.board.spotImage.getWidth(), this.board.spotImage.getHeight() / 2);
                            g.drawImage(this.board.spotImage, l + this.board.scaledMap[i][0] - this.board.spotImage.getWidth() / 2, k + this.board.scaledMap[i][1] - this.board.spotImage.getHeight() / 4, 0);
                        } else {
                            g.setClip(l + this.board.scaledMap[i][2] - this.board.spotImage.getWidth() / 2, k + this.board.scaledMap[i][3] - this.board.spotImage.getHeight() / 4 + this.board.frameImage.getHeight() - this.board.frameOverlap, this.board.spotImage.getWidth(), this.board.spotImage.getHeight() / 2);
                            // In time over the image is drawn half its height higher, so its lower
                            // half shows.
                            g.drawImage(this.board.spotImage, l + this.board.scaledMap[i][2] - this.board.spotImage.getWidth() / 2, k + this.board.scaledMap[i][3] - this.board.spotImage.getHeight() / 4 + this.board.frameImage.getHeight() - this.board.spotImage.getHeight() / 2 - this.board.frameOverlap, 0);

                            g.setClip(l + this.board.scaledMap[i][0] - this.board.spotImage.getWidth() / 2, k + this.board.scaledMap[i][1] - this.board.spotImage.getHeight() / 4, this.board.spotImage.getWidth(), this.board.spotImage.getHeight() / 2);
                            g.drawImage(this.board.spotImage, l + this.board.scaledMap[i][0] - this.board.spotImage.getWidth() / 2, k + this.board.scaledMap[i][1] - this.board.spotImage.getHeight() / 4 - this.board.spotImage.getHeight() / 2, 0);
                        }
                    }
                }

                // Finger pointers
                int fingerX = this.board.itemX + this.board.pointerX - this.board.fingerWidth / 3;
                // The finger sprite is drawn a third of its width left of the cursor, with its top
                // at the cursor.
                int fingerY = this.board.baseY + this.board.pointerY;
                g.setClip(fingerX, fingerY, this.board.fingerWidth, this.board.fingerHeight);
                g.drawImage(this.board.fingerImage, fingerX, fingerY, 0);
                int spotFingerX = this.board.itemX + this.board.spotX - this.board.fingerWidth / 3;
                int spotFingerY = this.board.baseY + this.board.spotY + this.board.frameImage.getHeight() - this.board.frameOverlap;
                g.setClip(spotFingerX, spotFingerY, this.board.fingerWidth, this.board.fingerHeight);
                g.drawImage(this.board.fingerImage, spotFingerX, spotFingerY, 0);

                // Movement speeds up while a direction key is held
                if (this.board.keyDownTime != 0) {
                    // Each frame adds the held milliseconds / 400. After 1000 ms held it adds 2
                    // per frame, until the cap of 8.
                    this.board.pointerSpeed = (int) (this.board.pointerSpeed + (System.currentTimeMillis() - this.board.keyDownTime) / 400L);
                    if (this.board.pointerSpeed > 8) {
                        this.board.pointerSpeed = 8;
                    }
                } else {
                    this.board.pointerSpeed = 2;
                }
                int keyStates = this.getKeyStates();
                // With no direction held the hold timer and speed reset, so the next press in
                // keyPressed starts a new hold timer.
                if ((keyStates & LEFT_PRESSED) == 0 && (keyStates & RIGHT_PRESSED) == 0 && (keyStates & UP_PRESSED) == 0 && (keyStates & DOWN_PRESSED) == 0) {
                    this.board.keyDownTime = 0;
                    this.board.pointerSpeed = 2;
                }

                // Tool button
                int dd = this.toolImage.getWidth();
                int dc = this.toolImage.getHeight() / 3;
                int dbo = this.buttonX;
                int dao = this.screenHeight - softBarImage2.getHeight() / 3 + this.buttonYOffset;
                g.setClip(dbo, dao, dd, dc);
                // Tool frame from animFrame: 0 to 5 show frame 0, and 12 to 17 show frame 2.
                g.drawImage(this.toolImage, dbo, dao - this.toolImage.getHeight() / 3 * (this.animFrame / 6 % 3), 0);

                // Remaining targets counter
                int digitW = this.numImage.getWidth() / 11;
                int digitH = this.numImage.getHeight();
                int boxX = this.counterX - digitW / 2;
                int boxY = this.counterY - digitH / 3;
                g.setClip(boxX, boxY, this.stageBoxImage.getWidth(), this.stageBoxImage.getHeight());
                g.drawImage(this.stageBoxImage, boxX, boxY, 0);
                g.setClip(this.counterX, this.counterY, digitW, digitH);
                // Shows cell targetsLeft: with 3 left, the strip is drawn three cells left of the
                // clip.
                g.drawImage(this.numImage, this.counterX - MainCanvas.targetsLeft * digitW, this.counterY, 0);

                // Timer mm:ss
                dd = this.numImage2.getWidth() / 11;
                dc = this.numImage2.getHeight();
                // Five cells are drawn from here: tens and units of minutes, separator cell 10,
                // then tens and units of seconds.
                dbo = (Config.screenWidth - this.numImage2.getWidth() * 9 / 22) / 2;
                dao = this.timerY;
                if (!this.paused) {
                    if (this.state == 1 && MainCanvas.targetsLeft != 0) {
                        // The cast applies before the division: timeLimit 600 and 45300 ms since
                        // startTime give 600 - 45 = 555. The countdown freezes once the board is
                        // cleared, while paused, and in state 9.
                        this.timeLeft = this.timeLimit - (int) (System.currentTimeMillis() - this.startTime) / 1000;
                    }
                    if (this.state == 10 && MainCanvas.targetsLeft != 0) {
                        this.timeLeft = this.timeLimit - (int) (System.currentTimeMillis() - this.startTime) / 1000;
                    }
                }
                // Clamped at 0, the value run checks to end the stage.
                if (this.timeLeft < 0) {
                    this.timeLeft = 0;
                }
                g.setClip(dbo, dao, dd, dc);
                // 125 seconds show as 0, 2, cell 10, 0, 5.
                g.drawImage(this.numImage2, dbo - dd * (this.timeLeft / 60 / 10), dao, 0);
                dbo += dd;
                g.setClip(dbo, dao, dd, dc);
                g.drawImage(this.numImage2, dbo - dd * (this.timeLeft / 60 % 10), dao, 0);
                dbo += dd;
                g.setClip(dbo, dao, dd, dc);
                g.drawImage(this.numImage2, dbo - dd * 10, dao, 0);
                dbo += dd;
                g.setClip(dbo, dao, dd, dc);
                g.drawImage(this.numImage2, dbo - dd * (this.timeLeft % 60 / 10), dao, 0);
                dbo += dd;
                g.setClip(dbo, dao, dd, dc);
                g.drawImage(this.numImage2, dbo - dd * (this.timeLeft % 10), dao, 0);

                if (this.hitFlash) {
                    int errH = this.errImage.getHeight();
                    int errW = this.errImage.getWidth();
                    int errY = dao - errH / 8;
                    int errX = (this.screenWidth - errW) / 2 + errW + errW / 2 + 8;
                    g.setClip(errX, errY, errW, errH);
                    g.drawImage(this.errImage, errX, errY, 0);
                    // The marker clears 1000 ms after the miss, on the next painted frame.
                    if (System.currentTimeMillis() - this.hitTime > 1000) {
                        this.hitFlash = false;
                        this.hitTime = 0;
                    }
                }
                // The banner for the coming stage appears in a whole game only, not after the last
                // stage, and only once bannerTimer reaches 15.
                if (MainCanvas.targetsLeft == 0 && this.state != 8 && this.state != 10 && MainCanvas.currentLevel != this.maxLevel) {
                    if (this.bannerTimer >= 15) {
                        // "Stage N" banner for the next level
                        int stageW = this.stageImage.getWidth();
                        int stageH = this.stageImage.getHeight();
                        int stageX = (this.screenWidth - stageW) / 2 - stageW / 6;
                        int stageY = (this.screenHeight - stageH) / 2;

                        int overboxW = this.overBoxImage.getWidth();
                        int overboxH = this.overBoxImage.getHeight();
                        int overboxX = (this.screenWidth - overboxW) / 2;
                        int overboxY = (this.screenHeight - overboxH) / 2;
                        g.setClip(overboxX, overboxY, overboxW, overboxH);
                        g.drawImage(this.overBoxImage, overboxX, overboxY, 0);
                        g.setClip(stageX, stageY, stageW, stageH);
                        g.drawImage(this.stageImage, stageX, stageY, 0);

                        int stageNumberW = this.stageNumImage.getWidth() / 10;
                        int stageNumberH = this.stageNumImage.getHeight();
                        int numberX = stageX + stageW + stageW / 10;
                        int numberY = stageY;
                        // Shows currentLevel + 1, the stage about to load. A single digit such as
                        // 5 fills one cell.
                        if (MainCanvas.currentLevel + 1 <= 9) {
                            g.setClip(numberX, numberY, stageNumberW, stageNumberH);
                            g.drawImage(this.stageNumImage, numberX - (MainCanvas.currentLevel + 1) * stageNumberW, numberY, 0);
                            return;
                        }
                        g.setClip(numberX - stageNumberW / 2, numberY, stageNumberW, stageNumberH);
                        // For two digits such as 12, the tens digit (12 - 2) / 10 = 1 sits half a
                        // cell left and the units digit 2 half a cell right.
                        g.drawImage(this.stageNumImage, numberX - (MainCanvas.currentLevel + 1 - (MainCanvas.currentLevel + 1) % 10) / 10 * stageNumberW - stageNumberW / 2, numberY, 0);
                        g.setClip(numberX + stageNumberW / 2, numberY, stageNumberW, stageNumberH);
                        g.drawImage(this.stageNumImage, numberX - (MainCanvas.currentLevel + 1) % 10 * stageNumberW + stageNumberW / 2, numberY, 0);
                        return;
                    }
                    break;
                }
                // Drawn once the countdown is 0. The banner branch above returns or breaks before
                // this when it applies.
                if (this.timeLeft == 0) {
                    int overW = this.overImage.getWidth();
                    int overH = this.overImage.getHeight();
                    int overX = (this.screenWidth - overW) / 2;
                    int overY = (this.screenHeight - overH) / 2;

                    int overboxW = this.overBoxImage.getWidth();
                    int overboxH = this.overBoxImage.getHeight();
                    int overboxX = (this.screenWidth - overboxW) / 2;
                    int overboxY = (this.screenHeight - overboxH) / 2;
                    g.setClip(overboxX, overboxY, overboxW, overboxH);
                    g.drawImage(this.overBoxImage, overboxX, overboxY, 0);

                    g.setClip(overX, overY, overW, overH);
                    g.drawImage(this.overImage, overX, overY, 0);
                    return;
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 11:
            // Menu-style screens share this scene and the backImage panel; the steps below add
            // each screen's own parts.
            case 25: {
                g.setColor(-5904641);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                int mainw = mainBackImage.getWidth();
                int mainh = mainBackImage.getWidth();
                int mainy = this.screenHeight / 15;

                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.rainbowImage, 0, this.screenHeight - this.rainbowImage.getHeight(), 0);
                g.drawImage(this.blackFlowerImage, 0, mainy, 0);
                g.drawImage(this.cloudsBelowImage, 0, this.screenHeight - this.cloudsBelowImage.getHeight(), 0);
                g.drawImage(this.cloudsAboveImage, 0, 0, 0);

                if (this.state == 6) {
                    // Exit confirmation
                    mainw = this.menuStrImage.getWidth();
                    mainh = this.menuStrImage.getHeight() / 7;
                    int mainx = (this.screenWidth - mainw) / 2;
                    int titleY = (this.screenHeight - this.exitImage.getHeight()) / 2 - mainh + this.exitImage.getHeight() / 15;
                    g.setClip(mainx, titleY, mainw, mainh);
                    // Row state - 1 of the label strip: the exit question shows row 5, the same
                    // label as menu entry 6.
                    g.drawImage(this.menuStrImage, mainx, titleY - (this.state - 1) * mainh, 0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.exitImage, (this.screenWidth - this.exitImage.getWidth()) / 2, (this.screenHeight - this.exitImage.getHeight()) / 2 + this.exitImage.getHeight() / 15, 0);
                } else {
                    g.drawImage(this.backImage, (this.screenWidth - this.backImage.getWidth()) / 2, this.backY, 0);
                }

                if (this.state != 25 && this.state != 6) {
                    // Title of the screen
                    mainw = this.menuStrImage.getWidth();
                    mainh = this.menuStrImage.getHeight() / 7;
                    int mainx = (this.screenWidth - mainw) / 2;
                    int titleY = this.contentY;
                    g.setClip(mainx, titleY, mainw, mainh);
                    // Title row state - 1: help (4) shows row 3, the label of menu entry 4.
                    g.drawImage(this.menuStrImage, mainx, titleY - (this.state - 1) * mainh, 0);
                }

                if (this.state == 11) {
                    // Pause menu entries, the selected one highlighted
                    int itemY = this.contentY + mainh;
                    int gameStrImagew = this.gameStrImage.getWidth() / 2;
                    int gameStrImageh = this.gameStrImage.getHeight() / 4;
                    int itemX = (this.screenWidth - gameStrImagew) / 2;
                    // The selected entry is drawn from the left column at its own row. The loop
                    // draws the others from the right column.
                    g.setClip(itemX, itemY + this.subIndex * ((gameStrImageh << 1) + gameStrImageh / 2), gameStrImagew, gameStrImageh);
                    g.drawImage(this.gameStrImage, itemX, itemY - this.subIndex * gameStrImageh + this.subIndex * ((gameStrImageh << 1) + gameStrImageh / 2), 0);
                    // itemY advances 2.5 entry heights for every entry, drawn or not.
                    for (int i = 0; i < 4; i++) {
                        if (i != this.subIndex) {
                            g.setClip(itemX, itemY, gameStrImagew, gameStrImageh);
                            g.drawImage(this.gameStrImage, itemX - gameStrImagew, itemY - i * gameStrImageh, 0);
                        }
                        itemY += (gameStrImageh << 1) + gameStrImageh / 2;
                    }
                }

                if (this.state == 2) {
                    // Level selection
                    int halfArrowW = this.arrowImage.getWidth() / 2;
                    int arrowH = this.arrowImage.getHeight();
                    int arrowX = (this.screenWidth - (this.arrowImage.getWidth() + halfArrowW * 4)) / 2;
                    int arrowY = this.contentY + (this.menuStrImage.getHeight() / 7 << 2);
                    // The arrows hide at the ends of the range: left at stage 1, right at
                    // maxLevel.
                    if (MainCanvas.currentLevel != 1) {
                        g.setClip(arrowX, arrowY, halfArrowW, arrowH);
                        g.drawImage(this.arrowImage, arrowX, arrowY, 0);
                    }
                    int numberArea = arrowX + halfArrowW * 2;
                    if (MainCanvas.currentLevel < this.maxLevel) {
                        int rightArrowX = numberArea + (halfArrowW + this.arrowImage.getWidth());
                        g.setClip(rightArrowX, arrowY, halfArrowW, arrowH);
                        g.drawImage(this.arrowImage, rightArrowX - halfArrowW, arrowY, 0);
                        // Recomputes the value numberArea already had.
                        numberArea = rightArrowX - (halfArrowW + this.arrowImage.getWidth());
                    }
                    int numberX = numberArea + (halfArrowW - this.backNumImage.getWidth() / 21) / 2;
                    int numberY = arrowY + (arrowH - this.backNumImage.getHeight()) / 2;
                    int digitW = this.backNumImage.getWidth() / 10;
                    int digitH = this.backNumImage.getHeight();
                    // A single digit fits one cell. Stages 10 to 14 use two cells, split as on the
                    // banner.
                    if (MainCanvas.currentLevel <= 9) {
                        g.setClip(numberX, numberY, digitW, digitH);
                        g.drawImage(this.backNumImage, numberX - MainCanvas.currentLevel * digitW, numberY, 0);
                        return;
                    }
                    g.setClip(numberX - digitW / 2, numberY, digitW, digitH);
                    g.drawImage(this.backNumImage, numberX - (MainCanvas.currentLevel - MainCanvas.currentLevel % 10) / 10 * digitW - digitW / 2, numberY, 0);
                    g.setClip(numberX + digitW / 2, numberY, digitW, digitH);
                    g.drawImage(this.backNumImage, numberX - MainCanvas.currentLevel % 10 * digitW + digitW / 2, numberY, 0);
                    return;
                }

                if (this.state == 3) {
                    // Volume slider
                    int halfArrowW = this.arrowImage.getWidth() / 2;
                    int arrowH = this.arrowImage.getHeight();
                    int arrowX = (this.screenWidth - (this.volumeImage.getWidth() * 11 / 2 + halfArrowW * 4)) / 2;
                    int arrowY = this.contentY + (this.menuStrImage.getHeight() / 7 << 2);
                    g.setClip(arrowX, arrowY, halfArrowW, arrowH);
                    g.drawImage(this.arrowImage, arrowX, arrowY, 0);
                    int sliderStart = arrowX + halfArrowW * 2;
                    int rightArrowX = sliderStart + (halfArrowW + this.volumeImage.getWidth() * 11 / 2);
                    g.setClip(rightArrowX, arrowY, halfArrowW, arrowH);
                    g.drawImage(this.arrowImage, rightArrowX - halfArrowW, arrowY, 0);
                    int stepX = rightArrowX - (halfArrowW + this.volumeImage.getWidth() * 11 / 2);
                    int stepY = arrowY + (arrowH - this.volumeImage.getHeight()) / 2;
                    int stepW = this.volumeImage.getWidth() / 2;
                    int stepH = this.volumeImage.getHeight();
                    // Filled steps come first, from the left half; empty ones follow, drawn half
                    // an image further left to show the right half. Steps are one image width
                    // apart, so sliderValue 2 gives 2 filled and 4 empty.
                    for (int i = 0; i < this.sliderValue; i++) {
                        g.setClip(stepX, stepY, stepW, stepH);
                        g.drawImage(this.volumeImage, stepX, stepY, 0);
                        stepX += stepW * 2;
                    }
                    for (int i = this.sliderValue; i < this.sliderMax; i++) {
                        g.setClip(stepX, stepY, stepW, stepH);
                        g.drawImage(this.volumeImage, stepX - stepW, stepY, 0);
                        stepX += stepW * 2;
                    }
                    return;
                }

                if (this.state != 4 && this.state != 5) {
                    if (this.state != 6) {
                        if (this.state == 8) {
                            int gamePassImagew = this.gamePassImage.getWidth(); // Get width of game pass image
                            int gamePassImageh = this.gamePassImage.getHeight(); // Get height

                            int gamePassImageX = (this.screenWidth - gamePassImagew) / 2; // Calculate X to center the image horizontally
                            // The game-pass image is placed three label rows below contentY.
                            int gamePassImageY = this.contentY + this.menuStrImage.getHeight() / 7 * 3; // Calculate Y based on menu offset

                            g.setClip(gamePassImageX, gamePassImageY, gamePassImagew, gamePassImageh);
                            g.drawImage(this.gamePassImage, gamePassImageX, gamePassImageY, 0);
                            return;
                        }
                        if (this.state == 25) {
                            int soundX = (this.screenWidth - this.soundImage.getWidth()) / 2;
                            int soundY = this.contentY + (this.menuStrImage.getHeight() / 7 << 2);
                            g.setClip(soundX, soundY, mainw, mainh);
                            g.drawImage(this.soundImage, soundX, soundY, 0);
                        }
                    }
                    break;
                }

                // Help / info text
                g.setColor(0x664624);
                // Text starts one label row below listTop. Lines are 3/4 of a font height apart
                // (12 px for a 16 px font), clipped to visibleHeight and moved up by scrollY.
                int listTopY = this.listTop + mainh;
                int lineSpace = font.getHeight();
                g.setClip(0, listTopY, this.screenWidth, this.visibleHeight);  // scrollable area
                g.setFont(font);

                int yDraw = listTopY - this.scrollY;
                for (int i = 0; i < this.lines.size(); ++i) {
                    g.drawString((String) this.lines.elementAt(i), (this.screenWidth - font.stringWidth((String) this.lines.elementAt(i))) / 2, yDraw, 0);
                    yDraw += lineSpace * 6 / 8;
                }
                return;
            }
            case 21: {
                // First logo, uncovered tile by tile
                g.setColor(255, 255, 255);
                // The logo is drawn, then every tile whose value is above fadeStep is painted over
                // in white. Cells get 1 extra pixel so integer division leaves no gaps: a 120 px
                // logo in 8 columns has 15 px cells, painted 16 wide.
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                int logoX = (this.screenWidth - this.logo1Image.getWidth()) / 2;
                int logoY = (this.screenHeight - this.logo1Image.getHeight()) / 2;
                g.drawImage(this.logo1Image, logoX, logoY, 0);
                for (int x = this.gridWidth - 1; x >= 0; x--) {
                    for (int y = this.gridHeight - 1; y >= 0; y--) {
                        if (this.tiles[y][x] > this.fadeStep) {
                            g.fillRect(logoX + x * this.logo1Image.getWidth() / this.gridWidth, logoY + y * this.logo1Image.getHeight() / this.gridHeight,
                                    this.logo1Image.getWidth() / this.gridWidth + 1, this.logo1Image.getHeight() / this.gridHeight + 1);
                        }
                    }
                }
                return;
            }
            case 22: {
                // Second logo, uncovered tile by tile
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                int logoX = (this.screenWidth - this.logo2Image.getWidth()) / 2;
                int logoY = (this.screenHeight - this.logo2Image.getHeight()) / 2;
                g.drawImage(this.logo2Image, logoX, logoY, 0);
                for (int x = this.gridWidth - 1; x >= 0; x--) {
                    for (int y = this.gridHeight - 1; y >= 0; y--) {
                        // Same reveal for the second logo.
                        if (this.tiles[y][x] > this.fadeStep) {
                            g.fillRect(logoX + x * this.logo2Image.getWidth() / this.gridWidth, logoY + y * this.logo2Image.getHeight() / this.gridHeight,
                                    this.logo2Image.getWidth() / this.gridWidth + 1, this.logo2Image.getHeight() / this.gridHeight + 1);
                        }
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Called when the canvas leaves the display: it mutes the music, freezes the countdown through
     * paused and records the moment.
     */
    protected final void hideNotify() {
        this.musicPlayer.setVolume(0);
        this.paused = true;
        this.hideTime = System.currentTimeMillis();
    }

    /**
     * On return, the hidden span is added to startTime, except in the pause menu, where pauseStart
     * already covers it. A whole game in progress is sent to the pause menu, and music is restored
     * only outside the main menu, pause menu and level list.
     */
    protected final void showNotify() {
        this.paused = false;
        this.elapsedTime = System.currentTimeMillis() - this.hideTime;
        if (this.state != 11) {
            this.startTime += this.elapsedTime;
        }
        if (this.state == 1) {
            // pauseStart is kept if it is already set.
            if (this.pauseStart == -1) {
                this.pauseStart = System.currentTimeMillis();  // Start pause timer
            }
            this.state = 11; // Switch to pause state
        }
        if (this.musicPlayer != null) {
            if (this.state != 0 && this.state != 11 && this.state != 2) {
                this.musicPlayer.setVolume(this.sliderValue * 100 / this.sliderMax);
            } else {
                this.musicPlayer.setVolume(0);
            }
        }
    }
}
