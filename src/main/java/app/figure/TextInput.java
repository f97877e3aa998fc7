package app.figure;

import java.util.Vector;

/**
 * Queues the key events of the canvas as the codes the game reads ('0'..'9' for the digit
 * keys; 0 left soft key, 1 right soft key, 2 fire, 3 left, 4 right, 5 up, 6 down, 9 clear)
 * and, while text entry is on, types the digit keys into buffer by multi-tap.
 */
public final class TextInput
{
  public int inputMode = -100;
  public boolean active;
  public StringBuffer buffer = new StringBuffer();

  private String[] keyChars;
  private Vector   events = new Vector();
  private boolean  typing;
  private int      lastKey = -1;
  private long     lastTime;
  private int      tapIndex;

  public TextInput(String keyMap)
  {
    Vector groups = new Vector();
    int start = 0;
    int end;

    while ((end = keyMap.indexOf('^', start)) != -1)
    {
      groups.addElement(keyMap.substring(start, end));
      start = end + 1;
    }
    groups.addElement(keyMap.substring(start));

    keyChars = new String[groups.size()];
    groups.copyInto(keyChars);
  }

  public final synchronized void keyPressed(int keyCode)
  {
    int code = toCode(keyCode);

    if (code == -1)
      return;

    if (typing && (code >= '0') && (code <= '9'))
    {
      long   now   = System.currentTimeMillis();
      String chars = keyChars[code - '0'];

      if ((code == lastKey) && (now - lastTime < 1000))
      {
        tapIndex = (tapIndex + 1) % chars.length();
        buffer.setCharAt(buffer.length() - 1, chars.charAt(tapIndex));
      }
      else
      {
        tapIndex = 0;
        buffer.append(chars.charAt(0));
      }
      lastKey  = code;
      lastTime = now;
    }
    else
    {
      lastKey = -1;
    }

    queue(code, 0);
  }

  public final synchronized void keyReleased(int keyCode)
  {
    int code = toCode(keyCode);

    if (code != -1)
      queue(code, 1);
  }

  /** Takes the oldest event: sets inputMode to its kind and returns its code; with none waiting sets inputMode to -100 and returns 0. */
  public final synchronized char nextKey()
  {
    if (events.size() == 0)
    {
      inputMode = -100;
      return 0;
    }

    int[] event = (int[])events.elementAt(0);
    events.removeElementAt(0);
    active    = events.size() > 0;
    inputMode = event[1];
    return (char)event[0];
  }

  public final synchronized void setActive(boolean on)
  {
    typing  = on;
    lastKey = -1;
  }

  private void queue(int code, int kind)
  {
    events.addElement(new int[] { code, kind });
    active = true;
  }

  private static int toCode(int keyCode)
  {
    switch (keyCode)
    {
      case -6: return 0;
      case -7: return 1;
      case -5: return 2;
      case -3: return 3;
      case -4: return 4;
      case -1: return 5;
      case -2: return 6;
      case -8: return 9;
    }
    return ((keyCode >= '0') && (keyCode <= '9')) ? keyCode : -1;
  }
}
