/*
 * Loads the area picker's address tree from the asset addr.json and turns it into name lists at
 * three levels. The first getter to run parses the array and keeps it in a static field. The
 * province list is cached the same way, while city and district lists are built fresh on each
 * call. Each province is an object whose first key is its name and maps to an array of city
 * objects. Each city object is keyed by its name and maps to an array of district strings.
 */
package com.welranex.app.view.areapicker;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressLoader {

    private static JSONArray addressArray;
    private static List<String> provinceNames;
    private static final String TAG = AddressLoader.class.getSimpleName();

    /**
     * Returns null when the text is not a valid JSON array; the parse error is only printed.
     */
    private static JSONArray loadJson(Context context, String jsonName) {
        JSONArray addrJsonArray = null;
        try {
            String readAsset = readAsset(context.getApplicationContext(), jsonName);
            addrJsonArray = new JSONArray(readAsset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return addrJsonArray;
    }

    /**
     * Reads the asset as UTF-8 text; on an IOException the error is printed and the empty string
     * is returned.
     */
    private static String readAsset(Context context, String file) {
        String text = "";
        try {
            InputStream is = context.getApplicationContext().getResources().getAssets().open(file);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            // byte buffer into a string
            text = new String(buffer, "UTF-8");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Takes the first key of each top-level object, in array order, so a name's list index is the
     * provincePosition that getCities and getDistricts expect. Later calls return the same list
     * instance, shared by every caller.
     */
    public static List<String> getProvinces(Context context) {
        if (addressArray == null) {
            addressArray = loadJson(context, "addr.json");
        }
        if (provinceNames == null) {
            provinceNames = new ArrayList<>();
            for (int pi = 0; pi < addressArray.length(); pi++) {
                JSONObject jo = null;
                try {
                    jo = addressArray.getJSONObject(pi);
                    Iterator<String> keys =  jo.keys();
                    // An object with no keys adds no name, and an element that fails to read is
                    // printed and skipped.
                    if (keys != null && keys.hasNext()) {
                        String name = keys.next();
                        provinceNames.add(name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return provinceNames;
    }

    /**
     * provincePosition selects the array element and province must be the key inside it; on a
     * mismatch the JSONException is printed and an empty list comes back. City names are each city
     * object's first key, so their indexes match cityPosition in getDistricts.
     */
    public static List<String> getCities(Context context, int provincePosition, String province) {
        List<String> cityNames = new ArrayList<>();
        if (addressArray == null) {
            addressArray = loadJson(context, "addr.json");
        }
        try {
            JSONArray ja = addressArray.getJSONObject(provincePosition).getJSONArray(province);
            for (int ci = 0; ci < ja.length(); ci++) {
                JSONObject jo = ja.getJSONObject(ci);
                Iterator<String> keys = jo.keys();
                if (keys != null && keys.hasNext()) {
                    String name = keys.next();
                    cityNames.add(name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityNames;
    }

    /**
     * Districts are plain strings, not keyed objects, so each entry is added as is. A failed
     * lookup leaves the list empty, or holding the names read before the failure.
     */
    public static List<String> getDistricts(Context context, int provincePosition, int cityPosition, String province, String city) {
        List<String> districtsNames = new ArrayList<>();
        if (addressArray == null) {
            addressArray = loadJson(context, "addr.json");
        }
        try {
            JSONObject provinceObj = addressArray.getJSONObject(provincePosition);
            JSONArray citiesArray = provinceObj.getJSONArray(province);
            JSONObject cityObj = citiesArray.getJSONObject(cityPosition);
            JSONArray districtsArray = cityObj.getJSONArray(city);
            for (int index = 0; index < districtsArray.length(); index++) {
                districtsNames.add(districtsArray.getString(index));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return districtsNames;
    }
}
