/*
 * Loads a bundled asset file and parses it as one JSON object, decoding the bytes as UTF-8.
 */
package com.zentelio.miniworld.ad.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamUtls {

    /**
     * Reads an asset as a JSON object; a missing asset or bad JSON throws.
     */
    public static JSONObject assetToJson(Context context, String assetName) throws IOException, JSONException {
        // try-with-resources closes the asset stream even when reading or parsing throws.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1, collecting the whole asset first;
            // decoding once at the end keeps a multi-byte character from being split across
            // chunks.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
