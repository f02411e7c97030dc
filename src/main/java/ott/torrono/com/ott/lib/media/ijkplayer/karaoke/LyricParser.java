/*
 * Downloads a lyric script over HTTP on a thread started by the constructor and turns each line
 * containing "karaoke.add" into a LyricLine. For each such line, parseEntry makes a new current
 * line, reads the time range, duration numbers and quoted text, then appends it to lines. The
 * fields current and line carry state between these helpers on the download thread. ScoreTask
 * reads lines while this thread may still be adding to them. Failures are logged, and lines parsed
 * so far stay.
 */
package ott.torrono.com.ott.lib.media.ijkplayer.karaoke;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricParser {

    /**
     * Copy-on-write, so the scoring thread can read while the download thread appends.
     */
    private List<LyricLine> lines = new CopyOnWriteArrayList<LyricLine>();
    private LyricLine current = null;
    private String line = null;

    /** 解析歌词 */
    public LyricParser(final String url) {

        // The constructor returns at once; lines fill in later.
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection con = null;
                try {
                    URL u = new URL(url);
                    con = (HttpURLConnection) u.openConnection();
                    con.setRequestMethod("GET");
                    // A timeout raises an IOException, caught below, which ends parsing with the
                    // lines read so far.
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);

                    InputStream in = con.getInputStream();
                    BufferedReader bf = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    while ((line=bf.readLine())!=null) {
                        Log.i("info", "line:"+line);
                        if (line.contains("karaoke.add"))parseEntry();
                        line = null;
                    }

                } catch (MalformedURLException e) {
                    Log.i("info", "解析歌词错误");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("info", "解析歌词错误");
                    e.printStackTrace();
                }
                if (con != null) con.disconnect();
            }
        }).start();
    }

    /** 词条解析 */
    private void parseEntry() {

        // The entry is appended even when a pattern does not match, so start, end or the lists may
        // stay null or empty.
        current = new LyricLine();
        parseTiming();
        parseWords();
        lines.add(current);
    }

    /** 时间解析 */
    private void parseTiming() {
        parseTimeRange();
        parseNumbers();
    }

    /** 范围解析 */
    private void parseTimeRange() {

        // The first group takes the first timestamp; the greedy .+ makes the second the last one
        // not preceded by a digit. The unescaped dots match any character.
        Pattern patron = Pattern.compile("(\\d+:\\d+.\\d+.\\d+).+(?<!\\d)(\\d+:\\d+.\\d+.\\d+)");
        Matcher matcher = patron.matcher(line);
        if (matcher.find()) {
            int start = parseTime(matcher.group(1));
            int end = parseTime(matcher.group(2));
            current.setStart(start);
            current.setEnd(end);
        } else {
            System.out.println("NO MATCH");
        }
    }

    /** 数字解析 */
    private void parseNumbers() {

        // Example: "200,150,300," gives 200, 150, 300, but "200,150,300" gives only 200 and 150,
        // because the last number lacks a comma.
        Pattern patron = Pattern.compile("(\\d+,)+");
        Matcher matcher = patron.matcher(line);
        if (matcher.find()) {
            String parts[] = matcher.group(0).split(",");
            for(int i=0; i<parts.length; i++) {
                int duration = Integer.parseInt(parts[i]);
                current.getTimes().add(duration);
            }
        } else {
            System.out.println("NO MATCH");
        }
    }

    /** 歌词解析 */
    private void parseWords() {

        // Example: "'Hello world" loses its apostrophe and space and yields ten one-character
        // entries; the match stops at the first comma or other character outside the class.
        Pattern patron = Pattern.compile("'[.a-z*A-Z *\\u4e00-\\u9fa5]+");
        Matcher matcher = patron.matcher(line);
        if (matcher.find()) {
            String word = matcher.group(0);
            word = word.replace(" ", "");
            word = word.replace("'", "");

            Log.i("info", "word:" + word);

            for(int i=0; i<word.length(); i++) {
                String letter = String.valueOf(word.charAt(i));
                current.getWords().add(letter);
            }
        } else {
            System.out.println("NO MATCH");
        }
    }

    /** 时间解析 */
    private Integer parseTime(String time) {

        // Example: "1:02.500" becomes "1@02@500", which returns 62500. The third chunk is added
        // as milliseconds. Anything other than three chunks returns -1.
        time = time.replace(":", ".");
        time = time.replace(".", "@");
        String[] chunks = time.split("@");
        // Example: "1:02" splits into two chunks and returns -1.
        if (chunks.length == 3){
            int minute = Integer.parseInt(chunks[0]);
            int second = Integer.parseInt(chunks[1]);
            int millis = Integer.parseInt(chunks[2]);
            return (minute*60+second)*1000+millis;
        }else{
            return -1;
        }
    }

    /**
     * Returns the live list, which may grow while the caller reads it.
     */
    public List<LyricLine> getLines() {
        return lines;
    }
}
