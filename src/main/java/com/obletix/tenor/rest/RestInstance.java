/*
 * Supplies one shared Retrofit client for the Tenor API and turns Tenor search responses into
 * TenorRestResponse objects. The client is built on first request and reused afterwards. Its Gson
 * converter has a custom deserializer registered for TenorRestResponse. That deserializer reads
 * the "next" cursor and the "results" array, and for each result it takes the id plus the gif,
 * tinygif and tinymp4 entries of media_formats to build a TenorItem.
 */
package com.obletix.tenor.rest;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obletix.tenor.dto.TenorItem;
import com.obletix.tenor.rest.dto.TenorRestResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestInstance {

    private static Retrofit retrofit;
    private static final String URL_BTC_COM_GET_BLOCK_API = "https://api.tenor.com/v1/";
    /**
     * The system property tenor.baseUrl, if set, replaces the default base URL; it is read once,
     * when the class initialises.
     */
    private static final String BASE_URL = System.getProperty("tenor.baseUrl", "https://tenor.googleapis.com/v2/");
    private static final String URL_BTC_COM_GET_BLOCK_API_V = "https://tenor.googleapis.com/v2/";
    private static final String TAG = "RestInstance";

    /**
     * Only the given type uses the custom adapter; every other type keeps Gson's default mapping.
     */
    private static Converter.Factory createGsonConverter(Type type, Object typeAdapter) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(type, typeAdapter);
        GsonConverterFactory gsonConverterFact = GsonConverterFactory.create(gsonBuilder.create());
        return gsonConverterFact;
    }

    public static Retrofit getRetrofitInstance() {
        // Built on the first call and returned unchanged on every later call.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(
                    createGsonConverter(TenorRestResponse.class,
                            new RestInstance.GetItemDetailsDeserializer())).build();
        }
        return retrofit;
    }

    public static class GetItemDetailsDeserializer implements JsonDeserializer {

        public GetItemDetailsDeserializer() {
        }

        /**
         * Every element must be numeric, because getAsInt throws on other values.
         */
        private int[] JSonArray2IntArray(JsonArray jArray) {
            int[] items = new int[jArray.size()];
            for(int i=0; i<items.length; i++) {
                items[i] = jArray.get(i).getAsInt();
            }
            return items;
        }

        @Override
        public TenorRestResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            Log.i(TAG, "deserialize");
            final JsonObject rootJsonObject = json.getAsJsonObject();
            final JsonArray results = rootJsonObject.getAsJsonArray("results");
            // "next" must be present; Gson's get returns null for a missing key, and the call then
            // throws.
            String next = rootJsonObject.get("next").getAsString();

            List<TenorItem> list = new ArrayList();
            for(int i=0; i<results.size(); i++){
                final JsonObject item = results.get(i).getAsJsonObject();
                String id = item.get("id").getAsString();

                // Each result must contain all three formats, or the chained lookups fail on null.
                JsonObject media_formats = item.get("media_formats").getAsJsonObject();
                JsonObject gif = media_formats.get("gif").getAsJsonObject();
                JsonObject tinygif = media_formats.get("tinygif").getAsJsonObject();
                JsonObject tinymp4 = media_formats.get("tinymp4").getAsJsonObject();

                String gifURL = gif.get("url").getAsString();
                // The size comes from the full-size gif entry, while the dimensions below come
                // from tinygif.
                int gifSizeFull = gif.get("size").getAsInt();
                String gifDownsizedURL = tinygif.get("url").getAsString();
                String gifMp4URL = tinymp4.get("url").getAsString();
                final JsonArray dims = tinygif.get("dims").getAsJsonArray();
                int[] iDims = JSonArray2IntArray(dims); // {width, height}

                TenorItem tg = new TenorItem(id, gifURL, gifSizeFull, gifDownsizedURL, iDims, gifMp4URL);
                list.add(tg);
            }

            // Items keep the order of the "results" array, and next is passed on for requesting
            // the following page.
            TenorRestResponse  rr = new TenorRestResponse(next, list);
            return rr;
        }
    }
}
