/*
 * Loads a bitmap font from a byte array laid out as header metrics, a table of glyph rectangles, a
 * character-to-glyph map and then image bytes, and draws text by copying glyph regions out of one
 * image with Graphics.drawRegion. The character map is sorted once after loading, and every later
 * lookup relies on that order because it uses binary search. wrapLines turns a char array into
 * line records of first index, last index and pixel width. drawLines and drawLineRange place those
 * records by Graphics anchor flags, and drawLine draws each record's characters along one
 * baseline. When a palette is given, one image is built per palette row and the first one becomes
 * the current image.
 */
package app.figure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  /**
   * Each row is one glyph rectangle in the font image: source x, y, width, height, then x and y
   * offsets. The first four are read unsigned and the offsets signed, and the width also serves as
   * the advance for drawChar, charWidth and wrapLines.
   */
  private short[][] glyphs;
  public byte height;
  public byte leading;
  public byte charSpacing;
  public byte spaceWidth;

  public Image   image;
  /**
   * One image per palette row; readFont leaves this empty when it loads without a palette.
   */
  private Image[] pages;

  /**
   * Runs parallel to glyphIndex, so entry i in both describes the same character. After sortGlyphs
   * this array is in ascending order, which binarySearch requires.
   */
  private char[]    glyphChars;
  /**
   * For each character, the rows of glyphs drawn at one position; only the first row sets the
   * advance width.
   */
  private short[][] glyphIndex;

  /**
   * Passes no palette, so the trailing bytes are decoded as one image. Returns null when the data
   * ends before the header and tables are complete, because readFont catches the IOException.
   */
  public static BitmapFont load(byte[] data)
  {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    return readFont(in, null);
  }
  private static BitmapFont readFont(DataInputStream in, int[][] palette)
  {
    BitmapFont font = new BitmapFont();

    try
    {
      short i;
      short j;
      short k;
      short l;

      font.height      = (byte)in.readUnsignedByte();
      font.leading     = in.readByte();
      font.charSpacing = in.readByte();
      font.spaceWidth  = (byte)in.readUnsignedByte();
      // The glyph count comes from one unsigned byte, so a font holds at most 255 glyphs.
      j                = (short)in.readUnsignedByte();

      font.glyphs = new short[j][6];

      for (i = 0; i < font.glyphs.length; ++i)
      {
        font.glyphs[i][0] = (short)in.readUnsignedByte();
        font.glyphs[i][1] = (short)in.readUnsignedByte();
        font.glyphs[i][2] = (short)in.readUnsignedByte();
        font.glyphs[i][3] = (short)in.readUnsignedByte();
        font.glyphs[i][4] = in.readByte();
        font.glyphs[i][5] = in.readByte();
      }

      // Map entries also use a one-byte count. Each character is read as a two-byte big-endian
      // char, followed by a count and that many one-byte glyph indices.
      i = (short)in.readUnsignedByte();

      font.glyphChars = new char[i];
      font.glyphIndex = new short[i][];

      for (i = 0; i < font.glyphChars.length; ++i)
      {
        char c = in.readChar();

        k            = (short)in.readUnsignedByte();
        short[] idxs = new short[k];

        for (l = 0; l < k; ++l)
        {
          idxs[l] = (short)in.readUnsignedByte();
               }

        font.glyphChars[i] = c;
        font.glyphIndex[i] = idxs;
         }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[100];

      // Everything after the tables, up to the end of the stream, is image data and is copied 100
      // bytes at a time; read returns -1 only at the end.
      while ((i = (short)in.read(buf)) != -1)
        out.write(buf, 0, i);

      byte[] img = out.toByteArray();
      out.close();

      if (palette != null)
      {
        font.pages = createPages(img, palette);
        font.selectPage(0);
      }
      else
      {
        font.pages = new Image[0];
        font.image = Image.createImage(img, 0, img.length);
         }

      // Sorting must happen before any lookup, because drawChar and findGlyph find characters by
      // binary search.
      font.sortGlyphs();

      return font;

    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  // one image for each palette row, recoloured from the PNG's own palette; Sprite's pages too
  static Image[] createPages(byte[] img, int[][] palette)
  {
        // Each palette int is split into four bytes from high to low, so 0x11223344 gives the row
        // {0x11, 0x22, 0x33, 0x44}. The same img array goes to DataKeyer.apply for every row and
        // is decoded after that call.
        Image[] pages = new Image[palette.length];

        for (short i = 0; i < palette.length; i = (short)(i + 1))
        {
          short[][] clut = new short[palette[i].length][4];

          for (short j = 0; j < palette[i].length; j = (short)(j + 1))
          {
            int value      = palette[i][j];
            clut[j][0]     = (short)((value >>> 24) & 0xFF);
            clut[j][1]     = (short)((value >>> 16) & 0xFF);
            clut[j][2]     = (short)((value >>> 8) & 0xFF);
            clut[j][3]     = (short)(value & 0xFF);
                 }

          DataKeyer.apply(img, clut);
          pages[i] = Image.createImage(img, 0, img.length);
              }
        return pages;
  }

   private void selectPage(int i)
  {
    // An index outside pages leaves the current image unchanged.
    if ((i < pages.length) & (i >= 0))
    {
      image = pages[i];
    }
  }

  public final short[][] drawWrappedText(Graphics g, String str, int x, int y, int width, int height, int flags)
  {
    return drawWrappedChars(g, str.toCharArray(), x, y, width, height, flags);
  }

   public final short[][] drawWrappedChars(Graphics g, char[] chars, int x, int y, int width, int height, int flags)
  {
    short[][] lines = wrapLines(chars, width);

    drawLines(g, chars, x, y, width, height, flags, lines);
    return lines;
       }

  private short[][] drawLines(Graphics g, char[] chars, int x, int y, int width, int height, int flags, short[][] lines)
  {
    // The number of rows that fit is the box height divided by the font height, less one when more
    // than one fits and a remainder is left. For example, a 20 px box with an 8 px font gives 20/8
    // = 2 with remainder 4, so 1 row, while a 16 px box gives 2 rows.
    int maxLines = height / this.height;

    if ((maxLines > 1) && (height % this.height != 0))
      --maxLines;

    if (lines.length < maxLines) {
      maxLines = lines.length;
    }
    // dy is a baseline, so the top-aligned case starts one font height below y. With VCENTER the
    // free space is halved: a 40 px box, font height 8, leading 2 and two lines give a total of 20
    // and a first baseline at y + 8 + 10.
    int totalHeight = maxLines == 1 ? maxLines * this.height : maxLines * (this.height + this.leading);
    int dy;
    if ((flags & Graphics.BOTTOM) != 0)
             dy = y - totalHeight + this.height;
        else
      {
      dy = y;

      if ((flags & Graphics.VCENTER) != 0)
        dy += this.height + (height - totalHeight >> 1);
            else {
        dy += this.height;
      }
    }
    // dx is only the anchor point; drawLine subtracts each line's own width, or half of it.
    int dx = x;
    if ((flags & Graphics.RIGHT) != 0) {
      dx += width;
     }else if ((flags & Graphics.HCENTER) != 0) {
      dx += (width / 2);
     }
    for (int j = 0; j < maxLines; j++) {
      // Zero-width lines, such as those produced by consecutive newlines, draw nothing but still
      // take up a row of height.
      if (lines[j][2] != 0)
        drawLine(g, chars, dx, dy, flags, lines[j]);
      dy += this.height + this.leading;
    }    return lines;
  }

   /**
    * Unlike drawLines, this does no fit test against a box height. It draws noOfLines records
    * starting at firstLine, capped at the end of lines, and takes dy as the top of the first row.
    */
   public final void drawLineRange(Graphics g, char[] chars, short[][] lines, int i, int dy, int width, int flags, int firstLine, int noOfLines)
  {
    int lastLine = firstLine + noOfLines;

    if (lastLine > lines.length) {
      lastLine = lines.length;
    }
    dy += this.height;

    int dx = i;

    if ((flags & Graphics.RIGHT) != 0) {
      dx += width;
             }else if ((flags & Graphics.HCENTER) != 0) {
      dx += (width / 2);
    }
    for (int j = firstLine; j < lastLine; j++) {
      if (lines[j][2] != 0)
        drawLine(g, chars, dx, dy, flags, lines[j]);
      dy += this.height + this.leading;
    }  }

  /**
   * The record holds the first and last char index, both inclusive, and the pixel width. Each char
   * advances by its glyph width plus charSpacing.
   */
  private void drawLine(Graphics g, char[] chars, int i, int dy, int flags, short[] lines)
  {
    int dx = i;

    if ((flags & Graphics.RIGHT) != 0) {
      dx -= lines[2];
    }else if ((flags & Graphics.HCENTER) != 0) {
      dx -= (lines[2] / 2);
    }    for (int i1 = lines[0]; i1 < lines[1] + 1; i1++) {
      dx += drawChar(g, chars[i1], dx, dy) + this.charSpacing;
    }
  }

  public final int drawString(Graphics g, String str, int x, int y, int flags)
  {
    return drawChars(g, str.toCharArray(), x, y, flags);
  }

  /**
   * Returns a width. With a right or centred anchor this is the measured width, without a trailing
   * spacing; otherwise dx accumulates each advance, including the spacing after the last char.
   * With no vertical flag, dy is used as the baseline.
   */
  private int drawChars(Graphics g, char[] chars, int i, int dy, int flags)
  {
    int dx = 0;

    if ((flags & Graphics.TOP) != 0)
      dy += this.height;
    else if ((flags & Graphics.BOTTOM) != 0)
      dy -= this.leading;
     else if ((flags & Graphics.VCENTER) != 0) {
      dy += this.height / 2;
    }
    if ((flags & Graphics.RIGHT) != 0) {
      i -= (dx = measureChars(chars));
    } else if ((flags & Graphics.HCENTER) != 0) {
      dx = measureChars(chars);
      i -= dx / 2;
       }
    if (dx == 0)
    {
      for (int c = 0; c < chars.length; c++) {
        dx += drawChar(g, chars[c], i + dx, dy) + this.charSpacing;
      }    }
    else
    {
      for (int c = 0; c < chars.length; c++) {
        i += drawChar(g, chars[c], i, dy) + this.charSpacing;
      }    }

    return dx;
  }
  /**
   * Space is handled before the lookup, so it needs no glyph and always advances by spaceWidth. A
   * character missing from the map draws nothing and advances 0.
   */
  private int drawChar(Graphics g, char ch, int x, int dy)
  {
    if (ch == ' ')
    {
      return spaceWidth;
    }

    int glyphIdx = binarySearch(ch, 0, glyphChars.length - 1);

    if (glyphIdx == -1)
      return 0;

    short[] composition = glyphIndex[glyphIdx];
    int advanceX = drawGlyph(g, glyphs[composition[0]], x, dy);
     for (int j = 1; j < composition.length; ++j)
      drawGlyph(g, glyphs[composition[j]], x, dy);
    return advanceX;
  }

  /**
   * The glyph is shifted left by its x offset, and its top is set to the baseline minus (yOffset +
   * height). For example, baseline 20, height 7 and yOffset 0 give a top of 13, so the glyph
   * covers rows 13 to 19.
   */
  private int drawGlyph(Graphics g, short[] glyph, int x, int y)
  {
    int dx = x - glyph[4];

    y -= (glyph[5] + glyph[3]);
    g.drawRegion(image, glyph[0], glyph[1], glyph[2], glyph[3], 0, dx, y, Graphics.TOP | Graphics.LEFT);
    return glyph[2];
   }
  private void sortGlyphs()  {
   quickSort(0, glyphChars.length - 1);
  }

  /**
   * Hoare-style partition around the middle character. Every swap moves a char and its glyph list
   * together, so the two arrays stay paired.
   */
  private void quickSort(int low, int high)  {
    int i = low;
    int j = high;
    char pivot = glyphChars[((low + high) / 2)];

    do
    {
      while ((glyphChars[i] < pivot) && (i < high)) {
        i++;
      }
      while ((pivot < glyphChars[j]) && (j > low)) {
        j--;
      }
      if (i <= j)
      {
        char tempChar = glyphChars[i];
        short[] tempIdx = glyphIndex[i];

        glyphChars[i] = glyphChars[j];
        glyphIndex[i] = glyphIndex[j];

        glyphChars[j] = tempChar;
        glyphIndex[j] = tempIdx;

        i++;
        j--;
       }
    }
    while (i <= j);

    if ((low < j)) {
      quickSort(low, j);
    }
    if ((i < high))    {
      quickSort(i, high);
    }
  }

  /**
   * Words end at a space or newline. A word joins the current line only if the line width plus
   * spaceWidth, charSpacing and the word stays strictly below width, and a word wider than width
   * is never split. For example, with width 50, charSpacing 1, spaceWidth 3 and 4 px glyphs, "ab
   * cd" gives one line {0, 4, 24}, from 10 + 3 + 1 + 10.
   */
  public final short[][] wrapLines(char[] chars, int width)
  {
    Vector lines = new Vector();
    short[] line;
    (line = new short[3])[0] = 0;
    line[1] = 0;
    line[2] = 0;

    for (int i = 0; i < chars.length; ++i)    {
      int wordWidth = 0;

      while ((i < chars.length) && (chars[i] != '\n') && (chars[i] != ' ')) {
        wordWidth += charWidth(chars[i]) + this.charSpacing;
        ++i;
      }

      if (line[2] == 0) {
        line[1] = (short)(i - 1);
        line[2] += wordWidth;
      } else if (line[2] + this.spaceWidth + this.charSpacing + wordWidth < width) {
        line[1] = (short)(i - 1);
        line[2] += this.spaceWidth + this.charSpacing + wordWidth;
      } else {
        // The next line starts two past the previous line's end, which skips the single separator
        // after it.
        lines.addElement(line);
        (line = new short[3])[0] = (short)(((short[])(short[])lines.elementAt(lines.size() - 1))[1] + 2);
        line[1] = (short)(i - 1);
        line[2] = (short)wordWidth;
      }

      // After a newline, the next line starts past it with width 0, so the next word opens that
      // line whatever its width.
      if ((i < chars.length) && (chars[i] == '\n')) {
        lines.addElement(line);
        (line = new short[3])[0] = (short)(i + 1);
        line[1] = (short)(i + 1);
        line[2] = 0;    }
    }
    // Clamps the last record into the array so drawLine cannot index past it; text ending in a
    // newline, for example, leaves a start equal to chars.length. For empty input both ends become
    // 0, with width 0.
    if (line[0] > chars.length - 1)
      line[0] = (short)(chars.length - 1);
    if (line[1] > chars.length - 1)
      line[1] = (short)(chars.length - 1);
    if (line[0] < 0) {
      line[0] = 0;
    }
    if (line[1] < 0) {
      line[1] = 0;
    }
    lines.addElement(line);
    short[][] linesArr = new short[lines.size()][];

    for (int i = 0; i < lines.size(); i++)
    {
      short[] line1 = (short[])(short[])lines.elementAt(i);

      linesArr[i] = new short[3];
      linesArr[i][0] = line1[0];
      linesArr[i][1] = line1[1];
      linesArr[i][2] = line1[2];
    }
    return linesArr;
  }
  /**
   * Spacing is counted only between characters, so this comes out one charSpacing shorter than the
   * per-char sums built by wrapLines and drawChars.
   */
  private int measureChars(char[] chars)
  {
    if (chars.length < 1)
      return 0;

    int width = 0;

    width += charWidth(chars[0]);

    for (int i = 1; i < chars.length; ++i)
      width += charWidth(chars[i]) + charSpacing;
    return width;
  }

  /**
   * A space with no glyph in the map falls back to spaceWidth; any other unmapped char measures 0.
   */
  private int charWidth(char c)
  {
    short[] glyph;

    if ((glyph = findGlyph(c, 0)) == null)
    {
      if (c == ' ')
        return spaceWidth;
      return 0;
     }
    return glyph[2];
  }

  /**
   * i picks which entry of the character's glyph list to return; charWidth asks for entry 0, the
   * one that sets the advance.
   */
  private short[] findGlyph(char c, int i)
  {
    int index = binarySearch(c, 0, glyphChars.length - 1);
    if (index == -1)
    {      return null;
    }
    return this.glyphs[this.glyphIndex[index][i]];
  }

  /**
   * Recursive search over the sorted glyphChars from imin to imax inclusive. Returns the map
   * index, or -1 once the range is empty.
   */
  private int binarySearch(char key, int imin, int imax)
  {
    if (imax < imin) {
      return -1;
    }
    int mid = (imin + imax) / 2;
    if (this.glyphChars[mid] == key)
      return mid;
    if (key < this.glyphChars[mid]) {
      return binarySearch(key, imin, mid - 1);
    }
    return binarySearch(key, mid + 1, imax);
  }
}
