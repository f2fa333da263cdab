/*
 * Shows podcast categories, one row per key of a TreeMap from category name to its podcasts, in
 * the map's sorted key order. The first podcast in each category supplies the row's image,
 * preferring categoryImage over thumbnail, and its optional description. With gridThreshold or
 * more categories, the layout follows the podcast view's showGrid setting; with fewer, the second
 * layout is always used. The same count also picks the fallback cover. A tap pushes
 * PodcastListFragment3, with the whole map and the tapped index, into the menu tab's fragment
 * container.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioInterface;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.fragments.MenuWrapperFragment;
import com.telvenia.radioxdevel.fragments.PodcastListFragment3;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import net.fluidstream.radiokisskiss.R;

public class PodcastCategoryAdapter extends RecyclerView.Adapter<PodcastCategoryAdapter.CategoryViewHolder> {
	private static final String logTag = "e";

	/**
	 * For example, 3 categories always use fragment_podcast_category_item_2 and the default news
	 * or audio cover. With 4 or more, the launcher icon is the cover and showGrid picks the
	 * layout.
	 */
	public static final Integer gridThreshold = 4;

	private ArrayList<String> categories = new ArrayList<String>();
	private ArrayList<String> allCategories = new ArrayList<String>();

	private TreeMap<String, ArrayList<Podcast>> podcastsByCategory;

	private Drawable defaultCover;

	private final RadioInterface listener;

	/**
	 * Set by onCreateViewHolder just before a CategoryViewHolder is built, and read by that
	 * holder's constructor. A holder created any other way would read a stale or unset value.
	 */
	private Integer layoutRes;

	public PodcastCategoryAdapter(TreeMap<String, ArrayList<Podcast>> items, RadioInterface _listener) {
		podcastsByCategory = items;

		// TreeMap keys come out in ascending order, so position n is the n-th category name in
		// sorted order.
		categories.addAll(items.keySet());

		listener = _listener;

		allCategories.addAll(categories);
		if (categories.size() >= gridThreshold) {
			defaultCover = ((MainActivity) _listener).getResources().getDrawable(R.mipmap.ic_launcher);
		} else {
			Bitmap bitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapNewsCover();
			if (null == bitmap) {
				// Falls back to the default audio cover when no news cover bitmap is available.
				bitmap = RadioTelveniaApplication.getRadioResult().getDefaultBitmapAudioCover();
			}
			defaultCover = new BitmapDrawable(((MainActivity) _listener).getResources(), bitmap);
		}
	}

	@Override
	public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
		holder.bind(categories.get(position));
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					FragmentTransaction transaction = ((MenuWrapperFragment) listener.getFragmentAt(MainActivity.menuTabIndex)).getChildFragmentManager().beginTransaction();
					// The index is passed together with the full map, so it matches the tapped row
					// only while categories mirrors the map's keys.
					Fragment fragment = PodcastListFragment3.newInstanceWithCategories(podcastsByCategory, position);
					transaction.replace(R.id.menu_wrapper_anchor, fragment, PodcastListFragment3.TAG).addToBackStack(PodcastListFragment3.TAG).commit();
				}
			}
		});
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RadioView podcastView = RadioTelveniaApplication.getRadioResult().getPodcastView();

		if (categories.size() >= gridThreshold) {
			if (!podcastView.showGrid) {
				layoutRes = R.layout.fragment_podcast_category_item;
			} else {
				layoutRes = R.layout.fragment_podcast_category_item_2;
			}
		} else {
			layoutRes = R.layout.fragment_podcast_category_item_2;
		}

		View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		return new CategoryViewHolder(view);
	}

	/**
	 * Replaces both the map and categories. allCategories keeps its earlier contents.
	 */
	public void updateCategories(TreeMap<String, ArrayList<Podcast>> items) {
		podcastsByCategory = items;
		categories = new ArrayList<String>(podcastsByCategory.keySet());
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder {
		final View rootView;
		final AppCompatImageView coverImage;
		final AppCompatTextView titleText;
		final AppCompatTextView descriptionText;

		String category;

		void bind(String category) {
			this.category = category;

			final String url;

			if (podcastsByCategory.get(category) == null || podcastsByCategory.get(category).isEmpty()) {
				url = null;
			} else if (podcastsByCategory.get(category).get(0).categoryImage.equals("")) {
				url = podcastsByCategory.get(category).get(0).thumbnail;
			} else {
				url = podcastsByCategory.get(category).get(0).categoryImage;
			}

			// Picasso rejects an empty path, so a null or empty url is swapped for a fixed
			// non-empty string. The failed load then shows defaultCover.
			final String finalUrl = TextUtils.isEmpty(url) ? "asd" : url;

			Picasso.with(rootView.getContext()).load(finalUrl)
					.transform(ImageUtils.createResizeTransformation())
					.placeholder(R.drawable.grey_background)
					.error(defaultCover)
					.into(coverImage);

			titleText.setText(category);

			descriptionText.setVisibility(View.GONE);

			if (podcastsByCategory.get(category) != null && !podcastsByCategory.get(category).isEmpty()) {
				final String descriptionLocalized = podcastsByCategory.get(category).get(0).categoryDescription;

				// The description is hidden above and made visible here only when it is not
				// empty.
				if (!descriptionLocalized.equals("")) {
					descriptionText.setVisibility(View.VISIBLE);
					descriptionText.setText(descriptionLocalized);
				}
			}
		}

		CategoryViewHolder(View _view) {
			super(_view);

			rootView = _view;

			coverImage = (AppCompatImageView) _view.findViewById(R.id.podcast_category_thumbnail_imageview);
			titleText = (AppCompatTextView) _view.findViewById(R.id.podcast_category_title_textview);
			descriptionText = (AppCompatTextView) _view.findViewById(R.id.podcast_category_description_textview);

			titleText.setTextColor(MainActivity.listTextColor2);


			// Only the list layout gets the extra colouring and the 1.78 cover width factor on the
			// build MainActivity flags. The grid layout keeps its own cover size.
			if (layoutRes == R.layout.fragment_podcast_category_item) {
				titleText.setTextColor(MainActivity.listTextColor2);
				descriptionText.setTextColor(MainActivity.listTextColor2);

				if (MainActivity.isKissKissVersion()) {
					coverImage.getLayoutParams().width *= 1.78;
				}
			}

		}

		@Override
		public String toString() {
			return super.toString() + " '" + category + "'";
		}
	}
}
