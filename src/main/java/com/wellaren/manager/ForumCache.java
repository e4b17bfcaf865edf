/*
 * Serves every forum screen for all modules. Each fetch posts through call with the cache's user
 * name and password and parses the JSON answer through result, either with a Reader for one object
 * or with list and rows for label/value rows. signIn and signUp pass through signedIn, which on
 * success stores the credentials here and the user in the module's ForumAccountData. Later calls
 * on any module then use those credentials.
 */
package com.wellaren.manager;

import com.wellaren.context.ConfigManager;
import com.wellaren.context.DisplayModes;
import com.wellaren.data.LabelValueItem;
import com.wellaren.data.forum.ForumAccountData;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.UserProfile;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Keeps each forum module's data and talks to its forum server: a POST of form fields to the module's
 * address and the action, answered by JSON {success, message, data}. Calls are made with the cache's
 * credentials, which the server checks on every call.
 */
public final class ForumCache {
    /**
     * One pair for the whole cache, shared by every module. Both are null until a sign-in succeeds
     * or storeCredentials is called.
     */
    public String username;
    public String password;

    private final ConfigManager.Config config;
    /**
     * Filled lazily by getModule, one entry per module id.
     */
    private final Map<Long, ForumAccountData> modules = new HashMap<Long, ForumAccountData>();

    public ForumCache(ConfigManager.Config config) {
        this.config = config;
    }

    /** A server's answer: data on success, else the server's message. */
    public static final class Result<T> {
        /**
         * False also when the answer has no success key, because optBoolean defaults to false.
         */
        public boolean success;
        public T data;
        public String message;
    }

    /**
     * Turns the answer's data object into T; result calls it only when success is true.
     */
    private interface Reader<T> {
        T read(JSONObject json) throws JSONException;
    }

    /**
     * synchronized, so callers on different threads always get the same instance for an id.
     */
    public final synchronized ForumAccountData getModule(long moduleId) {
        ForumAccountData module = modules.get(moduleId);
        if (module == null) {
            module = new ForumAccountData(moduleId);
            modules.put(moduleId, module);
        }
        return module;
    }

    public final boolean hasCredentials() {
        return username != null && password != null;
    }

    public final void storeCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** Fetches the forum's settings into the module. */
    public final void loadConfig(long moduleId) throws IOException, JSONException {
        // An answer without a data object makes getJSONObject throw JSONException, and the
        // module's forum stays as it was.
        JSONObject data = call(moduleId, "forum", username, password).getJSONObject("data");
        ForumAccountData.Forum forum = new ForumAccountData.Forum();
        // A null default keeps a missing setting as null, and ForumAccountData's checks read null
        // as off.
        forum.registrationEnabled = data.optString("registrationEnabled", null);
        forum.searchEnabled = data.optString("searchEnabled", null);
        forum.messagesEnabled = data.optString("messagesEnabled", null);
        forum.conversationsEnabled = data.optString("conversationsEnabled", null);
        forum.open = data.optString("open", null);
        getModule(moduleId).forum = forum;
    }

    /** Signs in with the cache's credentials; returns whether a user is signed in. */
    public final boolean loadAccount(long moduleId) {
        // The user is cleared first, so no credentials, a refused sign-in or an exception all
        // leave the module signed out.
        getModule(moduleId).user = null;
        try {
            // With no credentials the && stops before any request is sent, and the method returns
            // false.
            return hasCredentials() && signIn(moduleId, username, password).success;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /** Checks the credentials; on success the user is the module's and the credentials the cache's. */
    public final Result<ForumAccountData.User> signIn(long moduleId, String username, String password) throws IOException, JSONException {
        return signedIn(moduleId, username, password, call(moduleId, "signin", username, password));
    }

    /** Creates the account, then signs it in as signIn does. */
    public final Result<ForumAccountData.User> signUp(long moduleId, String username, String password, String email) throws IOException, JSONException {
        return signedIn(moduleId, username, password, call(moduleId, "signup", username, password, "email", email));
    }

    /**
     * Credentials are stored only on success, so a refused attempt keeps the cache's earlier ones.
     */
    private Result<ForumAccountData.User> signedIn(long moduleId, String username, String password, JSONObject json) throws JSONException {
        Result<ForumAccountData.User> result = result(json, new Reader<ForumAccountData.User>() {
            @Override
            public ForumAccountData.User read(JSONObject data) {
                ForumAccountData.User user = new ForumAccountData.User();
                // optString without a default gives an empty id or name when the key is missing;
                // avatarUrl stays null instead.
                user.id = data.optString("id");
                user.name = data.optString("name");
                user.avatarUrl = data.optString("avatarUrl", null);
                return user;
            }
        });
        if (result.success) {
            storeCredentials(username, password);
            getModule(moduleId).user = result.data;
        }
        return result;
    }

    public final Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        return result(call(moduleId, "statistics", username, password), new Reader<ForumStatistics>() {
            @Override
            public ForumStatistics read(JSONObject data) {
                ForumStatistics statistics = new ForumStatistics();
                statistics.totalThreads = integer(data, "totalThreads");
                statistics.totalPosts = integer(data, "totalPosts");
                statistics.totalMembers = integer(data, "totalMembers");
                statistics.activeMembers = integer(data, "activeMembers");
                statistics.totalOnline = integer(data, "totalOnline");
                statistics.guestOnline = integer(data, "guestOnline");
                return statistics;
            }
        });
    }

    /** The profile of the user with this name, or else with this id. */
    public final Result<UserProfile> getUserProfile(long moduleId, String userName, String userId) throws IOException, JSONException {
        // Name and id are both sent when given; call leaves out whichever is null.
        return result(call(moduleId, "profile", username, password, "name", userName, "id", userId), new Reader<UserProfile>() {
            @Override
            public UserProfile read(JSONObject data) throws JSONException {
                UserProfile profile = new UserProfile();
                profile.userName = data.optString("name", null);
                profile.avatarUrl = data.optString("avatarUrl", null);
                // has() keeps an absent key null. A value that isn't boolean makes getBoolean
                // throw JSONException, which fails the whole call.
                profile.online = data.has("online") ? data.getBoolean("online") : null;
                // Both dates are read as milliseconds since the epoch; a non-numeric value throws
                // JSONException.
                profile.lastActivity = data.has("lastActivity") ? new Date(data.getLong("lastActivity")) : null;
                profile.registerDate = data.has("registerDate") ? new Date(data.getLong("registerDate")) : null;
                profile.postCount = integer(data, "postCount");
                profile.followingCount = integer(data, "followingCount");
                profile.followerCount = integer(data, "followerCount");
                // optJSONArray gives null for a missing array, and rows passes that null on.
                profile.customFields = rows(data.optJSONArray("customFields"), "label", "value");
                return profile;
            }
        });
    }

    /** The threads the user started or the replies the user wrote: title and text. */
    public final Result<List<LabelValueItem>> getUserPosts(long moduleId, String userName, String userId, DisplayModes.Mode mode) throws IOException, JSONException {
        // Any mode but StartedBy, null included, selects "replies".
        String action = mode == DisplayModes.Mode.StartedBy ? "started" : "replies";
        return list(call(moduleId, action, username, password, "name", userName, "id", userId), "title", "text");
    }

    /** The signed-in user's messages: subject and sender. */
    public final Result<List<LabelValueItem>> getMessages(long moduleId) throws IOException, JSONException {
        return list(call(moduleId, "messages", username, password), "subject", "from");
    }

    /** The conversations the signed-in user takes part in: title and members. */
    public final Result<List<LabelValueItem>> getConversations(long moduleId) throws IOException, JSONException {
        return list(call(moduleId, "conversations", username, password), "title", "members");
    }

    /** The forum's members: name and whether online. */
    public final Result<List<LabelValueItem>> getMembers(long moduleId) throws IOException, JSONException {
        return list(call(moduleId, "members", username, password), "name", "status");
    }

    /** The posts whose text or thread title holds the query: title and text. */
    public final Result<List<LabelValueItem>> search(long moduleId, String query) throws IOException, JSONException {
        return list(call(moduleId, "search", username, password, "query", query), "title", "text");
    }

    /**
     * Builds a form body from the credentials and then from fields, both read as key, value pairs.
     * A null value drops its pair entirely. For example, user name "u1", a null password and
     * fields "query", "a b" give "username=u1&query=a+b&", trailing '&' included.
     */
    private JSONObject call(long moduleId, String action, String username, String password, String... fields) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        String[] credentials = {"username", username, "password", password};
        // fields must have an even length; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (String[] pairs : new String[][]{credentials, fields}) {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
                }
            }
        }
        // A module id that is missing from the config gives a URL string starting with "null/",
        // which URL rejects with MalformedURLException.
        HttpURLConnection connection = (HttpURLConnection) new URL(config.forumModules.get(moduleId) + "/" + action).openConnection();
        try {
            // With doOutput set, HttpURLConnection sends the body as a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getInputStream throws IOException for an HTTP error status, so such answers never
            // reach the JSON parser.
            try (InputStream in = connection.getInputStream()) {
                // An empty body makes Scanner.next() throw NoSuchElementException rather than an
                // IOException or JSONException.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } finally {
            // The connection is released whether reading succeeded or threw.
            connection.disconnect();
        }
    }

    /**
     * message is null when the server sends none. A successful answer without a data object makes
     * getJSONObject throw JSONException.
     */
    private static <T> Result<T> result(JSONObject json, Reader<T> reader) throws JSONException {
        Result<T> result = new Result<T>();
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        if (result.success) {
            result.data = reader.read(json.getJSONObject("data"));
        }
        return result;
    }

    private static Result<List<LabelValueItem>> list(JSONObject json, final String labelKey, final String valueKey) throws JSONException {
        return result(json, new Reader<List<LabelValueItem>>() {
            @Override
            public List<LabelValueItem> read(JSONObject data) throws JSONException {
                // Rows come from the items array under data, which must be present when success is
                // true.
                return rows(data.getJSONArray("items"), labelKey, valueKey);
            }
        });
    }

    /**
     * A null array gives a null list, not an empty one. For an item {"title":"Hi"} read with title
     * and text, the row is label "Hi" and value "".
     */
    private static List<LabelValueItem> rows(JSONArray array, String labelKey, String valueKey) throws JSONException {
        if (array == null) {
            return null;
        }
        List<LabelValueItem> rows = new ArrayList<LabelValueItem>();
        for (int i = 0; i < array.length(); i++) {
            LabelValueItem row = new LabelValueItem();
            row.label = array.getJSONObject(i).optString(labelKey);
            row.value = array.getJSONObject(i).optString(valueKey);
            rows.add(row);
        }
        return rows;
    }

    private static Integer integer(JSONObject data, String key) {
        // optInt also converts numeric strings, so "12" gives 12; other text gives 0.
        return data.has(key) ? data.optInt(key) : null;
    }
}
