// Stand-in for the Nokia UI sound API (com.nokia.mid.sound.Sound), which no registry serves: it keeps state and plays nothing.
package com.nokia.mid.sound;

public class Sound
{
  public static final int SOUND_PLAYING = 0;
  public static final int SOUND_STOPPED = 1;

  private int state = SOUND_STOPPED;

  public Sound(byte[] data, int type)
  {
  }

  public void setGain(int gain)
  {
  }

  public void play(int loops)
  {
    state = SOUND_PLAYING;
  }

  public void stop()
  {
    state = SOUND_STOPPED;
  }

  public int getState()
  {
    return state;
  }
}
