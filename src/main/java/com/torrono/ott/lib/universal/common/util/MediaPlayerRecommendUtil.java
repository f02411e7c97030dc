/*
 * Maps a device's area and model to one of the three player constants through a static lookup
 * table filled on first use. getRecommendMediaPlayer calls loadData when the table is still null,
 * builds a lowercase "area_model" key and looks it up, returning MEDIA_PLAYER_VITAMIO for null
 * input or an unknown key.
 */
package com.torrono.ott.lib.universal.common.util;

import java.util.HashMap;

public class MediaPlayerRecommendUtil {

    public static final int MEDIA_PLAYER_SYSTEM = 0;
    public static final int MEDIA_PLAYER_VITAMIO = 1;
    public static final int MEDIA_PLAYER_SKYWORTH = 2;

    /**
     * Keys are lowercase "area_model" strings and values are MEDIA_PLAYER_* constants; it stays
     * null until the first lookup.
     */
    private static HashMap<String, Integer> mPlayerList;
    private static final String KEY_ANHUI_MOHE_E8205 = "anhui_mohe_e8205";
    private static final String KEY_ANHUI_MOHE_E900 = "anhui_mohe_e900";
    private static final String KEY_ANHUI_MOHE_B760EV3 = "anhui_mohe_b760ev3";
    private static final String KEY_GUIZHOU_SARFT_N9201 = "guizhou_sarft_n9201";

    public static int getRecommendMediaPlayer(String area, String model) {
        if (mPlayerList == null) {
            loadData();
        }
        if (area == null || model == null || mPlayerList == null) {
            return MEDIA_PLAYER_VITAMIO;
        }
        // Example: area "AnHui" and model "Mohe_E900" give the key "anhui_mohe_e900", which maps
        // to MEDIA_PLAYER_SKYWORTH.
        String key = area.toLowerCase() + "_" + model.toLowerCase();
        Integer player = mPlayerList.get(key);
        if (player != null) {
            return player;
        }
        return MEDIA_PLAYER_VITAMIO;
    }

    private static void loadData() {
        if (mPlayerList == null) {
            mPlayerList = new HashMap<String, Integer>();
        }
        mPlayerList.put(KEY_ANHUI_MOHE_E8205, MEDIA_PLAYER_SKYWORTH);
        mPlayerList.put(KEY_ANHUI_MOHE_E900, MEDIA_PLAYER_SKYWORTH);
        mPlayerList.put(KEY_ANHUI_MOHE_B760EV3, MEDIA_PLAYER_SYSTEM);

        mPlayerList.put(KEY_GUIZHOU_SARFT_N9201, MEDIA_PLAYER_SYSTEM);
    }

}
