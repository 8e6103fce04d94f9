package com.alsavo.app.download.utils;

import android.content.Context;

import com.alsavo.app.download.bean.DDDownloadBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.dduri.DDUriController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持打开离线页面的专用Util
 */
public class DDOpenPageOffLineUtil {

    /**
     * Rebuilds the extras saved in the bean's option JSON and opens the saved pageUri; a page
     * saved without an option opens with no extras. If option is malformed, a JSONException is
     * thrown, logged, and the page is not opened.
     */
    public static void openPage(Context context, DDDownloadBean bean) {
        try {
            JSONObject jsonObject = new JSONObject(bean.getOption() == null ? "{}" : bean.getOption());
            Map<String, Object> extras = new HashMap<String, Object>();
            if (jsonObject.has("__contentbean__")) {
                // The content bean is stored as a JSON string and rebuilt here as a DDContentBean
                // object.
                DDContentBean contentbean = new DDContentBean(jsonObject.getString("__contentbean__"));
                extras.put("__contentbean__", contentbean);
            }
            if (jsonObject.has("__isDataStatic__")) {
                extras.put("__isDataStatic__", jsonObject.get("__isDataStatic__"));
            }
            DDUriController.openUri(context, bean.getPageUri(), (Object) extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
