/*
 * Checks Sprite's animation timing on MicroEmulator's default device without a window, using
 * sprite data built in the test. Each call to drawAnimation returns the frame for the given time,
 * or -1 once an animation that does not loop has ended.
 */
package app.figure;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

public class SpriteTest
{
  private static Graphics g;

  /** MicroEmulator's default device without a window: enough for Image.createImage and image Graphics. */
  @BeforeClass
  public static void setUpDevice()
  {
    // Only the display and the font manager are real; the other context methods return null or
    // false, which is enough for drawing off screen.
    EmulatorContext context = new EmulatorContext()
    {
      private DeviceDisplay display = new J2SEDeviceDisplay(this);
      private FontManager fonts = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() { return null; }
      public InputMethod getDeviceInputMethod() { return null; }
      public DeviceDisplay getDeviceDisplay() { return display; }
      public FontManager getDeviceFontManager() { return fonts; }
      public InputStream getResourceAsStream(String name) { return null; }
      public boolean platformRequest(String url) { return false; }
    };
    J2SEDevice device = new J2SEDevice();
    device.init(context);
    DeviceFactory.setDevice(device);
    // The 8x8 image's Graphics is only a drawing target; the tests check the return values, not
    // the pixels.
    g = Image.createImage(8, 8).getGraphics();
  }

  /** Two 2x2 frames of a 4x4 PNG and one animation of both at 100 ms a frame. */
  private static byte[] spriteBytes() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(2);
    out.write(new byte[] { 0, 0, 2, 2, 0, 0 });
    out.write(new byte[] { 2, 0, 2, 2, 0, 0 });
    // One animation follows the two frames: its frame count, the frames it plays and the time of
    // each frame.
    out.writeByte(1);
    out.write(new byte[] { 2, 0, 1 });
    out.writeShort(100);
    // The PNG comes after the tables; a blank 4x4 image is enough for the two 2x2 frames.
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", out);
    return bytes.toByteArray();
  }

  @Test
  public void animationEndsUnlessItLoops() throws Exception
  {
    Sprite sprite = new Sprite(spriteBytes());
    // At 100 ms a frame the animation lasts 200 ms: 199 ms is frame 1, and 200 ms is past the end.
    // When looping, 200 wraps to frame 0, and 350 mod 200 = 150 gives frame 1.
    assertEquals(1, sprite.drawAnimation(g, 0, 199, 0, 0, false));
    assertEquals(-1, sprite.drawAnimation(g, 0, 200, 0, 0, false));
    assertEquals(0, sprite.drawAnimation(g, 0, 200, 0, 0, true));
    assertEquals(1, sprite.drawAnimation(g, 0, 350, 0, 0, true));
  }

  @Test
  public void durationOverridesFrameTimes() throws Exception
  {
    // A duration of 1000 ms is shared by the two frames, 500 ms each: 499 gives frame 0, 500 gives
    // frame 1, and 1000 ends it.
    Sprite sprite = new Sprite(spriteBytes(), null, false, 1000);
    assertEquals(0, sprite.drawAnimation(g, 0, 499, 0, 0, false));
    assertEquals(1, sprite.drawAnimation(g, 0, 500, 0, 0, false));
    assertEquals(-1, sprite.drawAnimation(g, 0, 1000, 0, 0, false));
  }
}
