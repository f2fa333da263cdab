/*
 * Collects static helpers used around the app: bitmap download, blurring, resizing and Picasso
 * transformations; colour arithmetic on ARGB ints; connectivity and package checks; and conversion
 * of HTML, JSON text and XML into usable forms. The only shared state is a cached thread pool for
 * downloads. Everything else works on its arguments and, for the accent gradient, on
 * MainActivity's static theme colours. Failures are logged under one tag and turned into null or a
 * fallback value instead of exceptions.
 */
package com.telvenia.radioxdevel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.os.ConfigurationCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Transformation;
import com.telvenia.radioxdevel.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for images, colours, the network and text conversions.
 */
public final class ImageUtils {

    private static final String LOG_TAG = "ImageUtils";

    /**
     * Used for the connect timeout, the read timeout and the caller's wait, so downloadBitmap
     * never waits longer than 10 s, even when connect and read each take almost that long.
     */
    private static final int DOWNLOAD_TIMEOUT_MS = 10000;
    /**
     * Longest side, in pixels, allowed by createResizeTransformation.
     */
    private static final int MAX_IMAGE_SIZE = 1024;
    /**
     * The blur works on a copy shrunk by this factor, e.g. 1080 x 720 becomes 135 x 90. A radius
     * of 2 averages a 5 x 5 window around each pixel.
     */
    private static final int BLUR_SCALE = 8;
    private static final int BLUR_RADIUS = 2;

    /**
     * Downloads run here, so that downloadBitmap can be called on the main thread.
     */
    private static final ExecutorService downloadExecutor = Executors.newCachedThreadPool();

    private ImageUtils() {
    }

    /**
     * Fetches and decodes the image on a worker thread and waits for it for up to 10 s. Returns
     * null when the download or the decoding fails or takes longer.
     */
    public static Bitmap downloadBitmap(final String url) {
        Future<Bitmap> download = downloadExecutor.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // A null or malformed URL throws inside the task, reaches get as an
                // ExecutionException and ends as null.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(DOWNLOAD_TIMEOUT_MS);
                connection.setReadTimeout(DOWNLOAD_TIMEOUT_MS);
                try {
                    InputStream inputStream = connection.getInputStream();
                    try {
                        // decodeStream gives null for data that is not an image, and that null is
                        // returned without a log entry.
                        return BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
        });
        try {
            // The calling thread waits here until the task ends or 10 s pass.
            return download.get(DOWNLOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Timeouts, interruptions and task failures all land here. cancel(true) interrupts the
            // worker if the task is still running.
            download.cancel(true);
            Log.e(LOG_TAG, "downloadBitmap " + url + " " + e);
            return null;
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not a context's. At density 2.75, 16 dp gives
        // round(44.0) = 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales the colour's brightness by factor: below 1 darkens, above 1 lightens. Alpha is kept.
     */
    public static int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value channel changes, clamped to 1: factor 0.8 on value 0.5 gives 0.4, and
        // factor 1.5 on 0.8 gives 1.0. Hue and saturation are kept, so a lightened grey stays
        // grey.
        hsv[2] = Math.min(hsv[2] * factor, 1f);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int multiplyAlpha(int color, float factor) {
        // Alpha 200 with factor 0.5 becomes 100. With factor 1.5, 300 is capped at 255. The colour
        // channels are kept.
        int alpha = Math.min(Math.round(Color.alpha(color) * factor), 255);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A blurred copy: the bitmap is shrunk, box-blurred and scaled back to its size.
     */
    public static Bitmap blurBitmap(Bitmap bitmap) {
        // Each side is at least 1, so images narrower than 8 px still blur.
        int width = Math.max(bitmap.getWidth() / BLUR_SCALE, 1);
        int height = Math.max(bitmap.getHeight() / BLUR_SCALE, 1);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int dy = -BLUR_RADIUS; dy <= BLUR_RADIUS; dy++) {
                    // Coordinates are clamped to the edge, so border pixels repeat and every
                    // window counts 25 samples.
                    int yy = Math.min(Math.max(y + dy, 0), height - 1);
                    for (int dx = -BLUR_RADIUS; dx <= BLUR_RADIUS; dx++) {
                        int xx = Math.min(Math.max(x + dx, 0), width - 1);
                        int pixel = pixels[yy * width + xx];
                        a += Color.alpha(pixel);
                        r += Color.red(pixel);
                        g += Color.green(pixel);
                        b += Color.blue(pixel);
                        count++;
                    }
                }
                // Each channel, alpha included, is the truncated mean of its window.
                blurred[y * width + x] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
        Bitmap smallBlurred = Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
        // Scaling back up with filtering smooths the blur further. The input bitmap is not
        // modified.
        return Bitmap.createScaledBitmap(smallBlurred, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * Shrinks the bitmap to fit maxWidth x maxHeight, keeping its aspect. A bitmap that already
     * fits is returned as it is.
     */
    public static Bitmap scaleBitmapDown(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio keeps both sides within their limit. 2000 x 1000 into 1024 x 1024
        // gives min(0.512, 1.024) = 0.512, so the result is 1024 x 512.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // The floor of 1 keeps extreme shapes valid. 5000 x 2 into 1024 x 1024 gives a height of
        // round(0.41) = 0, which is raised to 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(Math.round(bitmap.getWidth() * scale), 1),
                Math.max(Math.round(bitmap.getHeight() * scale), 1), true);
    }

    public static void setProgressBarColors(ProgressBar progressBar, int progressColor, int backgroundColor) {
        progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
    }

    /**
     * A new vertical gradient of the theme's segmented control colours on every call.
     */
    public static Drawable createAccentGradient() {
        // The colours are read at call time, so each call follows MainActivity's current theme
        // values.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{MainActivity.segmentedControlColor, MainActivity.segmentedControlDarkColor});
    }

    /**
     * Picasso transformation that shrinks images larger than 1024 px on a side, keeping their
     * aspect.
     */
    public static Transformation createResizeTransformation() {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap result = scaleBitmapDown(source, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
                // Picasso expects the source to be recycled whenever a new bitmap is returned.
                // When nothing was scaled, the source itself is the result and must stay alive.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso uses the key to tell cached results apart, so the key includes the size
                // limit.
                return "resize" + MAX_IMAGE_SIZE;
            }
        };
    }

    /**
     * Picasso transformation that rounds the image's corners by a tenth of its shorter side.
     */
    public static Transformation getRoundedTransformation() {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // A new ARGB_8888 bitmap starts transparent, so the area outside the rounded
                // rectangle stays transparent.
                Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                // A 400 x 300 image gets corners of radius 30.
                float radius = Math.min(source.getWidth(), source.getHeight()) / 10f;
                new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                        radius, radius, paint);
                // The result is always a new bitmap, so the source is always recycled.
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                return "rounded";
            }
        };
    }

    public static boolean isGifUrl(String url) {
        // The query string is cut off and case is ignored: "a/b.GIF?v=2" is checked as "a/b.gif"
        // and matches.
        return url != null && url.split("\\?")[0].toLowerCase(Locale.US).endsWith(".gif");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only whether the package exists. A missing package throws
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showSnackbar(Context context, View view, String message) {
        Snackbar.make(context, view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The plain text of an HTML fragment, with entities decoded and tags dropped.
     */
    public static String htmlToString(String html) {
        if (html == null) {
            return null;
        }
        // Trimming drops the newlines and spaces that block tags leave at either end.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * Parses a JSON object from text. Returns null when the text is not one.
     */
    public static JSONObject stringToJson(String string) {
        try {
            return new JSONObject(string);
        } catch (JSONException | NullPointerException e) {
            Log.e(LOG_TAG, "stringToJson " + e);
            return null;
        }
    }

    /**
     * Converts an XML document (e.g. an RSS feed) to JSON: every element becomes a key of its
     * parent, an element with only text becomes that text, attributes become keys of the
     * element's object (its text then goes under "content"), and repeated elements become an
     * array. Prefixed names such as "content:encoded" are kept whole. Returns null when the XML
     * cannot be parsed.
     */
    public static JSONObject xmlToJson(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            JSONObject root = new JSONObject();
            // The two stacks always have the same depth. The top object collects the attributes
            // and children of the open element, and the top builder collects its text. root sits
            // at the bottom and receives the document element.
            Deque<JSONObject> objects = new ArrayDeque<>();
            Deque<StringBuilder> texts = new ArrayDeque<>();
            objects.push(root);
            texts.push(new StringBuilder());
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    JSONObject element = new JSONObject();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    objects.push(element);
                    texts.push(new StringBuilder());
                } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
                        || event == XmlPullParser.ENTITY_REF) {
                    // Text between child elements is gathered too and ends up under the parent's
                    // "content". Whitespace between tags is collected but trimmed away at the end
                    // tag.
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    JSONObject element = objects.pop();
                    String text = texts.pop().toString().trim();
                    Object value;
                    // An element with no attributes and no children becomes its text:
                    // <title>News</title> gives "title": "News", and an empty <br/> gives an empty
                    // string.
                    if (element.length() == 0) {
                        value = text;
                    } else {
                        if (!text.equals("")) {
                            element.put("content", text);
                        }
                        value = element;
                    }
                    JSONObject parent = objects.peek();
                    String name = parser.getName();
                    // With three <item> siblings, the first is stored directly, the second turns
                    // the entry into an array of both, and the third is appended to that array.
                    Object existing = parent.opt(name);
                    if (existing == null) {
                        parent.put(name, value);
                    } else if (existing instanceof JSONArray) {
                        ((JSONArray) existing).put(value);
                    } else {
                        parent.put(name, new JSONArray().put(existing).put(value));
                    }
                }
            }
            // The result nests the document element under its name, e.g. {"rss": {...}}.
            return root;
        } catch (Exception e) {
            Log.e(LOG_TAG, "xmlToJson " + e);
            return null;
        }
    }

    /**
     * The weekday name, in the device's language, for a day key "mon" to "sun".
     */
    public static String getDayTabName(Context context, String dayKey) {
        try {
            // Only the weekday of the parsed date is used, so the actual date does not matter:
            // "tue" formats as "Tuesday" on an English device. An unparseable key is returned as
            // it is.
            Date day = new SimpleDateFormat("EEE", Locale.US).parse(dayKey);
            return new SimpleDateFormat("EEEE", ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0))
                    .format(day);
        } catch (Exception e) {
            Log.e(LOG_TAG, "getDayTabName " + e);
            return dayKey;
        }
    }
}
