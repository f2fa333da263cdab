/*
 * Shows a filterable list of news items and routes taps to a pager, a video link or a plain link.
 * The constructor copies the given list into a private master list and keeps the given list itself
 * as the displayed one. filter rebuilds that shared list in place from the master copy, so the
 * caller who passed it in sees the change. Each NewsViewHolder binds one item, loading its cover
 * through Picasso with a default cover as fallback and choosing the date and label views by the
 * adapter's category. updateNews replaces only the master list; the displayed list changes on the
 * next filter call.
 */
package com.telvenia.radioxdevel.recyclers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.PlayVideoActivity;
import com.telvenia.radioxdevel.RadioInterface;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.fragments.NewsPagerFragment;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.fragments.WebViewFragment;
import com.telvenia.radioxdevel.models.News;
import com.telvenia.radioxdevel.utils.ImageUtils;
import com.telvenia.radioxdevel.utils.MyBass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

import org.apache.commons.lang3.StringUtils;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder>
{
    private static final String TAG = "k";

    /**
     * Master copy of all items; filter reads it and never changes it.
     */
    private ArrayList<News> news = new ArrayList<>();

    /**
     * Items currently shown; this is the caller's own list, cleared and refilled by filter, and
     * every position in onBindViewHolder and the click handler indexes into it.
     */
    private final ArrayList<News> filteredNews;

    private final RadioInterface activity;

    /**
     * Never null after construction, because null becomes the empty string; "event" changes both
     * the inflated layout and what bind puts in the date and label views.
     */
    private String category;

    private Drawable defaultCover;

    public class NewsViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Item last bound to this holder; the click listener reads its links when the row is
         * tapped.
         */
        News news;
        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatImageView playIconView;
        final AppCompatTextView pubDateView;
        final AppCompatTextView titleView;
        final AppCompatTextView focusLayer;

        final AppCompatTextView categoryView;

        NewsViewHolder(View item)
        {
            super(item);

            itemView = item;
            thumbnailView = item.findViewById(R.id.news_img_imageview);
            playIconView = item.findViewById(R.id.news_item_play_imageview);
            pubDateView = item.findViewById(R.id.news_pub_date_textview);
            titleView = item.findViewById(R.id.news_title_textview);
            focusLayer = item.findViewById(R.id.news_focus_layer);

            categoryView = item.findViewById(R.id.news_category_textview);

            // The highlight appears only on TV devices; resource 0 clears the background when
            // focus leaves.
            item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(MainActivity.isTvDevice())
                    {
                        focusLayer.setBackgroundResource(hasFocus ? R.drawable.focus_background : 0);
                    }
                }
            });
        }

        /**
         * Parses a date made of weekday name, day, month, year, time and zone, and rewrites it as
         * full weekday, day, full month name and year; if parsing fails the input comes back
         * unchanged apart from a capitalized first letter.
         */
        private String formatPubDate(String s)
        {
            // Pattern letter Z reads a numeric offset such as +0100; when the string carries the
            // zone name GMT or PDT, z is used so the name is parsed instead.
            String tz = "Z";
            if(s.contains("GMT") || s.contains("PDT"))
            {
                tz = "z";
            }
            String format = "EEE, dd MMM yyyy hh:mm:ss " + tz;
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            try {
                Date date = sdf.parse(s);

                // No locale is passed here, so weekday and month names follow the device's default
                // locale, while parsing uses the US locale.
                DateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy");
                String dat = dateFormat.format(date);
                s = dat;
            }
            catch (java.text.ParseException err)
            {
                Log.e(TAG, err.toString());
            }

            return StringUtils.capitalize(s);
        }

        /**
         * Each optional view is hidden when its field is empty, so a recycled row shows no
         * leftover text from the item it held before.
         */
        void bind(News news)
        {
            this.news = news;

            Log.d(TAG, "news "+news);

            // The cover follows the shared rule in NewsCategoryAdapter: a video thumbnail for an
            // embed link, otherwise the item's url.
            String coverUrl = NewsCategoryAdapter.getCoverUrl(news);

            Log.d(TAG, "getNewsCoverUrl "+coverUrl);

            // Picasso does not accept an empty path, so a dummy one makes it fall back to the error image
            if (TextUtils.isEmpty(coverUrl))
            {
                coverUrl = "asd";
            }

            Picasso.with(itemView.getContext())
                    .load(coverUrl)
                    .transform(ImageUtils.createResizeTransformation())
                    .placeholder(androidx.appcompat.content.res.AppCompatResources.getDrawable(RadioTelveniaApplication.getAppContext(), R.drawable.grey_background))
                    .error(defaultCover)
                    .into(thumbnailView);

            // The play icon may be absent from the inflated layout; when present it shows only for
            // items with a video link.
            if(playIconView != null)
            {
                playIconView.setVisibility(TextUtils.isEmpty(news.videoLink) ? View.GONE : View.VISIBLE);
            }

            // Non-event rows show the formatted publication date; event rows show the raw start
            // date and a category badge instead.
            if(!category.equals("event"))
            {
                if (!TextUtils.isEmpty(news.pubDate))
                {
                    pubDateView.setVisibility(View.VISIBLE);
                    pubDateView.setText(formatPubDate(news.pubDate));
                }
                else
                {
                    pubDateView.setVisibility(View.GONE);
                }
            }
            else
            {
                if(TextUtils.isEmpty(news.startdate))
                {
                    pubDateView.setVisibility(View.GONE);
                }
                else
                {
                    pubDateView.setVisibility(View.VISIBLE);
                    pubDateView.setText(news.startdate);
                }

                if(!TextUtils.isEmpty(news.label))
                {
                    // The badge text is the value between the content key and the rel key, so a
                    // label containing "content":"Musica","rel": yields Musica; substringBetween
                    // returns null when either marker is missing.
                    String s = StringUtils.substringBetween(news.label, "\"content\":\"", "\",\"rel\":");
                    categoryView.setVisibility(View.VISIBLE);
                    categoryView.setText(s);
                    // A music badge uses the meter colours; every other label uses the
                    // segmented-control colours.
                    if("musica".equalsIgnoreCase(s))
                    {
                        categoryView.setTextColor(MainActivity.meterBackgroundColor);
                        categoryView.setBackgroundColor(MainActivity.meterColor);
                    }
                    else
                    {
                        categoryView.setTextColor(MainActivity.segmentedControlTextColor);
                        categoryView.setBackgroundColor(MainActivity.segmentedControlColor);
                    }
                }
                else
                {
                    categoryView.setVisibility(View.GONE);
                }
            }

            if(TextUtils.isEmpty(news.title))
            {
                titleView.setVisibility(View.GONE);
            }
            else
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(news.title);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + news.title + "'";
        }
    }

    /**
     * The displayed list and the master list start with the same items, the master list as a
     * separate copy.
     */
    public NewsAdapter(ArrayList<News> filteredNews, RadioInterface activity, String category)
    {
        this.filteredNews = filteredNews;
        this.activity = activity;
        this.category = category == null ? "" : category;
        news.addAll(filteredNews);

        // The news cover bitmap is preferred; the audio cover bitmap is used only when it is null.
        Bitmap defaultBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapNewsCover();

        if(defaultBitmap == null)
        {
            defaultBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapAudioCover();
        }

        // The cast requires the RadioInterface to be a MainActivity, otherwise it throws
        // ClassCastException.
        defaultCover = new BitmapDrawable(((MainActivity)activity).getResources(), defaultBitmap);
    }

    /**
     * Matches case-insensitively on title or raw publication date, so the query "rock" keeps an
     * item titled "Rock Night"; an empty query restores every master item.
     */
    public void filter(String text)
    {
        text = text.toLowerCase(Locale.getDefault());

        // Clearing first means the result depends only on the master list and this query, not on
        // earlier filters.
        filteredNews.clear();

        if(text.length() == 0)
        {
            filteredNews.addAll(news);
        }
        else
        {
            for(News news_ : news)
            {
                if(news_.title.toLowerCase(Locale.getDefault()).contains(text) || news_.pubDate.toLowerCase(Locale.getDefault()).contains(text))
                {
                    filteredNews.add(news_);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final NewsAdapter.NewsViewHolder holder, final int position)
    {
        // Binds from the displayed list, so the item at a position changes whenever filter
        // rebuilds it.
        holder.bind(filteredNews.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(activity != null)
                {
                    RadioTelveniaApplication.logEvent("NEWS_display_details");

                    News news_ = holder.news;
                    final String videoLink = news_.videoLink;
                    final String link = news_.link;

                    // When MainActivity.isEnabled is true, every tap opens the pager at this
                    // position over the displayed list; otherwise an embed video link wins over a
                    // plain link, and an item with neither does nothing.
                    if(MainActivity.isEnabled())
                    {
                        activity.showFragment(NewsPagerFragment.newInstance(filteredNews, position, -1, "", category));
                    }
                    else if(!TextUtils.isEmpty(videoLink) && videoLink.toLowerCase().contains("youtube.com/embed/"))
                    {
                        {
                            // If the play tab's fragment exists, stop is called on MyBass.instance
                            // and on that fragment's player before the video opens, and the video
                            // activity's wasPlaying flag is set to false.
                            PlayFragment playFrag = (PlayFragment) activity.getFragmentAt(MainActivity.radioTabIndex);
                            if (playFrag != null)
                            {
                                MyBass.instance.stop();
                                playFrag.stopPlayer();

                                PlayVideoActivity.setWasPlaying(false);
                            }
                        }

                        // The link opens 250 ms later, posted to the looper of the thread running
                        // onClick.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.openLink(videoLink);
                            }
                        }, 250L);
                    }
                    else if((link != null) && !link.equals("null") && !link.equals(""))
                    {
                        // Off TV the link goes to openLink; on TV it opens in a
                        // WebViewFragment.
                        if(!MainActivity.isTvDevice())
                        {
                            activity.openLink(link);
                        }
                        else
                        {
                            activity.showFragment(WebViewFragment.newInstance(link));
                        }
                    }
                }
            }
        });
    }

    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Event lists inflate the second item layout; this check ignores case.
        int layoutId = category.equalsIgnoreCase("event") ? R.layout.fragment_news_item_2 : R.layout.fragment_news_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        // Counts the displayed list, not the master list.
        return filteredNews.size();
    }

    /**
     * The items are copied in, so later changes to the argument list do not reach the master list.
     */
    public void updateNews(ArrayList<News> news)
    {
        this.news.clear();
        this.news.addAll(news);
        notifyDataSetChanged();
    }
}
