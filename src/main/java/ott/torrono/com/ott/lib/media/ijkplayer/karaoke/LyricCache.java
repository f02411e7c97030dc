/*
 * Keeps one LyricParser per URL in a static map, so repeated starts for the same song reuse the
 * download already begun.
 */
package ott.torrono.com.ott.lib.media.ijkplayer.karaoke;

import java.util.HashMap;
import java.util.Map;

public class LyricCache {

    private static Map<String, LyricParser> cache = new HashMap<String, LyricParser>();
    public static LyricParser getParser(String url) {

        LyricParser parser = null;
        if (cache.containsKey(url)) {
            parser = cache.get(url);
        }else{
            parser = new LyricParser(url);
            cache.put(url, parser);
        }
        return parser;
    }
}
