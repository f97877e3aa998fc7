/*
 * A modal text box used for messages, two-way choices, a loading screen and text entry, placed
 * into canvas.activeDialog while it is shown. The constructor lays out a fixed text area, wraps
 * the text once with the font and decides whether it must scroll. selectFromList and inputText
 * block in runLoop, which repeats 40 ms steps of key handling and scrolling and asks the canvas to
 * repaint, until handleKeys sets running to false. paint draws from the state those steps leave.
 * The static fields selected, minLength and maxLength are shared by every dialog and read by
 * paint, paintSoftKeys and handleKeys.
 */
package app.figure;

import javax.microedition.lcdui.Graphics;

public final class TextDialog {
  public String text;
  public short[][] lines;
  public BitmapFont font;
  /**
   * Pixel layout fixed by the constructor; textX, textY, textWidth and textHeight bound the body
   * text.
   */
  public int width, top, textWidth, textX, textHeight, textY, marginX, height;
  /**
   * Mode 2 ignores keys and shows no soft keys, mode 3 is text entry, mode 1 returns 1 or 2, and
   * modes 0 and 4 close with result 0 (see handleKeys).
   */
  public int mode;
  public int result;
  public boolean scrollable;
  public CavemanCanvas canvas;
  /**
   * dirNone, dirUp and dirDown are set once in the constructor; scrollDir holds one of them after
   * each key.
   */
  private int dirNone;
  private int dirUp;
  private int dirDown;
  private int scrollDir;
  /**
   * Pixels scrolled from the top, kept between 0 and the limit computed in updateScroll.
   */
  public int scrollOffset;
  /**
   * The number of whole rows that fit in textHeight.
   */
  public int maxScroll;
  public static int   minLength;
  public static int   maxLength;
  /**
   * Index into CavemanCanvas.strings of a heading drawn above the text, or -1 for none. It is
   * static, so it stays set until the next selectFromList.
   */
  public static int selected = -1;
  private boolean running;


  private TextDialog(String text, BitmapFont font, int mode, CavemanCanvas canvas)
  {
    this.dirNone     = -1;
    this.dirUp       = 1;
    this.dirDown     = 2;
    this.scrollDir   = this.dirNone;
    this.scrollOffset= 0;
    this.maxScroll= 0;
    this.result      = 0;
    this.scrollable  = false;
    this.text        = "";
    this.mode        = 0;
    this.width =0;
    this.marginX     = 0;
    this.height = 0;
    this.top         = 0;
    this.textWidth   = 0;
    this.textX       = 0;
    this.textHeight  = 0;
    this.textY       = 0;

    this.canvas = canvas;
    this.font = font;
    this.mode = mode;
    this.text = text;
    this.width = 176;
    this.height = 112;
    this.top = 71;
    // Shift binds more loosely than subtraction, so this is (176 - width) / 2, which is 0 at width
    // 176. That makes textX 12, textY 78, textWidth 152 and textHeight 98.
    this.marginX = 176 - this.width >> 1;
    this.textX = this.marginX + 5 + 7;
    this.textY = this.top + 7;

    this.textWidth = this.width - 10 - 14;
    this.textHeight = this.height - 14;
    int totalHeight = 0;
    int lineHeight = 0;
    int totalLines = 0;
    if (this.text != null)
    {
      this.lines = font.wrapLines(this.text.toCharArray(), this.textWidth);
      if (mode == 3)
      {
        // Text entry reserves one row below the prompt for the typed text.
        totalLines = this.lines.length + 1;
        lineHeight = font.height + font.leading;
      }
      else
      {
        totalLines = this.lines.length;
        lineHeight = font.height + font.leading;
      }
    }
    else
    {
      // With null text the body is the high score table, at two rows per entry: (height + leading
      // / 2) * 2, e.g. (8 + 1) * 2 = 18 for height 8 and leading 2.
      totalLines = CavemanCanvas.highScoreEntries.length;
      lineHeight = font.height + (font.leading >> 1) << 1;
    }
    totalHeight = totalLines * lineHeight;
    // Scrolling turns on only when the content is taller than textHeight.
    if (totalHeight > this.textHeight)
    {
      this.scrollable = true;
    }
    // For example, a 10 px line gives 98 / 10 = 9 rows.
    this.maxScroll = this.textHeight / lineHeight;
  }

  public final void paint(Graphics g)
  {
    // Draw order is background, optional heading bar, one of three bodies, scroll arrows, then
    // soft keys.
    g.setClip(0, 0, 176, 208);
    CavemanCanvas.drawSky(g);
    if (CavemanCanvas.titleLogo != null)
    {
      CavemanCanvas.drawSky(g);
      g.drawImage(CavemanCanvas.titleLogo, 88, 23, 1 | 2);
    } else {
      g.setColor(CavemanCanvas.worldColors[CavemanCanvas.worldCount]);
      g.fillRect(0, 0, 176, 208);
    }
    if (selected != -1) {
      CavemanCanvas.drawBar(g, 46);
      font.drawWrappedText(g, CavemanCanvas.strings[selected], 0, 46, 176, 20, 1 | 2);
    }
    if (CavemanCanvas.screenState == 7 && CavemanCanvas.subState == 1) {
      g.setClip(0, this.textY, 176, this.textHeight);
      for (int i = 0; i < CavemanCanvas.highScoreEntries.length; i++) {
        // Each entry takes two rows, and y moves up with scrollOffset so the clip set above shows
        // only the visible part.
        int y = this.textY - this.scrollOffset + ((this.font.height + (this.font.leading >> 1)) * (i << 1));
        // Highlights the entry whose position, counted from 1, equals highScoreCount.
        g.setColor(CavemanCanvas.highScoreCount == i + 1 ? 0x6600 : 0x6699);
        g.fillRect(0, y, 176, this.font.height + (this.font.leading >> 1) << 1);
        if (i > 0) {
          g.setColor(-1);
          g.fillRect(0, y, 176, 1);
        }
        // 4 | 0x10 is LEFT|TOP and 8 | 0x10 is RIGHT|TOP, so name and rank sit at the left edge
        // and initials and score at the right.
        this.font.drawString(g, CavemanCanvas.highScoreEntries[i].name, this.textX, y, 4 | 0x10);
        this.font.drawString(g, CavemanCanvas.highScoreEntries[i].initials, this.textX + this.textWidth, y, 8 | 0x10);
        this.font.drawString(g, String.valueOf(CavemanCanvas.highScoreEntries[i].rank), this.textX, y + (this.font.height + (this.font.leading >> 1)), 4 | 0x10);
        this.font.drawString(g, String.valueOf(CavemanCanvas.highScoreEntries[i].score), this.textX + this.textWidth, y + (this.font.height + (this.font.leading >> 1)), 8 | 0x10);
      }
    } else if (this.mode == 3) {
      g.setClip(0, 0, 176, 208);
      // The prompt box is exactly lines.length rows tall, and the typed text goes one row further
      // down. It is centred with HCENTER only, so its y is a baseline.
      this.font.drawWrappedChars(g, this.text.toCharArray(), this.textX, this.textY, this.textWidth, this.lines.length * (this.font.height + this.font.leading), 1 | 2);
      this.font.drawString(g, CavemanCanvas.textInput.buffer.toString(), this.textX + (this.textWidth >> 1), this.textY + (this.lines.length + 1) * (this.font.height + this.font.leading), 1);
    } else {
      g.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
      if (this.scrollable) {
        this.font.drawLineRange(g, this.text.toCharArray(), this.lines, this.textX, this.textY - this.scrollOffset % (this.font.height + this.font.leading), this.textWidth, 1, this.scrollOffset / (this.font.height + this.font.leading), this.maxScroll + 4);
      } else {
        this.font.drawWrappedChars(g, this.text.toCharArray(), this.textX, this.textY, this.textWidth, this.textHeight, 1 | 2);
      }  }
    g.setClip(0, 0, 176, 208);
    if (this.scrollable) {
      // Scroll arrows below and above the text area
      int topArrowTop = selected != -1 ? 75 : 50;
      g.setColor(16776960);
      // Rows of 9, 7, 5, 3 and 1 pixels, centred, so the lower arrow narrows downward and the
      // upper one narrows upward. The upper arrow moves to 75 when a heading is shown.
      for (int i = 0; i < 5; i++) {
        int arrowWidth = 9 - (i << 1);
        int arrowX = 176 - arrowWidth >> 1;
        g.drawLine(arrowX, 178 + i, arrowX + arrowWidth, 178 + i);
        g.drawLine(arrowX, topArrowTop - i, arrowX + arrowWidth, topArrowTop - i);
      } }
    if (this.mode != 2) {
      paintSoftKeys(g);
    }
  }
  /**
   * 2|4 is VCENTER|LEFT and 2|8 is VCENTER|RIGHT. In text entry the left label appears only while
   * the length is between minLength and maxLength. Mode 4 shows strings[49] on the right instead
   * of the left label.
   */
  private void paintSoftKeys(Graphics g)
  {
    g.setColor(2298170);
    g.fillRect(0, 188, 176, 20);
    g.setColor(16776960);
    g.drawLine(0, 188, 176, 188);
    if ((this.mode != 3) || ((this.mode == 3) && (CavemanCanvas.textInput.buffer.length() >= minLength) && (CavemanCanvas.textInput.buffer.length() <= maxLength)))
    {
      if (this.mode == 4)
      {
        this.font.drawWrappedText(g, CavemanCanvas.strings[49], 5, 188, 166, 20, 2 | 8);
      }
      else
      {
        this.font.drawWrappedText(g, CavemanCanvas.softKeyLabels[CavemanCanvas.softKeyIndex], 5, 188, 166, 20, 2 | 4);
      }    }
    // Modes 1 and 3 add a right label; in text entry it switches from strings[48] to strings[50]
    // once anything has been typed.
    if ((this.mode == 1) || (this.mode == 3))
    {
      if ((this.mode != 3) || ((this.mode == 3) && (CavemanCanvas.textInput.buffer.length() == 0))) {
        this.font.drawWrappedText(g, CavemanCanvas.strings[48], 5, 188, 166, 20, 2 | 8);
      }
      if ((this.mode == 3) && (CavemanCanvas.textInput.buffer.length() > 0)) {
        this.font.drawWrappedText(g, CavemanCanvas.strings[50], 5, 188, 166, 20, 2 | 8);
      }
    }
    }

    /**
     * Blocks in runLoop until handleKeys stops it, then drops the dialog and returns its result.
     */
    public static int selectFromList(String prompt, BitmapFont font, int selectedIndex, int mode, CavemanCanvas canvas)
    {
      canvas.activeDialog = new TextDialog(prompt, font, mode, canvas);
      selected = selectedIndex;
      canvas.activeDialog.runLoop();
      int returnValue = canvas.activeDialog.result;
      canvas.activeDialog = null;
      System.gc();

      return returnValue;
     }

    /**
     * Mode 2 handles no keys, so this paints once synchronously and then waits for thread to
     * finish; any InterruptedException from join propagates to the caller.
     */
    public static void showLoading(String text, BitmapFont font, Thread thread, CavemanCanvas canvas) throws Exception
    {
      canvas .activeDialog = new TextDialog(text, font, 2, canvas);
      canvas .repaint();
      canvas .serviceRepaints();
      thread.join();

      canvas .activeDialog = null;
      System.gc();
    }
    /**
     * Limits are stored before the loop because handleKeys and paintSoftKeys read them. The buffer
     * is emptied before the loop but not after, so the return value is what was typed, or empty
     * when the player backs out on an empty buffer.
     */
    public static String inputText(String text, BitmapFont font, CavemanCanvas canvas, int minLen, int maxlen)
    {
      canvas.activeDialog = new TextDialog(text, font, 3, canvas);
      maxLength = maxlen;
      minLength = minLen;
      CavemanCanvas.textInput.setActive(true);

      if (CavemanCanvas.textInput.buffer.length() > 0) {
        CavemanCanvas.textInput.buffer.delete(0, CavemanCanvas.textInput.buffer.length());
      }
      canvas.activeDialog.runLoop();
      CavemanCanvas.textInput.setActive(false);
      canvas.activeDialog = null;
      System.gc();

      return CavemanCanvas.textInput.buffer.toString();
   }

  /**
   * Trims the buffer to maxLength, then reads keys for as long as textInput.active holds. This
   * method never clears that flag, and setting running to false only ends runLoop after this loop
   * returns.
   */
  private void handleKeys()
  {
    if (this.mode != 2)
    {
      int key;
      if ((this.mode == 3) && (CavemanCanvas.textInput.buffer.length() >= maxLength))
      {
        CavemanCanvas.textInput.buffer.delete(maxLength, CavemanCanvas.textInput.buffer.length());
     }
      while (CavemanCanvas.textInput.active)
      {
        key = CavemanCanvas.textInput.nextKey();
        // Digit keys 2, 8, 4, 6 and 5 act as direction and fire keys
        if (key == 50)
        {
          key = 5;
        }
        else if (key == 56)
        {
          key = 6;
        }
        else if (key == 52)
        {
          key = 3;
        }
        else if (key == 54)
        {
          key = 4;
        }
        else if (key == 53) {
          key = 2;
        }
        this.scrollDir = key;
        if (CavemanCanvas.textInput.inputMode == 0)
        {
          // Confirm is key 0, or key 2 outside text entry. Mode 1 gives result 1 and mode 0 gives
          // 0; text entry closes only when the length is valid, and mode 4 ignores confirm.
          if ((key == 0) || (((key == 2) && (this.mode != 3))))
          {
            if (this.mode == 1)
            {
              this.result = 1;
              this.running = false;
            }
            else if (this.mode == 0)
            {
              this.result = 0;
              this.running = false;
            }
            else if ((this.mode == 3) && (CavemanCanvas.textInput.buffer.length() >= minLength) && (CavemanCanvas.textInput.buffer.length() <= maxLength))
            {
              this.running = false;
            }
          }
          // Back is key 1 or tab, and tab is ignored in modes 0 and 1. In text entry back deletes
          // the last char, or closes when the buffer is empty; mode 4 closes on either key.
          if ((key == 1) || (key == '\t')) {
            if ((this.mode == 1) && (key != '\t'))
            {
              this.result = 2;
              this.running = false;
            }
            else if (this.mode == 3)
            {
              if (CavemanCanvas.textInput.buffer.length() > 0)
              {
                CavemanCanvas.textInput.buffer.deleteCharAt(CavemanCanvas.textInput.buffer.length() - 1);
              }
              else
              {
                this.running = false;
              }
            } else if ((this.mode == 0) && (key != '\t'))
            {
              this.result = 0;
              this.running = false;
            }
            if (this.mode == 4)
            {
              this.result = 0;
              this.running = false;
            }
          }
          // Mapped keys 5 and 6, which come from digit keys 2 and 8, scroll up and down; any other
          // key stops scrolling.
          if (this.scrollDir == 5)
          {
            this.scrollDir = this.dirUp;
             }else
          {
            if (this.scrollDir == 6) {
              this.scrollDir = this.dirDown;
            } else {
              this.scrollDir = this.dirNone;
            }
          }
        }
        else if (CavemanCanvas.textInput.inputMode == 1)
        {
          // inputMode 1 disables scrolling.
          this.scrollDir = this.dirNone;
        }
      }    }
  }
  /**
   * Runs fixed 40 ms steps. When more than one step is due, lastTime is pushed forward to drop the
   * excess, so each pass runs at most one step; a step clock of 1000 and a timeDiff of 1130, for
   * example, give an excess of 90 and a clock of 1040 after one step. The loop sleeps 10 ms
   * between passes and ignores interrupts.
   */
  private void runLoop() {
    this.running = true;
    long updateLastTime = System.currentTimeMillis();
    long lastTime = 0L;
    long timeDiff = 0L;
    while (this.running) {
      long currentTime = System.currentTimeMillis();
      timeDiff = currentTime - lastTime;
      if (timeDiff - updateLastTime > 40L) {
        lastTime += timeDiff - updateLastTime - 40L;
        timeDiff -= timeDiff - updateLastTime - 40L;
      }
      while ((updateLastTime < timeDiff) && (this.running))
      {
        updateLastTime += 40L;
        updateScroll();
      }
      this.canvas.repaint();
      this.canvas.serviceRepaints();
      try {
        Thread.sleep(10L);
      }
      catch (InterruptedException e) {
      }
    }
  }
  private void updateScroll()
  {
    // Keys are read first, so a key from this step moves the text in the same step.
    handleKeys();
    int scrollOffsetLimit = 0;
    int scrollSize = 0;
    if ((CavemanCanvas.screenState == 7) && (CavemanCanvas.subState == 1)) {
      // The limit in pixels is the rows beyond those visible times the row height; 12 lines,
      // maxScroll 9 and 10 px rows give 30.
      scrollOffsetLimit = CavemanCanvas.highScoreEntries.length - this.maxScroll;
      scrollSize = this.font.height + (this.font.leading >> 1) << 1;
    }
    else {
      scrollOffsetLimit = this.lines.length - this.maxScroll;
      scrollSize = this.font.height + this.font.leading;
    }
    scrollOffsetLimit *= scrollSize;
    if (this.scrollDir == this.dirUp)
    {
      if (!this.scrollable) { return;
      }
      // Moves 5 px per step: up is clamped at 0, down is clamped at the limit, and a dialog that
      // is not scrollable never moves.
      this.scrollOffset -= 5;
      if (this.scrollOffset >= 0) return;
     this.scrollOffset = 0;  } else {
      if ((this.scrollDir != this.dirDown) || (!this.scrollable)) { return;
      }
      this.scrollOffset += 5;
      if (this.scrollOffset < scrollOffsetLimit) {
        return;
      }
      this.scrollOffset = scrollOffsetLimit;
    }
  }
}
