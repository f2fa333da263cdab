/*
 * Lists dashboard items with an icon, an optional date, a title and an optional subtitle, and lets
 * the caller narrow them by text. Two lists back it: allItems is a copy made at construction, and
 * visibleItems is the very list passed in. filter clears visibleItems and refills it from
 * allItems, and getItemCount and binding read visibleItems. The column count chosen at
 * construction selects a one- or multi-column row layout, and each row's tap action comes from its
 * item's own clickListener.
 */
package com.telvenia.radioxdevel.recyclers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.DashboardItem;

import java.util.ArrayList;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder> {
    private static final String TAG = "c";

    /**
     * Not a copy: filter empties and refills the caller's list object itself.
     */
    private final ArrayList<DashboardItem> visibleItems;
    private ArrayList<DashboardItem> allItems = new ArrayList<>();
    private final RadioTelveniaInterface listener;

    private Boolean enabled = Boolean.FALSE;
    private final int columnCount;
    private Integer layoutRes;


    public DashboardAdapter(ArrayList<DashboardItem> m, final RadioTelveniaInterface listener) {
        this(m,listener,1);
    }

    /**
     * Only allItems changes here; the rows shown change on the next filter call.
     */
    public void setItems(ArrayList<DashboardItem> x) {
        allItems.clear();
        allItems.addAll(x);
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on title or subtitle in the default locale; an empty string
     * restores every item. For example, "Rock" becomes "rock" and keeps an item titled "Classic
     * Rock Hits".
     */
    public void filter(final String text) {
        String charText = text.toLowerCase(Locale.getDefault());
        visibleItems.clear();
        if (charText.length() == 0) {
            visibleItems.addAll(allItems);
        } else {
            for (DashboardItem wp : allItems) {
                if (wp.title.toLowerCase(Locale.getDefault()).contains(charText) || wp.subTitle.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleItems.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public DashboardAdapter(ArrayList<DashboardItem> m, final RadioTelveniaInterface listener, int columns) {
        this.visibleItems = m;
        this.listener = listener;
        allItems.addAll(m);
        columnCount = columns;
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A columnCount of 1 or less uses the single-column row (the two-argument constructor
        // passes 1); 2 or more uses the second layout.
        layoutRes = columnCount<=1 ? R.layout.fragment_dashboard_item : R.layout.fragment_dashboard_item_2;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);

        return new DashboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DashboardViewHolder holder, int position) {
        holder.bind(visibleItems.get(position));
        // Items without a clickListener get any listener left from a previous item cleared here.
        holder.itemView.setOnClickListener(holder.item.clickListener);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public class DashboardViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final FrameLayout iconLayout;
        final AppCompatImageView iconView;
        final AppCompatTextView dateView;
        final AppCompatTextView titleView;
        final AppCompatTextView subtitleView;

        DashboardItem item;

        void bind(DashboardItem item) {
            this.item = item;

            // The literal text "null" also counts as no icon, alongside null and empty, and shows
            // the launcher icon without starting a request.
            if (item.iconUrl==null || item.iconUrl.equals("null") || item.iconUrl.equals("")) {
                iconView.setImageResource(R.mipmap.ic_launcher);
            } else {
                // Cached on disk in every form and shown without resizing transforms, with the
                // launcher icon if loading fails.
                Glide.with(itemView.getContext())
                        .load(item.iconUrl)
                        .error(R.mipmap.ic_launcher)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontTransform()
                        .into(iconView);
            }

            // Visibility is set both ways because a recycled holder may still carry the state of
            // the previous item.
            if (item.date!=null) {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(item.date);
            } else dateView.setVisibility(View.GONE);
            titleView.setText(item.title);
            if (item.subTitle==null || item.subTitle.equals("")) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(item.subTitle);
            }
        }

        DashboardViewHolder(View view) {
            super(view);
            itemView = view;
            iconLayout = (FrameLayout) view.findViewById(R.id.item_icon_layout);
            iconView = (AppCompatImageView) view.findViewById(R.id.item_icon_imageview);
            dateView = (AppCompatTextView) view.findViewById(R.id.item_date_textview);
            titleView = (AppCompatTextView) view.findViewById(R.id.item_title_textview);
            subtitleView = (AppCompatTextView) view.findViewById(R.id.item_subtitle_textview);

            // Colours are applied once per holder, since they come from static MainActivity fields
            // rather than from the item.
            dateView.setTextColor(MainActivity.listTextColor2);
            titleView.setTextColor(MainActivity.listTextColor1);
            subtitleView.setTextColor(MainActivity.listTextColor2);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + item.title + "'";
        }
    }
}
