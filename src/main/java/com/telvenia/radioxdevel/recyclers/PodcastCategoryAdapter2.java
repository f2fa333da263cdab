/*
 * Shows podcast categories as rows or grid tiles, and opens a category's podcast list when tapped.
 * Everything comes from a TreeMap from category name to its podcasts. The sorted key set gives the
 * row order, and the first podcast of each category supplies the cover and the description.
 * onCreateViewHolder picks the row layout from the device type and displayMode, and the holder
 * constructor reads that choice, so layoutId must be set before each holder is built. updateData
 * swaps the map and the key list together.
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
import com.telvenia.radioxdevel.RadioInterface;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.fragments.PodcastListFragment;
import com.telvenia.radioxdevel.fragments.PodcastWrapperFragment;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * {@link RecyclerView.Adapter} that can display podcast categories.
 * Ha bisogno della classe TreeMap<String, ArrayList<Podcast>> podcastsByCategory
 */
public class PodcastCategoryAdapter2 extends RecyclerView.Adapter<PodcastCategoryAdapter2.PodcastCategoryViewHolder> {
    /**
     * With this many categories or more, the constructor uses the launcher icon as the error image
     * instead of a cover bitmap.
     */
    public static final Integer GRID_THRESHOLD = 4;
    /**
     * Category names in TreeMap key order. A row's index here equals the index of its key in
     * podcastsByCategory, which the click handler relies on when it passes position.
     */
    private ArrayList<String> categories = new ArrayList<>();
    private ArrayList<String> allCategories = new ArrayList<>();
    private TreeMap<String, ArrayList<Podcast>> podcastsByCategory;

    private final RadioInterface host;
    /**
     * A value of 1 selects fragment_podcast_category_item on non-TV devices; any other value
     * selects fragment_podcast_category_item_2.
     */
    private int displayMode;
    /**
     * Set by onCreateViewHolder just before each holder is built, and read by the holder
     * constructor.
     */
    private Integer layoutId;
    /**
     * Error image for failed cover loads, chosen once in the constructor.
     */
    private Drawable placeholder;
    private String mediaType = "audio";

    public class PodcastCategoryViewHolder extends RecyclerView.ViewHolder {
        final View rowView;
        String category;

        final AppCompatImageView thumbnailView;
        final AppCompatTextView layerView;
        final AppCompatTextView titleView;
        final AppCompatTextView descriptionView;

        /**
         * The cover comes from the first podcast's categoryImage, falling back to its thumbnail
         * when that is empty.
         */
        void bindCategory(String category) {
            this.category = category;

            String imageUrl = null;
            if (podcastsByCategory.get(category) != null && !podcastsByCategory.get(category).isEmpty()) {
                imageUrl = podcastsByCategory.get(category).get(0).categoryImage;
                if (imageUrl.equals("")) {
                    imageUrl = podcastsByCategory.get(category).get(0).thumbnail;
                }
            }
            // Picasso rejects an empty path, so a missing or empty URL is replaced with a
            // non-empty string before loading.
            if(TextUtils.isEmpty(imageUrl))
                imageUrl = "asd";
            Picasso.with(rowView.getContext())
                    .load(imageUrl)
                    .transform(ImageUtils.createResizeTransformation())
                    .placeholder(AppCompatResources.getDrawable(rowView.getContext(), R.drawable.grey_background))
                    .error(placeholder)
                    .into(thumbnailView);

            titleView.setText(category);
            // The text is cleared first because holders are recycled. Visibility is only ever set
            // to VISIBLE here, so a view once shown stays visible, with empty text, for a category
            // without a description.
            descriptionView.setText("");
            if (podcastsByCategory.get(category) != null && !podcastsByCategory.get(category).isEmpty()) {
                String description = podcastsByCategory.get(category).get(0).categoryDescription;
                if (!description.equals("")) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(description);
                }
            }
        }

        PodcastCategoryViewHolder(View view) {
            super(view);
            rowView = view;
            thumbnailView = view.findViewById(R.id.podcast_category_thumbnail_imageview);
            layerView = view.findViewById(R.id.podcast_category_layer);
            titleView = view.findViewById(R.id.podcast_category_title_textview);
            descriptionView = view.findViewById(R.id.podcast_category_description_textview);

            // Only the plain list layout gets the list text colour. For kisskiss or video it also
            // gets a wider thumbnail: width *= 1.78 turns 100 px into 178 px, with the result
            // truncated to int.
            if(layoutId == R.layout.fragment_podcast_category_item) {
                titleView.setTextColor(MainActivity.listTextColor2);
                descriptionView.setTextColor(MainActivity.listTextColor2);
                if(MainActivity.isKissKissVersion() || mediaType.equals("video")) {
                    thumbnailView.getLayoutParams().width *= 1.78;
                }
            }
            // On TV, focus draws a focus background on the overlay layer, and losing focus clears
            // it with resource 0.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(MainActivity.isTvDevice()) {
                        layerView.setBackgroundResource(hasFocus ? R.drawable.focus_background : 0);
                    }
                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + category + "'";
        }
    }

    @Override
    public PodcastCategoryAdapter2.PodcastCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Recomputed for every holder, and a TV device overrides displayMode.
        layoutId = MainActivity.isTvDevice() ? R.layout.fragment_podcast_category_item_tv : (displayMode == 1 ? R.layout.fragment_podcast_category_item : R.layout.fragment_podcast_category_item_2);
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PodcastCategoryAdapter2.PodcastCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PodcastCategoryAdapter2.PodcastCategoryViewHolder holder, final int position) {
        holder.bindCategory(categories.get(position));
        // position is captured at bind time and passed along with the whole map, so the list
        // fragment opens the category at that key index.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    FragmentTransaction transaction;
                    PodcastListFragment fragment;
                    String fragmentTAG;
                    int wrapperAnchor;
                    // Podcast versions open the list in the podcast tab's wrapper, and others in
                    // the menu tab's wrapper. host.getFragmentAt must return that wrapper type, or
                    // the cast throws.
                    if (MainActivity.isPodcastVersion()) {
                        transaction = ((PodcastWrapperFragment) host.getFragmentAt(MainActivity.podcastTabIndex)).getChildFragmentManager().beginTransaction();
                        fragment = PodcastListFragment.newInstanceWithMedia(podcastsByCategory, position, mediaType);
                        fragmentTAG = PodcastListFragment.TAG;
                        wrapperAnchor = R.id.podcast_wrapper_anchor;
                    } else {
                        transaction = ((MenuWrapperFragment) host.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager().beginTransaction();
                        fragment = PodcastListFragment.newInstanceWithMedia(podcastsByCategory, position, mediaType);
                        fragmentTAG = PodcastListFragment.TAG;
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
     * Replaces the map and rebuilds categories from its keys; allCategories keeps the keys from
     * the constructor.
     */
    public void updateData(final TreeMap<String, ArrayList<Podcast>> podcastsByCategory) {
        this.podcastsByCategory = podcastsByCategory;
        this.categories = new ArrayList<>(podcastsByCategory.keySet());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * host is cast to MainActivity to reach its resources, so it must be a MainActivity.
     */
    public PodcastCategoryAdapter2(TreeMap<String, ArrayList<Podcast>> podcastsByCategory, RadioInterface host, int displayMode, String mediaType) {
        this.podcastsByCategory = podcastsByCategory;
        this.categories.addAll(podcastsByCategory.keySet());
        this.host = host;

        allCategories.addAll(categories);
        this.displayMode = displayMode;
        this.mediaType = mediaType;

        // Example: with 3 categories the error image is the default news cover bitmap, or the
        // audio cover when there is no news cover; with 4 or more it is the launcher icon.
        if(categories.size() >= GRID_THRESHOLD)
            placeholder = ((MainActivity)host).getResources().getDrawable(R.mipmap.ic_launcher);
        else {
            Bitmap placeholderBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapNewsCover();
            if(placeholderBitmap == null)
                placeholderBitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapAudioCover();
            placeholder = new BitmapDrawable(((MainActivity)host).getResources(), placeholderBitmap);
        }
    }

    private static final String TAG = "m";
}
