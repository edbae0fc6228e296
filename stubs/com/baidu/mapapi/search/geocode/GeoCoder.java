// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// the geocoding search. It answers a city and address from geocode_table.txt next to this file,
// later and on the main thread as the SDK's network answer would come.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private static List<String[]> sTable;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns whether the search was started; the answer goes to the listener. */
    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null || option.address == null) {
            return false;
        }
        final LatLng location = lookUp(option.city, option.address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(location == null
                            ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                            : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, location));
                }
            }
        });
        return true;
    }

    /** Answers still on their way are dropped. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /**
     * Matches offline here, unlike the Baidu SDK, which asks its geocoding server: only rows of
     * the given city count (a trailing 市 dropped, every row when no city is given), an exact
     * address match ends the search, and otherwise the longest table address inside the query
     * wins, so "A路10号" with rows "A路" and "A路10" gives "A路10".
     */
    private static LatLng lookUp(String city, String address) {
        String c = trimCity(city);
        String a = address.trim();
        String[] best = null;
        for (String[] row : table()) {
            if (!c.isEmpty() && !row[0].equals(c)) {
                continue;
            }
            if (row[1].equals(a)) {
                best = row;
                break;
            }
            if (a.contains(row[1]) && (best == null || row[1].length() > best[1].length())) {
                best = row;
            }
        }
        return best == null ? null : new LatLng(Double.parseDouble(best[2]), Double.parseDouble(best[3]));
    }

    private static String trimCity(String city) {
        String c = city == null ? "" : city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private static synchronized List<String[]> table() {
        if (sTable == null) {
            List<String[]> rows = new ArrayList<>();
            InputStream in = GeoCoder.class.getResourceAsStream("geocode_table.txt");
            if (in != null) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] row = line.trim().split("\\|");
                        if (!line.startsWith("#") && row.length == 4) {
                            rows.add(row);
                        }
                    }
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sTable = rows;
        }
        return sTable;
    }
}
