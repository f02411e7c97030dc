/*
 * Keeps one KscParser per lyric key for the whole process and serves its parsed lyrics as a JSON
 * string through a @JavascriptInterface method. getParser creates a parser the first time a key is
 * requested and returns the cached one afterward. GradeManager and the JavaScript side therefore
 * read the same parser for a key.
 */
package com.torrono.ott.lib.grade;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KscManage {
    public static final String TAG = "KscManage";
    /**
     * Entries are never removed, so each parser stays cached for the life of the process.
     */
    private static Map<String, KscParser> kscParserMap = new HashMap<>();

    public static KscParser getParser(String key) {

        KscParser mKscParser;

        if (kscParserMap.containsKey(key)) {
            mKscParser = kscParserMap.get(key);
        } else {
            mKscParser = new KscParser(key);
            kscParserMap.put(key, mKscParser);
        }
        return mKscParser;
    }

    @JavascriptInterface
    public static String getKscJson(String key) {
        KscParser mKscParser = getParser(key);
        try {
            // Blocks the calling thread for one second before reading the parser, whatever state
            // the parser is in.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        JSONArray songWords = new JSONArray();
        try {
            json.put("resultCode", 0);
            json.put("key", mKscParser.getKey());
            boolean hasBeginTime = true;
            int size = mKscParser.getLyricsList().size();
            int offset = mKscParser.getOffset();
            Log.i(TAG, "offset: " + offset);
            for (int i = 0; i < size; i++) {
                KscLineInfo kscLineInfo = mKscParser.getLyricsList().get(i);
                // 去除没有音调的
                if (kscLineInfo.getPitchs().size() != 0) {
                    // Lines without pitches are left out. beginTime is the start of the first line
                    // kept and is absent when no line is kept.
                    if (hasBeginTime) {
                        json.put("beginTime", kscLineInfo.getStarTime());
                        hasBeginTime = false;
                    }

                    JSONArray words = new JSONArray();
                    JSONObject lineJson = new JSONObject();
                    int startTime = kscLineInfo.getStarTime();
                    int endTime = kscLineInfo.getEndTime();
                    int max = kscLineInfo.getWords().size();
                    if (max != kscLineInfo.getPitchs().size()) {
                        Log.w(TAG, " getKscJson: " + i);
                    }
                    int sum = 0;
                    for (int j = 0; j < kscLineInfo.getWords().size(); j++) {
                        String w = kscLineInfo.getWords().get(j);
                        int time = kscLineInfo.getSingleWordsTime().get(j);
                        int pitch = 0;
                        if (j > kscLineInfo.getPitchs().size() - 1) {
                            Log.w(TAG, " index: " + i);
                        } else {
                            // The getPitchX value and missing pitches both become 0, and the
                            // others are shifted by the offset. With offset 2, pitches [60, X]
                            // give h values 62 and 0.
                            pitch = kscLineInfo.getPitchs().get(j) == mKscParser.getPitchX()
                                    ? 0 : kscLineInfo.getPitchs().get(j) + offset;
                        }

                        JSONObject word = new JSONObject();
                        word.put("w", w);
                        word.put("d", time);
                        word.put("h", pitch);
                        words.put(word);
                        // The line's d is the sum of its word durations, not end minus start;
                        // words of 300 and 200 give 500.
                        sum += time;
                    }
                    lineJson.put("ws", words);
                    lineJson.put("o", startTime);
                    lineJson.put("d", sum);
                    lineJson.put("sex", kscLineInfo.getSex());

                    // nextSt is the following line's sentence even when that line is skipped for
                    // lacking pitches, and it is empty after the last line.
                    String temp = i == mKscParser.getLyricsList().size() - 1 ? ""
                            : mKscParser.getLyricsList().get(i + 1).getSentence();
                    lineJson.put("nextSt", temp);
                    songWords.put(lineJson);
                }
            }
            json.put("songWords", songWords);

        } catch (JSONException e) {
            // A JSON error is only printed, so the returned string holds whatever was added before
            // it.
            e.printStackTrace();
        }

        return json.toString();
    }

}
