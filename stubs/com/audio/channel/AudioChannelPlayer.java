/*
 * Stand-in for the set-top box vendor's com.audio.channel.AudioChannelPlayer (a MediaPlayer that
 * can pan its output; no jar to be had). Here the position sets the left/right volumes.
 */
package com.audio.channel;

import android.media.MediaPlayer;

public class AudioChannelPlayer extends MediaPlayer {

    public enum ChannelPosition {
        LEFT, CENTER
    }

    public void setPosition(ChannelPosition position) {
        if (position == ChannelPosition.LEFT) {
            setVolume(1f, 0f);
        } else {
            setVolume(1f, 1f);
        }
    }
}
