package app.figure;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image strip with frames, animations and palette pages. File: u8 frameCount, per frame
 * u8 x, y, w, h and s8 offsetX, offsetY; u8 animCount, per animation u8 n, n u8 frame
 * indices and u16 frameTime (ms); the rest of the stream is the PNG.
 */
public final class Sprite
{
  private short[][] frames;
  private short[][] anims;
  private int[]     frameTimes;
  private boolean   mirror;
  private int       duration;

  private Image   image;
  private Image[] pages;

  public Sprite(byte[] data)
  {
    this(data, null, false, -1);
  }

  public Sprite(byte[] data, int[][] palette, boolean mirror, int duration)
  {
    this.mirror   = mirror;
    this.duration = duration;

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

    try
    {
      int i;
      int j;

      frames = new short[in.readUnsignedByte()][6];

      for (i = 0; i < frames.length; ++i)
      {
        frames[i][0] = (short)in.readUnsignedByte();
        frames[i][1] = (short)in.readUnsignedByte();
        frames[i][2] = (short)in.readUnsignedByte();
        frames[i][3] = (short)in.readUnsignedByte();
        frames[i][4] = in.readByte();
        frames[i][5] = in.readByte();
      }

      anims      = new short[in.readUnsignedByte()][];
      frameTimes = new int[anims.length];

      for (i = 0; i < anims.length; ++i)
      {
        anims[i] = new short[in.readUnsignedByte()];

        for (j = 0; j < anims[i].length; ++j)
          anims[i][j] = (short)in.readUnsignedByte();

        frameTimes[i] = in.readUnsignedShort();
      }

      byte[] png = new byte[in.available()];
      in.readFully(png);

      if (palette != null)
      {
        pages = BitmapFont.createPages(png, palette);
        selectPage(0);
      }
      else
      {
        pages = new Image[0];
        image = Image.createImage(png, 0, png.length);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public final void selectPage(int page)
  {
    if ((page < pages.length) & (page >= 0))
    {
      image = pages[page];
    }
  }

  public final void drawFrame(Graphics g, int frame, int x, int y, byte flip)
  {
    short[] f = frames[frame];

    if ((flip != 0) != mirror)
      g.drawRegion(image, f[0], f[1], f[2], f[3], javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
          x - f[4] - f[2], y + f[5], Graphics.TOP | Graphics.LEFT);
    else
      g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
  }

  public final int drawAnimation(Graphics g, int anim, long time, int x, int y, boolean loop)
  {
    return drawAnimation(g, anim, time, x, y, (byte)0, loop);
  }

  /** Draws the frame of animation anim that is showing time ms after it started; returns its step, or -1 once a non-looping animation has ended. */
  public final int drawAnimation(Graphics g, int anim, long time, int x, int y, byte flip, boolean loop)
  {
    int  n    = anims[anim].length;
    long step = duration > 0 ? time * n / duration : time / frameTimes[anim];

    if (step >= n)
    {
      if (!loop)
        return -1;
      step %= n;
    }

    drawFrame(g, anims[anim][(int)step], x, y, flip);
    return (int)step;
  }

  public final int getFrameWidth(int frame)
  {
    return frames[frame][2];
  }

  public final int getFrameHeight(int frame)
  {
    return frames[frame][3];
  }

  public final int getFrameOffset(int frame)
  {
    return frames[frame][4];
  }
}
