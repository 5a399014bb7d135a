/*
 * Fetches hot words from the server with a Volley GET. A non-empty JSON array reply becomes a
 * BaseHotWord holding one HotWordInfo per element, keyed by array position. A successful result is
 * stored in LockApplication.sBaseHotWord, the shared value other code reads; any other outcome
 * leaves that value as it was. The request runs on the application's request queue and its
 * callbacks fire later, so loadOnlineHotwords returns before any result exists.
 */
package com.jalrilio.applock.ads.lockscreen;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.util.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotWordEntry {

    /**
     * Result codes passed to notifyLoadHotWordFinished; only LOAD_SUCCESS changes stored state.
     */
    public static final int LOAD_SUCCESS = 200;
    public static final int LOAD_FAILURE_NO_MORE = 402;
    public static final int LOAD_FAILURE_JSON_NULL = 403;
    public static final int LOAD_FAILURE_VOLLEY_ERROR = 404;
    private static final String TAG = HotWordEntry.class.getCanonicalName();
    private Context mContext;
    private static final int REQUEST_CARD_PAGE = 0;
    /**
     * Page 0 with 11 entries, comfortably more than the six HotWordAdapter draws from.
     */
    private static final int REQUEST_CARD_PAGE_SIZE = 11;

    public HotWordEntry(Context context) {
        this.mContext = context;
    }

    /**
     * 加载热词，返回结果为JSON数组
     */
    public void loadOnlineHotwords() {
        String url = buildUrl("http://api.hotwords.example//v0/applock/card/hotwords?page={0}&size={1}");
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Logs the whole raw reply at error level.
                        LogWrapper.e(TAG, response);
                        // An empty reply is dropped with no result reported.
                        if (!TextUtils.isEmpty(response)) {
                            JSONArray jsonArray = null;
                            BaseHotWord cardsTemp = null;
                            SparseArray<HotWordInfo> hotWordList = null;
                            try {
                                jsonArray = new JSONArray(response);
                                cardsTemp = new BaseHotWord();
                                hotWordList = new SparseArray<HotWordInfo>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject hotWordTem = (JSONObject) jsonArray.get(i);
                                    HotWordInfo hotWord = new HotWordInfo();
                                    // optString, optBoolean and optInt give "", false and 0 for
                                    // missing keys, so absent fields never throw.
                                    hotWord.setKeyWord(hotWordTem.optString("keyword"));
                                    hotWord.setImageUrl(hotWordTem.optString("img"));
                                    // A missing or empty "img" marks the word as having no image.
                                    if ("".equals(hotWordTem.optString("img"))) {
                                        hotWord.setHasImage(false);
                                    } else {
                                        hotWord.setHasImage(true);
                                    }
                                    hotWord.setIsNew(hotWordTem.optBoolean("isNew"));
                                    hotWord.setColor(hotWordTem.optInt("color"));
                                    hotWord.setTitle(hotWordTem.optString("title"));
                                    hotWord.setIsHot(hotWordTem.optBoolean("isHot"));
                                    hotWord.setWordUrl(hotWordTem.optString("url"));
                                    hotWord.setType(hotWordTem.optString("type"));
                                    // Keys follow array order 0..n-1, which HotWordAdapter's
                                    // random pick depends on.
                                    hotWordList.append(i, hotWord);
                                }
                                cardsTemp.setHotWordList(hotWordList);
                            } catch (Exception e) {
                            }
                            // Parsing exceptions are swallowed above, so this check decides the
                            // outcome. An unparsable reply leaves jsonArray null and an empty
                            // array leaves the list empty; both count as LOAD_FAILURE_JSON_NULL.
                            if (jsonArray == null || hotWordList == null
                                    || hotWordList.size() <= 0) {
                                notifyLoadHotWordFinished(LOAD_FAILURE_JSON_NULL, null);
                            } else {
                                notifyLoadHotWordFinished(LOAD_SUCCESS, cardsTemp);
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                });
        // Queued on the application's shared Volley queue; the listeners run once the request
        // completes.
        LockApplication.getAppContext().getRequestQueue().add(request);
    }

    private void notifyLoadHotWordFinished(int result, BaseHotWord mBaseHotWord) {
        if (result == LOAD_SUCCESS) {
            LockApplication.sBaseHotWord = mBaseHotWord;
        }
    }

    private static String buildUrl(String urlPattern) {
        return appendDefaultParameters(urlPattern, REQUEST_CARD_PAGE, REQUEST_CARD_PAGE_SIZE);
    }

    /**
     * Replaces every "{0}" with page and every "{1}" with pageSize. For example,
     * "page={0}&size={1}" with 0 and 11 becomes "page=0&size=11".
     */
    public static String appendDefaultParameters(String urlPattern, int page, int pageSize) {
        StringBuilder builder = new StringBuilder(urlPattern);
        urlPattern = builder.toString();
        urlPattern = urlPattern.replace("{0}", String.valueOf(page));
        urlPattern = urlPattern.replace("{1}", String.valueOf(pageSize));
        return urlPattern;
    }

}
