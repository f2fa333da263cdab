/*
 * Lists news categories, one row per key of a sorted map from category name to its news items,
 * each row showing a cover from the first item in that category that has one. A tap opens the
 * pager directly when the category has at most one item and MainActivity.isEnabled is true.
 * Otherwise it pushes a NewsListFragment for that position into the menu tab's child fragment
 * stack. The static cover helpers are also used by NewsAdapter for its rows. updateData swaps the
 * map and the row names on the main thread.
 */
package com.telvenia.radioxdevel.recyclers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioInterface;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.fragments.NewsListFragment;
import com.telvenia.radioxdevel.fragments.NewsPagerFragment;
import com.telvenia.radioxdevel.models.News;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

public class NewsCategoryAdapter extends RecyclerView.Adapter<NewsCategoryAdapter.NewsCategoryViewHolder>
{
    private static final String TAG = "j";

    /**
     * Row names in the map's key order, ascending for a TreeMap; replaced by updateData.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Names given to the constructor; updateData leaves them as they were.
     */
    private ArrayList<String> allCategoryNames = new ArrayList<>();

    /**
     * The same map is handed whole to NewsListFragment when a row is tapped.
     */
    private TreeMap<String, ArrayList<News>> newsByCategory;

    private final RadioInterface activity;

    /**
     * Passed on to NewsPagerFragment and NewsListFragment with every navigation from this list.
     */
    private String sourceTag;

    private Drawable defaultCover;

    public class NewsCategoryViewHolder extends RecyclerView.ViewHolder
    {
        final View itemView;
        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;

        String category;

        NewsCategoryViewHolder(View item)
        {
            super(item);

            itemView = item;
            thumbnailView = item.findViewById(R.id.news_category_thumbnail_imageview);
            titleView = item.findViewById(R.id.news_category_title_textview);

            titleView.setTextColor(MainActivity.listTextColor2);

            // On TV the thumbnail area fills the row width and the row's layout switches to
            // vertical orientation.
            if(MainActivity.isTvDevice())
            {
                View imgLayout = item.findViewById(R.id.item_thumbnail_layout);
                imgLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                ((LinearLayout)item.findViewById(R.id.item_layout)).setOrientation(LinearLayout.VERTICAL);
            }
        }

        void bind(String category)
        {
            this.category = category;

            final ArrayList<News> newsOfCategoryCollection = newsByCategory.get(category);
            // Scanning for the first item that has a cover keeps one picture-less item from
            // leaving the category blank.
            String coverUrl = NewsCategoryAdapter.getCategoryCoverUrl(newsOfCategoryCollection, true);

            // Picasso does not accept an empty path, so a dummy one makes it fall back to the error image
            if (TextUtils.isEmpty(coverUrl))
            {
                coverUrl = "asd";
            }

            Picasso.with(itemView.getContext())
                    .load(coverUrl)
                    .transform(ImageUtils.createResizeTransformation())
                    .placeholder(R.drawable.grey_background)
                    .error(defaultCover)
                    .into(thumbnailView);

            titleView.setText(category);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + category + "'";
        }
    }

    /**
     * With the flag false only the first item is read, so the list must not be empty; with true,
     * items are scanned in order, so covers "", "", "b.jpg" give "b.jpg", and the empty string
     * comes back when none has one.
     */
    static String getCategoryCoverUrl(ArrayList<News> items, Boolean getFirstAvailableCoverUrlIfOtherNotAvailable)
    {
        if( getFirstAvailableCoverUrlIfOtherNotAvailable == false)
        {
            return NewsCategoryAdapter.getCoverUrl(items.get(0));
        }
        else
        {
            for (News one: items)
            {
                String coverUrl = getCoverUrl(one);
                if(!TextUtils.isEmpty(coverUrl))
                {
                    return coverUrl;
                }
            }

            return "";
        }
    }

    /**
     * Returns everything after the embed prefix, query string included. For example,
     * ".../embed/abc?rel=0" gives "abc?rel=0". Without the prefix, null comes back.
     */
    private static String extractYoutubeId(String url)
    {
        // Only the form with the www host matches, and the first occurrence is used.
        int start = url.indexOf("www.youtube.com/embed/");
        if (start < 0)
        {
            return null;
        }
        // 22 is the length of "www.youtube.com/embed/"
        String id = url.substring(start + 22, url.length());

        return id;
    }

    /**
     * An embed video link with an id yields a YouTube thumbnail for that id; any other video link,
     * or none, falls back to item.url; with neither the result is empty. A link ending in
     * embed/abc gives the hqdefault image for abc.
     */
    public static String getCoverUrl(News item)
    {
        String coverUrl = "";

        if(!TextUtils.isEmpty(item.videoLink))
        {
            final String id = extractYoutubeId(item.videoLink);

            // Null means the link has no embed prefix; empty means it ends right after the
            // embed prefix.
            if (id == null || TextUtils.isEmpty(id))
            {
                if(!TextUtils.isEmpty(item.url))
                {
                    coverUrl = item.url;
                }
            }
            else
            {
                coverUrl = "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg";
            }
        }
        else
        {
            if(!TextUtils.isEmpty(item.url))
            {
                coverUrl = item.url;
            }
        }
        return coverUrl;
    }

    /**
     * Row names are read once from the map's keys, while the map is kept by reference, so bind
     * sees later changes to it but the row count waits for updateData.
     */
    public NewsCategoryAdapter(TreeMap<String, ArrayList<News>> treeMap, RadioInterface  activity, String sourceTag)
    {
        this.newsByCategory = treeMap;
        this.categoryNames.addAll(treeMap.keySet());

        this.activity = activity;
        this.allCategoryNames.addAll(categoryNames);

        this.sourceTag = sourceTag;

        Bitmap defaultBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapNewsCover();

        if(defaultBitmap == null)
        {
            defaultBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapAudioCover();
        }

        // As in NewsAdapter, activity must be a MainActivity for this cast.
        defaultCover = new BitmapDrawable(((MainActivity)activity).getResources(), defaultBitmap);
    }

    @Override
    public void onBindViewHolder(final NewsCategoryAdapter.NewsCategoryViewHolder holder, final int position)
    {
        // The category for clicks comes from the map's key order, while bind uses categoryNames at
        // the same position; both are built from the same map's keys.
        final String category = (String)newsByCategory.keySet().toArray()[position];
        final ArrayList<News> newsList = newsByCategory.get(category);

        holder.bind( categoryNames.get(position) );

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(newsList != null && newsList.size() <= 1 && MainActivity.isEnabled())
                {
                    activity.showFragment(NewsPagerFragment.newInstance(newsList, 0, -1, "", sourceTag));
                    return;
                }

                if(activity != null)
                {
                    MenuWrapperFragment menuWrapper = (MenuWrapperFragment)activity.getFragmentAt(MainActivity.menuTabIndex);
                    if(menuWrapper != null)
                    {
                        // The list replaces what sits in the menu wrapper's anchor and is added to
                        // the back stack under NewsListFragment.LOG_TAG, so Back returns to the
                        // category rows.
                        FragmentManager childFragmentManager = menuWrapper.getChildFragmentManager();
                        FragmentTransaction ft = childFragmentManager.beginTransaction();
                        Fragment newsListFragment = NewsListFragment.newInstanceWithMap(newsByCategory, position, sourceTag);
                        ft.replace(R.id.menu_wrapper_anchor, newsListFragment, NewsListFragment.LOG_TAG).addToBackStack(NewsListFragment.LOG_TAG).commit();
                    }
                }
            }
        });
    }

    @Override
    public NewsCategoryAdapter.NewsCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_category_item, parent, false);
        return new NewsCategoryViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return categoryNames.size();
    }

    /**
     * Posting to the main looper makes the swap and the notify run on the UI thread even when
     * called from a background thread; the map is assigned, not copied, and allCategoryNames keeps
     * its constructor values.
     */
    public void updateData(final TreeMap<String, ArrayList<News>> newsByCategoryTmp)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                newsByCategory = newsByCategoryTmp;
                categoryNames = new ArrayList<>(newsByCategoryTmp.keySet());
                notifyDataSetChanged();
            }
        });
    }
}
