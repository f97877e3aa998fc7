package app.figure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.playw.caveman.GameMIDlet;

public final class CavemanCanvas extends Canvas {
    public static boolean running = false;
    public static GameMIDlet midlet;
    public static byte screenState = 0;
    public static byte nextScreen = -1;
    public static int zedX;
    public static int zedY;
    public static int zedHeight;
    public static int playwX;
    public static int playwY;
    public static int playwWidth;
    public static int playwHeight;
    public static int transitionStep;
    public static long stateStartTime;
    public static int introState = 0;
    public static byte subState = 0;
    public static byte menuOffsetX = 0;
    public static byte menuOffsetY = 0;
    public static int menuAngle = 0;
    public static byte nextSubState = -1;
    public static Image playwImage;
    public static Image zedImage;
    public static final int[] shipWidths = {9, 14, 22, 12, 20, 16, 9, 19};
    public static final int[] paddleWidths = {6912, 5376, 7680, 5120};
    public static final int[] widePaddleWidths = {7168, 7168, 9984, 7936};
    public static final int[] shortPaddleWidths = {2816, 2816, 4608, 2560};
    public static final int[] leftPad = {768, 1024, 1280, 0};
    public static final int[] rightPad = {3072, 3584, 3328, 3072};
    public static final int[] maxEnemyY = {4608, 4608, 4608, 4608};
    public static final int[] topPad = {1024, 1024, 0, 1280};
    public static final int[] bottomPad = {1536, 1536, 3072, 1536};
    public static final int[] spriteOffsets = {5, 6, 5, 3, 3, 5, 12, 9};
    public static final int[] spriteIds = {10, 17, 24, 16, 33, 26, 22, 16};
    public static final int[] paddleFrames = {0, 19, 16, 0, 16, 19, 0, 19, 20, 0, 1, 2};
    public static final int[] bodyWidths = {5, 5, 4, 5, 5, 5, 7, 4};
    public static final int[] bodyLengths = {7, 6, 6, 7, 7, 8, 6, 7};
    public static final int[] limbLengths = {7, 7, 7, 7, 7, 7, 7, 7};
    public static final int[] partDepths = {8, 8, 7, 8, 7, 8, 10, 12};
    public static final int[] figureColors = {
        12421959, 12421959, 12421959, 12421959, 12421959, 12421959, 12421959, 12421959,
        12421959, 12421959, 15581060, 15581060, 15581060, 15581060, 2694432, 13540713,
        13540713, 1318850, 1318850, 2694432, 3157547, 3157547, 3157547, 3157547,
        3157547, 13672287, 13672287, 13672287, 13672287, 12656923, 3029557, 6908526,
        3029557, 6908526, 3029557, 1083427, 1083427, 1083427, 1083427, 3029557
    };
    public static final int[] formationWidths = {20, 20, 35, 28};
    public static String[] strings;
    public static final String[] softKeyLabels = {"OK", "ACCEPTER", "OK", "OK", "ACEPTAR"};
    public static final short[][] menuItemSets = {
        {13, 12, 4, 5, 6, 7, 8},
        {0, 1, 2, 3, 4},
        {10, 11},
        {9, 47},
        {14, 17, 15},
        {25, 26},
        {13, 9, 6, 8}
    };
    public static int menuFirstVisible = 0;
    public static int menuCursor = 0;
    public static short[] menuItems;
    public static byte menuTitle;
    public static BitmapFont titleFont;
    public static BitmapFont bodyFont;
    public static BitmapFont scoreFont;
    public static TextInput textInput;
    public static byte[] savedMenuSets = new byte[3];
    public static byte[] savedMenuFlags = new byte[3];
    public static byte[] savedMenuTitles = new byte[3];
    public static byte[] savedMenuPositions = new byte[3];
    public static final int[] worldColors = {8501455, 1752561, 10861055, 10591203, 2883947};
    public static Image[] levelImages;
    public static Image hudImage;
    public static Image titleLogo;
    public static Image menuIcon;
    public Sprite[] ufoSprites;
    public Sprite explosionSprite;
    public static Sprite ovniSprite;
    public static Sprite tfSprite;
    public static Sprite[] figureSprites;
    public static int enemySpacing = -1;
    public Sprite bumperSprite;
    public Sprite shotSprite;
    public Sprite[] paddleSprites;
    public Sprite formationSprite;
    public Sprite itemSprite;
    public static Sprite iconSprite;
    public static Sprite fireSprite;
    public static int enemyIconBase = 0;
    public static int iconFrame15 = 15, iconFrame16 = 16, iconFrame17 = 17, iconFrame18 = 18,
        iconFrame19 = 19, iconFrame20 = 20, iconFrame21 = 21, iconFrame22 = 22,
        iconFrame23 = 23, iconFrame24 = 24, iconFrame25 = 25, iconFrame26 = 26,
        iconFrame27 = 27, iconFrame28 = 28, iconFrame29 = 29, iconFrame30 = 30,
        iconFrame31 = 31, iconFrame32 = 32, iconFrame33 = 33;
    public static final int[] levelEnemyCounts = {5, 6, 8, 10};
    public static final int[] levelBoundaries = {3, 8, 15, 24};
    public static final int worldCount = levelBoundaries.length;
    public static final int[] levelTimeLimits = {15000, 12000, 10000, 8000};
    public static int formationCount = 3;
    public static int[] formationXs;
    public static int transitionTimer;
    public int keyIndex = 0;
    public char[] cheatCode = {'1', '9', '7', '8'};
    public static boolean cheatUnlocked = false;
    public static int endingTimer = 0;
    public static int musicPlaying = -1;
    public static int musicSelected = -1;
    public static long soundTimer;
    public static int[] musicIds = {-1, -1, -1, -1, -1};
    public static int[] musicLengths = {37000, 41000, 38000, 32000, 41000};
    public static boolean musicEnabled;
    public static boolean loadingActive = false;
    public static int loadingProgress;
    public static int loadingTotal;
    public boolean moveLeft = false;
    public boolean moveRight = false;
    public boolean firing = false;
    public int paddleX = 2560;
    public int paddleFlags = 0;
    public int moveTimer = 0;
    public int paddleWidth = -1;
    public int paddleY = 32256;
    public static boolean alternateWave = false;
    public static int killCount = 0;
    public static int[] playerState;
    public static int[] floatingTexts;
    public static int bonusTimer = -1;
    public static int bonusKills = 0;
    public static int bonusStreak = 0;
    public static int targetX;
    public static int targetY;
    public static int worldIndex;
    public static int scoreMultiplier = 1;
    public static int levelIndex = 0;
    public static int totalScore;
    public static int levelScore;
    public static int figuresLeft;
    public int enemyTick;
    public int pickupTimer = -1;
    public int specialTimer = -1;
    public int specialType = -1;
    public boolean waveAdvance = false;
    public boolean hasPendingWave = false;
    public int[] bullets;
    public int[] ufo;
    public int ufoWidth;
    public boolean ufoActive = false;
    public byte[] tileGrid;
    public Figure[] figures;
    private int[][] bumpers;
    public static int stateTimer;
    public static int ufoX = 0;
    public static int ufoTargetY = 0;
    public static int ufoTargetX = 0;
    public static int ufoY = 0;
    public static boolean bobDown = true;
    public static byte menuFlags = 0;
    public static byte menuSet = 0;
    public static int menuStackTop = -1;
    public static int softKeyIndex = 0;
    public TextDialog activeDialog;
    private static final int[] ufoWidths = {2560, 2560, 2560, 2560};
    private static final int[] ufoHeights = {1280, 1280, 1280, 1280};
    private static Random random = new Random(System.currentTimeMillis());
    public static int skyBarWidth = 0;
    public static int skyBarHeight = 0;
    public static int skyRange = 0;
    public boolean menuLoaded = false;
    public boolean levelLoaded = false;
    public static int maxMenuEntries = 10;
    public static byte shipLockedFlag;
    public static int textShake = 0;
    public static int scrollOffset = 0;
    public int menuScroll = 0;
    private static int menuWidth;
    private static int menuTextCache = -1;
    public boolean menuScrollable;
    public int menuVisibleCount;
    public short[][] bannerLines;
    private static int menuScrollMax;
    private static int menuScrollMin;
    public int bannerIndex;
    public int lastEnemyType = 0;
    public static int barHeight = 4;
    public static int barOffsetY = barHeight * 2;
    public static int panelNameWidth;
    public static int panelHeight;
    public static int panelY;
    public static int iconOffsetA = 18;
    public static int iconOffsetB = 30;
    public static int lineOffset = 42;
    public static int barX = 116;
    public static int bulletAreaWidth = 64;
    public static int bulletAreaHeight = 48;
    private int NO_KEY = -1;
    private int KEY_LEFT = 1;
    private int KEY_RIGHT = 2;
    private int pendingKey = this.NO_KEY;
    public static int ufoStepX = -1;
    public static final int[] levelBonus = {200, 500, 700, 1000};
    public static int tallyTimer;
    public static int[] bonusScores;
    public static long frameClock;
    public static long playTime;
    public int accumulatedTime;
    public static String[] dataStrings;
    public static HighScoreEntry[] highScoreEntries;
    public static int highScoreCount;

    public CavemanCanvas(GameMIDlet gameMidlet) {
        midlet = gameMidlet;
        this.setFullscreen(true);
    }

    private void setFullscreen(boolean fullscreen) {
        super.setFullScreenMode(fullscreen);
    }

    private static void loadStartImages() {
        playwImage = ResourceLoader.getInstance().readImage("playw.png");
        playwWidth = playwImage.getWidth();
        playwHeight = playwImage.getHeight();
        playwX = 64 - (playwWidth >> 1);
        playwY = 64 - (playwHeight >> 1);
        zedImage = ResourceLoader.getInstance().readImage("zed.png");
        zedHeight = zedImage.getHeight();
        zedX = 35;
        zedY = 64 - (zedHeight >> 1);
    }

    private static void drawHud(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(18, 116, 92, 8);
        graphics.setColor(16776960);
        graphics.drawRect(19, 117, 89, 5);
        graphics.fillRect(21, 119, (loadingProgress > loadingTotal ? loadingTotal : loadingProgress) * (86 / loadingTotal), 2);
    }

    private void releaseMenuImages() {
        if (this.menuLoaded) {
            levelImages[worldCount] = null;
            titleLogo = null;
            menuIcon = null;
            System.gc();
            this.menuLoaded = false;
        }
    }

    private void checkUfoGrab(Node[] points, Figure figure) {
        if (this.ufo == null) {
            return;
        }
        if (this.ufo[2] == 5) {
            return;
        }
        for (int i = 0; i < this.figures.length; i++) {
            if (this.figures[i].selectedPart != -1) {
                if (this.ufo[2] == 4) {
                    this.ufo[2] = 2;
                    this.figures[i].points[this.figures[i].selectedPart].movable = true;
                    this.figures[i].selectedPart = -1;
                    resetPointPositions(this.figures[i].points);
                    int angle = randomInRange(45, 135);

                    for (int j = 0; j < this.figures[i].points.length; j++) {
                        this.figures[i].points[j].shiftOldX((int) (-Figure.cos(angle) * 128L) >> 10);
                        this.figures[i].points[j].shiftOldY((int) (-Figure.sin(angle) * 128L) >> 10);
                    }
                }
                return;
            }
        }

        for (int j = 0; j < 4; j++) {
            int pointIndex = -1;
            switch (j) {
                case 0:
                    pointIndex = 0;
                    break;
                case 1:
                    pointIndex = 3;
                    break;
                case 2:
                    pointIndex = 6;
                    break;
                case 3:
                    pointIndex = 7;
                    break;
                default:
                    break;
            }

            int px = points[pointIndex].x;
            int left = this.ufo[0] - (ufoWidths[worldIndex] >> 1);
            int py = points[pointIndex].y;
            int right = left + ufoWidths[worldIndex];
            int top = this.ufo[1] - ufoHeights[worldIndex];
            int bottom = top + ufoHeights[worldIndex];
            if (py >= top && py <= bottom && px >= left && px <= right) {
                points[pointIndex].movable = false;
                points[pointIndex].x = this.ufo[0];
                points[pointIndex].y = top;
                figure.selectedPart = pointIndex;
                this.ufoActive = true;
                this.ufo[3] = 0;
                return;
            }
        }
    }

    private void handleKey(char key) {
        if (key != this.cheatCode[this.keyIndex]) {
            this.keyIndex = 0;
        } else {
            ++this.keyIndex;
            if (this.keyIndex == this.cheatCode.length) {
                this.keyIndex = 0;
                cheatUnlocked = true;
            }
        }
    }

    private static void loadSoundTracks() {
        musicIds[0] = SoundManager.load("m.mid");
        musicIds[1] = SoundManager.load("m1.mid");
        musicIds[2] = SoundManager.load("m2.mid");
        musicIds[3] = SoundManager.load("m3.mid");
        musicIds[4] = SoundManager.load("m4.mid");
    }

    private static void playTrack(int track) {
        if (soundTimer > musicLengths[worldIndex]) {
            musicPlaying = -1;
        }

        if (!musicEnabled) {
            SoundManager.getInstance().stopAll();
            soundTimer = 0L;
            return;
        }

        if (musicPlaying != track || soundTimer == 0L && musicEnabled) {
            SoundManager.getInstance().stopAll();
            SoundManager.getInstance().play(musicIds[track], false, false);
            soundTimer = 0L;
            musicPlaying = track;
        }

        if (musicEnabled) {
            soundTimer += 40L;
        }

        System.out.println("sound:" + soundTimer + " Total:[" + musicLengths[worldIndex] + "]");
    }

    private static void resetPointPositions(Node[] points) {
        for (int i = 0; i < points.length; ++i) {
            points[i].forceY = 0;
            points[i].forceX = 0;
            points[i].oldY = points[i].y;
            points[i].oldX = points[i].x;
        }
    }

    private static void clearPointVelocities(Node[] points) {
        for (int i = 0; i < points.length; ++i) {
            points[i].forceY = 0;
            points[i].forceX = 0;
            points[i].oldX = points[i].x;
        }
    }

    private void updateFigurePhysics(Node[] points, Figure figure) {
        boolean hit = false;
        boolean pushLeft = false;
        boolean pushRight = false;
        int angle = 270;
        int worldIdx = worldIndex;
        int centerX = points[1].x + points[2].x + points[4].x + points[5].x >> 2;
        int centerY = points[1].y + points[2].y + points[4].y + points[5].y >> 2;
        int radius = figure.getSize();
        if (centerY > 32768 && figure.isIdle()) {
            figure.start();
            boolean noneAlive = true;

            for (int i = 0; i < this.figures.length; ++i) {
                if (this.figures[i].running && this.figures[i].isIdle()) {
                    noneAlive = false;
                    break;
                }
            }

            if (noneAlive) {
                --figuresLeft;
                levelScore = 0;
                saveProgress();
                this.pickupTimer = 0;
                this.enemyTick = 0;
                this.resetStage();
                if (figuresLeft == 0) {
                    if (GameMIDlet.readRecordStore("s") != null) {
                        GameMIDlet.clearRecordStore("s");
                    }

                    subState = 9;
                    stateTimer = 0;
                }
            }
        }

        for (int i = 0; i < points.length; ++i) {
            if (i == 1 || i == 2 || i == 4 || i == 5) {
                if (points[i].x < 0) {
                    pushRight = true;
                } else if (points[i].x > 32768) {
                    pushLeft = true;
                }
            }
        }

        int pushSpeed;
        if (figure.isIdle()) {
            int left = centerX - radius;
            int minX = this.paddleX + leftPad[worldIdx] + rightPad[worldIdx];
            int right = centerX + radius;
            int maxX = minX + this.paddleWidth;
            int top = centerY - radius;
            int maxY = this.paddleY - topPad[worldIdx] - bottomPad[worldIdx];
            int bottom = centerY + radius;
            int bottomEdge = maxY + bottomPad[worldIdx];
            if (bottom >= maxY && top <= bottomEdge && right >= minX && left <= maxX) {
                // the bounce angle depends on which quarter of the paddle was hit
                if (centerX < minX + (this.paddleWidth >> 2)) {
                    angle -= 40;
                } else if (centerX < minX + (this.paddleWidth >> 1)) {
                    angle -= 20;
                } else if (centerX < minX + (this.paddleWidth >> 1) + (this.paddleWidth >> 2)) {
                    angle += 20;
                } else {
                    angle += 40;
                }

                hit = true;
                this.paddleFlags |= 4;
                this.moveTimer = 0;
            }

            int baseSpeed = this.specialType == 2 ? 107 : 160;
            int speed = baseSpeed + levelIndex;
            if (hit) {
                resetPointPositions(points);

                for (int i = 0; i < figure.points.length; ++i) {
                    if (i == 7) {
                        figure.points[i].shiftOldX((int) (-Figure.cos(angle - 25) * (speed - speed / 3)) >> 10);
                        figure.points[i].shiftOldY((int) (-Figure.sin(angle - 25) * (speed - speed / 3)) >> 10);
                    } else {
                        figure.points[i].shiftOldX((int) (-Figure.cos(angle) * speed) >> 10);
                        figure.points[i].shiftOldY((int) (-Figure.sin(angle) * speed) >> 10);
                    }
                }

                return;
            }

            pushSpeed = this.specialType == 2 ? 27 : 40;
        } else {
            pushSpeed = 10;

            for (int i = 0; i < points.length; ++i) {
                if (points[i].y > 32768) {
                    points[i].y = 32768;
                }
            }
        }

        if (pushLeft) {
            clearPointVelocities(points);

            for (int i = 0; i < figure.points.length; ++i) {
                if (i == 7) {
                    figure.points[i].shiftOldX(pushSpeed - pushSpeed / 3);
                } else {
                    figure.points[i].shiftOldX(pushSpeed);
                }
            }
        }

        if (pushRight) {
            clearPointVelocities(points);

            for (int i = 0; i < figure.points.length; ++i) {
                if (i == 7) {
                    figure.points[i].shiftOldX(-(pushSpeed - pushSpeed / 3));
                } else {
                    figure.points[i].shiftOldX(-pushSpeed);
                }
            }
        }
    }

    private boolean checkBumperCollision(Figure figure) {
        int centerX = figure.points[1].x + figure.points[2].x + figure.points[4].x + figure.points[5].x >> 2;
        int centerY = figure.points[1].y + figure.points[2].y + figure.points[4].y + figure.points[5].y >> 2;
        int radius = figure.getSize();

        for (int i = 0; i < this.bumpers.length; ++i) {
            if (this.bumpers[i][5] != 0) {
                int ex = this.bumpers[i][0];
                int ey = this.bumpers[i][1];
                if (centerY + radius >= ey && centerY - radius <= ey + 3328 && centerX + radius >= ex && centerX - radius <= ex + 1536) {
                    resetPointPositions(figure.points);
                    int power = this.specialType == 2 ? this.bumpers[i][2] - this.bumpers[i][2] / 3 : this.bumpers[i][2];

                    for (int j = 0; j < figure.points.length; ++j) {
                        if (j == 7) {
                            figure.points[j].shiftOldX((int) (-Figure.cos(this.bumpers[i][3] - 30) * (power + (this.bumpers[i][2] >> 2))) >> 10);
                            figure.points[j].shiftOldY((int) (-Figure.sin(this.bumpers[i][3] - 30) * (power + (this.bumpers[i][2] >> 2))) >> 10);
                        } else {
                            figure.points[j].shiftOldX((int) (-Figure.cos(this.bumpers[i][3]) * power) >> 10);
                            figure.points[j].shiftOldY((int) (-Figure.sin(this.bumpers[i][3]) * power) >> 10);
                        }
                    }

                    this.bumpers[i][5] = 0;
                    this.bumpers[i][6] = 0;
                    return true;
                }
            }
        }

        return false;
    }

    private static void pickItemPosition(int index, boolean flag) {
        int col;
        int row;

        while (true) {
            if (flag) {
                col = 6;
                alternateWave = true;
            } else if (!alternateWave) {
                col = randomInRange(4, 6);
                alternateWave = true;
            } else {
                col = randomInRange(1, 3);
                alternateWave = false;
            }

            if (flag) {
                row = 1;
            } else {
                row = randomInRange(0, 6);
                if (col == 6 && row == 1) {
                    continue;
                }
            }

            col = col * 14 << 8;
            row = (row + 1) * 14 << 8;
            if (row < 5376 || row > 32768 - maxEnemyY[worldIndex]) {
                continue;
            }

            boolean free = true;
            for (int i = 0; i < playerState.length; i += 7) {
                if (playerState[i + 0] == col && playerState[i + 1] == row && playerState[i + 3] == 1) {
                    free = false;
                    break;
                }
            }

            if (free) {
                break;
            }
        }

        playerState[index + 0] = col;
        playerState[index + 1] = row;
        playerState[index + 3] = 1;
        playerState[index + 4] = 0;
        playerState[index + 5] = -1;
        playerState[index + 6] = 0;
    }

    private static void addFloatingText(int type, int x, int y) {
        for (int i = 0; i < floatingTexts.length; i += 4) {
            if (floatingTexts[i + 2] == -1) {
                floatingTexts[i + 2] = type;
                floatingTexts[i + 0] = x;
                floatingTexts[i + 1] = y;
                floatingTexts[i + 3] = 0;
                return;
            }
        }
    }

    private static int randomInRange(int min, int max) {
        int abs = Math.abs(random.nextInt());
        return abs % (max - min + 1) + min;
    }

    private static int hsvToRgb(int hue, int saturation, int value) {
        int r, g, b;

        if (saturation == 0) {
            r = value * 255 / 100;
            g = value * 255 / 100;
            b = value * 255 / 100;
        } else {
            if (hue == 360) {
                hue = 0;
            }

            int hf = hue * 100 / 60;
            int hi = hue / 60 * 100;
            int f = hf - hi;
            int p = value * (100 - saturation) / 100;
            int q = value * (100 - saturation * f / 100) / 100;
            int t = value * (100 - saturation * (100 - f) / 100) / 100;
            switch (hi / 100) {
                case 0:
                    r = value * 255 / 100;
                    g = t * 255 / 100;
                    b = p * 255 / 100;
                    break;
                case 1:
                    r = q * 255 / 100;
                    g = value * 255 / 100;
                    b = p * 255 / 100;
                    break;
                case 2:
                    r = p * 255 / 100;
                    g = value * 255 / 100;
                    b = t * 255 / 100;
                    break;
                case 3:
                    r = p * 255 / 100;
                    g = q * 255 / 100;
                    b = value * 255 / 100;
                    break;
                case 4:
                    r = t * 255 / 100;
                    g = p * 255 / 100;
                    b = value * 255 / 100;
                    break;
                case 5:
                    r = value * 255 / 100;
                    g = p * 255 / 100;
                    b = q * 255 / 100;
                    break;
                default:
                    r = 0;
                    g = 0;
                    b = 0;
            }
        }

        return r << 16 | g << 8 | b;
    }

    private static void drawBackground(Graphics graphics, int x, int y) {
        skyBarWidth += 400;
        if (skyBarWidth > 34816) {
            skyBarWidth = 34816;
        }

        skyBarHeight += 400;
        if (skyBarHeight > 10240) {
            skyBarHeight = 10240;
        }

        skyRange += 600;
        if (skyRange > 102400) {
            skyRange = 102400;
        }

        int lum = 50 + (randomInRange(-skyRange, skyRange) >> 10);
        graphics.setColor(hsvToRgb(193, lum < 0 ? 0 : lum > 100 ? 100 : lum, 100));
        graphics.fillRect(0, y, 128, 128);

        for (int i = 0; i < 6; ++i) {
            int l = 50 + (randomInRange(-skyRange, skyRange) >> 10);
            graphics.setColor(hsvToRgb(193, l < 0 ? 0 : l > 100 ? 100 : l, randomInRange(90, 100)));
            graphics.fillRect(x + (randomInRange(0, skyBarWidth) >> 10), 0, randomInRange(1, skyBarHeight) >> 10, 128);
        }

        for (int i = 0; i < 6; ++i) {
            int l = 50 + (randomInRange(-skyRange, skyRange) >> 10);
            graphics.setColor(hsvToRgb(193, l < 0 ? 0 : l > 100 ? 100 : l, randomInRange(90, 100)));
            graphics.fillRect(x + 128 - (randomInRange(0, skyBarWidth) >> 10), 0, randomInRange(1, skyBarHeight) >> 10, 128);
        }
    }

    private void resetToTitle() {
        this.buildTileGrid(true);
        screenState = 5;
        nextSubState = 0;
        nextScreen = 6;
    }

    private void placeBullet(int x, int y) {
        int i;
        for (i = 0; this.bullets[i + 2] != 0; i += 6) {
        }
        this.bullets[i + 2] = 5;
        this.bullets[i + 0] = x;
        this.bullets[i + 1] = y;
        subState = 12;
        stateTimer = 0;
        playerState[3] = 0;
    }

    private void addFigure() {
        ++figuresLeft;
        if (this.hasFreeSlot()) {
            boolean occupied = false;
            for (int i = 0; i < this.bullets.length; i += 6) {
                if (this.bullets[i + 2] == 1 || this.bullets[i + 2] == 2) {
                    occupied = true;
                    break;
                }
            }
            if (!occupied) {
                this.hasPendingWave = true;
            }
            this.spawnFormationSlot();
        }
    }

    private void collectItems(Figure figure) {
        int centerX = figure.points[1].x + figure.points[2].x + figure.points[4].x + figure.points[5].x >> 2;
        int centerY = figure.points[1].y + figure.points[2].y + figure.points[4].y + figure.points[5].y >> 2;
        int radius = figure.getSize();

        for (int i = 0; i < playerState.length; i += 7) {
            if (playerState[i + 3] != 0) {
                int itemHeight = 2816;
                int itemWidth = 2816;
                if (playerState[i + 2] == -2) {
                    itemWidth = shipWidths[worldIndex << 1] << 8;
                    itemHeight = shipWidths[(worldIndex << 1) + 1] << 8;
                }

                int left = centerX - radius;
                int px = playerState[i + 0];
                int right = centerX + radius;
                int pRight = playerState[i + 0] + itemWidth;
                int top = centerY - radius;
                int py = playerState[i + 1];
                int bottom = centerY + radius;
                int pBottom = playerState[i + 1] + itemHeight;
                if (bottom >= py && top <= pBottom && right >= px && left <= pRight) {
                    if (i == 0) {
                        if (playerState[2] == -2) {
                            this.placeBullet(centerX >> 8, centerY >> 8);
                        } else if (playerState[2] == -1) {
                            subState = 10;
                            this.resetStage();
                            playerState[3] = 0;

                            for (int j = 0; j < this.bullets.length; j += 6) {
                                if (this.bullets[j + 2] == 2) {
                                    this.bullets[j + 2] = 3;
                                    this.bullets[j + 3] = 0;
                                }
                            }

                            stateTimer = 0;
                        } else if (playerState[2] + 1 == levelEnemyCounts[worldIndex]) {
                            targetX = playerState[i + 0];
                            targetY = playerState[i + 1];
                            boolean flag;
                            if (levelBoundaries[worldIndex] == levelIndex % 25) {
                                playerState[2] = -2;
                                flag = true;
                            } else {
                                playerState[2] = -1;
                                flag = false;
                            }

                            pickItemPosition(0, flag);
                            playerState[4] = 0;
                            playerState[i + 3] = 0;
                        } else {
                            targetX = playerState[i + 0];
                            targetY = playerState[i + 1];
                            textShake = 11;
                            pickItemPosition(i, false);
                            playerState[2] += 1;
                            playerState[4] = 0;
                            playerState[i + 3] = 0;
                        }
                    } else {
                        switch (playerState[i + 2]) {
                            case 0: {
                                playerState[i + 2] = 10;
                                playerState[i + 4] = 0;
                                resetPointPositions(figure.points);
                                int roll = randomInRange(0, 90);
                                int angle = roll < 0 ? roll * -1 : roll;
                                angle += 225;
                                figure.points[1].shiftOldX((int) (-Figure.cos(angle) * 200L) >> 10);
                                figure.points[2].shiftOldX((int) (-Figure.cos(angle) * 200L) >> 10);
                                figure.points[4].shiftOldX((int) (-Figure.cos(angle) * 200L) >> 10);
                                figure.points[5].shiftOldX((int) (-Figure.cos(angle) * 200L) >> 10);
                                figure.points[1].shiftOldY((int) (-Figure.sin(angle) * 200L) >> 10);
                                figure.points[2].shiftOldY((int) (-Figure.sin(angle) * 200L) >> 10);
                                figure.points[4].shiftOldY((int) (-Figure.sin(angle) * 200L) >> 10);
                                figure.points[5].shiftOldY((int) (-Figure.sin(angle) * 200L) >> 10);
                                break;
                            }
                            case 1:
                                ++killCount;
                                playerState[i + 3] = 0;
                                levelScore += 10 * scoreMultiplier;
                                addFloatingText(10 * (scoreMultiplier + 1), playerState[i + 0] >> 8, playerState[i + 1] >> 8);
                                break;
                            case 2:
                                playerState[i + 3] = 0;
                                this.specialTimer = 0;
                                this.specialType = 2;
                                addFloatingText(2, playerState[i + 0] >> 8, playerState[i + 1] >> 8);
                                break;
                            case 3:
                                playerState[i + 3] = 0;
                                this.paddleWidth = widePaddleWidths[worldIndex];
                                this.specialTimer = 0;
                                this.specialType = 3;
                                addFloatingText(3, playerState[i + 0] >> 8, playerState[i + 1] >> 8);
                                break;
                            case 4:
                                playerState[i + 3] = 0;
                                this.addFigure();
                                addFloatingText(4, playerState[i + 0] >> 8, playerState[i + 1] >> 8);
                                break;
                            case 5:
                                playerState[i + 3] = 0;
                                if (scoreMultiplier < 2) {
                                    addFloatingText(5, playerState[i + 0] >> 8, playerState[i + 1] >> 8);
                                    scoreMultiplier = 2;
                                    this.specialTimer = 0;
                                    this.specialType = 5;
                                }
                                break;
                            case 6:
                                playerState[i + 3] = 0;
                                if (scoreMultiplier < 3) {
                                    addFloatingText(6, playerState[i + 0] >> 8, playerState[i + 1] >> 8);
                                    scoreMultiplier = 3;
                                    this.specialTimer = 0;
                                    this.specialType = 6;
                                }
                                break;
                            case 7:
                                playerState[i + 3] = 0;
                                if (scoreMultiplier < 4) {
                                    addFloatingText(7, playerState[i + 0] >> 8, playerState[i + 1] >> 8);
                                    scoreMultiplier = 4;
                                    this.specialTimer = 0;
                                    this.specialType = 7;
                                }
                                break;
                            case 9: {
                                playerState[i + 3] = 0;
                                addFloatingText(9, playerState[i + 0] >> 8, playerState[i + 1] >> 8);
                                boolean released = false;

                                for (int j = 0; j < this.bullets.length; j += 6) {
                                    if (this.bullets[j + 2] != 0) {
                                        if (this.bullets[j + 4] == formationCount - 2) {
                                            this.bullets[j + 2] = 3;
                                            released = true;
                                        } else {
                                            this.bullets[j + 2] = 1;
                                            ++this.bullets[j + 4];
                                        }
                                    }
                                }

                                this.spawnFormationSlot();
                                if (!released) {
                                    this.waveAdvance = true;
                                }
                                break;
                            }
                            case 11:
                                playerState[i + 3] = 0;
                                this.paddleWidth = shortPaddleWidths[worldIndex];
                                this.specialTimer = 0;
                                this.specialType = 11;
                                addFloatingText(11, playerState[i + 0] >> 8, playerState[i + 1] >> 8);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    private void updateFigures() {
        for (int i = 0; i < this.figures.length; ++i) {
            if (this.figures[i].running) {
                int carried = this.figures[i].selectedPart;
                if (carried != -1) {
                    this.figures[i].points[carried].moveX(ufoStepX);
                }

                this.figures[i].updatePoints();
                this.figures[i].updateParts();
                if (this.figures[i].isIdle()) {
                    this.figures[i].applyConstraints();
                } else {
                    this.figures[i].tick();
                }

                if (this.figures[i].selectedPart == -1) {
                    this.collectItems(this.figures[i]);
                    this.checkBumperCollision(this.figures[i]);
                }

                this.checkUfoGrab(this.figures[i].points, this.figures[i]);
                this.updateFigurePhysics(this.figures[i].points, this.figures[i]);
            }
        }
    }

    private void loadMenuImages() {
        worldIndex = worldCount;
        if (!this.menuLoaded) {
            String[] names = {"bmenu.png", "l.png", "cS.png", "fm.nfont"};
            ResourceLoader.getInstance().preload(names);
            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                levelImages[4] = ResourceLoader.getInstance().readImage("bmenu.png");
            }

            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                titleFont = BitmapFont.load(ResourceLoader.getInstance().readBytes("fm.nfont"));
                ResourceLoader.getInstance().release("fm.nfont");
            }

            ++loadingProgress;
            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                titleLogo = ResourceLoader.getInstance().readImage("l.png");
                ResourceLoader.getInstance().release("l.png");
            }

            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                menuIcon = ResourceLoader.getInstance().readImage("cS.png");
                ResourceLoader.getInstance().release("cS.png");
            }

            ++loadingProgress;
            this.menuLoaded = true;
        } else {
            loadingProgress = loadingTotal;
            loadingActive = false;
        }

        ResourceLoader.getInstance().releaseAll();
    }

    private void loadHighScoreImages() {
        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            titleFont = BitmapFont.load(ResourceLoader.getInstance().readBytes("fm.nfont"));
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            textInput = new TextInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9");
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            loadSoundTracks();
        }
    }

    private void allocateArrays() {
        this.ufoSprites = new Sprite[4];
        figureSprites = new Sprite[4];
        this.paddleSprites = new Sprite[4];
        levelImages = new Image[5];
        playerState = new int[28];
        floatingTexts = new int[16];
    }

    private static void saveProgress() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeInt(levelIndex);
            out.writeInt(figuresLeft);
            out.writeLong(playTime);
            out.writeInt(totalScore);
            GameMIDlet.writeRecordStore("s", stream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void readSaveRecord(DataInputStream stream) {
        try {
            levelIndex = stream.readInt();
            stream.readInt();
            stream.readLong();
            totalScore = stream.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void loadProgress() {
        try {
            DataInputStream stream = GameMIDlet.readRecordStore("s");
            levelIndex = stream.readInt();

            int world;
            for (world = levelIndex; world > levelBoundaries[levelBoundaries.length - 1]; world -= levelBoundaries[levelBoundaries.length - 1] + 1) {
            }

            for (int i = 0; i < worldCount; ++i) {
                if (world <= levelBoundaries[i]) {
                    worldIndex = i;
                    break;
                }
            }

            figuresLeft = stream.readInt();
            playTime = stream.readLong();
            totalScore = stream.readInt();
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void computeBarWidths() {
        int w1 = figureSprites[worldIndex].getFrameWidth(spriteIds[worldIndex * 2 + 0]);
        int w2 = figureSprites[worldIndex].getFrameWidth(spriteIds[worldIndex * 2 + 1]);
        enemySpacing = w1 > w2 ? w1 : w2;
        enemySpacing += enemySpacing / 10;
        formationCount = 2;
        if (enemySpacing * formationCount > formationWidths[worldIndex] + enemySpacing) {
            formationCount = 2;
        }

        formationXs = new int[formationCount];
        int step = formationWidths[worldIndex] / formationCount;

        for (int i = 0; i < formationCount; ++i) {
            formationXs[i] = step * (i + 1) + formationWidths[worldIndex] % formationCount;
        }

        ++formationCount;
    }

    private void loadLevelAssets() {
        scrollOffset = 0;
        ++loadingProgress;
        int wi = worldIndex;
        String[] names = {"c" + wi + ".aej", "plt" + wi + ".aej", "b" + worldIndex + ".png", "b" + wi + ".ajo"};
        ResourceLoader.getInstance().preload(names);
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            figureSprites[wi] = new Sprite(ResourceLoader.getInstance().readBytes("c" + wi + ".aej"), null, false, 2500);
            computeBarWidths();
            ResourceLoader.getInstance().release("c" + wi + ".aej");
        }

        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            this.paddleSprites[wi] = new Sprite(ResourceLoader.getInstance().readBytes("plt" + wi + ".aej"), null, false, 2500);
        }

        ++loadingProgress;
        ResourceLoader.getInstance().release("plt" + wi + ".aej");
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            levelImages[wi] = ResourceLoader.getInstance().readImage("b" + worldIndex + ".png");
            ResourceLoader.getInstance().release("b" + worldIndex + ".png");
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            this.ufoSprites[wi] = new Sprite(ResourceLoader.getInstance().readBytes("b" + wi + ".ajo"));
            ResourceLoader.getInstance().release("b" + wi + ".ajo");
        }

        ++loadingProgress;
        if (!this.levelLoaded) {
            String[] names1 = {"bumper.aej", "ad.aej", "b.aej", "g.aej", "i.png", "a.aej", "fi.nfont", "oI.ajo", "c.aej", "fb.aej", "Items.ajo"};
            ResourceLoader.getInstance().preload(names1);
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                this.explosionSprite = new Sprite(ResourceLoader.getInstance().readBytes("ad.ajo"));
                ResourceLoader.getInstance().release("ad.ajo");
            }

            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                hudImage = ResourceLoader.getInstance().readImage("i.png");
                ResourceLoader.getInstance().release("i.aej");
            }

            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                this.shotSprite = new Sprite(ResourceLoader.getInstance().readBytes("b.aej"), null, false, 225);
                ResourceLoader.getInstance().release("b.aej");
                fireSprite = new Sprite(ResourceLoader.getInstance().readBytes("fb.aej"));
                ResourceLoader.getInstance().release("fb.aej");
            }

            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                this.itemSprite = new Sprite(ResourceLoader.getInstance().readBytes("oI.ajo"));
                ResourceLoader.getInstance().release("oI.ajo");
            }

            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                this.formationSprite = new Sprite(ResourceLoader.getInstance().readBytes("a.aej"), null, false, 225);
                ResourceLoader.getInstance().release("a.aej");
            }

            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                this.bumperSprite = new Sprite(ResourceLoader.getInstance().readBytes("bumper.aej"), null, false, 156);
                ResourceLoader.getInstance().release("bumper.aej");
            }

            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                scoreFont = BitmapFont.load(ResourceLoader.getInstance().readBytes("fi.nfont"));
                ResourceLoader.getInstance().release("fi.aej");
            }

            ++loadingProgress;
            if (loadingActive) {
                this.repaint();
                this.serviceRepaints();
                iconSprite = new Sprite(ResourceLoader.getInstance().readBytes("items.ajo"));
                ResourceLoader.getInstance().release("items.ajo");
            }

            ++loadingProgress;
            bodyFont = titleFont;
            this.levelLoaded = true;
        } else {
            loadingActive = false;
            loadingProgress = loadingTotal;
        }

        ResourceLoader.getInstance().releaseAll();
    }

    private void loadEndAssets() {
        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            ovniSprite = new Sprite(ResourceLoader.getInstance().readBytes("ovni.aej"), null, false, -1);
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            tfSprite = new Sprite(ResourceLoader.getInstance().readBytes("tf.aej"), null, false, -1);
        }
    }

    private void loadStageAssets() {
        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            figureSprites[worldIndex] = new Sprite(ResourceLoader.getInstance().readBytes("c" + worldIndex + ".aej"), null, false, 2500);
            computeBarWidths();
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            this.paddleSprites[worldIndex] = new Sprite(ResourceLoader.getInstance().readBytes("plt" + worldIndex + ".aej"), null, false, 2500);
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            levelImages[worldIndex] = ResourceLoader.getInstance().readImage("b" + worldIndex + ".png");
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            this.loadBumpers(levelIndex % 25 + ".dat");
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            this.resetStage();
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            this.ufoSprites[worldIndex] = new Sprite(ResourceLoader.getInstance().readBytes("b" + worldIndex + ".ajo"));
        }

        ++loadingProgress;
        if (loadingActive) {
            this.repaint();
            this.serviceRepaints();
            this.spawnUfo();
        }

        this.paddleX = -(leftPad[worldIndex] * 2 + rightPad[worldIndex] + this.paddleWidth);
        this.initFormation();

        for (int i = 0; i < this.figures.length; i++) {
            this.figures[i].running = false;
        }
    }

    private void releaseLevelAssets() {
        if (this.levelLoaded) {
            bodyFont = null;
            figureSprites[worldIndex] = null;
            this.paddleSprites[worldIndex] = null;
            this.bumperSprite = null;
            this.shotSprite = null;
            this.explosionSprite = null;
            this.formationSprite = null;
            levelImages[worldIndex] = null;
            hudImage = null;
            this.ufoSprites[worldIndex] = null;
            scoreFont = null;
            this.itemSprite = null;
            this.levelLoaded = false;
        }
    }

    private void releasePreviousLevel() {
        figureSprites[worldIndex - 1] = null;
        this.ufoSprites[worldIndex - 1] = null;
        levelImages[worldIndex - 1] = null;
        this.paddleSprites[worldIndex - 1] = null;
        System.gc();

        try {
            Thread.sleep(20L);
        } catch (Exception ex) {
        }
    }

    private static short[] buildMenuItems() {
        short[] buffer = new short[maxMenuEntries];
        int count = 0;
        if (GameMIDlet.readRecordStore("s") != null) {
            buffer[0] = 13;
            ++count;
        }

        buffer[count] = 12;
        ++count;
        buffer[count] = 9;
        ++count;
        if (GameMIDlet.highScoresEnabled) {
            buffer[count] = 4;
            ++count;
        }

        if (GameMIDlet.moreGamesEnabled) {
            buffer[count] = 5;
            ++count;
        }

        buffer[count] = 6;
        ++count;
        buffer[count] = 7;
        ++count;
        buffer[count] = 8;
        ++count;
        short[] trimmed = new short[count];

        for (int i = 0; i < count; i++) {
            trimmed[i] = buffer[i];
        }

        return trimmed;
    }

    public static void setMenu(byte menuSetId, byte flags, byte title) {
        // flag 4 means the current menu is pushed so it can be restored later
        if ((flags & 4) == 4) {
            ++menuStackTop;
            savedMenuSets[menuStackTop] = menuSet;
            savedMenuFlags[menuStackTop] = menuFlags;
            savedMenuTitles[menuStackTop] = menuTitle;
            savedMenuPositions[menuStackTop] = (byte) (menuFirstVisible << 4);
            savedMenuPositions[menuStackTop] = (byte) (savedMenuPositions[menuStackTop] | menuCursor & 15);
        }

        menuCursor = 0;
        menuFirstVisible = 0;
        menuSet = menuSetId;
        menuTitle = title;
        menuItems = menuSetId == 0 ? buildMenuItems() : menuItemSets[menuSetId];
        menuFlags = flags;
    }

    private static String replaceAll(String source, String find, String replacement) {
        if (source.length() == 0) {
            return source;
        } else {
            int findLength;
            if ((findLength = find.length()) == 0) {
                return source;
            } else {
                StringBuffer buffer = new StringBuffer();

                int index;
                while ((index = source.indexOf(find)) != -1) {
                    if (index != 0) {
                        buffer.append(source.substring(0, index - findLength + find.length()) + replacement);
                    } else {
                        buffer.append(replacement);
                    }

                    source = source.substring(index + findLength);
                }

                buffer.append(source);
                return buffer.toString();
            }
        }
    }

    private static String[] readLines(String name) {
        try {
            byte[] bs = ResourceLoader.getInstance().readBytes(name);
            Vector vector = new Vector();
            ByteArrayInputStream stream = new ByteArrayInputStream(bs);
            ByteArrayOutputStream lineStream = new ByteArrayOutputStream();

            int read;
            while ((read = stream.read()) != -1) {
                if (read != 10) {
                    lineStream.write(read);
                }

                if (read == 10) {
                    vector.addElement(new String(lineStream.toByteArray(), "UTF-8"));
                    lineStream.reset();
                }
            }

            String[] lines = new String[vector.size()];

            for (int i = 0; i < vector.size(); i++) {
                lines[i] = (String) vector.elementAt(i);
                lines[i] = replaceAll(lines[i], "^", "\n");
                if (lines[i].endsWith("\r")) {
                    lines[i] = lines[i].substring(0, lines[i].length() - 1);
                }
            }

            return lines;
        } catch (Exception ex) {
            return null;
        }
    }

    private static void loadStrings() {
        strings = readLines("lang.dat");
        dataStrings = readLines("HighScores.dat");
    }

    private static void releaseStartImages() {
        playwImage = null;
        zedImage = null;
        System.gc();
    }

    public static final class HighScoreEntry {
        public int rank;
        public long score;
        public String initials;
        public String name;
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        GameMIDlet.pauseGame();
    }

    private static void drawStatusBar(Graphics graphics, BitmapFont font) {
        graphics.setColor(2298170);
        graphics.fillRect(0, 116, 128, 12);
        graphics.setColor(16776960);
        graphics.drawLine(0, 116, 128, 116);
        if ((menuFlags & 2) == 2) {
            font.drawWrappedText(graphics, softKeyLabels[softKeyIndex], 2, 116, 124, 12, 6);
        }

        if ((menuFlags & 1) == 1) {
            font.drawWrappedText(graphics, strings[48], 2, 116, 124, 12, 10);
        }

        if ((menuFlags & 4) == 4) {
            font.drawWrappedText(graphics, strings[49], 2, 116, 124, 12, 10);
        }
    }

    public static void drawBar(Graphics graphics, int y) {
        graphics.setColor(10027008);
        graphics.fillRect(0, y + 1, 128, 10);
        graphics.setColor(16711680);
        graphics.fillRect(0, y + 1, 128, 1);
        graphics.fillRect(0, y + 1 + 12 - 2, 128, 1);
    }

    private void drawTextMenu(Graphics graphics, BitmapFont font) {
        int startY = 0;
        graphics.setColor(16776960);

        for (int i = 0; i < 4; ++i) {
            int w = 7 - 2 * i;
            int x = 128 - w >> 1;
            graphics.drawLine(x, 110 + i, x + w, 110 + i);
            graphics.drawLine(x, 17 - i, x + w, 17 - i);
        }

        font.drawWrappedText(graphics, strings[menuTitle], 0, startY, 128, 12, 3);
        int end = menuFirstVisible + 5 < menuItems.length ? menuFirstVisible + 4 : menuItems.length;
        int visible = 5 < menuItems.length ? 5 : menuItems.length;
        startY += (88 - visible * 12 >> 1) + 20;

        for (int k = menuFirstVisible; k < end; ++k) {
            if (k == menuCursor) {
                drawBar(graphics, startY);
            }

            font.drawWrappedText(graphics, strings[menuItems[k]], 0, startY, 128, 12, 3);
            startY += 12;
        }

        graphics.setClip(0, 0, 128, 128);
        drawStatusBar(graphics, font);
    }

    private void drawMenu(Graphics graphics) {
        graphics.setColor(16776960);
        int lineY;
        int barY;
        if (menuTitle != -1) {
            lineY = 51;
            barY = 54;
        } else {
            lineY = 37;
            barY = 40;
        }

        int centerY = barY;

        int i;
        int w;
        int x;
        for (i = 0; i < 4; ++i) {
            w = 7 - 2 * i;
            x = 128 - w >> 1;
            graphics.drawLine(x, 110 + i, x + w, 110 + i);
            graphics.drawLine(x, lineY - i, x + w, lineY - i);
        }

        if (menuTitle != -1) {
            drawBar(graphics, 34);
            titleFont.drawWrappedText(graphics, strings[menuTitle], 0, 34, 128, 12, 3);
        }

        int end;
        int visible;
        if (menuTitle != -1) {
            end = menuFirstVisible + 4 < menuItems.length ? menuFirstVisible + 4 : menuItems.length;
            visible = 4 < menuItems.length ? 4 : menuItems.length;
            centerY += (54 - visible * 12 >> 1);
        } else {
            end = menuFirstVisible + 5 < menuItems.length ? menuFirstVisible + 5 : menuItems.length;
            visible = 5 < menuItems.length ? 5 : menuItems.length;
            centerY += (68 - visible * 12 >> 1);
        }

        graphics.setClip(0, 0, 128, 128);

        for (i = menuFirstVisible; i < end; ++i) {
            if (i == menuCursor) {
                drawBar(graphics, centerY);
            }

            titleFont.drawString(graphics, strings[menuItems[i]], 64, centerY + 6, 3);
            centerY += 12;
        }

        drawStatusBar(graphics, titleFont);
    }

    private static void drawHatch(Graphics graphics, int x, int y, int size) {
        for (int i = 0; i < size; ++i) {
            graphics.drawLine(x + i, y - i, x + size, y - i);
        }
    }

    private static void drawGrid(Graphics graphics, int x, int y, int width, int height) {
        int rows = height >> 1;

        int i;
        for (i = 0; i < rows; ++i) {
            graphics.drawLine(x, y + (i << 1), x + width, y + (i << 1));
        }

        rows = width >> 1;

        for (i = 0; i < rows; ++i) {
            graphics.drawLine(x + (i << 1), y, x + (i << 1), y + height);
        }
    }

    private void drawTitle(Graphics graphics) {
        switch (introState) {
            case 0:
            default:
                return;
            case 1:
                graphics.setColor(-6369778);
                graphics.fillRect(0, 0, 128, 128);
                graphics.drawImage(zedImage, zedX, zedY, 20);
                return;
            case 2:
                graphics.setColor(0);
                drawHatch(graphics, zedX + 59 - 9, zedY + zedHeight, 9);
                graphics.drawLine(zedX - transitionStep, zedY, zedX + 59 + transitionStep, zedY);
                graphics.drawLine(zedX - transitionStep, zedY + zedHeight, zedX + 59 + transitionStep, zedY + zedHeight);
                graphics.drawLine(zedX, zedY - transitionStep, zedX, zedY + zedHeight + transitionStep);
                graphics.drawLine(zedX + 59, zedY - transitionStep, zedX + 59, zedY + zedHeight + transitionStep);
                return;
            case 3:
                graphics.setClip(0, 0, 128, 128);
                graphics.setColor(0);
                switch (transitionStep) {
                    case 0:
                        graphics.fillRect(0, zedY + zedHeight, zedX, 128 - (zedY + zedHeight));
                        break;
                    case 1:
                        graphics.fillRect(zedX, 0, 59, zedY);
                        break;
                    case 2:
                        graphics.fillRect(zedX + 59, zedY + zedHeight, 128 - (zedX + 59), 128 - (zedY + zedHeight));
                        break;
                    case 3:
                        graphics.fillRect(zedX + 59, 0, 128 - (zedX + 59), zedY);
                        break;
                    case 4:
                        graphics.fillRect(0, zedY, zedX, zedHeight);
                        break;
                    case 5:
                        graphics.fillRect(zedX, zedY + zedHeight, 59, 128 - (zedY + zedHeight));
                        break;
                    case 6:
                        graphics.fillRect(0, 0, 59, zedY);
                        break;
                    case 7:
                        graphics.fillRect(zedX + 59, zedY, 128 - (zedX + 59), zedHeight);
                        break;
                    default:
                        return;
                }
                break;
            case 4:
                graphics.setColor(0);
                drawGrid(graphics, zedX, zedY, zedImage.getWidth(), zedHeight);
                break;
            case 5:
                graphics.setColor(0);
                graphics.drawImage(playwImage, playwX, playwY, 20);
                drawGrid(graphics, playwX, playwY, playwWidth, playwHeight);
                break;
            case 6:
                graphics.setColor(0);
                graphics.drawImage(playwImage, playwX, playwY, 20);
        }
    }

    private static void loadSavedMenu() {
        menuItems = savedMenuSets[menuStackTop] == 0 ? buildMenuItems() : menuItemSets[savedMenuSets[menuStackTop]];
        menuSet = savedMenuSets[menuStackTop];
        menuFlags = savedMenuFlags[menuStackTop];
        menuTitle = savedMenuTitles[menuStackTop];
        menuFirstVisible = savedMenuPositions[menuStackTop] >> 4;
        menuCursor = savedMenuPositions[menuStackTop] & 15;
    }

    private boolean drawPaddleBounce(Graphics graphics, int yOffset) {
        int colorIndex = this.paddleWidth == widePaddleWidths[worldIndex] ? 1 : (this.paddleWidth == shortPaddleWidths[worldIndex] ? 2 : 0);
        if ((this.paddleFlags & 4) != 0) {
            int frame = worldIndex != 3 ? 3 : 0;
            if (-1 == this.paddleSprites[worldIndex].drawAnimation(graphics, frame + colorIndex, this.moveTimer, this.paddleX >> 8, (this.paddleY >> 8) + yOffset, (byte) 0, false)) {
                this.paddleFlags &= -5;
            }

            return true;
        } else {
            return false;
        }
    }

    private void drawPaddle(Graphics graphics, int yOffset) {
        int colorIndex = this.paddleWidth == widePaddleWidths[worldIndex] ? 1 : (this.paddleWidth == shortPaddleWidths[worldIndex] ? 2 : 0);
        if (colorIndex == 2) {
            System.out.println("a");
        }

        if (shipLockedFlag == 0) {
            if (!this.moveLeft && !this.moveRight && !this.firing || worldIndex == 3) {
                if (!this.drawPaddleBounce(graphics, yOffset)) {
                    this.paddleSprites[worldIndex].drawFrame(graphics, paddleFrames[worldIndex * 3 + colorIndex], this.paddleX >> 8, (this.paddleY >> 8) + yOffset, (byte) 0);
                }
            } else if (!this.drawPaddleBounce(graphics, yOffset)) {
                this.paddleSprites[worldIndex].drawAnimation(graphics, colorIndex, this.moveTimer, this.paddleX >> 8, (this.paddleY >> 8) + yOffset, (byte) 0, true);
            }
        }
    }

    private void drawWaves(Graphics graphics, int yOffset) {
        for (int i = 0; i < this.bumpers.length; ++i) {
            int flag = this.bumpers[i][4] == 0 ? 0 : 1;
            int x = (this.bumpers[i][4] == 0 ? this.bumpers[i][0] : this.bumpers[i][0] + 1536) >> 8;
            this.bumperSprite.selectPage(worldIndex);
            if (this.bumpers[i][5] == 0) {
                if (-1 == this.bumperSprite.drawAnimation(graphics, 0, this.bumpers[i][6], x, yOffset + (this.bumpers[i][1] >> 8), (byte) flag, false)) {
                    this.bumpers[i][5] = 1;
                }
            } else {
                this.bumperSprite.drawFrame(graphics, 0, this.bumpers[i][0] >> 8, yOffset + (this.bumpers[i][1] >> 8), (byte) flag);
            }
        }
    }

    private static void drawFloatingTexts(Graphics graphics) {
        for (int i = 0; i < floatingTexts.length; i += 4) {
            String text = new String("");
            switch (floatingTexts[i + 2]) {
                case 2:
                    text = strings[38];
                    break;
                case 3:
                    text = strings[39];
                    break;
                case 4:
                    text = strings[40];
                    break;
                case 5:
                    text = "X2";
                    break;
                case 6:
                    text = "X3";
                    break;
                case 7:
                    text = "X4";
                    break;
                case 11:
                    text = strings[43];
                    break;
                case 20:
                    text = "10";
                    break;
                case 30:
                    text = "20";
                    break;
                case 40:
                    text = "30";
                    break;
                case 50:
                    text = "40";
                    break;
                default:
                    break;
            }

            bodyFont.drawString(graphics, text, floatingTexts[i + 0], floatingTexts[i + 1], 3);
        }
    }

    private static void drawWorldIcon(Graphics graphics, int x, int y) {
        int iconFrame = -1;
        switch (worldIndex) {
            case 0:
                iconFrame = iconFrame26;
                break;
            case 1:
                iconFrame = iconFrame19;
                break;
            case 2:
                iconFrame = iconFrame27;
                break;
            case 3:
                iconFrame = iconFrame33;
                break;
            default:
                break;
        }

        iconSprite.drawFrame(graphics, iconFrame, x, y, (byte) 0);
    }

    private void drawPlayerIndicator(Graphics graphics) {
        if (playerState[3] == 1 && playerState[5] < 250) {
            if (playerState[2] == -2) {
                drawWorldIcon(graphics, playerState[0] >> 8, playerState[1] >> 8);
            } else if (playerState[2] == -1) {
                iconSprite.drawFrame(graphics, iconFrame22, playerState[0] >> 8, playerState[1] >> 8, (byte) 0);
            } else {
                iconSprite.drawFrame(graphics, enemyIconBase + playerState[2], playerState[0] >> 8, playerState[1] >> 8, (byte) 0);
            }
        }

        if (playerState[4] >= 0) {
            if (targetX != -1) {
                if (-1 == this.explosionSprite.drawAnimation(graphics, 0, playerState[4], (targetX >> 8) + 5, (targetY >> 8) + 5, (byte) 0, false)) {
                    playerState[4] = 0;
                    targetX = -1;
                    targetY = -1;
                }
            } else if (-1 == this.explosionSprite.drawAnimation(graphics, 0, playerState[4], (playerState[0] >> 8) + 5, (playerState[1] >> 8) + 5, (byte) 0, false)) {
                playerState[4] = -1;
                playerState[3] = 1;
            }
        }

        for (int i = 7; i < playerState.length; i += 7) {
            if (playerState[i + 3] == 1 && playerState[i + 5] < 250) {
                switch (playerState[i + 2]) {
                    case 0:
                        this.shotSprite.drawFrame(graphics, 0, (playerState[i + 0] >> 8) + 5, (playerState[i + 1] >> 8) + 5, (byte) 0);
                        break;
                    case 1:
                        iconSprite.drawFrame(graphics, iconFrame21, playerState[i + 0] >> 8, playerState[i + 1] >> 8, (byte) 0);
                        break;
                    case 2:
                        iconSprite.drawFrame(graphics, iconFrame18, playerState[i + 0] >> 8, playerState[i + 1] >> 8, (byte) 0);
                        break;
                    case 3:
                        iconSprite.drawFrame(graphics, iconFrame16, playerState[i + 0] >> 8, playerState[i + 1] >> 8, (byte) 0);
                        break;
                    case 4:
                        iconSprite.drawFrame(graphics, iconFrame15, playerState[i + 0] >> 8, playerState[i + 1] >> 8, (byte) 0);
                        break;
                    case 5:
                        iconSprite.drawFrame(graphics, iconFrame29, playerState[i + 0] >> 8, playerState[i + 1] >> 8, (byte) 0);
                        break;
                    case 6:
                        iconSprite.drawFrame(graphics, iconFrame30, playerState[i + 0] >> 8, playerState[i + 1] >> 8, (byte) 0);
                        break;
                    case 7:
                        iconSprite.drawFrame(graphics, iconFrame31, playerState[i + 0] >> 8, playerState[i + 1] >> 8, (byte) 0);
                        break;
                    case 10:
                        if (-1 == this.shotSprite.drawAnimation(graphics, 0, playerState[i + 4], (playerState[i + 0] >> 8) + 5, (playerState[i + 1] >> 8) + 5, (byte) 0, false)) {
                            playerState[i + 3] = 0;
                        }
                        break;
                    case 11:
                        iconSprite.drawFrame(graphics, iconFrame17, playerState[i + 0] >> 8, playerState[i + 1] >> 8, (byte) 0);
                        break;
                    default:
                        break;
                }

                if (playerState[i + 4] >= 0 && playerState[i + 2] != 10 && playerState[i + 2] != 12) {
                    if (-1 == this.explosionSprite.drawAnimation(graphics, 1, playerState[i + 4], playerState[i + 0] >> 8, playerState[i + 1] >> 8, (byte) 0, false)) {
                        playerState[i + 4] = -1;
                    } else {
                        System.out.println("[" + i + "]");
                    }
                }
            }
        }
    }

    private void drawScoreBar(Graphics graphics) {
        graphics.drawImage(hudImage, 0, 0, 20);
        this.itemSprite.drawAnimation(graphics, 0, frameClock, 4, 3, (byte) 0, true);
        if (this.specialType != -1) {
            int frame = -1;
            switch (this.specialType) {
                case 2:
                    frame = 1 + this.specialTimer * 3 / 5000;
                    break;
                case 3:
                case 11:
                    frame = 1 + this.specialTimer * 3 / 5000;
                    break;
                case 5:
                case 6:
                case 7:
                    frame = 1 + this.specialTimer * 3 / 5000;
                    break;
                default:
                    break;
            }

            if (frame == 4) {
                --frame;
            }

            this.itemSprite.drawFrame(graphics, frame, 28, 2, (byte) 0);
        }

        scoreFont.drawWrappedText(graphics, "" + (totalScore + levelScore), 41, 4, 36, 7, 10);
        scoreFont.drawWrappedText(graphics, "X" + figuresLeft, 15, 4, 10, 7, 3);
        int baseIdx;
        if (playerState[2] == 0) {
            baseIdx = -1;
        } else {
            int[] table;
            int tableIdx;
            if (playerState[2] == -2) {
                table = levelEnemyCounts;
                tableIdx = worldIndex;
            } else if (playerState[2] == -1) {
                table = levelEnemyCounts;
                tableIdx = worldIndex;
            } else {
                table = playerState;
                tableIdx = 2;
            }

            baseIdx = table[tableIdx] - 1;
        }

        int slot = baseIdx;
        int iconIdx = baseIdx + 4;
        int iconX = 92;
        for (int i = 0; i < 3; i++) {
            if (iconIdx == playerState[2] + 4) {
                iconIdx += 15;
            }

            switch (i) {
                case 0:
                    iconX = 92 + textShake;
                    break;
                case 1:
                    iconX = 104 + textShake;
                    break;
                case 2:
                    iconX = 116 + textShake;
                    break;
                default:
                    break;
            }

            if (iconIdx - 4 == levelEnemyCounts[worldIndex]) {
                int world = worldIndex + 1;
                if (levelIndex % 25 != levelBoundaries[worldIndex]) {
                    world = 0;
                }

                int iconFrame = -1;
                switch (world) {
                    case 0:
                        iconFrame = iconFrame23;
                        break;
                    case 1:
                        iconFrame = iconFrame25;
                        break;
                    case 2:
                        iconFrame = iconFrame20;
                        break;
                    case 3:
                        iconFrame = iconFrame28;
                        break;
                    case 4:
                        iconFrame = iconFrame32;
                        break;
                    default:
                        break;
                }

                iconSprite.drawFrame(graphics, iconFrame, iconX, 7, (byte) 0);
            } else if (iconIdx != 3 && (iconX != 116 || iconX == 116 && iconIdx - 4 < levelEnemyCounts[worldIndex])) {
                this.itemSprite.drawFrame(graphics, iconIdx, iconX, 7, (byte) 0);
            }

            iconIdx = slot + 4 + i + 1;
        }
    }

    private void spawnFormationSlot() {
        for (int i = 0; i < this.bullets.length; i += 6) {
            if (this.bullets[i + 2] == 0) {
                this.bullets[i + 0] = (byte) (-enemySpacing);
                this.bullets[i + 1] = 35;
                this.bullets[i + 4] = 0;
                this.bullets[i + 2] = 1;
                return;
            }
        }
    }

    private boolean hasFreeSlot() {
        int free = 0;
        for (int i = 0; i < this.bullets.length; i += 6) {
            if (this.bullets[i + 2] == 0) {
                ++free;
            }
        }
        if (free >= 2) {
            return true;
        } else {
            return false;
        }
    }

    private void drawFade(Graphics graphics, boolean flag) {
        int y = 0;
        graphics.setColor(0);
        boolean allDone = true;

        for (int row = 0; row < this.tileGrid.length - 1; row += 11) {
            int cx = 0;

            for (int col = 0; col < 11; ++col) {
                if (this.tileGrid[row + col] > 0) {
                    if (flag) {
                        int off = 12 - this.tileGrid[row + col] >> 1;
                        graphics.fillRect(cx + off, y + off, this.tileGrid[row + col], this.tileGrid[row + col]);
                        if (this.tileGrid[row + col] < 12) {
                            allDone = false;
                        }
                    } else {
                        graphics.fillRect(cx + (this.tileGrid[row + col] >> 1), y + (this.tileGrid[row + col] >> 1), 12 - this.tileGrid[row + col], 12 - this.tileGrid[row + col]);
                    }
                } else {
                    allDone = false;
                    if (!flag) {
                        graphics.fillRect(cx, y, 12, 12);
                    }
                }

                cx += 12;
            }

            y += 12;
        }

        if (allDone) {
            this.tileGrid[this.tileGrid.length - 1] = 1;
        }
    }

    private boolean stepTileGrid() {
        for (int i = 0; i < this.tileGrid.length - 1; ++i) {
            if (this.tileGrid[i] > 0) {
                if (this.tileGrid[i] >= 12) {
                    continue;
                }

                ++this.tileGrid[i];
                if (this.tileGrid[i] > 12) {
                    this.tileGrid[i] = 12;
                }
            } else {
                ++this.tileGrid[i];
            }
        }

        if (this.tileGrid[this.tileGrid.length - 1] == 1) {
            return true;
        } else {
            return false;
        }
    }

    private void buildTileGrid(boolean fadeIn) {
        this.tileGrid = new byte[122];
        this.tileGrid[this.tileGrid.length - 1] = 0;
        byte value = fadeIn ? (byte) 0 : (byte) 11;

        // diagonal sweep: each tile starts with a negative delay that depends on its distance from the corners
        for (int d = 0; d < 11; ++d) {
            for (int j = d >= 6 ? d - 6 + 1 : 0; d - j >= 0 && j < 6; ++j) {
                this.tileGrid[(10 - (d - j)) * 11 + j] = (byte) (-1 * value);
                this.tileGrid[(d - j) * 11 + j] = (byte) (-1 * value);
                this.tileGrid[(10 - (d - j)) * 11 + 10 - j] = (byte) (-1 * value);
                this.tileGrid[(d - j) * 11 + 10 - j] = (byte) (-1 * value);
            }

            value += fadeIn ? 1 : -1;
        }
    }

    public static void drawSky(Graphics graphics) {
        int ab1 = worldIndex;
        graphics.setColor(worldColors[ab1]);
        graphics.fillRect(0, 0, 128, 32 + scrollOffset);
        if (levelImages[ab1] != null) {
            graphics.drawImage(levelImages[ab1], 0, 128 + scrollOffset, 36);
        }
    }

    private void drawHighScores(Graphics graphics) {
        int x;
        x = (formationXs[formationXs.length - 1] >> 1) + (this.formationSprite.getFrameWidth(2) >> 1) + 1;
        this.formationSprite.getFrameHeight(2);
        if (menuTextCache == -1) {
            this.menuScroll = 0;
            int extra = 0;
            if (screenState == 8) {
                this.bannerIndex = 56;
            } else if (figuresLeft == 0) {
                this.bannerIndex = 32;
            } else if (levelIndex % 25 == levelBoundaries[worldIndex]) {
                this.bannerIndex = 28 + worldIndex;
                extra = shipWidths[(worldIndex << 1) + 1];
            } else if (levelIndex % 25 == 0) {
                this.bannerIndex = 27;
                extra = 11;
            }
            x = (formationXs[formationXs.length - 1] >> 1) + (this.formationSprite.getFrameWidth(2) >> 1) + 1;
            this.formationSprite.getFrameHeight(2);
            menuWidth = 127 - x;
            menuTextCache = menuWidth - (menuWidth >> 5);
            this.bannerLines = bodyFont.wrapLines(strings[this.bannerIndex].toCharArray(), menuTextCache);
            int lineHeight = this.bannerLines.length * (bodyFont.height + bodyFont.leading) + extra;
            this.menuVisibleCount = 48 / (bodyFont.height + bodyFont.leading);
            menuScrollMax = (this.bannerLines.length - this.menuVisibleCount) * (bodyFont.height + bodyFont.leading) + extra;
            int minBound;
            if (lineHeight > 48) {
                this.menuScrollable = true;
                minBound = lineHeight;
            } else {
                this.menuScrollable = false;
                minBound = 48;
            }

            menuScrollMin = minBound - extra;
        }

        int extraY = worldIndex * 2 + 0;
        int panelTop = (128 - figureSprites[worldIndex].getFrameHeight(spriteIds[extraY]) >> 1) - 24;

        graphics.setColor(16777215);
        graphics.fillRoundRect(x, panelTop, menuWidth, 64, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(x, panelTop, menuWidth, 64, 10, 10);

        int sx = x - 8 + 1;
        int sy = panelTop + 10;
        graphics.setColor(0);
        graphics.fillRect(sx, sy, 8, 1);

        for (int i = 1; i < 8; ++i) {
            graphics.setColor(0);
            graphics.fillRect(sx + i, sy + i, 1, 1);
            graphics.setColor(16777215);
            graphics.fillRect(sx + i + 1, sy + i, 8 - i, 1);
        }

        if (this.menuScrollable) {
            graphics.setColor(0);

            for (int i = 0; i < 4; ++i) {
                int w = 7 - 2 * i;
                int bx = x + (menuWidth - w >> 1);
                if (this.menuScroll > 0) {
                    graphics.drawLine(bx, panelTop + 6 - i, bx + w, panelTop + 6 - i);
                }

                if (this.menuScroll < menuScrollMax) {
                    graphics.drawLine(bx, panelTop + 58 + i, bx + w, panelTop + 58 + i);
                }
            }
        }

        graphics.setClip(x + 1, panelTop + 8, menuTextCache, 48);
        if (figuresLeft != 0) {
            if (levelIndex % 25 == 0) {
                int cx = x + 1 + (menuTextCache >> 1);
                iconSprite.drawFrame(graphics, enemyIconBase + 1, cx - 5, menuScrollMin + panelTop + 8 - this.menuScroll, (byte) 0);
                iconSprite.drawFrame(graphics, enemyIconBase + 0, cx - 5 - 11, menuScrollMin + panelTop + 8 - this.menuScroll, (byte) 0);
                iconSprite.drawFrame(graphics, enemyIconBase + 2, cx - 5 + 11, menuScrollMin + panelTop + 8 - this.menuScroll, (byte) 0);
            } else if (screenState != 8 && levelIndex % 25 == levelBoundaries[worldIndex]) {
                drawWorldIcon(graphics, x + 1 + (menuTextCache >> 1) - (shipWidths[worldIndex * 2] >> 1), menuScrollMin + panelTop + 8 - this.menuScroll);
            }
        }

        if (this.menuScrollable) {
            bodyFont.drawLineRange(graphics, strings[this.bannerIndex].toCharArray(), this.bannerLines, x + 1, panelTop + 8 - this.menuScroll % (bodyFont.height + bodyFont.leading), menuTextCache, 1, this.menuScroll / (bodyFont.height + bodyFont.leading), this.menuVisibleCount + 2);
            return;
        }
        bodyFont.drawWrappedChars(graphics, strings[this.bannerIndex].toCharArray(), x + 1, panelTop + 8, menuTextCache, 48, 3);
    }

    private void drawItems(Graphics graphics, int scrollYOffset) {
        graphics.setClip(0, 0, 128, 128);

        for (int i = 0; i < this.bullets.length; i += 6) {
            int idx = worldIndex * 2 + this.bullets[i + 5];

            switch (this.bullets[i + 2]) {
                case 1:
                    figureSprites[worldIndex].drawAnimation(graphics, this.bullets[i + 5] * 2 + 2, frameClock, this.bullets[i + 0] - spriteOffsets[idx], this.bullets[i + 1] + scrollYOffset, (byte) 0, true);
                    break;
                case 2:
                    figureSprites[worldIndex].drawFrame(graphics, spriteIds[idx], this.bullets[i + 0] - spriteOffsets[idx], this.bullets[i + 1] + scrollYOffset, (byte) 0);
                    break;
                case 3:
                    if (subState != 10) {
                        if (-1 == figureSprites[worldIndex].drawAnimation(graphics, this.bullets[i + 5] * 2 + 3, this.bullets[i + 3], this.bullets[i + 0] - spriteOffsets[idx], this.bullets[i + 1] + scrollYOffset, (byte) 0, false)) {
                            for (int j = 0; j < this.figures.length; ++j) {
                                if (!this.figures[j].running) {
                                    this.figures[j].setup(this.bullets[i + 0] - spriteOffsets[idx] << 8, this.bullets[i + 1] - 30 << 8, worldIndex, bodyWidths, bodyLengths, limbLengths, partDepths, figureColors, this.bullets[i + 5]);
                                    this.figures[j].characterType = (byte) this.bullets[i + 5];
                                    this.bullets[i + 2] = 0;
                                    this.figures[j].running = true;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    figureSprites[worldIndex].drawAnimation(graphics, this.bullets[i + 5] * 2 + 3, frameClock, this.bullets[i + 0] - spriteOffsets[idx], this.bullets[i + 1] + scrollYOffset, (byte) 0, true);
                    break;
                case 5:
                    figureSprites[worldIndex].drawFrame(graphics, spriteIds[idx], this.bullets[i + 0] - spriteOffsets[idx], this.bullets[i + 1], (byte) 0);
                    this.lastEnemyType = spriteIds[idx];
                    break;
                default:
                    break;
            }
        }
    }

    private void drawResultScreen(Graphics graphics) {
        graphics.setColor(2298170);
        graphics.fillRect(0, 0, 128, 128);
        bodyFont.drawWrappedText(graphics, strings[52], 0, 2, 128, 12, 3);
        bodyFont.drawWrappedText(graphics, strings[54] + " " + (levelIndex + 1), 12, panelY, 104, 12, 6);
        iconSprite.drawFrame(graphics, iconFrame21, 12, panelY + iconOffsetA - (iconSprite.getFrameHeight(0) >> 1), (byte) 0);
        bodyFont.drawWrappedText(graphics, " X " + killCount, 23, panelY + 12, 104, 12, 6);
        this.itemSprite.drawAnimation(graphics, 1, frameClock, 12, panelY + iconOffsetB - (this.itemSprite.getFrameHeight(1) >> 1), (byte) 0, true);
        int seconds = (int) (playTime / 1000L);
        int minutes = seconds / 60;
        String minStr = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
        int secRem = seconds % 60;
        String secStr = secRem < 10 ? "0" + String.valueOf(secRem) : String.valueOf(secRem);
        bodyFont.drawWrappedText(graphics, minStr + ":" + secStr, 12 + this.itemSprite.getFrameWidth(1), panelY + 12 + 12, 104, 12, 6);
        graphics.setColor(16776960);
        graphics.drawRect(12, panelY + lineOffset, 104, 0);
        bodyFont.drawWrappedText(graphics, strings[55], 12, panelY + 48, 104, 12, 6);
        int tallyA = 0;
        int tallyB = 0;
        int tallyC = 0;
        int baseScore = totalScore;
        // the bonus currently being counted up is shown from the running tally
        switch (subState) {
            case 1:
                tallyA = tallyTimer >> 2;
                break;
            case 2:
                tallyA = bonusScores[0];
                tallyB = tallyTimer >> 2;
                break;
            case 3:
                tallyA = bonusScores[0];
                tallyB = bonusScores[1];
                tallyC = tallyTimer >> 2;
                break;
            case 4:
                tallyA = bonusScores[0];
                tallyB = bonusScores[1];
                tallyC = bonusScores[2];
                break;
            default:
                break;
        }

        int total = baseScore + (tallyA + tallyB + tallyC);
        bodyFont.drawWrappedText(graphics, "" + tallyA, 12, panelY, 104, 12, 10);
        bodyFont.drawWrappedText(graphics, "" + tallyB, 12, panelY + 12, 104, 12, 10);
        bodyFont.drawWrappedText(graphics, "" + tallyC, 12, panelY + 24, 104, 12, 10);
        bodyFont.drawWrappedText(graphics, "" + total, 12, panelY + 48, 104, 12, 10);
        int barW = figureSprites[worldIndex].getFrameWidth(spriteIds[worldIndex * 2 + this.bullets[5]]) << 1;
        graphics.setClip(0, 0, 128, 128);
        graphics.fillRect(barX - barW, panelY + panelHeight - barHeight, barW, barHeight);
        graphics.fillRect(barX - (barW >> 1) - (barW >> 2), panelY + panelHeight - barOffsetY, barW >> 1, barHeight);
        this.drawItems(graphics, 0);
        graphics.drawRect(4, panelY, 120, panelHeight);
        bodyFont.drawWrappedText(graphics, softKeyLabels[softKeyIndex], 2, 116, 124, 12, 6);
    }

    private static void drawFrameBorder(Graphics graphics) {
        graphics.setColor(0);

        for (int i = 0; i < 4; ++i) {
            int w = 7 - 2 * i;
            int x = 121 - (w >> 1);
            graphics.drawLine(x, 122 + i, x + w, 122 + i);
        }
    }

    public final void paint(Graphics graphics) {
        if (this.activeDialog != null) {
            this.activeDialog.paint(graphics);
            return;
        }
        if (loadingActive) {
            drawHud(graphics);
            if (loadingProgress != loadingTotal) {
                return;
            }

            loadingActive = false;
        }

        switch (screenState) {
            case 0:
                this.drawTitle(graphics);
                return;
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                switch (subState) {
                    case 1:
                        drawSky(graphics);
                        graphics.drawImage(titleLogo, 64, 17, 3);
                        graphics.drawImage(menuIcon, 64 + menuOffsetX, 64 + menuOffsetY + (scrollOffset << 1), 3);
                        break;
                    case 2:
                        if (menuSet != 2 || menuStackTop >= 0) {
                            drawSky(graphics);
                            graphics.drawImage(titleLogo, 64, 17, 3);
                        }

                        this.drawMenu(graphics);
                        break;
                    case 3:
                        this.drawFade(graphics, true);
                        break;
                    case 6:
                        this.drawTextMenu(graphics, titleFont != null ? titleFont : bodyFont);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (subState) {
                    case 0:
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, 128, 128);
                        return;
                    case 1:
                    case 3: {
                        graphics.drawImage(levelImages[worldIndex], 0, 112, 36);
                        int i1 = worldIndex * 2;
                        int w1 = figureSprites[worldIndex].getFrameWidth(spriteIds[i1]);
                        figureSprites[worldIndex].drawFrame(graphics, spriteIds[i1], 64 - (w1 << 1), 109, (byte) 0);
                        figureSprites[worldIndex].drawFrame(graphics, spriteIds[i1 + 1], 64, 109, (byte) 0);
                        graphics.setColor(2298170);
                        graphics.fillRect(0, 56 + transitionTimer + 2, 128, 1);
                        graphics.fillRect(0, 128 - (16 + transitionTimer) - 2, 128, 1);
                        graphics.fillRect(0, 0, 128, 56 + transitionTimer);
                        graphics.fillRect(0, 128 - (16 + transitionTimer), 128, 16 + transitionTimer);
                        BitmapFont font = titleFont == null ? bodyFont : titleFont;
                        font.drawWrappedText(graphics, strings[34 + worldIndex], 0, 0, 128, 28, 3);
                        font.drawWrappedText(graphics, strings[54] + " " + (levelIndex % 25 + 1) + "/" + 25, 0, 28, 128, 28, 3);
                        return;
                    }
                    case 4:
                    case 10:
                        drawSky(graphics);
                        this.drawItems(graphics, scrollOffset);
                        this.drawUfo(graphics, scrollOffset);

                        for (int i1 = 0; i1 < this.figures.length; ++i1) {
                            if (this.figures[i1].running) {
                                this.figures[i1].draw(graphics);
                            }
                        }

                        this.drawPaddle(graphics, scrollOffset);
                        this.drawWaves(graphics, 0);
                        this.drawPlayerIndicator(graphics);
                        this.drawScoreBar(graphics);
                        drawFloatingTexts(graphics);
                        if (subState == 10) {
                            bodyFont.drawString(graphics, strings[44], 64, 64, 3);
                        } else if (this.pickupTimer > 0) {
                            graphics.setColor(-16777216);
                            graphics.fillRect(0, 54, 128, 21);
                            bodyFont.drawWrappedText(graphics, strings[33], 0, 54, 128, 10, 3);
                            bodyFont.drawWrappedText(graphics, strings[54] + " " + (levelIndex % 25 + 1) + "/" + 25, 0, 64, 128, 10, 3);
                        }

                        drawFrameBorder(graphics);
                        return;
                    case 5:
                        drawSky(graphics);
                        this.drawWaves(graphics, 0);
                        this.drawFade(graphics, false);
                        return;
                    case 6:
                        drawSky(graphics);
                        this.drawWaves(graphics, scrollOffset);
                        this.drawItems(graphics, scrollOffset);
                        this.drawScoreBar(graphics);
                        return;
                    case 7:
                        drawSky(graphics);
                        this.drawWaves(graphics, 0);
                        this.drawPaddle(graphics, scrollOffset);
                        this.drawItems(graphics, scrollOffset);
                        this.drawScoreBar(graphics);
                        return;
                    case 8:
                        drawSky(graphics);
                        this.drawWaves(graphics, 0);
                        this.drawPaddle(graphics, scrollOffset);
                        this.drawItems(graphics, scrollOffset);
                        this.drawScoreBar(graphics);
                        graphics.setColor(-16777216);
                        graphics.fillRect(0, 54, 128, 21);
                        bodyFont.drawWrappedText(graphics, strings[24], 0, 54, 128, 10, 3);
                        bodyFont.drawWrappedText(graphics, strings[54] + " " + (levelIndex % 25 + 1) + "/" + 25, 0, 64, 128, 10, 3);
                        return;
                    case 9:
                        bodyFont.drawString(graphics, strings[46], 64, 64, 3);
                        return;
                    case 12:
                        drawSky(graphics);
                        this.drawWaves(graphics, scrollOffset);
                        this.drawItems(graphics, scrollOffset);
                        this.drawPaddle(graphics, scrollOffset);
                        bodyFont.drawString(graphics, strings[45], 64, 64, 3);
                        return;
                    case 13:
                        drawSky(graphics);
                        this.drawWaves(graphics, scrollOffset);
                        this.drawPaddle(graphics, scrollOffset);
                        this.drawItems(graphics, scrollOffset);
                        return;
                    case 14:
                        drawBackground(graphics, 0, 0);
                        this.drawWaves(graphics, scrollOffset);
                        this.drawItems(graphics, scrollOffset);
                        this.drawPaddle(graphics, scrollOffset);
                        return;
                    case 15:
                    case 16:
                        drawBackground(graphics, 0, 0);
                        this.drawItems(graphics, scrollOffset);
                        return;
                    case 18:
                    case 19:
                        drawSky(graphics);
                        this.drawWaves(graphics, scrollOffset);
                        this.drawItems(graphics, scrollOffset);
                        return;
                    default:
                        return;
                }
            case 4:
                switch (subState) {
                    case 0:
                        drawSky(graphics);
                        this.formationSprite.drawAnimation(graphics, 0, frameClock, formationXs[0], 35, (byte) 0, true);
                        this.drawFade(graphics, false);
                        return;
                    case 1:
                        drawSky(graphics);
                        this.formationSprite.drawAnimation(graphics, 0, frameClock, formationXs[0] >> 1, 35, (byte) 0, true);
                        this.drawHighScores(graphics);
                        this.drawItems(graphics, 0);
                        bodyFont.drawWrappedText(graphics, softKeyLabels[softKeyIndex], 2, 116, 124, 12, 6);
                        return;
                    default:
                        return;
                }
            case 5:
                this.drawFade(graphics, true);
                return;
            case 6:
                if (subState == 0) {
                    return;
                }

                this.drawResultScreen(graphics);
                return;
            case 8:
                if (subState != 0) {
                    graphics.setClip(0, 0, 128, 128);
                    scrollOffset = 0;
                    drawSky(graphics);
                }

                switch (subState) {
                    case 1:
                        ovniSprite.drawAnimation(graphics, 0, frameClock, ufoX, 34, true);
                        figureSprites[worldCount - 1].drawFrame(graphics, this.lastEnemyType, 64, ufoY >> 8, (byte) 0);
                        return;
                    case 2:
                        ovniSprite.drawAnimation(graphics, 0, frameClock, ufoX, 34, true);
                        this.drawHighScores(graphics);
                        graphics.setClip(0, 0, 128, 128);
                        figureSprites[worldCount - 1].drawFrame(graphics, this.lastEnemyType, 64, ufoY >> 8, (byte) 0);
                        return;
                    case 3:
                        ovniSprite.drawAnimation(graphics, 0, frameClock, ufoX, 34, true);
                        graphics.setClip(0, 0, 128, 128);
                        figureSprites[worldCount - 1].drawFrame(graphics, this.lastEnemyType, 64, ufoY >> 8, (byte) 0);
                        if (tfSprite.drawAnimation(graphics, 0, endingTimer, 64, 128, (byte) 0, false) == -1) {
                            ufoTargetX = 51;
                            ufoY = 118;
                            ufoTargetY = 34;
                            subState = 4;
                        }
                        return;
                    case 4:
                        ovniSprite.drawAnimation(graphics, 0, frameClock, ufoX, ufoTargetY, true);
                        ovniSprite.drawAnimation(graphics, 0, frameClock, ufoTargetX, ufoY, true);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    private void handleCommand(int command) {
        switch (command) {
            case 1:
                setMenu((byte) 3, (byte) 6, (byte) -1);
                return;
            case 4:
                levelIndex = 0;
                totalScore = 0;
                setMenu((byte) 5, (byte) 6, (byte) -1);
                return;
            case 5:
                if (TextDialog.selectFromList(dataStrings[16], titleFont, -1, 1, this) == 1) {
                    try {
                        openUrl();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                break;
            case 6:
                setMenu((byte) 4, (byte) 6, (byte) 6);
                return;
            case 7:
                if (GameMIDlet.appVersion == null) {
                    TextDialog.selectFromList(strings[21] + strings[22], titleFont != null ? titleFont : bodyFont, 7, 4, this);
                    return;
                }
                TextDialog.selectFromList(strings[21] + GameMIDlet.appVersion + strings[22], titleFont != null ? titleFont : bodyFont, 7, 4, this);
                return;
            case 8:
                if (subState == 6) {
                    this.releaseLevelAssets();
                    musicSelected = musicIds[0];
                    screenState = 1;
                    subState = 4;
                    setMenu((byte) 0, (byte) 2, (byte) -1);
                    return;
                }

                running = false;
                GameMIDlet.running = false;
                break;
            case 9:
                setMenu((byte) 2, (byte) 6, (byte) 9);
                return;
            case 10:
            case 11:
                if (10 == command) {
                    musicEnabled = true;
                    if (subState == 6) {
                        if (musicIds.length == 2) {
                            musicSelected = musicIds[1];
                        } else {
                            musicSelected = musicIds[worldIndex + 1];
                        }
                    } else {
                        musicSelected = musicIds[0];
                    }
                } else {
                    musicEnabled = false;
                }

                if (menuStackTop >= 0) {
                    loadSavedMenu();
                    --menuStackTop;
                    return;
                }
                setMenu((byte) 0, (byte) 2, (byte) -1);
                subState = 0;
                return;
            case 12: {
                boolean confirmed = false;
                DataInputStream stream;
                if ((stream = GameMIDlet.readRecordStore("s")) != null) {
                    if (TextDialog.selectFromList(strings[51], titleFont, -1, 1, this) == 1) {
                        readSaveRecord(stream);
                        SyncTask.addStats(playTime, levelIndex + 1, 1, 0);
                        if (stream != null) {
                            GameMIDlet.clearRecordStore("s");
                        }

                        confirmed = true;
                    }
                } else {
                    confirmed = true;
                }

                if (confirmed) {
                    worldIndex = 0;
                    levelIndex = 0;
                    playTime = 0L;
                    totalScore = 0;
                    levelScore = 0;
                    killCount = 0;
                    this.pickupTimer = -1;
                    figuresLeft = 3;
                    nextScreen = 3;
                    nextSubState = 0;
                    screenState = 5;
                    this.buildTileGrid(true);
                    return;
                }
                break;
            }
            case 13:
                if (subState == 6) {
                    screenState = 2;
                    subState = 4;
                    return;
                }

                loadProgress();
                nextScreen = 3;
                nextSubState = 0;
                screenState = 5;
                this.buildTileGrid(true);
                return;
            case 14:
                TextDialog.selectFromList(strings[18], titleFont != null ? titleFont : bodyFont, 14, 4, this);
                return;
            case 15:
                TextDialog.selectFromList(strings[19], titleFont != null ? titleFont : bodyFont, 15, 4, this);
                return;
            case 17:
                TextDialog.selectFromList(strings[20], titleFont != null ? titleFont : bodyFont, 17, 4, this);
                return;
            case 25:
                if (GameMIDlet.highScoresEnabled) {
                    screenState = 7;
                    subState = 0;
                    return;
                }
                break;
            case 26:
                if (GameMIDlet.highScoresEnabled) {
                    screenState = 7;
                    subState = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void resetStage() {
        bonusKills = 0;
        bonusStreak = 0;
        this.specialType = -1;
        this.specialTimer = -1;
        scoreMultiplier = 1;
        shipLockedFlag = 0;
        this.paddleWidth = paddleWidths[worldIndex];
        this.hasPendingWave = false;
        this.waveAdvance = false;

        for (int i = 0; i < playerState.length; i += 7) {
            playerState[i + 3] = 0;
        }

        for (int i = 0; i < floatingTexts.length; i += 4) {
            floatingTexts[i + 2] = -1;
        }

        playerState[3] = 1;
        playerState[2] = 0;
        pickItemPosition(0, false);
    }

    private void initBullets() {
        this.bullets = new int[bulletAreaWidth / enemySpacing * 6];

        for (int i = 0; i < this.bullets.length; i += 6) {
            this.bullets[i + 2] = 2;
            this.bullets[i + 0] = 32 + i / 6 * enemySpacing;
            this.bullets[i + 4] = 0;
            this.bullets[i + 1] = 126;
            this.bullets[i + 3] = 0;
            this.bullets[i + 5] = randomInRange(0, 1);
        }
    }

    private void initFormation() {
        this.bullets = new int[formationCount * 6];
        this.bullets[2] = 5;
        this.bullets[0] = 64;
        this.bullets[4] = 0;
        this.bullets[1] = 64;
        this.bullets[3] = 0;
        this.bullets[5] = randomInRange(0, 1);

        for (int i = 6; i < this.bullets.length; i += 6) {
            this.bullets[i + 2] = 0;
            this.bullets[i + 0] = (byte) (-enemySpacing);
            this.bullets[i + 4] = 0;
            this.bullets[i + 1] = 35;
            this.bullets[i + 3] = 0;
        }
    }

    private void initEnemyRow() {
        this.bullets = new int[formationCount * 6];

        for (int i = 0; i < this.bullets.length; i += 6) {
            this.bullets[i + 2] = 0;
            this.bullets[i + 0] = -enemySpacing;
            this.bullets[i + 4] = 0;
            this.bullets[i + 5] = randomInRange(0, 1);
            this.bullets[i + 1] = 35;
            this.bullets[i + 3] = 0;
        }

        this.bullets[2] = 1;
    }

    private void spawnFormation() {
        int step = bulletAreaHeight / enemySpacing;
        this.bullets = new int[(step + 1) * 6];
        this.bullets[2] = 2;
        this.bullets[5] = randomInRange(0, 1);
        int w = figureSprites[worldIndex].getFrameWidth(spriteIds[worldIndex * 2 + this.bullets[5]]);
        this.bullets[0] = barX - w - (w >> 1);
        this.bullets[4] = 0;
        this.bullets[1] = panelY + panelHeight - barOffsetY;
        this.bullets[3] = 0;
        int x0 = (barX - (w << 1) - 8 - 12) - step * enemySpacing >> 1;

        for (int i = 6; i < this.bullets.length; i += 6) {
            this.bullets[i + 2] = 2;
            this.bullets[i + 5] = randomInRange(0, 1);
            this.bullets[i + 0] = x0 + i / 6 * enemySpacing;
            this.bullets[i + 4] = 0;
            this.bullets[i + 1] = panelY + panelHeight;
            this.bullets[i + 3] = 0;
        }
    }

    private void spawnUfo() {
        this.ufo = new int[6];
        this.ufoWidth = this.ufoSprites[worldIndex].getFrameWidth(0) << 8;
        this.ufo[0] = 32768 + this.ufoWidth;
        this.ufo[2] = 1;
        this.ufo[1] = 8960;
        this.ufo[3] = 0;
        this.ufo[5] = -randomInRange(20000, 60000);
    }

    private void handleAction(char action) {
        switch (action) {
            case '\u0001':
                setMenu((byte) 6, (byte) 2, (byte) 2);
                screenState = 1;
                subState = 6;
                return;
            case '\u0002': {
                for (int i = 0; i < this.figures.length; ++i) {
                    if (this.figures[i].running) {
                        return;
                    }
                }

                for (int i = 0; i < this.bullets.length; i += 6) {
                    if (this.bullets[i + 2] == 3) {
                        return;
                    }
                }

                int count = 0;

                for (int i = 0; i < this.bullets.length; i += 6) {
                    if (this.bullets[i + 2] == 1 || this.bullets[i + 2] == 2 || this.bullets[i + 2] == 6) {
                        ++count;
                    }
                }

                if (figuresLeft > count) {
                    this.spawnFormationSlot();
                }

                for (int i = 0; i < this.bullets.length; i += 6) {
                    if (this.bullets[i + 2] != 0) {
                        if (this.bullets[i + 4] == formationCount - 2) {
                            this.bullets[i + 2] = 3;
                            this.bullets[i + 3] = 0;
                        } else {
                            this.bullets[i + 2] = 1;
                            this.bullets[i + 4] += 1;
                        }
                    }
                }
                break;
            }
            case '\u0003':
            case '4':
                this.moveLeft = true;
                return;
            case '\u0004':
            case '6':
                this.moveRight = true;
                return;
            case '1':
                if (cheatUnlocked) {
                    targetX = playerState[0];
                    targetY = playerState[1];
                    pickItemPosition(0, false);
                    if (playerState[2] + 1 == levelEnemyCounts[worldIndex]) {
                        if (levelBoundaries[worldIndex] == levelIndex % 25) {
                            playerState[2] = -2;
                        } else {
                            playerState[2] = -1;
                        }
                    } else {
                        playerState[2] = playerState[2] + 1;
                    }

                    playerState[4] = 0;
                    playerState[3] = 0;
                    return;
                }
                break;
            case '3':
                if (cheatUnlocked) {
                    if (levelIndex % 25 != levelBoundaries[worldIndex]) {
                        levelIndex = levelIndex / 25 * 25 + levelBoundaries[worldIndex] - 1;
                        this.resetToTitle();
                        return;
                    }

                    if (playerState[2] != -2) {
                        targetX = playerState[0];
                        targetY = playerState[1];
                        playerState[2] = -2;
                        pickItemPosition(0, true);
                        playerState[4] = 0;
                        playerState[3] = 0;
                        return;
                    }
                }
                break;
            case '7':
                return;
            case '9':
                this.buildTileGrid(true);
                return;
            default:
                break;
        }
    }

    private void handleMenuKey(char key) {
        if (subState == 2 || subState == 6) {
            switch (key) {
                case '\u0001':
                    if (menuStackTop >= 0) {
                        loadSavedMenu();
                        --menuStackTop;
                        return;
                    }
                    break;
                case '\u0002':
                    this.handleCommand(menuItems[menuCursor]);
                    break;
                case '\u0005':
                    menuCursor = menuCursor - 1 >= 0 ? menuCursor - 1 : 0;
                    if (menuCursor == menuFirstVisible) {
                        menuFirstVisible = menuFirstVisible - 1 >= 0 ? menuFirstVisible - 1 : 0;
                        return;
                    }
                    break;
                case '\u0006': {
                    menuCursor = menuCursor + 1 < menuItems.length ? menuCursor + 1 : menuItems.length - 1;
                    int visible = menuTitle != -1 ? 4 : 5;
                    if (menuCursor == menuFirstVisible + visible - 1) {
                        menuFirstVisible = menuFirstVisible + 1 <= menuItems.length - visible ? menuFirstVisible + 1 : menuItems.length - visible;
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if (textInput != null) {
            textInput.keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (textInput != null) {
            textInput.keyReleased(keyCode);
        }
    }

    private void handleKeyEvent() {
        if (textInput != null) {
            char ch = textInput.nextKey();
            if (textInput.inputMode == 0) {
                this.handleKey(ch);
            }

            // state 0 is a key press, state 1 a release; -100 marks the event as consumed
            switch (textInput.inputMode) {
                case 0:
                    this.processCharKey(ch);
                    textInput.inputMode = -100;
                    break;
                case 1:
                    textInput.inputMode = -100;
                    this.moveLeft = false;
                    this.moveRight = false;
                    this.pendingKey = this.NO_KEY;
                    return;
                default:
                    break;
            }
        }
    }

    private void startRound() {
        subState = 4;
        this.paddleWidth = paddleWidths[worldIndex];
        if (figuresLeft > formationCount - 1) {
            this.spawnFormationSlot();
        }

        for (int i = 0; i < this.bullets.length; i += 6) {
            if (this.bullets[i + 2] == 2) {
                if (this.bullets[i + 4] == formationCount - 2) {
                    this.bullets[i + 2] = 3;
                } else {
                    this.bullets[i + 2] = 1;
                    this.bullets[i + 4] += 1;
                }
            }
        }
    }

    private void processCharKey(char key) {
        if (key == '2') {
            key = (char) 5;
        } else if (key == '8') {
            key = (char) 6;
        } else if (key == '4') {
            key = (char) 3;
        } else if (key == '6') {
            key = (char) 4;
        } else if (key == '5' || key == '\0') {
            key = (char) 2;
        }

        switch (screenState) {
            case 1:
                this.handleMenuKey(key);
                return;
            case 2:
                switch (subState) {
                    case 2:
                        transitionTimer = 0;
                        subState = 3;
                        return;
                    case 4:
                        if (this.pickupTimer > 0) {
                            if (this.pickupTimer > 1000) {
                                this.pickupTimer = -1;
                            }
                            return;
                        }
                        this.handleAction(key);
                        return;
                    case 8:
                        if (key == '\u0002') {
                            this.startRound();
                        }
                        break;
                    case 14:
                    case 15:
                    case 16:
                        this.finishLevel();
                        return;
                    case 17:
                    case 18:
                    case 19:
                        this.skipWorldIntro();
                        return;
                    default:
                        break;
                }
                break;
            case 4:
                switch (subState) {
                    case 1:
                        if (key == '\u0005') {
                            this.pendingKey = this.KEY_LEFT;
                        } else if (key == '\u0006') {
                            this.pendingKey = this.KEY_RIGHT;
                        } else if (key == '\u0002') {
                            menuTextCache = -1;
                            if (figuresLeft == 0) {
                                screenState = 5;
                                SyncTask.addStats(playTime, levelIndex + 1, 1, 0);
                                playTime = 0L;
                                GameMIDlet.clearRecordStore("s");
                                if (GameMIDlet.highScoresEnabled) {
                                    nextScreen = 7;
                                    nextSubState = 0;
                                } else {
                                    nextScreen = 1;
                                    nextSubState = 4;
                                    setMenu((byte) 0, (byte) 2, (byte) -1);
                                    this.buildTileGrid(true);
                                    musicSelected = musicIds[0];
                                }
                            } else {
                                screenState = 5;
                                nextScreen = 2;
                                nextSubState = 1;
                                transitionTimer = 28;
                                this.buildTileGrid(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                switch (subState) {
                    case 1:
                    case 2:
                    case 3:
                        subState = 4;
                        break;
                    case 4:
                        totalScore += bonusScores[0] + bonusScores[1] + bonusScores[2];
                        levelScore = 0;
                        killCount = 0;
                        if (figuresLeft != 0) {
                            SyncTask.addStats(playTime, 0, 0, 0);
                            playTime = 0L;
                        }

                        if (levelIndex % 25 == levelBoundaries[worldIndex] && worldIndex == 3) {
                            screenState = 5;
                            nextScreen = 8;
                            nextSubState = 0;
                        } else if (levelIndex % 25 == levelBoundaries[worldIndex]) {
                            ++levelIndex;
                            ++worldIndex;
                            screenState = 3;
                            subState = 1;
                        } else if (levelIndex % 25 == levelBoundaries[worldIndex] - 1) {
                            ++levelIndex;
                            this.initBullets();
                            screenState = 5;
                            nextScreen = 4;
                            nextSubState = 0;
                        } else {
                            ++levelIndex;
                            screenState = 5;
                            nextScreen = 2;
                            nextSubState = 1;
                            transitionTimer = 28;
                            this.buildTileGrid(true);
                        }

                        if (figuresLeft > 0) {
                            saveProgress();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                switch (subState) {
                    case 2:
                        if (key == '\u0005') {
                            this.pendingKey = this.KEY_LEFT;
                        } else if (key == '\u0006') {
                            this.pendingKey = this.KEY_RIGHT;
                        } else if (key == '\u0002' || key == '\0' || key == '5') {
                            endingTimer = 0;
                            this.pendingKey = 53;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    private static void markTimer() {
        stateStartTime = frameClock;
        ++introState;
    }

    private void updateTimer() {
        switch (introState) {
            case 0:
                loadStartImages();
                markTimer();
                return;
            case 1:
                if (frameClock - stateStartTime > 1000L) {
                    markTimer();
                    return;
                }
                break;
            case 2:
                ++transitionStep;
                if (transitionStep > zedX && transitionStep > zedY) {
                    markTimer();
                    transitionStep = 0;
                    return;
                }
                break;
            case 3:
                if (frameClock - stateStartTime > 100L && transitionStep < 8) {
                    ++transitionStep;
                    stateStartTime = frameClock;
                }

                if (transitionStep >= 8 && frameClock - stateStartTime > 100L) {
                    markTimer();
                    return;
                }
                break;
            case 4:
                if (frameClock - stateStartTime > 100L) {
                    markTimer();
                    return;
                }
                break;
            case 5:
                if (frameClock - stateStartTime > 100L) {
                    markTimer();
                    return;
                }
                break;
            case 6:
                if (frameClock - stateStartTime > 100L) {
                    markTimer();
                    return;
                }
                break;
            case 7:
                releaseStartImages();
                this.allocateArrays();
                screenState = 1;
                subState = 5;
                loadStrings();
                nextSubState = 2;
                setMenu((byte) 2, (byte) 2, (byte) 9);
                break;
            default:
                break;
        }
    }

    private static Figure createFigure(int x, int y, int index) {
        Figure figure = new Figure(-4, index);
        Node[] points = new Node[8];
        points[0] = new Node(0, 0 + x, 0 + y);
        points[1] = new Node(1, 0 + x, 0 + y);
        points[2] = new Node(2, 0 + x, 0 + y);
        points[3] = new Node(3, 0 + x, 0 + y);
        points[4] = new Node(4, 0 + x, 0 + y);
        points[5] = new Node(5, 0 + x, 0 + y);
        points[6] = new Node(6, 0 + x, 0 + y);
        points[7] = new Node(7, 0 + x, 0 + y);
        figure.points = points;
        Tracker[] edges = new Tracker[10];
        edges[0] = new Tracker(points[0], points[1]);
        edges[1] = new Tracker(points[1], points[2]);
        edges[2] = new Tracker(points[2], points[3]);
        edges[3] = new Tracker(points[1], points[4]);
        edges[4] = new Tracker(points[2], points[5]);
        edges[5] = new Tracker(points[4], points[5]);
        edges[6] = new Tracker(points[4], points[6]);
        edges[7] = new Tracker(points[5], points[7]);
        edges[8] = new Tracker(points[1], points[5]);
        edges[9] = new Tracker(points[2], points[4]);
        figure.parts = edges;
        figure.running = false;
        return figure;
    }

    private void loadBumpers(String name) {
        byte[] bs = ResourceLoader.getInstance().readBytes(name);
        ByteArrayInputStream stream = new ByteArrayInputStream(bs);
        DataInputStream in = new DataInputStream(stream);

        try {
            this.bumpers = new int[in.readInt()][];

            for (int i = 0; i < this.bumpers.length; ++i) {
                this.bumpers[i] = new int[7];
                this.bumpers[i][0] = in.readInt() * 128 / 100 << 8;
                this.bumpers[i][1] = in.readInt() * 128 / 100 << 8;
                this.bumpers[i][2] = in.readInt();
                this.bumpers[i][3] = in.readInt();
                this.bumpers[i][4] = in.readInt();
                this.bumpers[i][5] = 1;
                if (this.bumpers[i][4] == 1) {
                    this.bumpers[i][0] -= 1536;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void spawnRandomItem() {
        int choice = -1;

        while (choice == -1) {
            if (randomInRange(0, 99) < 80) {
                choice = 1;
                break;
            }

            if (bonusKills + bonusStreak == 2) {
                choice = 1;
                bonusTimer = 0;
                break;
            }

            for (int i = 7; i < playerState.length; i += 7) {
                if (playerState[i + 3] == 1 && playerState[i + 2] != 1) {
                    choice = 1;
                    break;
                }
            }

            if (choice == -1) {
                int kind = bonusKills < 2 && bonusStreak < 1 ? randomInRange(0, 1) : (bonusKills < 2 ? 0 : 1);
                if (kind == 1) {
                    int roll = randomInRange(0, 20);
                    ++bonusStreak;
                    if (roll < 10) {
                        choice = 0;
                    } else if (roll < 20) {
                        choice = 11;
                    }
                } else {
                    int roll = randomInRange(0, 56);
                    ++bonusKills;
                    if (roll < 15) {
                        choice = 2;
                    } else if (roll < 26) {
                        choice = 3;
                    } else if (roll < 39) {
                        choice = 5;
                    } else if (roll < 46) {
                        choice = 6;
                    } else if (roll < 51) {
                        choice = 7;
                    } else if (roll < 56) {
                        choice = 4;
                    }
                }
            }
        }

        for (int i = 7; i < playerState.length; i += 7) {
            if (playerState[i + 3] == 0) {
                pickItemPosition(i, false);
                playerState[i + 2] = choice;
                return;
            }
        }
    }

    private void updateUfoPath() {
        if (this.ufo == null) {
            return;
        }

        this.ufo[5] += 40;
        if (this.ufo[5] < 0) {
            return;
        }

        // once the waiting time after leaving the screen is over the UFO comes back
        if (this.ufo[2] == 5) {
            this.ufo[2] = 1;
        }

        ufoStepX = -1;
        switch (this.ufo[2]) {
            case 1:
                this.ufo[0] -= 256;
                ufoStepX = -256;
                if (this.ufo[0] < (this.ufoWidth >> 1) + 1536) {
                    this.ufo[2] = 2;
                }
                break;
            case 2:
                this.ufo[0] += 256;
                ufoStepX = 256;
                if (this.ufo[0] > 32768 - ((this.ufoWidth >> 1) + 1536) && (this.ufo[5] < 10000 || this.ufo[5] >= 10000 && this.ufoActive)) {
                    this.ufo[2] = 1;
                }

                if (this.ufo[0] > 32768 + (this.ufoWidth >> 1)) {
                    this.ufo[2] = 5;
                    this.ufo[5] = -randomInRange(20000, 60000);
                }
                break;
            default:
                break;
        }

        this.ufo[3] += 40;
        if (this.ufoActive && this.ufo[3] >= 3000) {
            this.ufo[2] = 3;
            this.ufo[3] = 0;
            this.ufoActive = false;
        }
    }

    private void drawUfo(Graphics graphics, int yOffset) {
        if (this.ufo == null) {
            return;
        }

        if (this.ufo[2] == 5) {
            return;
        }

        switch (this.ufo[2]) {
            case 1:
            case 2: {
                int flag = this.ufo[2] == 1 ? 0 : 1;
                if (worldIndex >= 2) {
                    this.ufoSprites[worldIndex].drawFrame(graphics, 0, this.ufo[0] >> 8, (this.ufo[1] >> 8) + yOffset, (byte) flag);
                    return;
                }
                this.ufoSprites[worldIndex].drawAnimation(graphics, 0, frameClock, this.ufo[0] >> 8, (this.ufo[1] >> 8) + yOffset, (byte) flag, true);
                return;
            }
            case 3:
                if (worldIndex >= 2
                        ? -1 == this.ufoSprites[worldIndex].drawAnimation(graphics, 0, this.ufo[3], this.ufo[0] >> 8, (this.ufo[1] >> 8) + yOffset, (byte) 1, false)
                        : -1 == this.ufoSprites[worldIndex].drawAnimation(graphics, 1, this.ufo[3], this.ufo[0] >> 8, (this.ufo[1] >> 8) + yOffset, (byte) 1, false)) {
                    this.ufo[2] = 4;
                }
                break;
            default:
                break;
        }
    }

    private void updateScroll() {
        if (this.pendingKey == this.KEY_LEFT) {
            if (this.menuScrollable) {
                this.menuScroll -= 5;
                if (this.menuScroll < 0) {
                    this.menuScroll = 0;
                }
            }
        } else if (this.pendingKey == this.KEY_RIGHT && this.menuScrollable) {
            this.menuScroll += 5;
            if (this.menuScroll >= menuScrollMax) {
                this.menuScroll = menuScrollMax;
            }
        }
    }

    private void skipWorldIntro() {
        int count = 1;
        for (int i = 0; i < this.bullets.length; i += 6) {
            this.bullets[i + 5] = randomInRange(0, 1);
            if (count <= figuresLeft && count <= formationCount - 1) {
                this.bullets[i + 2] = 2;
            } else {
                this.bullets[i + 2] = 0;
            }
            count++;
            this.bullets[i + 1] = 35;
            if (this.bullets[i + 4] == formationCount - 2) {
                break;
            }
        }

        int slot = formationXs.length - 1;
        for (int i = 0; i < this.bullets.length; i += 6) {
            if (this.bullets[i + 2] == 2 && slot >= 0) {
                this.bullets[i + 0] = formationXs[slot];
                this.bullets[i + 4] = slot;
                slot--;
            }
        }

        this.paddleX = (128 << 7) - (leftPad[worldIndex] + rightPad[worldIndex] * 2 + this.paddleWidth >> 1);
        subState = 8;
        stateTimer = 0;
        screenState = 2;
        scrollOffset = 0;
    }

    private void finishLevel() {
        this.buildTileGrid(true);
        screenState = 5;
        nextSubState = 0;
        nextScreen = 6;
    }

    private boolean hasEnoughShips() {
        int active = 0;
        for (int i = 0; i < this.bullets.length; i += 6) {
            if (this.bullets[i + 2] == 2 || this.bullets[i + 2] == 1) {
                ++active;
            }
        }
        if (figuresLeft > active) {
            return true;
        } else {
            return false;
        }
    }

    private void bobUfo() {
        if (bobDown) {
            ufoY -= 256;
            if (ufoY < 28928) {
                bobDown = false;
            }
        } else {
            ufoY += 256;
            if (ufoY > 31488) {
                bobDown = true;
            }
        }
    }

    private void updateGame(int delta) {
        playTrack(musicSelected);
        stateTimer += delta;
        screen:
        switch (screenState) {
            case 0:
                this.updateTimer();
                break;
            case 1:
                switch (subState) {
                    case 0:
                        loadingTotal = 5;
                        loadingProgress = 0;
                        loadingActive = true;
                        this.loadMenuImages();
                        subState = 1;
                        menuOffsetX = 0;
                        menuOffsetY = 0;
                        menuAngle = 0;
                        scrollOffset = 0;
                        stateTimer = 0;
                        break;
                    case 1:
                        menuAngle += 15;
                        if (menuAngle > 360) {
                            menuAngle -= 360;
                        }

                        menuOffsetX = (byte) (int) (3L * Figure.cos(menuAngle) >> 10);
                        menuOffsetY = (byte) (int) (3L * Figure.sin(menuAngle) >> 10);
                        if (stateTimer > 2500) {
                            scrollOffset += 3;
                            if (scrollOffset > 64) {
                                subState = 2;
                            }
                        }
                        break;
                    case 4:
                        levelIndex = 0;
                        worldIndex = 4;
                        scrollOffset = 64;
                        totalScore = 0;
                        playTime = 0L;
                        loadingTotal = 5;
                        loadingProgress = 0;
                        loadingActive = true;
                        this.loadMenuImages();
                        subState = 2;
                        break;
                    case 5:
                        loadingProgress = 0;
                        this.loadHighScoreImages();
                        loadingTotal = loadingProgress;
                        loadingProgress = 0;
                        loadingActive = true;
                        this.loadHighScoreImages();
                        subState = nextSubState;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                musicSelected = worldIndex + 1;
                switch (subState) {
                    case 1:
                        if (transitionTimer > 0) {
                            --transitionTimer;
                            break;
                        }

                        stateTimer = 0;
                        loadingTotal = 4;
                        loadingProgress = 0;
                        this.repaint();
                        this.serviceRepaints();
                        this.figures = new Figure[1];

                        for (int i = 0; i < this.figures.length; ++i) {
                            this.figures[i] = createFigure(0, 0, i);
                        }

                        ++loadingProgress;
                        this.repaint();
                        this.serviceRepaints();
                        this.loadBumpers(levelIndex % 25 + ".dat");
                        ++loadingProgress;
                        this.repaint();
                        this.serviceRepaints();
                        this.resetStage();
                        ++loadingProgress;
                        this.repaint();
                        this.serviceRepaints();
                        this.initEnemyRow();
                        this.spawnUfo();
                        targetX = -1;
                        targetY = -1;
                        ++loadingProgress;
                        this.repaint();
                        this.serviceRepaints();
                        subState = 2;
                        break;
                    case 2:
                        if (stateTimer >= 3000) {
                            transitionTimer = 0;
                            subState = 3;
                        }
                        break;
                    case 3:
                        if (transitionTimer < 28) {
                            ++transitionTimer;
                            break;
                        }
                        this.buildTileGrid(false);
                        subState = 5;
                        break;
                    case 4: {
                        for (int i = 0; i < this.bullets.length; i += 6) {
                            switch (this.bullets[i + 2]) {
                                case 1:
                                    if (this.bullets[i + 0] >= formationXs[this.bullets[i + 4]]) {
                                        if (this.waveAdvance) {
                                            if (this.bullets[i + 4] == formationCount - 2) {
                                                this.bullets[i + 2] = 3;
                                                this.bullets[i + 3] = 0;
                                                this.waveAdvance = false;
                                                break;
                                            }
                                            this.bullets[i + 4] += 1;
                                            break;
                                        }
                                        if (this.hasPendingWave) {
                                            if (this.bullets[i + 4] == formationCount - 2) {
                                                this.hasPendingWave = false;
                                                break;
                                            }
                                            this.bullets[i + 4] += 1;
                                            break;
                                        }
                                        this.bullets[i + 2] = 2;
                                        break;
                                    }
                                    this.bullets[i + 0] += 1;
                                    break;
                                case 3:
                                    this.bullets[i + 3] += delta;
                                    break;
                                default:
                                    break;
                            }

                            this.bullets[i + 3] += delta;
                        }

                        if (shipLockedFlag == 0) {
                            if (this.moveLeft) {
                                this.paddleX -= 1536;
                                this.paddleX = this.paddleX + leftPad[worldIndex] + rightPad[worldIndex] < 0 ? -(leftPad[worldIndex] + rightPad[worldIndex]) : this.paddleX;
                            } else if (this.moveRight) {
                                this.paddleX += 1536;
                                int span = rightPad[worldIndex] + leftPad[worldIndex] + this.paddleWidth;
                                this.paddleX = this.paddleX + span > 32768 ? 32768 - span : this.paddleX;
                            }
                        }

                        if (this.specialTimer >= 0) {
                            this.specialTimer += 40;
                            switch (this.specialType) {
                                case 2:
                                    if (this.specialTimer > 5000) {
                                        this.specialTimer = -1;
                                        this.specialType = -1;
                                    }
                                    break;
                                case 3:
                                case 11:
                                    if (this.specialTimer > 5000) {
                                        this.paddleWidth = paddleWidths[worldIndex];
                                        this.specialTimer = -1;
                                        this.specialType = -1;
                                    }
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                    if (this.specialTimer > 5000) {
                                        scoreMultiplier = 1;
                                        this.specialTimer = -1;
                                        this.specialType = -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (this.pickupTimer >= 0) {
                            this.pickupTimer += 40;
                            if (this.pickupTimer > 3000) {
                                this.pickupTimer = -1;
                            }
                        }

                        this.moveTimer += delta;
                        this.enemyTick += delta;
                        if (bonusTimer >= 0) {
                            bonusTimer += delta;
                            if (bonusTimer > 1000) {
                                bonusKills = 0;
                                bonusStreak = 0;
                            }
                        }

                        if (this.enemyTick > 5000) {
                            this.spawnRandomItem();
                            this.enemyTick = 0;
                        }

                        this.updateUfoPath();
                        this.updateFigures();

                        for (int i = 0; i < this.bumpers.length; ++i) {
                            if (this.bumpers[i][5] == 0) {
                                this.bumpers[i][6] += delta;
                            }
                        }

                        if (textShake != 0) {
                            --textShake;
                            if (textShake < 0) {
                                textShake = 0;
                            }
                        }

                        for (int i = 0; i < floatingTexts.length; i += 4) {
                            if (floatingTexts[i + 3] >= 0) {
                                floatingTexts[i + 1]--;
                                floatingTexts[i + 3] += 40;
                                if (floatingTexts[i + 3] > 2000) {
                                    floatingTexts[i + 2] = -1;
                                }
                            }
                        }

                        if (playerState[2] != -2 && playerState[2] != -1) {
                            playerState[6] += delta;
                            if (playerState[6] > levelTimeLimits[worldIndex]) {
                                targetX = -1;
                                targetY = -1;
                                pickItemPosition(0, false);
                                if (playerState[2] > 0) {
                                    --playerState[2];
                                }

                                playerState[5] = -1;
                                playerState[4] = 0;
                            }

                            if (playerState[6] > 5000 && playerState[5] == -1) {
                                playerState[5] = 0;
                            }

                            if (playerState[5] >= 0) {
                                playerState[5] += 40;
                            }

                            if (playerState[5] > 500 && playerState[5] != 0) {
                                playerState[5] = 0;
                            }

                            if (playerState[4] >= 0) {
                                playerState[4] += delta;
                            }
                        } else if (playerState[4] >= 0) {
                            playerState[4] += delta;
                        }

                        for (int i = 7; i < playerState.length; i += 7) {
                            if (playerState[i + 2] == 12) {
                                playerState[i + 1] += 768;
                            } else {
                                if (playerState[i + 5] >= 0) {
                                    playerState[i + 5] += 40;
                                }

                                playerState[i + 6] += 40;
                                if (playerState[i + 6] > 30000) {
                                    playerState[i + 3] = 0;
                                } else {
                                    if (playerState[i + 4] < 0) {
                                        continue;
                                    }

                                    playerState[i + 4] += delta;
                                }
                            }
                        }
                        break;
                    }
                    case 5:
                        if (this.stepTileGrid()) {
                            subState = 6;
                        }
                        break;
                    case 6: {
                        for (int i = 0; i < this.bullets.length; i += 6) {
                            switch (this.bullets[i + 2]) {
                                case 1:
                                    if (this.bullets[i + 0] >= formationXs[this.bullets[i + 4]]) {
                                        this.bullets[i + 2] = 2;
                                    } else {
                                        this.bullets[i + 0] += 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        boolean allReady = true;
                        boolean lastSlotReached = false;
                        for (int i = 0; i < this.bullets.length; i += 6) {
                            if (this.bullets[i + 2] != 2 && this.bullets[i + 2] != 0) {
                                allReady = false;
                                break;
                            }
                            if (this.bullets[i + 2] == 2 && this.bullets[i + 4] == formationCount - 2) {
                                lastSlotReached = true;
                            }
                        }

                        if (allReady) {
                            if (lastSlotReached) {
                                subState = 7;
                                this.firing = true;
                                this.paddleX = -(leftPad[worldIndex] * 2 + rightPad[worldIndex] + this.paddleWidth);
                            } else {
                                for (int i = 0; i < this.bullets.length; i += 6) {
                                    if (this.bullets[i + 2] == 2) {
                                        this.bullets[i + 4]++;
                                        this.bullets[i + 2] = 1;
                                    }
                                }
                                if (this.hasEnoughShips()) {
                                    this.spawnFormationSlot();
                                }
                            }
                        }
                        break;
                    }
                    case 7:
                        this.paddleX += 768;
                        this.moveTimer += delta;
                        if (this.paddleX + (leftPad[worldIndex] + rightPad[worldIndex] * 2 + this.paddleWidth >> 1) >= 16384) {
                            subState = 8;
                            stateTimer = 0;
                            this.firing = false;
                        }
                        break;
                    case 8:
                        if (stateTimer > 10000) {
                            this.startRound();
                        }
                        break;
                    case 9:
                        if (stateTimer >= 3000) {
                            screenState = 5;
                            nextScreen = 4;
                            nextSubState = 0;
                            this.buildTileGrid(true);
                            this.initBullets();
                        }
                        break;
                    case 10:
                        this.moveTimer += 40;

                        for (int i = 0; i < this.bullets.length; i += 6) {
                            this.bullets[i + 3] += 40;
                        }

                        if (stateTimer >= 5000) {
                            this.resetToTitle();
                        }
                        break;
                    case 12:
                        if (stateTimer >= 5000) {
                            subState = 13;
                            stateTimer = 0;
                        }
                        break;
                    case 13: {
                        scrollOffset += 5;
                        int i = 0;
                        while (i < this.bullets.length) {
                            if (this.bullets[i + 2] != 5) {
                                i += 6;
                                continue;
                            }
                            if (this.bullets[i + 0] > 64) {
                                this.bullets[i + 0]--;
                            } else {
                                this.bullets[i + 0]++;
                            }
                            break;
                        }

                        if (scrollOffset > 128) {
                            subState = 14;
                            skyBarWidth = 0;
                            skyBarHeight = 0;
                            skyRange = 0;
                        }
                        break;
                    }
                    case 14:
                        if (skyBarHeight >= 10240 && skyRange >= 102400) {
                            subState = 15;
                        }
                        break;
                    case 15: {
                        int i;
                        for (i = 0; this.bullets[i + 2] != 5; i += 6) {
                        }

                        this.bullets[i + 1] += 5;
                        if (this.bullets[i + 1] > 108) {
                            subState = 16;
                        }
                        break;
                    }
                    case 16: {
                        int i;
                        for (i = 0; this.bullets[i + 2] != 5; i += 6) {
                        }

                        this.bullets[i + 1] -= 10;
                        if (this.bullets[i + 1] < 0) {
                            this.finishLevel();
                        }
                        break;
                    }
                    case 17:
                        subState = 18;
                        scrollOffset = 128;
                        break;
                    case 18:
                        this.bullets[1] += 5;
                        if (this.bullets[1] - figureSprites[worldIndex].getFrameHeight(spriteIds[worldIndex * 2 + this.bullets[5]]) > 128) {
                            this.bullets[5] = randomInRange(0, 1);
                            subState = 19;
                            this.bullets[4] = 0;
                            this.bullets[2] = 0;
                            this.bullets[0] = -enemySpacing;
                            this.bullets[1] = 35;
                        }
                        break;
                    case 19:
                        --scrollOffset;
                        if (scrollOffset <= 0) {
                            subState = 6;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (subState) {
                    case 0:
                        this.releaseMenuImages();
                        loadingTotal = 12;
                        loadingProgress = 0;
                        loadingActive = true;
                        this.loadLevelAssets();
                        if (levelBoundaries[worldIndex] != levelIndex % 25 && levelIndex != 0) {
                            screenState = 2;
                            subState = 1;
                            transitionTimer = 28;
                            break;
                        }
                        this.initBullets();
                        subState = 0;
                        screenState = 4;
                        this.buildTileGrid(false);
                        break;
                    case 1:
                        this.releasePreviousLevel();
                        loadingProgress = 0;
                        this.loadStageAssets();
                        loadingTotal = loadingProgress;
                        loadingProgress = 0;
                        loadingActive = true;
                        this.loadStageAssets();
                        screenState = 2;
                        subState = 17;
                        skyBarWidth = 0;
                        skyBarHeight = 0;
                        skyRange = 0;
                        scrollOffset = 128;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (subState) {
                    case 0:
                        if (this.stepTileGrid()) {
                            subState = 1;
                        }
                        break;
                    case 1:
                        this.updateScroll();
                        for (int i = 0; i < this.bullets.length; i += 6) {
                            this.bullets[i + 3] += 40;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                if (this.stepTileGrid()) {
                    subState = nextSubState;
                    screenState = nextScreen;
                    this.buildTileGrid(false);
                }
                break;
            case 6:
                switch (subState) {
                    case 0: {
                        int ab1 = worldIndex;
                        bonusScores = new int[3];
                        bonusScores[0] = levelBonus[worldIndex];
                        bonusScores[1] = killCount * 10;
                        bonusScores[2] = 400 - (int) (playTime / 30000L * 100L);
                        bonusScores[2] = bonusScores[2] > 0 ? bonusScores[2] : 0;
                        tallyTimer = 0;
                        subState = 1;
                        totalScore += levelScore;
                        panelNameWidth = figureSprites[ab1].getFrameHeight(spriteIds[ab1 * 2]) + barOffsetY;
                        panelHeight = 60 + panelNameWidth;
                        panelY = (96 - panelHeight >> 1) + 16;
                        this.spawnFormation();
                        break;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        int step = (bonusScores[subState - 1] << 2) / 50;
                        tallyTimer += step > 1 ? step : 1;
                        if (tallyTimer > bonusScores[subState - 1] << 2) {
                            tallyTimer = 0;
                            ++subState;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 7:
                switch (subState) {
                    case 0: {
                        boolean sent = false;
                        int answer = menuStackTop < 0 ? TextDialog.selectFromList(dataStrings[0], titleFont != null ? titleFont : bodyFont, 4, 1, this) : 1;
                        if (answer == 1 && this.ensureRegistered() && this.sendScores((byte) 1)) {
                            subState = 1;
                            sent = true;
                        }
                        if (!sent) {
                            break;
                        }
                        break screen;
                    }
                    case 1:
                        TextDialog.selectFromList(null, titleFont != null ? titleFont : bodyFont, 4, 0, this);
                        if (menuStackTop >= 0) {
                            screenState = 1;
                            subState = 2;
                            break screen;
                        }
                        break;
                    default:
                        break screen;
                }
                screenState = 1;
                subState = 4;
                // back on the main menu, whose stack is empty: a failed visit from the menu left its entry
                menuStackTop = -1;
                setMenu((byte) 0, (byte) 2, (byte) -1);
                break;
            case 8:
                switch (subState) {
                    case 0:
                        loadingActive = true;
                        loadingProgress = 0;
                        loadingTotal = 2;
                        this.loadEndAssets();
                        subState = 1;
                        ufoY = 30208;
                        ufoX = 0;
                        break;
                    case 1:
                        this.bobUfo();
                        if (ufoX + 1 < 4) {
                            ++ufoX;
                            break;
                        }
                        subState = 2;
                        break;
                    case 2:
                        this.updateScroll();
                        this.bobUfo();
                        if (this.pendingKey == 53) {
                            subState = 3;
                        }
                        break;
                    case 3:
                        endingTimer += 40;
                        break;
                    case 4:
                        if (ufoTargetX >= 128) {
                            subState = 5;
                        }

                        ++ufoTargetX;
                        --ufoTargetY;
                        break;
                    case 5:
                        menuTextCache = -1;
                        ++levelIndex;
                        worldIndex = 0;
                        screenState = 5;
                        nextScreen = 3;
                        nextSubState = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        this.handleKeyEvent();
    }

    private static long tickClock() {
        long now = System.currentTimeMillis();
        long elapsed = now - frameClock;
        if (elapsed > 2000L) {
            GameMIDlet.pauseGame();
        }
        if (screenState == 2 && subState == 4) {
            playTime += elapsed;
        }
        frameClock = now;
        if (elapsed < 120L) {
            return elapsed;
        }
        return 120L;
    }

    public final void mainLoop() {
        frameClock = System.currentTimeMillis();
        this.accumulatedTime = 0;
        running = true;
        while (running) {
            this.accumulatedTime = (int) (this.accumulatedTime + tickClock());
            // fixed 40 ms logic steps
            while (this.accumulatedTime > 40 && running) {
                this.updateGame(40);
                this.accumulatedTime -= 40;
            }
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        this.serviceRepaints();
    }

    private static void writeScoreRequest(byte requestType, DataOutputStream stream) throws IOException {
        stream.writeByte(requestType);
        SyncTask.loadStats();
        SyncTask.writeStats(stream);
        stream.writeByte(5);
        stream.writeByte(GameMIDlet.cuStatus.length());
        stream.write(GameMIDlet.cuStatus.getBytes());
        stream.writeInt(totalScore);
        if (menuStackTop < 0) {
            stream.writeInt(levelIndex + 1);
        } else {
            stream.writeInt(0);
        }
    }

    private boolean readHighScores(ByteArrayInputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte count = in.readByte();
        if (count == 0) {
            highScoreEntries = new HighScoreEntry[0];
        }
        if (count != 0) {
            int total = in.readInt();
            highScoreCount = total;
            highScoreEntries = new HighScoreEntry[count];
            for (int i = 0; i < highScoreEntries.length; i++) {
                highScoreEntries[i] = new HighScoreEntry();
                highScoreEntries[i].rank = i + 1;
                highScoreEntries[i].name = GameMIDlet.readString(stream);
                byte[] bs = new byte[3];
                in.read(bs);
                highScoreEntries[i].initials = new String(bs);
                highScoreEntries[i].score = in.readLong();
                in.readInt();
            }
            // the last entry carries the player's own rank when it is outside the list
            if (total > count) {
                highScoreEntries[count - 1].rank = total;
                highScoreCount = count;
            }
            if (highScoreCount <= 5 && count > 5) {
                HighScoreEntry[] trimmed = new HighScoreEntry[count - 1];
                for (int i = 0; i < count - 1; i++) {
                    trimmed[i] = highScoreEntries[i];
                }
                highScoreEntries = trimmed;
            }
        }
        return true;
    }

    private int showQuestion(String text) {
        return TextDialog.selectFromList(text, titleFont != null ? titleFont : bodyFont, 4, 1, this);
    }

    private void showWait(String text, Thread thread) throws Exception {
        TextDialog.showLoading(text, titleFont != null ? titleFont : bodyFont, thread, this);
    }

    private void showMessage(String text) {
        TextDialog.selectFromList(text, titleFont != null ? titleFont : bodyFont, 4, 0, this);
    }

    private String askText(String text, int minLength, int maxLength) {
        return TextDialog.inputText(text, titleFont != null ? titleFont : bodyFont, this, minLength, maxLength);
    }

    private static void closeConnection(SyncTask connection) {
        if (connection != null && connection.response != null) {
            try {
                connection.response.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (connection != null && connection.connection != null) {
            try {
                ((Connection) connection.connection).close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        System.gc();
    }

    private boolean ensureRegistered() {
        if (!GameMIDlet.userName.equals("")) {
            return true;
        }
        if (this.showQuestion(dataStrings[2]) == 2) {
            return false;
        }
        SyncTask connection = null;
        registration: {
            try {
                boolean done = false;
                do {
                    if (done) {
                        break registration;
                    }
                    connection = new SyncTask(3, new ByteArrayOutputStream());
                    Thread thread = new Thread(connection);
                    thread.start();
                    this.showWait(dataStrings[8], thread);
                    if (connection.state == 0) {
                        closeConnection(connection);
                        return this.requestNickname();
                    }
                    done = this.handleServerStatus(connection);
                    closeConnection(connection);
                } while (GameMIDlet.userName.equals(""));
                return true;
            } catch (Exception ex) {
                this.showMessage("-7: " + dataStrings[7]);
                closeConnection(connection);
                return false;
            }
        }
        closeConnection(connection);
        return false;
    }

    private boolean requestNickname() {
        GameMIDlet.userEmail = this.askText(dataStrings[5], 3, 8);
        if (!GameMIDlet.userEmail.equals("")) {
            return this.registerNickname();
        }
        return false;
    }

    private boolean registerNickname() {
        SyncTask connection = null;
        try {
            boolean done = false;
            while (!done) {
                connection = new SyncTask(2, new ByteArrayOutputStream());
                Thread thread = new Thread(connection);
                connection.request.write(GameMIDlet.userEmail.getBytes());
                thread.start();
                this.showWait(dataStrings[6], thread);
                if (connection.state == 0) {
                    GameMIDlet.userName = GameMIDlet.userEmail;
                    GameMIDlet.saveUserData();
                    closeConnection(connection);
                    return true;
                }
                done = this.handleServerStatus(connection);
                closeConnection(connection);
            }
        } catch (Exception ex) {
            this.showMessage("-7: " + dataStrings[7]);
            closeConnection(connection);
            return false;
        }
        closeConnection(connection);
        return false;
    }

    private boolean sendScores(byte requestType) {
        SyncTask connection = null;
        try {
            boolean done = false;
            while (!done) {
                connection = new SyncTask(0, new ByteArrayOutputStream());
                Thread thread = new Thread(connection);
                DataOutputStream stream = new DataOutputStream(connection.request);
                writeScoreRequest(requestType, stream);
                thread.start();
                this.showWait(dataStrings[6], thread);
                stream.close();
                if (connection.state == 0) {
                    boolean result = this.readHighScores(connection.response);
                    closeConnection(connection);
                    return result;
                }
                done = this.handleServerStatus(connection);
                closeConnection(connection);
            }
        } catch (Exception ex) {
            this.showMessage("-7: " + dataStrings[7]);
            closeConnection(connection);
            return false;
        }
        closeConnection(connection);
        return false;
    }

    private boolean handleServerStatus(SyncTask connection) throws Exception {
        switch (connection.state) {
            case 1:
                this.showMessage(dataStrings[9]);
                return true;
            case 2:
                this.showMessage(dataStrings[10]);
                this.requestNickname();
                return true;
            case 3:
                GameMIDlet.userEmail = GameMIDlet.readString(connection.response).toUpperCase();
                if (this.showQuestion(dataStrings[11] + " " + GameMIDlet.userEmail) == 2) {
                    this.requestNickname();
                    return true;
                }
                break;
            case 4:
                GameMIDlet.userName = GameMIDlet.readString(connection.response).toUpperCase();
                GameMIDlet.saveUserData();
                this.showMessage(dataStrings[13] + " " + GameMIDlet.userName);
                return true;
            case 5:
                this.showMessage(dataStrings[12]);
                GameMIDlet.userEmail = "";
                return true;
            case 6:
                if (this.showQuestion(String.valueOf((byte) connection.response.read()) + ": " + dataStrings[7] + ". " + dataStrings[14]) == 2) {
                    return true;
                }
                break;
            case 7:
                GameMIDlet.userName = "";
                GameMIDlet.saveUserData();
                if (this.showQuestion(dataStrings[1]) == 1) {
                    this.requestNickname();
                }
                return true;
            default:
                if (this.showQuestion(dataStrings[7] + ". " + dataStrings[14]) == 2) {
                    return true;
                }
                break;
        }
        return false;
    }

    private static void openUrl() throws Exception {
        try {
            int prefix = Integer.parseInt(GameMIDlet.zedId.substring(0, 3));
            byte[] bs = hexToBytes(GameMIDlet.zedId.substring(3));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeShort(prefix);
            out.write(bs);
            out.write(79);
            out.write(1);
            out.writeInt(1001);
            String data = GameMIDlet.toHex(GameMIDlet.encrypt(stream.toByteArray()), false);
            midlet.platformRequest(GameMIDlet.buildUrl(1) + "?dat=" + data);
            running = false;
            GameMIDlet.running = false;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bs = new byte[hex.length() / 2];
        for (int i = 0; i < bs.length; i++) {
            int pos = i * 2;
            bs[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        return bs;
    }
}
