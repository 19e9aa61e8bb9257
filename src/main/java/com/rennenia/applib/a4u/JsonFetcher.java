/*
 * Posts form parameters to a URL through HttpHelper and parses the response body as one JSON
 * object. Failures are logged instead of thrown, and in that case the method returns null.
 */
package com.rennenia.applib.a4u;

import android.util.Log;

import lib.app.core.net.HttpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         <p>
 *         Klasa pobierająca dane w formacie json z podanego adresu
 */
public class JsonFetcher {

    private static String userAgent = "APPLIB/APPS 4 YOU";

    /**
     * columns and criterions are paired by index, so criterions must be at least as long as
     * columns; a duplicate column name keeps its last value.
     */
    public JSONObject fetchJson(String post_url, String[] columns, String[] criterions) {
        InputStream stream = null;
        JSONObject result = null;
        String body = "";
        try {
            HashMap<String, String> params = new HashMap<String, String>(columns.length);
            for (int i = 0; i < columns.length; i++) {
                params.put(columns[i], criterions[i]);
            }
            stream = HttpHelper.post(post_url, userAgent, params);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The body is decoded as ISO-8859-1. If the post failed, stream is null, this read
            // throws, and body stays empty.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing newline, which JSON parsing
                // skips as whitespace.
                sb.append(line + "\n");
            }
            stream.close();
            body = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error",
                    "Error converting result " + e.toString());
        }
        try {
            // An empty or non-JSON body throws here, so result stays null.
            result = new JSONObject(body);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return result;
    }
}
