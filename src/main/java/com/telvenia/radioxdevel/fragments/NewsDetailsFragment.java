/*
 * Shows one news item or event: a cover image in a card, a date line, the title, the body text and
 * a share button. Arguments carry the News object plus either a list position or a date text and
 * event type. onCreate unpacks them and onCreateView binds every view. Events show their startdate
 * as given. Other items show pubDate reformatted by formatRfcDate into a long weekday, day, month
 * and year form. On TV devices the card size is derived from the screen width.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.News;
import com.telvenia.radioxdevel.recyclers.NewsCategoryAdapter;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

import org.apache.commons.lang3.StringUtils;

public class NewsDetailsFragment extends Fragment {

    /**
     * final vars, static entities
     */
    public static final String LOG_TAG = "c0";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * private vars
     */
    View rootView;
    CardView cardView;
    ImageView coverImageView;
    ImageView shareImageView;
    TextView dateTextView;
    TextView titleTextView;
    TextView descriptionTextView;
    ImageView playButton;
    TextView darkLayerView;
    private News news;
    private int position;
    private String dateText;
    private String eventType;

    /**
     * interface instance
     */
    private RadioTelveniaInterface listener;

    /**
     * fragment factory and constructor
     */
    public NewsDetailsFragment() {
    }

    public static NewsDetailsFragment newInstance(News news, int position) {
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, news);
        args.putInt(ARG_PARAM2, position);
        fragment.setArguments(args);
        return fragment;
    }

    public static NewsDetailsFragment newInstanceWithTexts(News news, String dateText, String eventType) {
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, news);
        args.putString(ARG_PARAM3, dateText);
        args.putString(ARG_PARAM4, eventType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses in Locale.US and reformats in the default locale with "EEEE d MMMM yyyy", then
     * upper-cases the first letter. For example, "Wed, 19 Sep 2018 15:17:02 GMT" gives "Wednesday
     * 19 September 2018" under an English locale. If parsing fails, the raw text is returned
     * capitalized instead.
     */
    private String formatRfcDate(String dateText) {
        /*
         * e.g. Wed, 19 Sep 2018 15:17:02 GMT
         */
        String ALT_US_FORMAT = "z";
        String US_FORMAT = "Z";
        String DATE_FORMAT = "EEE, dd MMM yyyy hh:mm:ss ";
        // Text naming GMT or PDT is parsed with zone pattern "z" (a zone name); anything else uses
        // "Z", which expects a numeric offset such as +0200.
        String FORMAT = (dateText.contains("GMT") || dateText.contains("PDT")) ? DATE_FORMAT + ALT_US_FORMAT : DATE_FORMAT + US_FORMAT;
        SimpleDateFormat sdf1 = new SimpleDateFormat(FORMAT, Locale.US);
        try {
            Date date = sdf1.parse(dateText);
            // No locale is passed, so weekday and month names follow the device. Capitalizing
            // turns a lowercase form such as French "mercredi" into "Mercredi".
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE d MMMM yyyy");
            return StringUtils.capitalize(sdf2.format(date));
        } catch (ParseException e) {
            Log.e(LOG_TAG, e.toString());
        }
        // If parsing fails, the raw input goes through the same StringUtils.capitalize call instead of being
        // dropped.
        return StringUtils.capitalize(dateText);
    }

    /**
     * Replaces every "T" with a space so "2015-10-31T19:00:00" becomes "2015-10-31 19:00:00",
     * which parses as 24-hour time and formats as "Saturday 31 October 2015" under an English
     * locale. On failure the space-replaced text is returned capitalized.
     */
    private String formatIsoDate(String dateText) {
        /*
         * e.g. "startDate": "2015-10-31T19:00:00"
         */
        String modifiedText = dateText.replaceAll("T", " ");
        String FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf1 = new SimpleDateFormat(FORMAT, Locale.US);
        try {
            Date date = sdf1.parse(modifiedText);
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE d MMMM yyyy");
            return StringUtils.capitalize(sdf2.format(date));
        } catch (ParseException e) {
            Log.e(LOG_TAG, e.toString());
        }
        return StringUtils.capitalize(modifiedText);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RadioTelveniaInterface) {
            listener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            news = (News) getArguments().getSerializable(ARG_PARAM1);
            // Each factory sets only some keys. newInstanceWithTexts leaves position at the getInt
            // default of 0, and newInstance leaves dateText and eventType null.
            position = getArguments().getInt(ARG_PARAM2);
            dateText = getArguments().getString(ARG_PARAM3);
            eventType = getArguments().getString(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_details, container, false);
        coverImageView = rootView.findViewById(R.id.news_details_cover_imageview);
        shareImageView = rootView.findViewById(R.id.news_details_share_imageview);
        dateTextView = rootView.findViewById(R.id.news_details_date_textview);
        titleTextView = rootView.findViewById(R.id.news_details_title_textview);
        descriptionTextView = rootView.findViewById(R.id.news_details_description_textview);
        playButton = rootView.findViewById(R.id.news_details_play_button);
        darkLayerView = rootView.findViewById(R.id.news_details_dark_layer);
        cardView = rootView.findViewById(R.id.news_details_cardview);
        if (MainActivity.isTvDevice()) {
            // The card takes 45% of the screen width, and its height keeps a 16:9 ratio (0.5625).
            // For example, a 960 dp screen gives 432 by 243 dp, which is then converted to pixels;
            // the int casts drop any fraction.
            cardView.getLayoutParams().width = ImageUtils.dpToPx((int) (RadioTelveniaApplication.getScreenWidthDp() * 0.45));
            cardView.getLayoutParams().height = ImageUtils.dpToPx((int) (RadioTelveniaApplication.getScreenWidthDp() * 0.45 * 0.5625));
        }
        // Falls back to the default audio cover when no default news cover is set.
        Bitmap defaultBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapNewsCover();
        if (defaultBitmap == null) {
            defaultBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapAudioCover();
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), defaultBitmap);
        // Glide loads the cover with the application context, so the request follows the app's
        // lifecycle rather than this fragment's. The default drawable is shown if the load fails.
        String imageUrl = NewsCategoryAdapter.getCoverUrl(news);
        ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(RadioTelveniaApplication.getAppContext())
                .load(imageUrl)
                .error(drawable))
                .into(coverImageView);
        if (news.pubDate != null) {
            dateTextView.setText(formatRfcDate(news.pubDate));
        }
        // The equals call is made on the literal, so a null eventType (newInstance) takes the
        // pubDate branch. An event's startdate is shown as given; formatIsoDate is not applied to
        // it.
        if ("event".equals(eventType)) {
            if (! TextUtils.isEmpty(news.startdate)) {
                dateTextView.setText(news.startdate);
            } else {
                dateTextView.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(news.pubDate)) {
                dateTextView.setText(formatRfcDate(news.pubDate));
            } else {
                dateTextView.setVisibility(View.GONE);
            }
        }
        titleTextView.setText(news.title);
        titleTextView.setTextColor(MainActivity.listTextColor1);
        shareImageView.setColorFilter(MainActivity.settingsTintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        // Removes U+FFFC object replacement characters: first those after two newlines so no blank
        // gap remains, then any left alone, then trims. content must be non-null here.
        String trimmedContent = news.content.replaceAll("\\n\\n\\uFFFC", "")
                .replaceAll("\\uFFFC", "")
                .replaceAll("\ufffc", "")
                .trim();
        descriptionTextView.setText(trimmedContent);
        /*
         * handle share image view display
         */
        if (news == null || news.link == null || news.link.equals("")) {
            shareImageView.setVisibility(View.INVISIBLE);
        } else {
            shareImageView.setVisibility(View.VISIBLE);
            shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder shareText = new StringBuilder();
                    // The shared text is the displayed artist if set, then a newline, then the
                    // link. With no artist the text starts with the newline.
                    if (PlayFragment.displayedArtist != null) {
                        shareText.append(PlayFragment.displayedArtist);
                    }
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString() + "\n" + news.link);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_msg)));
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment is detached.
        listener = null;
    }

    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");
    }
}
