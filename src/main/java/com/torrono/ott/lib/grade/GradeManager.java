/*
 * Scores singing against lyric timing while a Player plays, shows the score on a GradeView and
 * reports it to an IGradeCallback as JSON. start(key) creates a Record, takes the cached KscParser
 * for that key and tries to begin; if the lyrics are not parsed yet, the parser's finish callback
 * tries again. Beginning sets isGrade and launches one worker thread, PitchRunnable when the
 * parser has a key and DecibelRunnable otherwise. The worker polls the playback position, scores
 * each lyric line it has passed and passes the score to refreshGrade. Clearing isGrade ends the
 * worker, which then calls stop.
 */
package com.torrono.ott.lib.grade;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torrono.ott.lib.animation.grade.GradeView;
import com.torrono.ott.lib.animation.grade.IRecordCallback;

import java.util.Random;

import ott.torrono.com.ott.lib.media.interfaces.Player;
import ott.torrono.com.ott.lib.media.interfaces.wifimic.WifiMicInteractor;

public class GradeManager {

    private Activity mAct;
    private IGradeCallback mCallback = null;
    private Player mMediaPlayer = null;
    private KscParser mKscParser = null;
    private boolean isGrade = false;
    private Record mRecord = null;
    /**
     * percentage is the weight of the first score in getAdjustScore, and baseScore is the floor of
     * its output scale.
     */
    private float percentage = 0.9f;
    private int baseScore = 50;
    private GradeView gradeView;


    private IKscParserCallback iKscParserCallback = new IKscParserCallback() {
        @Override
        public void onKscParserFinish() {
            startGradeRunnable();
        }
    };

    //用于显示在进度条的加分
    private int props = 0;

    public GradeManager(Activity mAct, Player player) {
        this.mAct = mAct;
        this.mMediaPlayer = player;
    }

    public GradeManager(Activity mAct, Player player, IGradeCallback callback) {
        this.mAct = mAct;
        this.mMediaPlayer = player;
        this.mCallback = callback;
    }

    public void setMediaPlayer(Player mMediaPlayer) {
        this.mMediaPlayer = mMediaPlayer;
    }

    /**
     * 打分参数设置
     *
     * @param weight    音准在总分中的比重
     * @param baseScore 基础分
     */
    public void setGradeParams(float weight, int baseScore) {
        this.percentage = weight;
        this.baseScore = baseScore;
    }

    private void startGrade(String key) {
        mRecord = new Record();
        mRecord.setRecordCallback(new IRecordCallback() {
            @Override
            public void onRecord(int result) {

                if (gradeView != null) {

                    setWave(result);

                }
            }
        });
        // Parsers are cached per key in KscManage, so repeated starts with the same key share one
        // parser.
        mKscParser = KscManage.getParser(key);
        mKscParser.setKscParserCallback(iKscParserCallback);
        startGradeRunnable();
    }

    private void startGradeRunnable() {

        if (mKscParser != null && mKscParser.getLyricsList().size() > 0) {
            isGrade = true;
            if (mKscParser.getKey() != null) {
                new Thread(new PitchRunnable()).start();
            } else {
                // 没有key时按音量打分
                new Thread(new DecibelRunnable()).start();
            }
        }else{
            System.out.print("歌词解析未完成");
        }
    }

    public void stopGrade() {
        isGrade = false;
    }

    private Boolean condition(int index) {
        if (mKscParser != null) {
            try {
                // Returns true only while index names an existing lyric line and a player is set;
                // any exception from the parser counts as false.
                if (index < mKscParser.getLyricsList().size() && mMediaPlayer != null) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private int getPlayCurrentTime() {
        int currentTime = -1;
        try {
            // getBufferedPercent serves as the playback position compared with lyric times. A
            // missing player or any exception gives -1, which DecibelRunnable treats as the end.
            currentTime = mMediaPlayer.getBufferedPercent();
        } catch (Exception e) {

        }
        return currentTime;
    }

    public int start(String key) {
        startGrade(key);
        return 0;
    }

    public void stop() {
        // Clearing the flag makes a running worker leave at its next check; the view is detached
        // on the UI thread, where Android requires view changes.
        isGrade = false;
        if (mRecord != null) {
            mRecord.setRecording(false);
            mRecord = null;
        }

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gradeView != null && gradeView.getParent() != null) {
                    ((ViewGroup) gradeView.getParent()).removeView(gradeView);
                    gradeView = null;
                }

            }
        });
    }

    private void showToast(final String msg) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 按比重混合两项分数，并映射到基础分之上
     */
    private float getAdjustScore(int score, int origin) {
        // A zero first score yields 0 whatever the second one is, so a silent line stays at 0
        // instead of being lifted to baseScore.
        if (score == 0) {
            return 0;
        } else {
            float adjusted = score * percentage + origin * (1 - percentage);
            if (baseScore != 0) {
                // The 0..100 mix is squared onto baseScore..100. With score 80, origin 60, weight
                // 0.9 and base 50, the mix is 78, and 78*78*50/10000+50 ≈ 80.4, which callers
                // truncate to 80.
                adjusted = adjusted * adjusted * (100 - baseScore) / 10000 + baseScore;
            }
            return adjusted;
        }
    }

    public void setGradeView(GradeView gradeView) {
        this.gradeView = gradeView;
    }

    public void setGrade(int grade) {

        if (this.gradeView != null) {
            this.gradeView.setGrade(grade);
        }

    }

    public void setWave(int grade) {

        if (this.gradeView != null) {

            if (grade > 100) {
                grade = 100;
            }
            if (grade < 0) {
                grade = 0;
            }
            // The grade is clamped to 0..100 and mapped linearly onto a wave scale of 0.005..0.05;
            // 50 gives 0.0275.
            float scale = 0.005f + (grade / 100f * 0.045f);
            this.gradeView.setWave(scale);
        }

    }

    public void addPropGrade(int grade) {
        this.props = grade;

        if (this.gradeView != null) {
            this.gradeView.addProps(grade);
        }
    }

    class PitchRunnable implements Runnable {

        private int current = 0;
        /**
         * This runs when the runnable is built, so the player must be set before grading starts or
         * the construction throws.
         */
        int total = mMediaPlayer.getDuration() * 1000;

        public PitchRunnable() {
        }

        public void run() {
            int startTime, nextStartTime, preEndTime, endTime, grade, before, start, end;

            grade = before = start = end = 0;

            int songEnd = 0;
            try {
                mRecord.startRecord(0);
                if (! mKscParser.getKey().isEmpty()) {
                    mRecord.setKey(mKscParser.getKey());
                }
                int lines = mKscParser.getLyricsList().size();
                // The last line's end marks the song's end; the list cannot be empty here, because
                // startGradeRunnable starts only with at least one line.
                songEnd = mKscParser.getLyricsList().get(lines - 1).getEndTime();

                int offset = mKscParser.getOffset();
                mRecord.setOffset(offset);

                for (int index = 0; index < lines; index++) {
                    // judge the lyrics is empty now
                    KscLineInfo kscLineInfo = mKscParser.getLyricsList().get(index);

                    if (kscLineInfo.getPitchs().size() == 0)
                        continue;
                    startTime = kscLineInfo.getStarTime();
                    preEndTime = index > 0 ? mKscParser.getLyricsList().get(index - 1).getEndTime() : 0;
                    nextStartTime = index < lines - 2 ? mKscParser.getLyricsList().get(index + 1).getStarTime() : 0;
                    endTime = kscLineInfo.getEndTime();
                    grade = before = 0;

                    int word = 0;
                    int countNums = 0;
                    int wordsLength = kscLineInfo.getWords().size();
                    current = mMediaPlayer.getBufferedPercent();
                    mRecord.setCurrent(current);
                    while (word < wordsLength) {
                        // Word windows run end to end from the line start using the per-word
                        // durations, and the last word's window ends at the line's end time. With
                        // start 1000 and durations 300 and 200, the windows are 1000..1300 and
                        // 1300..end.
                        start = kscLineInfo.getStarTime() + before;
                        before += kscLineInfo.getSingleWordsTime().get(word);
                        end = word == wordsLength - 1 ? endTime // ending
                                : start + kscLineInfo.getSingleWordsTime().get(word);
                        // handle the words

                        while (true) {
                            if (! isGrade) {
                                stop();
                                return;
                            }
                            current = mMediaPlayer.getBufferedPercent();
                            mRecord.setCurrent(current);

                            // Inside the window, the expected pitch plus the parser offset goes to
                            // Record for matching; before the window, the loop just waits.
                            if (current >= start && current <= end) {
                                if (word <= kscLineInfo.getPitchs().size() - 1) {
                                    mRecord.setPitch(kscLineInfo.getPitchs().get(word) + offset);
                                }
                            } else if (current > end) {

                                if (word <= kscLineInfo.getPitchs().size() - 1) {
                                    // Words whose pitch equals getPitchX are neither scored nor
                                    // counted in the average.
                                    if (kscLineInfo.getPitchs().get(word) != mKscParser.getPitchX()) {
                                        // A word with matches scores 75 plus 25 times
                                        // getCountForMatch()/getCount(), and one without matches
                                        // scores 0. The counters are cleared so the next word
                                        // starts fresh.
                                        grade += mRecord.getCountForMatch() > 0 ? (mRecord.getCountForMatch()
                                                / mRecord.getCount() * 25 + 75) : 0;

                                        countNums++;
                                        mRecord.countClear();
                                    }
                                }
                                word++;

                                break;
                            }
                            Thread.sleep(20);
                        }

                    }
                    // A line is scored only once the position is past its end. The sum is averaged
                    // over the scored words and blended with Record's volume.
                    if (current > endTime) {

                        if (countNums == 0) {
                            continue;
                        }

                        grade /= countNums;

                        grade = (int) getAdjustScore(grade, mRecord.getVolume());
                        refreshGrade(grade);

                    }
                    // Once playback passes the last line's end, the thread idles here in 2-second
                    // steps until grading is stopped.
                    while (current > songEnd
                            && isGrade) {
                        current = mMediaPlayer.getBufferedPercent();
                        Thread.sleep(2000);
                    }

                }
                stop();
            } catch (Exception e) {
                Log.e("GradeManager", "pitch grading failed", e);
                stop();
            }
        }
    }

    class DecibelRunnable implements Runnable {
        private int index = 0;
        private int current = 0;

        public void run() {
            try {
                mRecord.startRecord(1);

                // index is the line awaited; each time the position passes its end, that line is
                // scored and index advances, until the list runs out.
                while (condition(index) && isGrade) {

                    current = getPlayCurrentTime();

                    // A position of -1 means no player or an error; the worker then waits three
                    // seconds and ends grading.
                    if (current == -1) {
                        Thread.sleep(3000);

                        break;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (current > mKscParser.getLyricsList().get(index).getEndTime()) {
                        index++;
                        int voice = 0;
                        if (WifiMicInteractor.isActive()) {
                            voice = WifiMicInteractor.consumeVolume();
                            setWave(voice);
                            Log.i("[cf]", "run: wifi" + voice);
                        } else {
                            voice = mRecord.getVolume();
                            Log.i("[cf]", "run: recode" + voice);
                        }

                        // The second score is random in 0..99, so with the default weight 0.9 it
                        // adds at most 9.9 to the mix.
                        int score = (int) getAdjustScore(voice, new Random().nextInt(100));
                        refreshGrade(score);
                    }
                }

                stop();

            } catch (Exception e) {
                showToast("出错了，重新开启录音");
                stop();

            }
        }
    }

    private String getGradeString(int grade) {
        return "{\"grade\":" + grade + "}";
    }

    private void refreshGrade(int grade) {
        // The line score is shown first. If a bonus is pending, the sum is then shown and sent to
        // the callback, so each bonus counts once.
        setGrade(grade);
        //添加道具加分的显示。
        if(props != 0){
            grade+=props;
            setGrade(grade);
            props = 0;
        }
        if (mCallback != null) {
            mCallback.onGradeCallback(getGradeString(grade));
        }
        if(gradeView != null){
            gradeView.update(null);
        }

    }

}
