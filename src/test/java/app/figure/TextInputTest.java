/*
 * Checks TextInput's multi-tap letters and its queue of game key codes, with a key map that gives
 * each key its group of characters, separated by ^.
 */
package app.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextInputTest
{
  /**
   * JUnit makes a new instance for each test, so each test starts with a fresh TextInput.
   */
  private final TextInput input = new TextInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9");

  @Test
  public void sameDigitCyclesThroughItsGroupAndWraps()
  {
    input.setActive(true);
    input.keyPressed('2');
    input.keyPressed('2');
    input.keyPressed('2');
    assertEquals("C", input.buffer.toString());
    // The group ABC2 has four entries, so the fifth press wraps back to A.
    input.keyPressed('2');
    input.keyPressed('2');
    assertEquals("A", input.buffer.toString());
  }

  @Test
  public void anotherKeyOrAPauseStartsANewLetter() throws InterruptedException
  {
    input.setActive(true);
    input.keyPressed('2');
    input.keyPressed('3');
    input.keyPressed('3');
    assertEquals("AE", input.buffer.toString());
    // A key that is not a letter, between two presses of 3, ends the letter, so the next 3 starts
    // a new D.
    input.keyPressed(-7);
    input.keyPressed('3');
    assertEquals("AED", input.buffer.toString());
    // A pause of 1100 ms also ends the letter; HighScoreTest's typeName waits just as long.
    Thread.sleep(1100);
    input.keyPressed('3');
    assertEquals("AEDD", input.buffer.toString());
  }

  @Test
  public void deviceKeysBecomeTheGameCodes()
  {
    // Ten keys are pressed but only nine codes are read back, and afterwards input is no longer
    // active.
    int[] keys = { -6, -7, -5, -3, -4, -1, -2, -8, '5', '#' };
    for (int i = 0; i < keys.length; i++)
      input.keyPressed(keys[i]);

    char[] codes = { 0, 1, 2, 3, 4, 5, 6, 9, '5' };
    for (int i = 0; i < codes.length; i++)
      assertEquals(codes[i], input.nextKey());
    assertFalse(input.active);
  }

  @Test
  public void nextKeyDrainsTheQueueInOrder()
  {
    // Pressing and releasing fire queues code 2 twice. The first read leaves inputMode 0 and input
    // active, the second sets mode 1 and ends input, and the empty queue returns 0 with mode -100.
    input.keyPressed(-5);
    input.keyReleased(-5);
    assertTrue(input.active);

    assertEquals(2, input.nextKey());
    assertEquals(0, input.inputMode);
    assertTrue(input.active);

    assertEquals(2, input.nextKey());
    assertEquals(1, input.inputMode);
    assertFalse(input.active);

    assertEquals(0, input.nextKey());
    assertEquals(-100, input.inputMode);
  }
}
