/*
 * Parses assets/config.json once, in the constructor, into the public Config: two colour strings
 * and the ordered map of forum module ids to server addresses.
 */
package com.wellaren.context;

import android.content.Context;

import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads the app's config from assets/config.json.
 */
public final class ConfigManager {
    public final Config config = new Config();

    public ConfigManager(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            // The "\\A" delimiter makes Scanner return the whole stream as one token.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            config.PrimaryBgColor = json.getString("PrimaryBgColor");
            config.ActionBarBgColor = json.getString("ActionBarBgColor");
            JSONArray forums = json.getJSONArray("forums");
            for (int i = 0; i < forums.length(); i++) {
                // A duplicate id replaces the earlier address but keeps the first one's place in
                // the LinkedHashMap.
                config.forumModules.put(forums.getJSONObject(i).getLong("id"), forums.getJSONObject(i).getString("url"));
            }
        } catch (Exception e) {
            // On any failure the error is only logged, and config keeps whatever was read so far,
            // with the fields still null.
            ErrorLogger.log(e);
        }
    }

    public static final class Config {
        /** "DARK" selects the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        /** "#RRGGBB" or "#AARRGGBB". */
        public String ActionBarBgColor;
        /** The forum modules in config order: module id to its forum server's address. */
        public final Map<Long, String> forumModules = new LinkedHashMap<Long, String>();
    }
}
