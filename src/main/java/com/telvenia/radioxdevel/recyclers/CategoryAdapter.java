/*
 * Shows one row per category key of a map from category name to songs, with a thumbnail taken from
 * the first song of that category and the name as title. onCreateViewHolder picks a grid, TV or
 * list layout and stores it in layoutRes, and the holder's constructor then reads that field to
 * decide on the title colour, so the two must run in that order. Tapping a row opens a
 * ChartListFragment2 for the whole map and the tapped index. It goes into the child fragment
 * manager of the chart tab's wrapper, or of the menu tab's wrapper when the chart tab has none.
 */
package com.telvenia.radioxdevel.recyclers;

import android.text.TextUtils;
import android.util.Log;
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
import com.telvenia.radioxdevel.fragments.ChartListFragment2;
import com.telvenia.radioxdevel.fragments.ChartWrapperFragment;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.fluidstream.radiokisskiss.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private static final String TAG = "a";

    /**
     * Row order follows the map's key insertion order, copied into categoryNames, so position n in
     * the list is the n-th key.
     */
    private LinkedHashMap<String, ArrayList<Song>> categoryMap;
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<String> shownCategories = new ArrayList<>();
    private final RadioTelveniaInterface listener;

    /**
     * Set by onCreateViewHolder just before each holder is built, so the holder constructor sees
     * the layout that was inflated for it.
     */
    private Integer layoutRes;


    /**
     * Replaces the map and rebuilds categoryNames from its keys before notifying, so getItemCount
     * and bind both read the new key order.
     */
    public void setCategoryMap(LinkedHashMap<String, ArrayList<Song>> x) {
        categoryMap = x;
        categoryNames = new ArrayList<>(categoryMap.keySet());
        notifyDataSetChanged();
    }


    public CategoryAdapter(LinkedHashMap<String, ArrayList<Song>> m, final RadioTelveniaInterface listener) {
        categoryMap = m;
        categoryNames.addAll(m.keySet());
        this.listener = listener;
        shownCategories.addAll(categoryNames);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Grid layout is used only when the chart view asks for a grid and the device is not a TV;
        // a TV always gets the TV layout, whatever showGrid says.
        if (RadioTelveniaApplication.getRadioResult().getChartView().showGrid && !MainActivity.isTvDevice()) {
            layoutRes = R.layout.fragment_podcast_category_item_2;
        } else if (MainActivity.isTvDevice()) {
            layoutRes = R.layout.fragment_podcast_category_item_tv;
            Log.d(TAG, "onCreateViewHolder 1 ");
        } else {
            layoutRes = R.layout.fragment_podcast_category_item;
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        try {
            // The catch also covers a category whose song list is empty: bind's get(0) throws
            // IndexOutOfBoundsException, the catch logs it, and the click listener below is then
            // not attached for that row.
            holder.bind(categoryNames.get(position));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // position is captured at bind time and passed to ChartListFragment2 as
                        // the index into the map's keys; the chart-tab wrapper is tried first, and
                        // only a null result falls through to the menu tab.
                        ChartWrapperFragment cwf = (ChartWrapperFragment) listener.getFragmentAt(MainActivity.chartTabIndex);
                        if (cwf != null) {
                            FragmentTransaction _fm1 = cwf.getChildFragmentManager().beginTransaction();
                            ChartListFragment2 f2 = ChartListFragment2.newInstanceWithMap(categoryMap, position);
                            String tag1 = ChartListFragment2.LOG_TAG;
                            // Added to the back stack under the fragment's LOG_TAG so Back returns
                            // to this category list.
                            _fm1.replace(R.id.chart_wrapper_anchor, f2, tag1).addToBackStack(tag1).commit();
                        } else {
                            MenuWrapperFragment mwf = (MenuWrapperFragment) listener.getFragmentAt(MainActivity.menuTabIndex);
                            if (mwf == null) return;
                            FragmentTransaction _fm2 = mwf.getChildFragmentManager().beginTransaction();
                            ChartListFragment2 f1 = ChartListFragment2.newInstanceWithMap(categoryMap, position);
                            String tag = ChartListFragment2.LOG_TAG;
                            _fm2.replace(R.id.menu_wrapper_anchor, f1, tag).addToBackStack(tag).commit();
                        }
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return categoryNames.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final AppCompatTextView titleView;
        final AppCompatImageView thumbnail;
        final AppCompatTextView layerView;
        String category;

        void bind(String title) {
            category = title;
            // The first song of the category supplies the image: its categoryImage when that is
            // non-empty, otherwise its own image.
            String imgJpgUrl = categoryMap.get(category).get(0).categoryImage;
            if (imgJpgUrl.equals("")) imgJpgUrl = categoryMap.get(category).get(0).image;

            String imgUrl = imgJpgUrl;

            // non-empty dummy path, so the error image is shown instead of failing on an empty path
            if (TextUtils.isEmpty(imgJpgUrl)) imgUrl = "asd";

            Picasso.with(itemView.getContext())
                    .load(imgUrl)
                    .transform(ImageUtils.createResizeTransformation())
                    .placeholder(R.drawable.grey_background)
                    .error(R.mipmap.ic_launcher)
                    .into(thumbnail);

            titleView.setText(title);
        }

        CategoryViewHolder(View view) {
            super(view);
            itemView = view;
            thumbnail = (AppCompatImageView) view.findViewById(R.id.podcast_category_thumbnail_imageview);
            layerView = (AppCompatTextView) view.findViewById(R.id.podcast_category_layer);
            titleView = (AppCompatTextView) view.findViewById(R.id.podcast_category_title_textview);

            // Only the plain list layout gets listTextColor2 for the title; the grid and TV
            // layouts keep the colour from their XML.
            if (layoutRes == R.layout.fragment_podcast_category_item) {
                titleView.setTextColor(MainActivity.listTextColor2);
            }
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus outlines the row only on TV; losing focus passes 0, which clears the
                    // background.
                    if (MainActivity.isTvDevice()) layerView.setBackgroundResource(hasFocus ? R.drawable.focus_background : 0);
                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + category + "'";
        }
    }
}
