/*
 * Holds one timed lyric line: its characters, per-character numbers and start and end in
 * milliseconds, filled in place by LyricParser through the mutable lists.
 */
package ott.torrono.com.ott.lib.media.ijkplayer.karaoke;

import java.util.ArrayList;
import java.util.List;

public class LyricLine {

    private List<String> words = new ArrayList<String>();
    private List<Integer> times = new ArrayList<Integer>();
    private Integer start = null;
    private Integer end = null;

    public void setEnd(Integer value) {
        end = value;
    }
    public void setStart(Integer value) {
        start = value;
    }
    public List<String> getWords() {
        return words;
    }
    public List<Integer> getTimes() {
        return times;
    }
    public Integer getEnd() {
        return end;
    }
}
