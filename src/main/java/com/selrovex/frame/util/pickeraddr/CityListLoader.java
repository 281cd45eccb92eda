/*
 * Keeps a single process-wide list of top-level entries, each with nested child entries, parsed
 * with Gson from a JSON asset. loadProData must run before getProListData returns anything but the
 * initial empty list. A failed or empty read keeps whatever list was already there.
 */
package com.selrovex.frame.util.pickeraddr;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.util.pickeraddr.bean.CityInfoBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 读取 assets 中的省市区数据
 */
public class CityListLoader {

    public static final String CITY_DATA = "china_city_data.json";
    private static final CityListLoader instance = new CityListLoader();
    /**
     * Starts empty, so readers get an empty list rather than null before loading.
     */
    private List<CityInfoBean> proListData = new ArrayList<>();

    public static CityListLoader getInstance() {
        return instance;
    }

    public void loadProData(Context context) {
        // try-with-resources closes the reader whether parsing succeeds or fails; the asset is
        // decoded as UTF-8.
        try (Reader reader = new InputStreamReader(context.getAssets().open(CITY_DATA), "UTF-8")) {
            List<CityInfoBean> list = new Gson().fromJson(reader, new TypeToken<List<CityInfoBean>>() {
            }.getType());
            // Gson returns null for an empty document, so the previous list is kept in that case.
            if (list != null) {
                proListData = list;
            }
        } catch (IOException e) {
            // Only IOException is caught here; malformed JSON makes Gson throw an unchecked
            // JsonSyntaxException that reaches the caller.
            e.printStackTrace();
        }
    }

    public List<CityInfoBean> getProListData() {
        return proListData;
    }
}
