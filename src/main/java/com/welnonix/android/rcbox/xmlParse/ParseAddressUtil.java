/*
 * Reads the province/city asset once, in the constructor, using a pull parser. Each province tag
 * adds a ProvinceBean and opens a new city list keyed by its code. Each city tag after it appends
 * to that latest list, whether or not it is nested inside the province. A read or parse failure is
 * only printed, so the lists keep whatever was parsed before it. The getters return the internal
 * lists themselves, so callers that change them change this object's data.
 */
package com.welnonix.android.rcbox.xmlParse;

import android.content.Context;
import android.util.Xml;

import com.welnonix.android.rcbox.bean.CityBean;
import com.welnonix.android.rcbox.bean.ProvinceBean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 解析 assets 中的省市数据（province_city.xml）：
 * &lt;province code="110000" name="北京"&gt;&lt;city code="110100" name="北京市"/&gt;&lt;/province&gt;
 */
public class ParseAddressUtil {

    private static final String ADDRESS_ASSET_FILE = "province_city.xml";

    /**
     * Kept in file order, and parallel to the map's keys unless two provinces share a code.
     */
    private final ArrayList<ProvinceBean> provinceList = new ArrayList<>();
    /**
     * 省份编码 -> 该省的城市列表，按文件中的顺序
     */
    private final LinkedHashMap<String, ArrayList<CityBean>> provinceCityMap = new LinkedHashMap<>();

    /**
     * Does the asset I/O and parsing on the calling thread.
     */
    public ParseAddressUtil(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(ADDRESS_ASSET_FILE);
            parse(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the stream is released after both success and failure.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parse(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        // Null until the first province, so city tags before any province are skipped.
        ArrayList<CityBean> currentCities = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("province".equals(parser.getName())) {
                    ProvinceBean provinceBean = new ProvinceBean();
                    provinceBean.provinceCode = parser.getAttributeValue(null, "code");
                    provinceBean.provinceName = parser.getAttributeValue(null, "name");
                    provinceList.add(provinceBean);
                    currentCities = new ArrayList<>();
                    // A repeated province code replaces the earlier city list in the map, while
                    // the province list keeps both entries.
                    provinceCityMap.put(provinceBean.provinceCode, currentCities);
                } else if ("city".equals(parser.getName()) && currentCities != null) {
                    CityBean cityBean = new CityBean();
                    cityBean.cityCode = parser.getAttributeValue(null, "code");
                    cityBean.cityName = parser.getAttributeValue(null, "name");
                    currentCities.add(cityBean);
                }
            }
            // End tags and text are passed over; only start tags are handled.
            eventType = parser.next();
        }
    }

    /**
     * 城市编码 -> 城市名
     */
    public HashMap<String, String> getCodeCityPairs() {
        HashMap<String, String> codeCityPairs = new HashMap<>();
        // A city code that appears under two provinces keeps the name met last.
        for (ArrayList<CityBean> cities : provinceCityMap.values()) {
            for (CityBean cityBean : cities) {
                codeCityPairs.put(cityBean.cityCode, cityBean.cityName);
            }
        }
        return codeCityPairs;
    }

    /**
     * 所有省份，按文件中的顺序
     */
    public ArrayList<ProvinceBean> getProvinceList() {
        return provinceList;
    }

    /**
     * 某个省份的城市列表；编码不存在时为空列表
     */
    public ArrayList<CityBean> getCityList(String provinceCode) {
        ArrayList<CityBean> cities = provinceCityMap.get(provinceCode);
        // An unknown code gets a fresh empty list, so callers never get null.
        return cities == null ? new ArrayList<CityBean>() : cities;
    }
}
