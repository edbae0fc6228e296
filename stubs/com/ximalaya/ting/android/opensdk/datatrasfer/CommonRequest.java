// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk), which no registry serves:
// the content requests the app makes. The answers come from the catalogue xmly_catalogue.json next to
// this file (categories; albums per category with tags; tracks per album), filtered, sorted and paged by
// the params the caller passes. As in the SDK, the callback comes later, on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CommonRequest {

    /** Error codes of this stand-in: a bad or missing param, an unknown id, an unreadable catalogue. */
    private static final int ERROR_PARAM = 1001;
    private static final int ERROR_NOT_FOUND = 1002;
    private static final int ERROR_CATALOGUE = 1003;
    private static final int ERROR_NETWORK = 1004;

    private static final int DEFAULT_COUNT = 20;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static List<Category> sCategories;
    private static List<AlbumEntry> sAlbums;

    /** Test hooks: every request fails as on a network error / answers wait until released. */
    private static boolean sFailRequests;
    private static List<Runnable> sHeldAnswers;

    /** While true, every request answers onError (as the SDK does when the network fails). */
    public static synchronized void failRequests(boolean fail) {
        sFailRequests = fail;
    }

    /** While true, answers wait (as on a slow network); false posts the waiting answers, oldest first. */
    public static synchronized void holdAnswers(boolean hold) {
        List<Runnable> held = sHeldAnswers;
        sHeldAnswers = hold ? new ArrayList<Runnable>() : null;
        if (!hold && held != null) {
            for (Runnable answer : held) {
                sMainHandler.post(answer);
            }
        }
    }

    /** One album of the catalogue with what only the requests need: its category, tags and tracks. */
    private static class AlbumEntry {
        Album album;
        long categoryId;
        List<String> tags = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();
        long updatedAt;
    }

    public static void getCategories(Map<String, String> params, final IDataCallBack<CategoryList> callBack) {
        if (!loadCatalogue()) {
            postError(callBack, ERROR_CATALOGUE, "catalogue not readable");
            return;
        }
        postSuccess(callBack, new CategoryList(new ArrayList<>(sCategories)));
    }

    /**
     * category_id (required), tag_name, calc_dimension (1 hottest, 2 newest, 3 most played; default 1),
     * page (from 1), count (default 20).
     */
    public static void getAlbumList(Map<String, String> params, final IDataCallBack<AlbumList> callBack) {
        if (!loadCatalogue()) {
            postError(callBack, ERROR_CATALOGUE, "catalogue not readable");
            return;
        }
        long categoryId = parseLong(params.get("category_id"), -1);
        if (categoryId < 0) {
            postError(callBack, ERROR_PARAM, "category_id is required");
            return;
        }
        String tag = params.get("tag_name");
        List<AlbumEntry> found = new ArrayList<>();
        for (AlbumEntry entry : sAlbums) {
            if ((categoryId == 0 || entry.categoryId == categoryId)
                    && (tag == null || tag.isEmpty() || entry.tags.contains(tag))) {
                found.add(entry);
            }
        }
        sortAlbums(found, (int) parseLong(params.get("calc_dimension"), 1));
        int count = (int) parseLong(params.get("count"), DEFAULT_COUNT);
        int page = (int) parseLong(params.get("page"), 1);
        if (count < 1 || page < 1) {
            postError(callBack, ERROR_PARAM, "page and count must be positive");
            return;
        }
        postSuccess(callBack, new AlbumList(totalPage(found.size(), count), albumsOf(page(found, page, count))));
    }

    /** q (required; matched in title, intro, tags and announcer), category_id (0 or absent: all), page, count. */
    public static void getSearchedAlbums(Map<String, String> params, final IDataCallBack<SearchAlbumList> callBack) {
        if (!loadCatalogue()) {
            postError(callBack, ERROR_CATALOGUE, "catalogue not readable");
            return;
        }
        String q = params.get("q");
        if (q == null || q.trim().isEmpty()) {
            postError(callBack, ERROR_PARAM, "q is required");
            return;
        }
        q = q.trim().toLowerCase();
        long categoryId = parseLong(params.get("category_id"), 0);
        final List<AlbumEntry> inTitle = new ArrayList<>();
        List<AlbumEntry> found = new ArrayList<>();
        for (AlbumEntry entry : sAlbums) {
            if (categoryId > 0 && entry.categoryId != categoryId) {
                continue;
            }
            Album album = entry.album;
            if (contains(album.getAlbumTitle(), q)) {
                inTitle.add(entry);
                found.add(entry);
            } else if (contains(album.getAlbumIntro(), q) || contains(album.getAnnouncer().getNickname(), q)
                    || containsInAny(entry.tags, q)) {
                found.add(entry);
            }
        }
        // Title matches first, then the most played.
        Collections.sort(found, new Comparator<AlbumEntry>() {
            @Override
            public int compare(AlbumEntry a, AlbumEntry b) {
                boolean ta = inTitle.contains(a);
                boolean tb = inTitle.contains(b);
                if (ta != tb) {
                    return ta ? -1 : 1;
                }
                return Long.compare(b.album.getPlayCount(), a.album.getPlayCount());
            }
        });
        int count = (int) parseLong(params.get("count"), DEFAULT_COUNT);
        int page = (int) parseLong(params.get("page"), 1);
        if (count < 1 || page < 1) {
            postError(callBack, ERROR_PARAM, "page and count must be positive");
            return;
        }
        postSuccess(callBack, new SearchAlbumList(totalPage(found.size(), count), albumsOf(page(found, page, count))));
    }

    /** album_id (required), sort ("asc" oldest first, the default, or "desc"), page (from 1), count (default 20). */
    public static void getTracks(Map<String, String> params, final IDataCallBack<TrackList> callBack) {
        if (!loadCatalogue()) {
            postError(callBack, ERROR_CATALOGUE, "catalogue not readable");
            return;
        }
        long albumId = parseLong(params.get("album_id"), -1);
        if (albumId < 0) {
            postError(callBack, ERROR_PARAM, "album_id is required");
            return;
        }
        AlbumEntry entry = null;
        for (AlbumEntry e : sAlbums) {
            if (e.album.getId() == albumId) {
                entry = e;
                break;
            }
        }
        if (entry == null) {
            postError(callBack, ERROR_NOT_FOUND, "album " + albumId + " not found");
            return;
        }
        List<Track> tracks = new ArrayList<>(entry.tracks);
        if ("desc".equals(params.get("sort"))) {
            Collections.reverse(tracks);
        }
        int count = (int) parseLong(params.get("count"), DEFAULT_COUNT);
        int page = (int) parseLong(params.get("page"), 1);
        if (count < 1 || page < 1) {
            postError(callBack, ERROR_PARAM, "page and count must be positive");
            return;
        }
        postSuccess(callBack, new TrackList(page, totalPage(tracks.size(), count), page(tracks, page, count)));
    }

    private static void sortAlbums(List<AlbumEntry> albums, final int dimension) {
        Collections.sort(albums, new Comparator<AlbumEntry>() {
            @Override
            public int compare(AlbumEntry a, AlbumEntry b) {
                switch (dimension) {
                    case 2:
                        return Long.compare(b.updatedAt, a.updatedAt);
                    case 3:
                        return Long.compare(b.album.getPlayCount(), a.album.getPlayCount());
                    default:
                        return Long.compare(b.album.getSubscribeCount(), a.album.getSubscribeCount());
                }
            }
        });
    }

    private static int totalPage(int total, int count) {
        return (total + count - 1) / count;
    }

    private static <T> List<T> page(List<T> all, int page, int count) {
        long from = (long) (page - 1) * count;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + count)));
    }

    private static List<Album> albumsOf(List<AlbumEntry> entries) {
        List<Album> albums = new ArrayList<>();
        for (AlbumEntry entry : entries) {
            albums.add(entry.album);
        }
        return albums;
    }

    private static boolean contains(String text, String lowerQuery) {
        return text != null && text.toLowerCase().contains(lowerQuery);
    }

    private static boolean containsInAny(List<String> texts, String lowerQuery) {
        for (String text : texts) {
            if (contains(text, lowerQuery)) {
                return true;
            }
        }
        return false;
    }

    private static long parseLong(String value, long def) {
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static <T> void postSuccess(final IDataCallBack<T> callBack, final T result) {
        if (sFailRequests) {
            postError(callBack, ERROR_NETWORK, "network error");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    private static void postError(final IDataCallBack<?> callBack, final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, message);
            }
        });
    }

    private static synchronized void post(Runnable answer) {
        if (sHeldAnswers != null) {
            sHeldAnswers.add(answer);
        } else {
            sMainHandler.post(answer);
        }
    }

    private static synchronized boolean loadCatalogue() {
        if (sAlbums != null) {
            return true;
        }
        // The SDK answers these requests over the network from its open platform, but this stub
        // reads them from a resource next to the class. It reads that resource only once: after
        // the first successful read, the parsed lists are kept for the life of the process. A
        // failed read leaves them unset, so the next request tries again.
        InputStream in = CommonRequest.class.getResourceAsStream("xmly_catalogue.json");
        if (in == null) {
            return false;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            List<Category> categories = new ArrayList<>();
            JSONArray cs = root.getJSONArray("categories");
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                categories.add(new Category(c.getLong("id"), c.getString("category_name"), c.optString("cover_url_middle")));
            }
            List<AlbumEntry> albums = new ArrayList<>();
            JSONArray as = root.getJSONArray("albums");
            for (int i = 0; i < as.length(); i++) {
                JSONObject a = as.getJSONObject(i);
                JSONObject an = a.getJSONObject("announcer");
                AlbumEntry entry = new AlbumEntry();
                entry.album = new Album(a.getLong("id"), a.getString("album_title"), a.optString("album_intro"),
                        a.optString("cover_url_small"), a.optString("cover_url_middle"), a.optString("cover_url_large"),
                        new Announcer(an.optString("nickname"), an.optString("avatar_url")),
                        a.optLong("play_count"), a.optLong("subscribe_count"));
                entry.categoryId = a.getLong("category_id");
                for (String tag : a.optString("tags").split(",")) {
                    if (!tag.trim().isEmpty()) {
                        entry.tags.add(tag.trim());
                    }
                }
                // Each track is [id, title, duration in s, play count, updated at in ms], in album order.
                JSONArray ts = a.getJSONArray("tracks");
                for (int j = 0; j < ts.length(); j++) {
                    JSONArray t = ts.getJSONArray(j);
                    Track track = new Track(t.getLong(0), t.getString(1), t.getInt(2), t.getLong(3), t.getLong(4));
                    entry.tracks.add(track);
                    entry.updatedAt = Math.max(entry.updatedAt, track.getUpdatedAt());
                }
                albums.add(entry);
            }
            sCategories = categories;
            sAlbums = albums;
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
