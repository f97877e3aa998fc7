/*
 * Runs a modal box on the 128x128 game screen in its own fixed-step loop, which blocks the caller
 * until a key ends it. runSelect, waitFor and editText each build an instance, hang it on
 * gs.overlay while it runs, then clear it and return. Each 40 ms tick drains GameScreen.keyInput
 * in handleKeys, which sets result and running and leaves a scroll direction in pendingKey for
 * tick to apply to scrollOffset. Static fields carry the title index and the length limits from
 * the entry points to the instance methods.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Modal text box drawn over the game screen.
 * Modes: 0 box with one soft key, 1 box with two soft keys, 2 box with no soft keys,
 * 3 text input, 4 pause box.
 */
public final class TextInput2 {
    public GameScreen gs;
    /**
     * Index into GameScreen.strings of the title drawn in the bar at y 34, or -1 for no bar; it
     * keeps its value after runSelect returns, and while set it also moves the top scroll arrow
     * from y 37 to 51.
     */
    public static int selectedIndex = -1;

    /**
     * Lays the box out across the full 128-pixel width: text starts 12 pixels in at y 55, in a
     * 104-pixel column with a 52-pixel view. Example with charHeight 8 and lineGap 2: seven
     * wrapped lines need 70 pixels, more than 52, so scrolling turns on and maxScroll is 5.
     */
    private TextInput2(String title, BitmapFont font, int mode, GameScreen gs) {
        this.gs = gs;
        this.font = font;
        this.mode = mode;
        this.text = title;
        width = 128;
        height = 66;
        titleHeight = 48;
        // Always 0 while width is 128.
        marginX = (128 - width) >> 1;
        textX = marginX + 5 + 7;
        textY = titleHeight + 7;
        columnWidth = width - 10 - 14; // 2x padding
        viewHeight = height - 14;

        int listHeight;
        // split text into lines if needed; without text the high score list is shown
        if (this.text != null) {
            lines = font.wrapLines(this.text.toCharArray(), columnWidth);
            // Text entry reserves one more line below the prompt for the typed buffer, which paint
            // draws there.
            if (mode == 3) {
                listHeight = (lines.length + 1) * (font.charHeight + font.lineGap);
            } else {
                listHeight = lines.length * (font.charHeight + font.lineGap);
            }
        } else {
            // Each high score entry takes two rows, each a character height plus half the line
            // gap.
            listHeight = GameScreen.highScoreEntries.length * ((font.charHeight + (font.lineGap >> 1)) << 1);
        }
        if (listHeight > viewHeight) {
            scrolling = true;
        }
        // Counts the text lines, or the two-row entries of the list, that fit in viewHeight. tick uses
        // it to bound scrolling, and paint uses it to size how many lines are drawn.
        maxScroll = viewHeight / (this.text != null ? font.charHeight + font.lineGap : (font.charHeight + (font.lineGap >> 1)) << 1);
    }

    public boolean scrolling = false;
    /**
     * Value runSelect returns: 1 for confirm in mode 1, 2 for key code 1 in mode 1, and 0 in every
     * other case.
     */
    public int result = 0;
    /**
     * Length limits for text entry, set by editText and read by handleKeys and paintSoftKeys;
     * being static, they are shared by every instance.
     */
    public static int maxLength;
    public static int minLength;
    public BitmapFont font;
    public String text = "";
    /**
     * Wrapped lines from the font; here only its length is used, as the line count, besides
     * passing it back to drawLines.
     */
    public short[][] lines;
    public int mode = 0;
    private boolean running;
    public int width = 0;
    public int marginX = 0;
    public int height = 0;
    public int titleHeight = 0;
    public int columnWidth = 0;
    public int textX = 0;
    public int viewHeight = 0;
    public int textY = 0;
    private int noKey = -1;
    private int keyUp = 1;
    private int keyDown = 2;
    /**
     * Scroll direction left by the last key press; it stays set across ticks, so a scroll keeps
     * moving 5 pixels every tick until an event of type 1 clears it.
     */
    private int pendingKey = noKey;
    /**
     * Pixel offset of the view into the text or list, kept between 0 and the overflow limit
     * computed in tick.
     */
    public int scrollOffset = 0;
    public int maxScroll = 0;

    public final void paint(Graphics g) {
        g.setClip(0, 0, 128, 128);
        GameScreen.drawSky(g);
        if (GameScreen.backgroundImage != null) {
            GameScreen.drawSky(g);
            g.drawImage(GameScreen.backgroundImage, 128 / 2, 17, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(GameScreen.backgroundColors[GameScreen.worldCount]);
            g.fillRect(0, 0, 128, 128);
        }
        if (selectedIndex != -1) {
            GameScreen.drawBar(g, 34);
            font.drawStringBox(g, GameScreen.strings[selectedIndex], 0, 1 * 34, 128, 12, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Screen state 7 with sub-state 1 shows the high score table instead of the text, whatever
        // text this box was given.
        if (GameScreen.screenState == 7 && GameScreen.subState == 1) {
            g.setClip(0, textY, 128, viewHeight);
            for (int i = 0; i < GameScreen.highScoreEntries.length; i++) {
                // Entry i starts 2i rows down, shifted up by the scroll offset; the clip set above
                // hides rows outside the view.
                int yy = textY - scrollOffset + ((font.charHeight + (font.lineGap >> 1)) * (i << 1));
                // highlightedEntry counts from 1, so it matches entry i + 1, and 0 highlights no
                // entry.
                g.setColor(GameScreen.highlightedEntry == i + 1 ? 0x006600 : 0x006699);
                g.fillRect(0, yy, 128, (font.charHeight + (font.lineGap >> 1)) << 1);
                // A white one-pixel line separates each entry from the one above it.
                if (i > 0) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, yy, 128, 1);
                }

                font.drawString(g, GameScreen.highScoreEntries[i].name, textX, yy + 1, Graphics.LEFT | Graphics.TOP);
                font.drawString(g, GameScreen.highScoreEntries[i].info, textX + columnWidth, yy + 1, Graphics.RIGHT | Graphics.TOP);
                font.drawString(g, String.valueOf(GameScreen.highScoreEntries[i].score), textX, yy + 1 + (font.charHeight + (font.lineGap >> 1)), Graphics.LEFT | Graphics.TOP);
                font.drawString(g, String.valueOf(GameScreen.highScoreEntries[i].extra), textX + columnWidth, yy + 1 + (font.charHeight + (font.lineGap >> 1)), Graphics.RIGHT | Graphics.TOP);
            }
        } else {
            if (mode == 3) {
                g.setClip(0, 0, 128, 128);
                font.drawCharsBox(g, text.toCharArray(), textX, textY, columnWidth, (lines.length * (font.charHeight + font.lineGap)),

                        Graphics.HCENTER | Graphics.VCENTER);
                // Anchor 1 is Graphics.HCENTER, so the typed text is centered in the column on the
                // line reserved below the prompt.
                font.drawString(g, GameScreen.keyInput.buffer.toString(), textX + (columnWidth >> 1), textY + ((lines.length + 1) * (font.charHeight + font.lineGap)), 1);

            } else {
                g.setClip(textX, textY, columnWidth, viewHeight);
                if (scrolling) {
                    font.drawLines(g, text.toCharArray(), lines, textX, textY - (scrollOffset % (font.charHeight + font.lineGap)), columnWidth, 1, scrollOffset / (font.charHeight + font.lineGap), maxScroll + 4);
                } else {
                    font.drawCharsBox(g, text.toCharArray(), textX, textY, columnWidth, viewHeight, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // Arrows and soft keys lie outside the text view, so the clip goes back to the full screen
        // first.
        g.setClip(0, 0, 128, 128);
        if (scrolling) {
            int limit = 4;
            int height = 7;
            int baseY = selectedIndex != -1 ? 51 : 37;
            g.setColor(0xFFFF00);
            for (int j = 0; j < limit; j++) {
                int top = height - (2 * j);
                int startX = (128 - top) >> 1;
                g.drawLine(startX, 110 + j, startX + top, 110 + j);
                g.drawLine(startX, baseY - j, startX + top, baseY - j);
            }
        }
        if (mode != 2) {
            paintSoftKeys(g);
        }
    }

    /**
     * Shows a box in the given mode and returns result once a key closes it; titleIndex is stored
     * before the loop starts, so the first paint already has the title bar.
     */
    public static int runSelect(String title, BitmapFont font, int titleIndex, int mode, GameScreen gs) {
        TextInput2 r = new TextInput2(title, font, mode, gs);
        gs.overlay = r;
        selectedIndex = titleIndex;
        r.runLoop();
        int result = r.result;

        gs.overlay = null;
        r = null;
        System.gc();

        return result;
    }

    /**
     * Shows a box without soft keys while thread t finishes: repaint and serviceRepaints draw it
     * once before join blocks, and no keys are read meanwhile. If join throws, the exception
     * propagates and gs.overlay stays set.
     */
    public static void waitFor(String message, BitmapFont font, Thread t, GameScreen gs) throws Exception {
        TextInput2 r = new TextInput2(message, font, 2, gs);

        gs.overlay = r;
        gs.repaint();
        gs.serviceRepaints();
        t.join();

        gs.overlay = null;

        r = null;
        System.gc();

    }

    /**
     * Returns the key buffer as it stands when the loop ends; the text argument only serves as the
     * prompt. The buffer is emptied first, and the loop ends on confirm with a length between
     * minLength and maxLength, or on key code 1 with an empty buffer, which returns an empty
     * string even when minLength is above 0.
     */
    public static String editText(String text, BitmapFont font, GameScreen gs, int minLength, int maxLength) {
        TextInput2 r = new TextInput2(text, font, 3, gs);
        gs.overlay = r;
        TextInput2.maxLength = maxLength;
        TextInput2.minLength = minLength;
        GameScreen.keyInput.setTextMode(true);

        if (GameScreen.keyInput.buffer.length() > 0) {
            GameScreen.keyInput.buffer.delete(0, GameScreen.keyInput.buffer.length());
        }

        r.runLoop();
        GameScreen.keyInput.setTextMode(false);
        gs.overlay = null;

        r = null;
        System.gc();
        text = GameScreen.keyInput.buffer.toString();

        return text;
    }

    /**
     * Does nothing in mode 2. Otherwise it consumes every queued key: digits 2, 8, 4, 6 and 5
     * become codes 5, 6, 3, 4 and 2; code 0, or 2 outside text entry, confirms; codes 1 and 9 back
     * out, with 9 acting only in modes 3 and 4.
     */
    private void handleKeys() {
        if (mode != 2) {

            char x;
            // Cuts anything typed past maxLength since the last tick; with maxLength 8, a ninth
            // character is removed here.
            if (mode == 3 && GameScreen.keyInput.buffer.length() >= maxLength) {
                GameScreen.keyInput.buffer.delete(maxLength, GameScreen.keyInput.buffer.length());
            }

            while (GameScreen.keyInput.hasKeys) {
                x = GameScreen.keyInput.nextKey();

                if (x == '2') {
                    x = 5;
                } else if (x == '8') {
                    x = 6;
                } else if (x == '4') {
                    x = 3;
                } else if (x == '6') {
                    x = 4;
                } else if (x == '5') {
                    x = 2;
                }
                pendingKey = x;
                if (GameScreen.keyInput.eventType == 0) {

                    if (x == 0 || (x == 2 && mode != 3)) {
                        if (mode == 1) {
                            result = 1;
                            running = false; //all done
                        } else if (mode == 0) {
                            result = 0;
                            running = false; //all done
                        } else if (mode == 3) {
                            // Confirm is ignored while the length is outside the limits, matching
                            // paintSoftKeys hiding the left label then.
                            if (GameScreen.keyInput.buffer.length() >= minLength && GameScreen.keyInput.buffer.length() <= maxLength) {
                                running = false; //all done
                            }
                        }
                    }
                    if (x == 1 || x == 9) {
                        if (mode == 1 && x != 9) {
                            result = 2;
                            running = false; //all done	
                        } else if (mode == 3) {

                            // Back deletes the last character and only closes the box once the
                            // buffer is already empty.
                            if (GameScreen.keyInput.buffer.length() > 0) {
                                GameScreen.keyInput.buffer.deleteCharAt(GameScreen.keyInput.buffer.length() - 1);
                            } else {
                                running = false; //all done
                            }
                        } else if (mode == 0 && x != 9) {
                            result = 0;
                            running = false; //all done	
                        }
                        if (mode == 4) {
                            result = 0;
                            running = false; //all done
                        }
                    }
                    // Codes 5 and 6 turn into keyUp and keyDown only after the checks above,
                    // because keyUp and keyDown share the values 1 and 2 with the back and select
                    // codes.
                    if (pendingKey == 5) {
                        pendingKey = keyUp;
                    } else if (pendingKey == 6) {
                        pendingKey = keyDown;
                    } else {
                        pendingKey = noKey;
                    }
                } else if (GameScreen.keyInput.eventType == 1) {
                    // Events of type 1 stop any scrolling; other event types leave pendingKey as
                    // it was.
                    pendingKey = noKey;
                }

            }

        }
    }

    /**
     * Runs tick on a 40 ms step until running goes false, repainting synchronously and sleeping 10
     * ms each pass. Lag beyond one step is dropped, not caught up: if 130 ms have passed, the 90
     * ms excess is added to lastTimeBehind and a single tick runs.
     */
    private void runLoop() {
        running = true;
        long time;
        long timeBehind = System.currentTimeMillis(), lastTimeBehind = 0;
        // tick-loop 
        while (running) {
            time = System.currentTimeMillis() - lastTimeBehind;
            if (time - timeBehind > 40) {
                lastTimeBehind += (time - timeBehind - 40);
                time -= (time - timeBehind - 40);
            }
            // Checking running stops further ticks as soon as a key has closed the box.
            while (timeBehind < time && running) {
                timeBehind += 40;
                // one tick
                this.tick();
            }
            gs.repaint();
            gs.serviceRepaints();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Draws the bar at y 116. The left label from softKeyLabels is hidden in text entry while the
     * length is outside the limits, and mode 4 shows strings[49] on the right instead. Modes 1 and
     * 3 show strings[48] on the right, which text entry swaps for strings[50] once anything is
     * typed, matching key code 1 deleting instead of closing.
     */
    private void paintSoftKeys(Graphics g) {
        // paint softkeys, if any
        g.setColor(0x23113A);
        int y = 116;
        int height = 12;
        g.fillRect(0, y, 128, height);
        g.setColor(0xFFFF00);

        g.drawLine(0, y, 128, y);
        int x = 2;
        int width = 124;
        int align = Graphics.RIGHT | Graphics.VCENTER;

        if (mode != 3 || (mode == 3 && GameScreen.keyInput.buffer.length() >= minLength && GameScreen.keyInput.buffer.length() <= maxLength)) {
            if (mode == 4) {
                font.drawStringBox(g, GameScreen.strings[49], x, y, width, height, align);
            } else {
                font.drawStringBox(g, GameScreen.softKeyLabels[GameScreen.softKeyIndex], x, y, width, height, Graphics.LEFT | Graphics.VCENTER);
            }
        }

        if (mode == 1 || mode == 3) {
            if ((mode != 3) || (mode == 3 && GameScreen.keyInput.buffer.length() == 0)) {
                font.drawStringBox(g, GameScreen.strings[48], x, y, width, height, align);
            }
            if ((mode == 3 && GameScreen.keyInput.buffer.length() > 0)) {
                font.drawStringBox(g, GameScreen.strings[50], x, y, width, height, align);
            }
        }

    }

    /**
     * Reads keys, then moves scrollOffset 5 pixels per tick in the pending direction, clamped
     * between 0 and the pixel height of the rows that do not fit. With 8 lines, maxScroll 5 and
     * 10-pixel lines, the limit is 3 times 10, so 30.
     */
    private void tick() {
        handleKeys();
        int rows = (GameScreen.screenState == 7 && GameScreen.subState == 1) ? GameScreen.highScoreEntries.length : lines.length;
        int total = rows - maxScroll;
        // rows is reused: first the row count, then the pixel height of one row, so after the
        // multiply it holds the pixel limit.
        rows = (GameScreen.screenState == 7 && GameScreen.subState == 1) ? (font.charHeight + (font.lineGap >> 1)) << 1 : (font.charHeight + font.lineGap);
        rows *= total;
        if (pendingKey == keyUp) {
            if (scrolling) {
                scrollOffset -= 5;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                } else {
                    return;
                }
            }
        } else if (pendingKey == keyDown) {
            if (scrolling) {
                scrollOffset += 5;
                if (scrollOffset < rows) {
                    return;
                }
                scrollOffset = rows;
            }
        }

    }
}
