/*
 * Parses a KSC karaoke lyric file into a list of KscLineInfo records holding each line's start and
 * end time, per-word durations, words, singer tag and pitch values. The file is fetched over HTTP
 * on a background thread or read from the classpath under /assets/. Non-empty lines without
 * "karaoke" are AES-decrypted into one or more plain lines first. Every line containing
 * karaoke.add or karaoke.key is then routed to the lyric or key parser, which share the current
 * text through mLine and the record under construction through mKscLineInfo. After the last line,
 * revisePitch derives a pitch offset and the registered callback is notified.
 */
package com.torrono.ott.lib.grade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KscParser {

    private IKscParserCallback iKscParserCallback;
    /**
     * Stored for an "x"/"X" pitch marker; it is also the ceiling, since getPitch stops a line at
     * any larger value and revisePitch skips it when finding the range.
     */
    private final int PITCH_X = 50;

    private List<KscLineInfo> mLyricsList = new ArrayList<>();
    private KscLineInfo mKscLineInfo = null;
    private String mLine = null;
    private String key = null;

    /**
     * Filled by revisePitch once all lines are parsed; until then it reads 0.
     */
    private int offset = 0; // revise index

    /**
     * 构造函数
     *
     * @param kscurl
     */
    public KscParser(String kscurl) {
        // 获取网络ksc文件
        if (kscurl.contains("http")) {
            // Any argument containing "http" goes to the network path, so the constructor returns
            // before parsing is done and the list fills up on another thread.
            netUrlParser(kscurl);
        } else {
            // Local parsing runs on the caller's thread, so the list and offset are complete when
            // the constructor returns.
            localUrlParser(kscurl);
        }
    }

    /**
     * @return
     */
    public int getPitchX() {
        return PITCH_X;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * 解析网络ksc文件
     *
     * @param kscurl
     */
    private void netUrlParser(final String kscurl) {
        // Results are written from this thread, so readers should wait for onKscParserFinish
        // before using the list, key or offset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection conn = null;
                InputStream in = null;
                BufferedReader br = null;

                try {
                    url = new URL(kscurl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000); // 5s 超时
                    conn.setReadTimeout(5000);
                    in = conn.getInputStream();
                    br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    while ((mLine = br.readLine()) != null) {
                        // The decrypted text may hold several karaoke lines separated by newlines;
                        // each is dispatched exactly as a plain line would be.
                        if (!mLine.contains("karaoke") && !mLine.isEmpty()) { // 对于不是歌词的行，进行解密，转换成歌词、节奏行再进行判断
                            for (String line : AESUtil.aesDecrypt(mLine, "REPLACE_WITH_AES_KEY").split("\n")) {
                                mLine = line;
                                if (mLine.contains("karaoke.add")) {
                                    ParserLyricsLine();
                                } else if (mLine.contains("karaoke.key")) {
                                    ParserKey();
                                }
                                mLine = null;
                            }
                        } else if (mLine.contains("karaoke")) {
                            if (mLine.contains("karaoke.add")) {
                                ParserLyricsLine();
                            } else if (mLine.contains("karaoke.key")) {
                                ParserKey();
                            }
                        }
                        mLine = null;
                    }

                    in.close();
                    br.close();

                    // Must run after the loop, because the offset depends on the minimum pitch
                    // over every parsed line.
                    offset = revisePitch();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (conn != null) {
                    conn.disconnect();
                }
                // Fires on the background thread whether parsing succeeded or failed.
                if (iKscParserCallback != null) {
                    iKscParserCallback.onKscParserFinish();
                }
            }
        }).start();
    }

    /**
     * 读取本地ksc文件
     *
     * @param kscurl
     */
    private void localUrlParser(String kscurl) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(this.getClass().getResourceAsStream("/assets/" + kscurl));
            br = new BufferedReader(isr);
            while ((mLine = br.readLine()) != null) {
                // Unlike the network path this trims first, so whitespace-only lines are skipped
                // instead of being sent to decryption.
                if (!mLine.contains("karaoke") && !mLine.trim().isEmpty()) { // 对于不是歌词的行，进行解密，转换成歌词、节奏行再进行判断
                    for (String line : AESUtil.aesDecrypt(mLine, "REPLACE_WITH_AES_KEY").split("\n")) {
                        mLine = line;
                        if (mLine.contains("karaoke.add")) {
                            ParserLyricsLine();
                        } else if (mLine.contains("karaoke.key")) {
                            ParserKey();
                        }
                        mLine = null;
                    }
                } else {
                    if (mLine.contains("karaoke")) {
                        if (mLine.contains("karaoke.add")) {
                            ParserLyricsLine();
                        } else if (mLine.contains("karaoke.key")) {
                            ParserKey();
                        }
                    }
                }
                mLine = null;
            }

            offset = revisePitch();

            // Here the callback is reached only when parsing finishes without an exception.
            if (iKscParserCallback != null) {
                iKscParserCallback.onKscParserFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader, so isr is closed on
                // its own only when br was never created.
                if (br != null) {
                    br.close();
                } else if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析ksc文件调性
     */
    private void ParserKey() {
        // The key is the text between the first two single quotes. For example, karaoke.key('C#')
        // splits into "karaoke.key(", "C#", ")", giving "C#". A line with no quote throws, which
        // ends parsing in the caller's catch.
        String[] split = mLine.split("'");
        key = split[1].trim().replace("'", "");
    }

    /**
     * 跳过歌手、歌名行
     * 调用getTime()，getWord()，getPitch()方法
     */
    private void ParserLyricsLine() {
        // Lines naming the singer or song title are dropped and add no record.
        if (mLine.contains("歌手：") || mLine.contains("歌名：")) {
            ;
        } else {
            // Pitches are read only when a key line has already been seen, so lyric lines above
            // the key line get no pitch values.
            mKscLineInfo = new KscLineInfo();
            getTime();// 获取歌词开始时间和结束时间
            getWord();// 获取歌词
            if (key != null) {
                getPitch();
            }
            mLyricsList.add(mKscLineInfo);
        }
    }

    /**
     * 调用beginAndoverTime()，singleTime()方法
     */
    private void getTime() {
        beginAndoverTime();
        singleTime();
    }

    /**
     * 获取歌词一行的开始时间和结束时间
     * 总时长，存在实体类mKscLineInfo中，起始的startTime和结束时间的endTime都是ms
     */
    private void beginAndoverTime() {
        // Takes the first two timestamps on the line. For '01:02.345', timeStrParserInteger yields
        // (1*60+2)*1000+345 = 62345 ms.
        Pattern pattern = Pattern.compile("(\\d+:\\d+.\\d+.\\d+).+?(\\d+:\\d+.\\d+.\\d+)");
        Matcher matcher = pattern.matcher(mLine);
        if (matcher.find()) {
            int startTime = timeStrParserInteger(matcher.group(1)); // 第一组:开始时间
            int endTime = timeStrParserInteger(matcher.group(2)); // 第二组：结束时间
            mKscLineInfo.setStarTime(startTime);
            mKscLineInfo.setEndTime(endTime);
        } else {
            // The line is still added to the list without its times being set.
            System.out.println("NO MATCH");
        }
    }

    /**
     * 获取单个歌词的时间
     */
    private void singleTime() {
        // Takes the first run of two or more comma-separated integers, for example 300,250,400,
        // and appends each one to the record's per-word times.
        Pattern pattern = Pattern.compile("(\\d+,)+(\\d+)");
        Matcher matcher = pattern.matcher(mLine);
        if (matcher.find()) {
            String[] arr = matcher.group(0).split(",");
            for (int i = 0; i < arr.length; i++) {
                int num = Integer.parseInt(arr[i]);
                mKscLineInfo.getSingleWordsTime().add(num);
            }
        } else {
            System.out.println("NO MATCH");
        }
    }

    /**
     * 获取一行歌词
     */
    private void getWord() {
        // Fields are quoted and separated by "',", so arr[2] is the third field, the lyric text,
        // still carrying its leading space and opening quote.
        String[] arr = mLine.split("',");
        if (arr.length < 3 || arr[2].isEmpty()) {
            System.out.println("NO MATCH");
        } else {
            String tempLine = arr[2];
            // A doubled quote stands for a literal quote. It becomes "*" so the next replace keeps
            // it, and is turned back into "'" in the sentence and the words.
            tempLine = tempLine.replace("''", "*");
            // Any single quotes left are field delimiters, and they are removed.
            tempLine = tempLine.replace("'", "");
            // 1. 获取谁唱 ，男合女 (男合女)：， === 男合女：
            if (tempLine.trim().startsWith("(男")) {
                tempLine = tempLine.replace("(男:)", "").replace("(男：)", "");
                mKscLineInfo.setSex("男");
            } else if (tempLine.trim().startsWith("(女")) {
                tempLine = tempLine.replace("(女:)", "").replace("(女：)", "");
                mKscLineInfo.setSex("女");
            } else if (tempLine.trim().startsWith("(合")) {
                tempLine = tempLine.replace("(合:)", "").replace("(合：)", "");
                mKscLineInfo.setSex("合");
            }

            // 2. 获取一句完整的歌词，去掉[]符号
            String sentence = tempLine.replace("[", "").replace("]", "").replace("*", "'");
            mKscLineInfo.setSentence(sentence);
            // 3. 获取歌词 去掉[]及[]里的内容
            String OneWords = tempLine.replace(" ", "");
            if (OneWords.contains("[") || OneWords.contains("]")) { // [ch]
                //不需要replace，字符获取到之后，他们会去掉[]这些
                extractBracketStr(OneWords);

            } else {
                // Without brackets every character is a word: 我爱你 gives 我, 爱, 你.
                for (int i = 0; i < OneWords.length(); i++) {
                    mKscLineInfo.getWords().add(String.valueOf(OneWords.charAt(i)).replace("*", "'"));
                }
            }

        }
    }

    /**
     * 获取[]内的内容
     */
    private void extractBracketStr(String s) {
        // Tracks bracket depth, emitting each top-level group as one trimmed word and each
        // character outside brackets as its own word. "[ab]c" gives "ab", "c". The nested "[a[b]]"
        // gives the single word "a[b]".
        int count = 0;
        int first = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '[') {
                if (count == 0) {
                    first = i;
                }
                count++;
            }
            if (s.charAt(i) == ']') {
                if (--count == 0) {
                    mKscLineInfo.getWords().add(s.substring(first + 1, i).trim().replace("*", "'"));
                }
            } else if (count == 0) {
                mKscLineInfo.getWords().add(String.valueOf(s.charAt(i)).replace("*", "'"));
            }
        }
    }

    /**
     * 获取一行歌调
     */
    private void getPitch() {
        // Matches the quoted comma list that ends with "')", which is the last field before the
        // closing parenthesis. Items take up to two + or - signs or an x.
        Pattern pattern = Pattern.compile("'(((-|\\+)?(-|\\+)?\\d+)?(x)?(X)?,)+(((-|\\+)?(-|\\+)?\\d+)?(x)?(X)?)'\\)");
        Matcher matcher = pattern.matcher(mLine);

        if (matcher.find()) {
            int num;
            // For '5,+3,x,--2') the items are 5, +3, x, --2, which become 5, 10, 50 and -12. A
            // single sign shifts by 7 and a double sign by 14.
            String[] arr = matcher.group(0).replace("')", "").replace("'", "").split(",");
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals("x") || arr[i].equals("X")) { //处理x
                    num = PITCH_X;
                } else if (arr[i].contains("++")) { //上两个八度
                    num = Integer.parseInt(arr[i].replace("+", "")) + 14;
                } else if (arr[i].contains("+")) { //上一个八度
                    num = Integer.parseInt(arr[i].replace("+", "")) + 7;
                } else if (arr[i].contains("--")) { //下两个八度
                    num = Integer.parseInt(arr[i].replace("-", "")) - 14;
                } else if (arr[i].contains("-")) { //下一个八度
                    num = Integer.parseInt(arr[i].replace("-", "")) - 7;
                } else if (arr[i].isEmpty()) {
                    continue; // 空值跳过
                } else {
                    num = Integer.parseInt(arr[i]);
                }

                // A value above PITCH_X, such as ++40 = 54, ends this line's pitch list, and any
                // later items are dropped.
                if (num > PITCH_X) {
                    break;
                }

                mKscLineInfo.getPitchs().add(num); // 每个字的音调值
            }
        } else {
            System.out.println("NO MATCH");
        }
    }

    /**
     * @param str [分,秒,毫秒]
     * @return 毫秒
     */
    private Integer timeStrParserInteger(String str) {
        // Returns -1 when the text does not split into exactly three parts.
        Integer tiemInt = -1;
        // Both ':' and '.' become '@' so one split separates minutes, seconds and milliseconds.
        String[] split = str.replace(":", ".").replace(".", "@").split("@");
        if (split.length == 3) {
            tiemInt = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
            tiemInt = tiemInt * 1000 + Integer.parseInt(split[2]);
        }
        return tiemInt;
    }

    /**
     * 获取歌词实体List
     *
     * @return
     */
    public List<KscLineInfo> getLyricsList() {
        // Returns the same list the parser fills, not a copy.
        return mLyricsList;
    }

    public String getKey() {
        return key;
    }

    /**
     * 计算使最低音调修正为1的偏移量
     *
     * @return
     */
    private int revisePitch() {

        //1.get min max
        int min = Integer.MAX_VALUE;
        // Max starts at 0 and min at Integer.MAX_VALUE. Only non-x pitches take part, so min stays
        // at MAX_VALUE when no line has pitches.
        int max = 0;
        for (int i = 0; i < mLyricsList.size(); i++) {
            for (int j = 0; j < mLyricsList.get(i).getPitchs().size(); j++) {
                if (mLyricsList.get(i).getPitchs().get(j) != PITCH_X) {
                    min = Math.min(min, mLyricsList.get(i).getPitchs().get(j));
                    max = Math.max(max, mLyricsList.get(i).getPitchs().get(j));
                }
            }
        }
        //2.revise
        int offset = 0;
        // Both branches give 1 - min, so the offset moves the lowest pitch to 1 whenever any non-x
        // pitch exists, and is 0 otherwise. Lows of -3 give +4, and lows of 3 give -2.
        if (min <= 0 && max - min <= 14) {
            offset = 1 - min;
        } else if (min != Integer.MAX_VALUE) {
            offset = 1 - min;
        }
        return offset;
    }

    /**
     * For network parsing, set this before the background thread finishes, or no notification is
     * sent.
     */
    public void setKscParserCallback(IKscParserCallback iKscParserCallback) {
        this.iKscParserCallback = iKscParserCallback;
    }

}
