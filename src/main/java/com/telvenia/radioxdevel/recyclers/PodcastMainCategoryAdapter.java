/*
 * Shows top-level podcast categories and opens one category's subcategory screen when tapped. The
 * data is a two-level TreeMap, from main category to period category to podcasts, and the sorted
 * outer keys give the row order. Each row's cover comes from the first podcast of the first period
 * category. The layout is chosen for each holder from the category count and the podcast view's
 * showGrid flag, then read by the holder constructor through layoutId.
 */
package com.telvenia.radioxdevel.recyclers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.fragments.PodcastCategoryFragment;
import com.telvenia.radioxdevel.fragments.PodcastWrapperFragment;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;
import androidx.appcompat.content.res.AppCompatResources;

public class PodcastMainCategoryAdapter extends RecyclerView.Adapter<PodcastMainCategoryAdapter.PodcastMainCategoryViewHolder> {
    /**
     * From this count upward, rows use the list layout unless showGrid is set, and the error image
     * is the launcher icon.
     */
    public static final Integer GRID_THRESHOLD = 4;

    private ArrayList<String> categories = new ArrayList<>();
    private ArrayList<String> allCategories = new ArrayList<>();
    /**
     * The outer key is the main category shown as a row; the inner TreeMap maps each period
     * category to its podcasts.
     */
    private TreeMap<String, TreeMap<String, ArrayList<Podcast>>> podcastsByMainCategory;

    private final RadioTelveniaInterface host;
    private Drawable placeholder;
    private Integer layoutId;

    public class PodcastMainCategoryViewHolder extends RecyclerView.ViewHolder {
        final View rowView;
        String category;

        final AppCompatImageView thumbnailView;
        final AppCompatTextView titleView;

        /**
         * Takes the inner map's first key in sort order, then its first podcast. It tries
         * mainCategoryImage, then categoryImage, then thumbnail, moving on only when the previous
         * one is empty.
         */
        void bindCategory(String category) {
            this.category = category;

            String imageUrl = null;
            if (podcastsByMainCategory.get(category) != null && !podcastsByMainCategory.get(category).isEmpty()) {
                // toArray()[0] of a TreeMap key set is its smallest key.
                String periodCategory = (String) podcastsByMainCategory.get(category).keySet().toArray()[0];
                imageUrl = podcastsByMainCategory.get(category).get(periodCategory).get(0).mainCategoryImage;
                if (imageUrl.equals("")) {
                    imageUrl = podcastsByMainCategory.get(category).get(periodCategory).get(0).categoryImage;
                }
                if (imageUrl.equals("")) {
                    imageUrl = podcastsByMainCategory.get(category).get(periodCategory).get(0).thumbnail;
                }
            }
            // Picasso rejects an empty path, so a missing URL is replaced with a non-empty string;
            // the error image set below is shown when a load fails.
            if(imageUrl == null || TextUtils.isEmpty(imageUrl))
                imageUrl = "asd";
            Picasso.with(rowView.getContext()).load(imageUrl).transform(ImageUtils.createResizeTransformation()).placeholder(AppCompatResources.getDrawable(rowView.getContext(), R.drawable.grey_background)).error(placeholder).into(thumbnailView);

            titleView.setText(category);
        }

        PodcastMainCategoryViewHolder(View view) {
            super(view);
            rowView = view;
            thumbnailView = view.findViewById(R.id.podcast_category_thumbnail_imageview);
            titleView = view.findViewById(R.id.podcast_category_title_textview);

            // Only the list layout gets the list text colour and, for kisskiss, a thumbnail 1.78
            // times wider: 90 px becomes 160.2, truncated to 160 px.
            if(layoutId == R.layout.fragment_podcast_category_item) {
                titleView.setTextColor(MainActivity.listTextColor2);
                if(MainActivity.isKissKissVersion()) {
                    thumbnailView.getLayoutParams().width *= 1.78;
                }
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + category + "'";
        }
    }

    @Override
    public PodcastMainCategoryAdapter.PodcastMainCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RadioView radioView = RadioTelveniaApplication.getRadioResult().getPodcastView();
        // Example: 5 categories with showGrid false give fragment_podcast_category_item; 3
        // categories, or showGrid true, give fragment_podcast_category_item_2.
        layoutId = categories.size() >= GRID_THRESHOLD && !radioView.showGrid ? R.layout.fragment_podcast_category_item : R.layout.fragment_podcast_category_item_2;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PodcastMainCategoryAdapter.PodcastMainCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PodcastMainCategoryAdapter.PodcastMainCategoryViewHolder holder, final int position) {
        // category is captured at each bind, so the click opens the inner map of the row the
        // holder showed at that bind.
        String category = categories.get(position);
        holder.bindCategory(category);
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    FragmentTransaction transaction;
                    PodcastCategoryFragment fragment;
                    String fragmentTAG;
                    int wrapperAnchor;
                    // Podcast versions push onto the podcast tab's wrapper, and others onto the
                    // menu tab's. The new fragment goes on the back stack, so back returns to this
                    // list.
                    if (MainActivity.isPodcastVersion()) {
                        transaction = ((PodcastWrapperFragment) host.getFragmentAt(MainActivity.podcastTabIndex)).getChildFragmentManager().beginTransaction();
                        fragment = PodcastCategoryFragment.newInstanceWithPodcasts(podcastsByMainCategory.get(category), category);
                        fragmentTAG = PodcastCategoryFragment.TAG;
                        wrapperAnchor = R.id.podcast_wrapper_anchor;
                    } else {
                        transaction = ((MenuWrapperFragment) host.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager().beginTransaction();
                        fragment = PodcastCategoryFragment.newInstanceWithPodcasts(podcastsByMainCategory.get(category), category);
                        fragmentTAG = PodcastCategoryFragment.TAG;
                        wrapperAnchor = R.id.menu_wrapper_anchor;
                    }

                    transaction
                            .replace(wrapperAnchor, fragment, fragmentTAG)
                            .addToBackStack(fragmentTAG)
                            .commit();
                }
            }
        });
    }

    /**
     * Replaces the map and the keys together; allCategories and placeholder stay as the
     * constructor set them.
     */
    public void updateData(final TreeMap<String, TreeMap<String, ArrayList<Podcast>>> podcastsByMainCategory) {
        this.podcastsByMainCategory = podcastsByMainCategory;
        this.categories = new ArrayList<>(podcastsByMainCategory.keySet());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * host is cast to MainActivity for its resources, so it must be a MainActivity.
     */
    public PodcastMainCategoryAdapter(TreeMap<String, TreeMap<String, ArrayList<Podcast>>> podcastsByMainCategory, RadioTelveniaInterface host) {
        this.podcastsByMainCategory = podcastsByMainCategory;
        this.categories.addAll(podcastsByMainCategory.keySet());
        this.host = host;

        allCategories.addAll(categories);

        // With fewer than GRID_THRESHOLD categories, the error image is the default news cover
        // bitmap, or the audio cover when there is none.
        if(categories.size() >= GRID_THRESHOLD)
            placeholder = ((MainActivity)host).getResources().getDrawable(R.mipmap.ic_launcher);
        else {
            Bitmap placeholderBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapNewsCover();
            if(placeholderBitmap == null)
                placeholderBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapAudioCover();
            placeholder = new BitmapDrawable(((MainActivity)host).getResources(), placeholderBitmap);
        }
     }

    private static final String TAG = "n";
}
