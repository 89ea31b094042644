/*
 * Pages through a remote GIF search or trending feed and collects the results as TenorItem
 * objects. The constructor cleans and URL-encodes the query. Each loadMore call builds a URL from
 * the query and the paging cursor, reads the HTTPS response on a new thread, parses it with
 * processData, appends the items to the shared list and reports to the listener. The cursor
 * nextPosition and the isLoading flag carry state between calls, and a loadMore made while one is
 * running is ignored.
 */
package com.obletix.tenor;

import android.content.Context;
import android.util.Log;

import com.obletix.help.TextHelper;
import com.obletix.help.ZomboLogFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenorSearch {

    private Context context;
    /**
     * onLoadComplete runs on the worker thread, with status 0 after a page was read and parsed and
     * 1 after an IOException.
     */
    public interface TenorSearchListener{
        public void onLoadComplete(int status);
    }

    private static final String TenorApiKeyTest = "YOUR_TENOR_TEST_API_KEY";
    private static final String TenorApiKey = "YOUR_TENOR_API_KEY";
    private static final String TAG = "TenorSearch";
    public static final int limit = 15;
    private String searchString;

    private ArrayList<TenorItem> items = new ArrayList<>();
    private TenorSearchListener tenorSearchListener;
    /**
     * Paging cursor taken from the response's next field; the value "0" means the first page, so
     * no pos parameter is sent.
     */
    private String nextPosition = "0";

    private boolean isLoading = false;
    private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    private static final String UTF8 = "UTF-8";

    /**
     * The cleaned query is URL-encoded and also stored in TenorRegisterShare.lastSearch. If
     * encoding throws, the cleaned but unencoded text becomes searchString and lastSearch keeps
     * its old value. A null cleaned query clears lastSearch and later selects the trending feed.
     */
    public TenorSearch(String searchStringExtra, Context context, TenorSearchListener tenorSearchListener){
        String encodedQueryString = TextHelper.removeDoubleSpaces(searchStringExtra);

        if (encodedQueryString != null) {
            try {
                encodedQueryString = URLEncoder.encode(encodedQueryString, "utf-8");
                TenorRegisterShare.lastSearch = encodedQueryString;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else{
            TenorRegisterShare.lastSearch = null;
        }

        Log.i(TAG, "searchString: " + encodedQueryString);
        searchString = encodedQueryString;
        this.context = context;
        this.tenorSearchListener = tenorSearchListener;
    }

    public void loadMore(){
        if (!isLoading) {
            isLoading = true;
            Thread getThread = new Thread(new Runnable() {
                public void run() {
                    int status = 0;
                    try {
                        String loadURL = makeURL();

                        URL oracle = new URL(loadURL);
                        HttpsURLConnection yc = (HttpsURLConnection) oracle.openConnection();

                        yc.setReadTimeout(10000);
                        StringBuffer result = new StringBuffer(8192);
                        String line;
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(yc.getInputStream()));
                            try {
                                while((line = reader.readLine())!=null){
                                    result.append(line).append("\n");
                                }
                            } finally {
                                reader.close();
                            }
                        } finally {
                            yc.disconnect();
                        }
                        String init = result.toString();

                        ArrayList<TenorItem> moreItems = processData(init);
                        // Items are appended, not replaced, so getItems grows by up to limit
                        // entries per page. A parse failure adds only the entries read before it,
                        // and the listener still receives status 0.
                        items.addAll(moreItems);

                        if (tenorSearchListener != null) {
                            tenorSearchListener.onLoadComplete(status);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        status = 1;
                        if (tenorSearchListener != null) {
                            tenorSearchListener.onLoadComplete(status);
                        }
                        ZomboLogFile.appendLog(context, "Tenor search loadMore Exception");
                        ZomboLogFile.appendLog(context, "Tenor search loadMore " + e.toString());
                    }

                    // The flag is reset only after the listener returns, so a loadMore issued from
                    // inside onLoadComplete still sees isLoading as true and is ignored.
                    isLoading = false;
                }
            });
            getThread.start();
        }
    }

    private ArrayList<TenorItem> processData(String data){
        ArrayList<TenorItem> moreItems = new ArrayList<TenorItem>();

        try {
            JSONObject outerObject = new JSONObject(data);
            JSONArray jsonArr = outerObject.getJSONArray("results");
            // The cursor is read before the results are walked, so it advances even if a later
            // entry fails to parse. When next is absent, optString returns an empty string, which
            // differs from "0", so later URLs carry an empty pos value.
            nextPosition = outerObject.optString("next");

            for(int i = 0; i < jsonArr.length(); i++)
            {
                JSONObject jsonObj = jsonArr.getJSONObject(i);

                String id = jsonObj.optString("id");

                JSONArray mediaArray = jsonObj.getJSONArray("media");
                // Only the first media entry is used. A missing gif or tinygif object throws,
                // which ends the loop and keeps the earlier items.
                JSONObject media = (JSONObject) mediaArray.getJSONObject(0);
                JSONObject gifObject = media.getJSONObject("gif");
                JSONObject tinyGifObject = media.getJSONObject("tinygif");
                String gifURL = gifObject.optString("url");
                String gifTinyURL = tinyGifObject.getString("url");

                TenorItem tenorItem = new TenorItem(id, gifURL, gifTinyURL);
                moreItems.add(tenorItem);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return  moreItems;
    }

    public ArrayList<TenorItem> getItems() {
        return items;
    }

    private String makeURL(){
        boolean isTrending;
        String outputURL = "";
        // The trimmed query is written back to searchString; a query that is null or empty after
        // trimming selects the trending feed.
        if (searchString == null || (searchString = searchString.trim()).equals("")) {
            isTrending = true;
        }
        else{
            isTrending = false;
        }

        if (isTrending){
            outputURL = makeTrendingURL();
        }
        else{
            outputURL = makeSearchURL();
        }
        return outputURL;
    }

    private String makeTrendingURL(){
        // For example, with nextPosition "20" the URL becomes trending?limit=15&pos=20 followed by
        // the key; on the first page the pos part is left out.
        String strNextPosition = (nextPosition.equals("0") ? "" : "&pos=" + nextPosition);
        String searchURLAPI = "https://api.tenor.com/v1/trending?limit=" + limit + strNextPosition + "&key=" + TenorApiKey;
        return searchURLAPI;
    }

    private String makeSearchURL(){
        // searchString is already URL-encoded in the constructor, so it goes into the tag
        // parameter without further escaping.
        String strTag = "&tag=" + searchString;
        String strNextPosition = (nextPosition.equals("0") ? "" : "&pos=" + nextPosition);
        String searchURLAPI = "https://api.tenor.com/v1/search?limit=" + limit + strTag + strNextPosition + "&key=" + TenorApiKey;
        return searchURLAPI;
    }

    public void setTenorSearchListener(TenorSearchListener tenorSearchListener) {
        this.tenorSearchListener = tenorSearchListener;
    }

    public static String getTenorApiKey() {
        return TenorApiKey;
    }
}
