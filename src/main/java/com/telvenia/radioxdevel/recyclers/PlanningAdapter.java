/*
 * Shows a day's radio schedule in a RecyclerView, with a text filter and a badge on the show that
 * is on air. The adapter keeps two lists: allPlannings holds every planning of the day, and
 * visiblePlannings is what the list draws; filter rebuilds the second from the first. replaceData
 * swaps the full list and the day tag on the main thread. Each bind asks DashboardFragment for the
 * current planning to decide whether the on-air badge shows. Tapping a row opens
 * PlanningDetailsFragment inside the wrapper fragment of the planning tab or the menu tab, and
 * adds it to the back stack.
 */
package com.telvenia.radioxdevel.recyclers;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.fragments.DashboardFragment;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.fragments.PlanningDetailsFragment;
import com.telvenia.radioxdevel.fragments.PlanningFragmentWrapper;
import com.telvenia.radioxdevel.fragments.PlayFragment;
import com.telvenia.radioxdevel.models.Planning;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Locale;

import net.fluidstream.radiokisskiss.R;

public class PlanningAdapter extends RecyclerView.Adapter<PlanningAdapter.PlanningViewHolder> {
    /**
     * Full unfiltered list, which filter reads and which replaceData and the constructor fill. It
     * is a separate list, so clearing visiblePlannings in filter does not lose any item.
     */
    private ArrayList<Planning> allPlannings = new ArrayList<>();
    /**
     * Backing list for getItemCount and onBindViewHolder. It is the same list object the
     * constructor received, so the clear and add calls in filter change the caller's list as well.
     */
    private final ArrayList<Planning> visiblePlannings;

    private final RadioTelveniaInterface host;
    /**
     * Day key of the shown schedule. bindPlanning compares it with
     * PlayFragment.getCurrentDayKey(), and the click handler passes it to the details fragment.
     */
    private String selectedTag;
    private Planning selectedPlanning;

    /**
     * Keeps plannings whose title or start hour contains the text, ignoring case, with both sides
     * lowercased in the default locale. For example "08" keeps a planning starting "08:30:00" even
     * when its title has no "08"; an empty text restores every item.
     */
    public void filter(String text) {
        String filterString = text.toLowerCase(Locale.getDefault());
        //clear the filterList in order to start a new filtering
        this.visiblePlannings.clear();

        //the search text is empty so the recyclerview will display the full items
        if(filterString.length() == 0) {
            this.visiblePlannings.addAll(allPlannings);
        } else {
            for(Planning planning: allPlannings) {
                if(planning.title.toLowerCase(Locale.getDefault()).contains(filterString) ||  planning.hourStart.toLowerCase(Locale.getDefault()).contains(filterString)) {
                    this.visiblePlannings.add(planning);
                }
            }
        }

        //notify to the adapter that the data have been changed so it will draw again the RecyclerView
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one schedule row and the planning last bound to it; the click listener
     * reads that planning when the row is tapped.
     */
    public class PlanningViewHolder extends RecyclerView.ViewHolder {
        Planning planning;
        final View rowView;

        final CardView onAirCard;
        final AppCompatImageView thumbnailView;
        final AppCompatImageView secondThumbnailView;
        final AppCompatImageView thirdThumbnailView;
        final AppCompatTextView titleView;
        final AppCompatTextView hourView;

        /**
         * Fills one row with up to three cover images, the title, the on-air badge and the hour
         * text.
         */
        void bindPlanning(Planning planning) {
            this.planning = planning;

            int tempImageDimension;

            //imposto la copertina del planning
            String imageUrl = null;
            // Prefers thumbnail over image, and an empty string counts as absent. With neither,
            // the launcher icon is set directly and nothing is loaded.
            if(planning.thumbnail != null && !planning.thumbnail.equals(""))
                imageUrl = planning.thumbnail;
            else if(planning.image != null && !planning.image.equals(""))
                imageUrl = planning.image;

            if(imageUrl != null)
                Picasso.with(rowView.getContext())
                        .load(imageUrl)
                        .transform(ImageUtils.createResizeTransformation())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(thumbnailView);
            else
                thumbnailView.setImageResource(R.mipmap.ic_launcher);

            //imposto la copertina del secondo planning
            String imageUrl2 = null;
            // The second and third covers also treat the literal text "null" as absent. With no
            // URL the view is set to GONE, so it takes no room in the row.
            if(planning.thumbnail2 != null && !planning.thumbnail2.equals("") && !planning.thumbnail2.equals("null"))
                imageUrl2 = planning.thumbnail2;
            else if(planning.image2 != null && !planning.image2.equals("") && !planning.image2.equals("null"))
                imageUrl2 = planning.image2;

            if(imageUrl2 != null) {
                secondThumbnailView.setVisibility(View.VISIBLE);
                Picasso.with(rowView.getContext())
                        .load(imageUrl2)
                        .transform(ImageUtils.createResizeTransformation())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(secondThumbnailView);

            }
            else
                secondThumbnailView.setVisibility(View.GONE);


            //imposto la copertina del terzo planning
            String imageUrl3 = null;
            if (planning.thumbnail3 != null && !planning.thumbnail3.equals("") && !planning.thumbnail3.equals("null"))
                imageUrl3 = planning.thumbnail3;
            else if (planning.image3 != null && !planning.image3.equals("") && !planning.image3.equals("null"))
                imageUrl3 = planning.image3;
            // A third cover shrinks all three views to 67% of the configured width. Otherwise all
            // widths go back to full size, which matters because a recycled holder may still carry
            // the reduced width from an earlier bind.
            if (imageUrl3 != null) {
                thirdThumbnailView.setVisibility(View.VISIBLE);
                Picasso.with(rowView.getContext())
                        .load(imageUrl3)
                        .transform(ImageUtils.createResizeTransformation())
                        .placeholder(R.drawable.grey_background)
                        .error(R.mipmap.ic_launcher)
                        .into(thirdThumbnailView);

                //modifico le dimensioni del layout
                tempImageDimension = (int) RadioTelveniaApplication.getAppContext().getResources().getDimension(MainActivity.isTvDevice() ? R.dimen.planning_item_thumbnail_tv_dim : R.dimen.planning_item_thumbnail_dim);
                // Example: a dimension of 150 px gives (int)(150 * 0.67) = (int)100.5 = 100 px.
                int reducedTempImageDimension = (int)(tempImageDimension * 0.67);

                thumbnailView.getLayoutParams().width = reducedTempImageDimension;
                secondThumbnailView.getLayoutParams().width = reducedTempImageDimension;
                thirdThumbnailView.getLayoutParams().width = reducedTempImageDimension;
            }
            else {
                tempImageDimension = (int) RadioTelveniaApplication.getAppContext().getResources().getDimension(MainActivity.isTvDevice() ? R.dimen.planning_item_thumbnail_tv_dim : R.dimen.planning_item_thumbnail_dim);
                thumbnailView.getLayoutParams().width = tempImageDimension;
                secondThumbnailView.getLayoutParams().width = tempImageDimension;
                thirdThumbnailView.getLayoutParams().width = tempImageDimension;
                thirdThumbnailView.setVisibility(View.GONE);
            }

            titleView.setText(planning.title);

            MainActivity.isTvDevice();

            // Looked up at each bind, so the badge follows the show on air and the planning
            // objects of the latest response.
            selectedPlanning = DashboardFragment.getCurrentPlanning();


            //visualizza il cardview solo se il planning è quello in onda
            if(selectedPlanning != null && planning == selectedPlanning  && PlayFragment.getCurrentDayKey().equals(selectedTag)) {
                // The badge needs the very same planning object and the adapter's day matching the
                // play day. So the same show listed under another day gets no badge.
                onAirCard.setVisibility(View.VISIBLE);
            }
            else {
                onAirCard.setVisibility(View.GONE);
            }

            //imposto l'ora
            if(planning.extra == null || planning.extra.equals("")) {
                // Shows the first five characters of hourStart, so "08:30:00" becomes "08:30". A
                // string shorter than five characters throws here and is then shown whole.
                try {
                    hourView.setText(planning.hourStart.substring(0, 5));
                } catch(StringIndexOutOfBoundsException stringIndexOutOfBoundsException) {
                    hourView.setText(planning.hourStart);
                }
            }
            else {
                // A non-empty extra replaces the hour text entirely.
                String cleanHour = planning.extra;
                hourView.setText(cleanHour);
            }
        }

        /**
         * Looks up the row's views once per holder and gives the title and hour the shared list
         * text colour.
         */
        PlanningViewHolder(View view) {
            super(view);
            rowView = view;
            onAirCard = view.findViewById(R.id.planning_onair_cardview);
            thumbnailView = view.findViewById(R.id.planning_thumbnail_imageview);
            secondThumbnailView = view.findViewById(R.id.planning_thumbnail_imageview_2);
            thirdThumbnailView = view.findViewById(R.id.planning_thumbnail_imageview_3);
            titleView = view.findViewById(R.id.planning_title_textview);
            hourView = view.findViewById(R.id.planning_item_hour_start_textview);
            titleView.setTextColor(MainActivity.listTextColor2);
            hourView.setTextColor(MainActivity.listTextColor2);
        }

        @Override
        public String toString() {
            // Reads planning.title, so it expects bindPlanning to have run first.
            return super.toString() + " '" + planning.title + "'";
        }
    }

    @Override
    public PlanningAdapter.PlanningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The TV layout takes priority over the kisskiss layout, which takes priority over the
        // default one.
        int layoutId = MainActivity.isTvDevice() ? R.layout.fragment_planning_item_tv : (MainActivity.isKissKissVersion() ? R.layout.fragment_planning_item_kisskiss : R.layout.fragment_planning_item);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new PlanningViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlanningAdapter.PlanningViewHolder holder, final int position) {
        holder.bindPlanning(visiblePlannings.get(position));
        // The listener is set again on each bind and reads holder.planning at click time, so it
        // opens whatever planning the holder shows then. A null host makes the click do nothing.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) {
                    FragmentTransaction transaction;
                    PlanningDetailsFragment fragment;
                    String fragmentTAG;
                    int wrapperAnchor;
                    // Layout 6 opens the details in the planning tab's wrapper, and other versions
                    // use the menu tab's wrapper. host.getFragmentAt must return that wrapper
                    // type, or the cast throws.
                    if (MainActivity.isLayout6Version()) {
                        transaction = ((PlanningFragmentWrapper) host.getFragmentAt(MainActivity.planningTabIndex)).getChildFragmentManager().beginTransaction();
                        fragment = PlanningDetailsFragment.newInstanceWithArgs(holder.planning, selectedTag);
                        fragmentTAG = PlanningDetailsFragment.logTag;
                        wrapperAnchor = R.id.planning_wrapper_anchor;
                    } else {
                        transaction = ((MenuWrapperFragment) host.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager().beginTransaction();
                        fragment = PlanningDetailsFragment.newInstanceWithArgs(holder.planning, selectedTag);
                        fragmentTAG = PlanningDetailsFragment.logTag;
                        wrapperAnchor = R.id.menu_wrapper_anchor;
                    }
                    // replace together with addToBackStack under the same tag lets back navigation
                    // return to the schedule list.
                    transaction
                            .replace(wrapperAnchor, fragment, fragmentTAG)
                            .addToBackStack(fragmentTAG)
                            .commit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.visiblePlannings.size();
    }

    /**
     * Posts to the main looper, so it can be called from any thread and notifyDataSetChanged runs
     * on the UI thread. It refills only allPlannings and the day tag; visiblePlannings keeps its
     * contents until filter is called.
     */
    public void replaceData(final ArrayList<Planning> plannings, final String dayTag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                allPlannings.clear();
                allPlannings.addAll(plannings);
                selectedTag = dayTag;
                notifyDataSetChanged();
            }
        });
    }




    /**
     * visiblePlannings is the passed list itself, while allPlannings gets a copy of its items. The
     * two start with the same items but are distinct lists.
     */
    public PlanningAdapter(ArrayList<Planning> plannings, RadioTelveniaInterface host, String dayTag) {
        this.visiblePlannings = plannings;
        this.host = host;
        this.allPlannings.addAll(plannings);
        this.selectedTag = dayTag;
    }

    private static final String TAG = "l";
}
