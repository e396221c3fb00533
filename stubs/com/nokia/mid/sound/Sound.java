/*
 * Stand-in for the Nokia UI API's Sound, the phone's speaker: a device, not rebuilt here. Nothing
 * is heard; it only keeps the state GameCanvas reads. A looping play (0) is playing until stop(),
 * and a play of a count is over at once.
 */
package com.nokia.mid.sound;

public class Sound
{
  public static final int FORMAT_TONE = 1;
  public static final int FORMAT_WAV = 5;
  public static final int SOUND_PLAYING = 0;
  private static final int SOUND_STOPPED = 1;

  private int state = SOUND_STOPPED;

  public Sound( byte[] data, int type )
  {
    if ( type != FORMAT_TONE && type != FORMAT_WAV )
      throw new IllegalArgumentException( "unknown sound format " + type );
  }

  public int getState()
  {
    return state;
  }

  public void play( int loop )
  {
    state = loop == 0 ? SOUND_PLAYING : SOUND_STOPPED;
  }

  public void stop()
  {
    state = SOUND_STOPPED;
  }
}
