package com.gartetro.iab;

import android.content.Context;
import android.util.Log;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import localstorage.KeyValueLocalStorage;
import urls.InternalURLs;

/**
 * Sets up the consent SDK once for the app: keeps the config, reads its JSON resource and fetches
 * the SDK script that the notice page runs with. The consent calls themselves are in a_2.
 */
public class GartetroCMP {
    private static final String TAG = "GartetroIAB";

    static Context context;
    static GartetroCMPConfig config;

    public static void initialize(Context context, GartetroCMPConfig config) {
        GartetroCMP.context = context.getApplicationContext();
        GartetroCMP.config = config;
        config.setJson(readJson(context, config.getJsonResource()));
        final String sdkUrl = getUrl(InternalURLs.Paths.PATH_IUB_SDK);
        final KeyValueLocalStorage localStorage = new KeyValueLocalStorage(context);
        // The script is fetched off the main thread and kept, so a notice shown later finds it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    localStorage.put(InternalURLs.Paths.PATH_IUB_SDK, download(sdkUrl));
                } catch (IOException e) {
                    Log.e(TAG, "SDK script not loaded from " + sdkUrl, e);
                }
            }
        }).start();
    }

    /**
     * A path on the consent backend, under the app's backend base URL.
     */
    static String getUrl(String path) {
        return context.getString(R.string.backend_base_url) + path;
    }

    private static JSONObject readJson(Context context, int jsonResource) {
        try (InputStream in = context.getResources().openRawResource(jsonResource)) {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Config JSON not read", e);
            return new JSONObject();
        }
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
