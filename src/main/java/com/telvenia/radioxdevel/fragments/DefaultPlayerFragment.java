/*
 * Builds the menu screen: onCreateView inflates a grid of cards, themes them from MainActivity's
 * static colours, and shows or hides each card according to which views the shared radio result
 * from RadioTelveniaApplication provides. Clicks either go to the host activity through
 * RadioTelveniaInterface or swap a section fragment into the parent fragment's child container
 * through showChildFragment. The visible sections are summed into a mask, and when that mask names
 * exactly one of a few sections, that section opens at once in place of the menu. The host must
 * implement RadioTelveniaInterface, and the fragment must sit inside a parent fragment for any
 * navigation to take effect.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.utils.ImageUtils;

import net.fluidstream.radiokisskiss.R;

public class DefaultPlayerFragment extends Fragment {

    /**
     * Log tag used when a child-fragment transaction throws IllegalStateException in
     * showChildFragment.
     */
    public static final String TAG = "z";

    /**
     * Bundle keys under which newInstance(String, String) stores its two arguments and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; they stay null when the fragment is built with the
     * no-argument newInstance.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host activity, captured in onAttach and cleared in onDetach; used to look up the play tab,
     * open links and read the current tab position.
     */
    private RadioTelveniaInterface mListener;
    /**
     * Inflated in onCreateView; every view field below is looked up from it, and
     * loadBackgroundImage's callback reads it again later.
     */
    View rootView;
    /**
     * Each section has four views looked up by id: the clickable card, its inner layout that
     * carries the gradient, the icon and the label.
     */
    CardView channelsCardView;
    CardView lastSongsCardView;
    CardView planningCardView;
    CardView newsCardView;
    CardView podcastCardView;
    CardView htmlCardView;
    CardView html2CardView;
    CardView html3CardView;
    CardView videoPodcastCardView;
    CardView jsonFeed1CardView;
    CardView jsonFeed2CardView;
    LinearLayout channelsLayout;
    LinearLayout lastSongsLayout;
    LinearLayout planningLayout;
    LinearLayout newsLayout;
    LinearLayout podcastLayout;
    LinearLayout htmlLayout;
    LinearLayout html2Layout;
    LinearLayout html3Layout;
    LinearLayout videoPodcastLayout;
    LinearLayout jsonFeed1Layout;
    LinearLayout jsonFeed2Layout;
    AppCompatImageView channelsImageView;
    AppCompatImageView lastSongsImageView;
    AppCompatImageView planningImageView;
    AppCompatImageView newsImageView;
    AppCompatImageView podcastImageView;
    AppCompatImageView htmlImageView;
    AppCompatImageView html2ImageView;
    AppCompatImageView html3ImageView;
    AppCompatImageView videoPodcastImageView;
    AppCompatImageView jsonFeed1ImageView;
    AppCompatImageView jsonFeed2ImageView;
    AppCompatTextView channelsTextView;
    AppCompatTextView lastSongsTextView;
    AppCompatTextView planningTextView;
    AppCompatTextView newsTextView;
    AppCompatTextView podcastTextView;
    AppCompatTextView htmlTextView;
    AppCompatTextView html2TextView;
    AppCompatTextView html3TextView;
    AppCompatTextView videoPodcastTextView;
    AppCompatTextView jsonFeed1TextView;
    AppCompatTextView jsonFeed2TextView;

    /**
     * Shared by every card. On TV devices, gaining focus paints the card's first child with the
     * lighter segmented-control colour, and losing focus restores the accent gradient; on other
     * devices focus changes leave the look untouched. The cast to ViewGroup holds because only
     * CardViews register this listener.
     */
    private View.OnFocusChangeListener focusChangeListener =new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (MainActivity.isTvDevice()) {
                ViewGroup parent = (ViewGroup) view;
                View child = parent.getChildAt(0);
                if(b){
                   child.setBackgroundColor(MainActivity.segmentedControlLighterColor);
                }else{
                    child.setBackground(ImageUtils.createAccentGradient());
                }
            }
        }
    };

    /**
     * The framework recreates fragments through this no-argument constructor, so any arguments
     * must travel in the Bundle rather than in constructor parameters.
     */
    public DefaultPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without a Bundle, which leaves mParam1 and mParam2 null.
     */
    public static DefaultPlayerFragment newInstance(){
        DefaultPlayerFragment fragment = new DefaultPlayerFragment();
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DefaultPlayerFragment.
     */
    public static DefaultPlayerFragment newInstance(String param1, String param2) {
        DefaultPlayerFragment fragment = new DefaultPlayerFragment();
        // The arguments go into a Bundle so they survive the fragment being recreated, when
        // onCreate reads them again.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface; any other host fails at attach
        // with a RuntimeException.
        if (context instanceof RadioTelveniaInterface) {
            mListener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made by the no-argument factory has no Bundle, so both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        // Every result is cast and later used without a null check, so the fragment_menu layout
        // must define all of these ids.
        channelsCardView = (CardView) rootView.findViewById(R.id.menu_channels_card_view);
        lastSongsCardView = (CardView) rootView.findViewById(R.id.menu_last_songs_card_view);
        planningCardView = (CardView) rootView.findViewById(R.id.menu_planning_card_view);
        newsCardView = (CardView) rootView.findViewById(R.id.menu_news_card_view);
        podcastCardView = (CardView) rootView.findViewById(R.id.menu_podcast_card_view);
        htmlCardView = (CardView) rootView.findViewById(R.id.menu_html_card_view);
        html2CardView = (CardView) rootView.findViewById(R.id.menu_html2_card_view);
        html3CardView = (CardView) rootView.findViewById(R.id.menu_html3_card_view);
        videoPodcastCardView = (CardView) rootView.findViewById(R.id.menu_video_podcast_card_view);
        jsonFeed1CardView = (CardView) rootView.findViewById(R.id.menu_jsonfeed1_card_view);
        jsonFeed2CardView = (CardView) rootView.findViewById(R.id.menu_jsonfeed2_card_view);
        channelsLayout = (LinearLayout) rootView.findViewById(R.id.menu_channels_layout_view);
        lastSongsLayout = (LinearLayout) rootView.findViewById(R.id.menu_last_songs_layout_view);
        planningLayout = (LinearLayout) rootView.findViewById(R.id.menu_planning_layout_view);
        newsLayout = (LinearLayout) rootView.findViewById(R.id.menu_news_layout_view);
        podcastLayout = (LinearLayout) rootView.findViewById(R.id.menu_podcast_layout_view);
        htmlLayout = (LinearLayout) rootView.findViewById(R.id.menu_html_layout_view);
        html2Layout = (LinearLayout) rootView.findViewById(R.id.menu_html2_layout_view);
        html3Layout = (LinearLayout) rootView.findViewById(R.id.menu_html3_layout_view);
        videoPodcastLayout = (LinearLayout) rootView.findViewById(R.id.menu_video_podcast_layout_view);
        jsonFeed1Layout = (LinearLayout) rootView.findViewById(R.id.menu_jsonfeed1_layout_view);
        jsonFeed2Layout = (LinearLayout) rootView.findViewById(R.id.menu_jsonfeed2_layout_view);
        channelsImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_channels_imageview);
        lastSongsImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_last_songs_imageview);
        planningImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_planning_imageview);
        newsImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_news_imageview);
        podcastImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_podcast_imageview);
        htmlImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_html_imageview);
        html2ImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_html2_imageview);
        html3ImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_html3_imageview);
        videoPodcastImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_video_podcast_imageview);
        jsonFeed1ImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_jsonfeed1_imageview);
        jsonFeed2ImageView = (AppCompatImageView) rootView.findViewById(R.id.menu_jsonfeed2_imageview);
        channelsTextView = (AppCompatTextView) rootView.findViewById(R.id.menu_channels_textview);
        lastSongsTextView = (AppCompatTextView) rootView.findViewById(R.id.menu_last_songs_textview);
        planningTextView = (AppCompatTextView) rootView.findViewById(R.id.menu_planning_textview);
        newsTextView = (AppCompatTextView) rootView.findViewById(R.id.menu_news_textview);
        podcastTextView = (AppCompatTextView) rootView.findViewById(R.id.menu_podcast_textview);
        htmlTextView = (AppCompatTextView) rootView.findViewById(R.id.menu_html_textview);
        html2TextView = (AppCompatTextView) rootView.findViewById(R.id.menu_html2_textview);
        html3TextView = (AppCompatTextView) rootView.findViewById(R.id.menu_html3_textview);
        videoPodcastTextView = (AppCompatTextView) rootView.findViewById(R.id.menu_video_podcast_textview);
        jsonFeed1TextView = (AppCompatTextView) rootView.findViewById(R.id.menu_jsonfeed1_textview);
        jsonFeed2TextView = (AppCompatTextView) rootView.findViewById(R.id.menu_jsonfeed2_textview);


        // Each inner layout starts with the accent gradient, the same background the TV focus
        // listener restores when a card loses focus.
        channelsLayout.setBackground(ImageUtils.createAccentGradient());
        lastSongsLayout.setBackground(ImageUtils.createAccentGradient());
        planningLayout.setBackground(ImageUtils.createAccentGradient());
        newsLayout.setBackground(ImageUtils.createAccentGradient());
        podcastLayout.setBackground(ImageUtils.createAccentGradient());
        htmlLayout.setBackground(ImageUtils.createAccentGradient());
        html2Layout.setBackground(ImageUtils.createAccentGradient());
        html3Layout.setBackground(ImageUtils.createAccentGradient());
        videoPodcastLayout.setBackground(ImageUtils.createAccentGradient());
        jsonFeed1Layout.setBackground(ImageUtils.createAccentGradient());
        jsonFeed2Layout.setBackground(ImageUtils.createAccentGradient());

        // SRC_IN recolours every opaque pixel of the icon to the text colour and keeps only its
        // shape. The ImageView keeps this filter, so icons that Glide loads below are tinted too.
        channelsImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        lastSongsImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        planningImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        newsImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        podcastImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        htmlImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        html2ImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        html3ImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        videoPodcastImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        jsonFeed1ImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
        jsonFeed2ImageView.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);

        // Only the podcast section and the three HTML sections can supply a remote icon; an empty
        // iconUrl keeps the icon from the layout. DiskCacheStrategy.ALL lets Glide cache both the
        // source and the resized image on disk.
        if(RadioTelveniaApplication.getRadioResult().getPodcastView()!=null &&
                !RadioTelveniaApplication.getRadioResult().getPodcastView().iconUrl.equals("")){
            Glide.with(this).load(RadioTelveniaApplication.getRadioResult().getPodcastView().iconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(podcastImageView);
        }
        if(RadioTelveniaApplication.getRadioResult().getHtmlView()!=null &&
                !RadioTelveniaApplication.getRadioResult().getHtmlView().iconUrl.equals("")){
            Glide.with(this).load(RadioTelveniaApplication.getRadioResult().getHtmlView().iconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(htmlImageView);
        }
        if(RadioTelveniaApplication.getRadioResult().getHtml2View()!=null &&
                !RadioTelveniaApplication.getRadioResult().getHtml2View().iconUrl.equals("")){
            Glide.with(this).load(RadioTelveniaApplication.getRadioResult().getHtml2View().iconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(html2ImageView);
        }
        if(RadioTelveniaApplication.getRadioResult().getHtml3View()!=null &&
                !RadioTelveniaApplication.getRadioResult().getHtml3View().iconUrl.equals("")){
            Glide.with(this).load(RadioTelveniaApplication.getRadioResult().getHtml3View().iconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(html3ImageView);
        }
        // Focus listeners matter only for D-pad navigation; the listener checks isTvDevice itself,
        // so registering it on every device is harmless.
        channelsCardView.setOnFocusChangeListener(focusChangeListener);
        lastSongsCardView.setOnFocusChangeListener(focusChangeListener);
        planningCardView.setOnFocusChangeListener(focusChangeListener);
        newsCardView.setOnFocusChangeListener(focusChangeListener);
        podcastCardView.setOnFocusChangeListener(focusChangeListener);
        htmlCardView.setOnFocusChangeListener(focusChangeListener);
        html2CardView.setOnFocusChangeListener(focusChangeListener);
        html3CardView.setOnFocusChangeListener(focusChangeListener);
        videoPodcastCardView.setOnFocusChangeListener(focusChangeListener);
        jsonFeed1CardView.setOnFocusChangeListener(focusChangeListener);
        jsonFeed2CardView.setOnFocusChangeListener(focusChangeListener);

        // Labels use the same colour as the icon tint, so each card shows one foreground colour on
        // its gradient.
        channelsTextView.setTextColor(MainActivity.segmentedControlTextColor);
        lastSongsTextView.setTextColor(MainActivity.segmentedControlTextColor);
        planningTextView.setTextColor(MainActivity.segmentedControlTextColor);
        newsTextView.setTextColor(MainActivity.segmentedControlTextColor);
        podcastTextView.setTextColor(MainActivity.segmentedControlTextColor);
        htmlTextView.setTextColor(MainActivity.segmentedControlTextColor);
        html2TextView.setTextColor(MainActivity.segmentedControlTextColor);
        html3TextView.setTextColor(MainActivity.segmentedControlTextColor);
        videoPodcastTextView.setTextColor(MainActivity.segmentedControlTextColor);
        jsonFeed1TextView.setTextColor(MainActivity.segmentedControlTextColor);
        jsonFeed2TextView.setTextColor(MainActivity.segmentedControlTextColor);

        // The channel picker belongs to the play tab: the host returns that tab's fragment, which
        // is cast to PlayFragment. If the host has no fragment there yet, the click does nothing.
        channelsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayFragment fragment = (PlayFragment) mListener.getFragmentAt(MainActivity.radioTabIndex);
                if(fragment!=null){
                    fragment.showChannelDialog(view);
                }
            }
        });
        // Click-driven navigation goes through openFragment, which adds a back stack entry so that
        // Back returns to this menu.
        lastSongsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(LastSongsFragment.newInstance());
            }
        });
        planningCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(PlanningListFragment.newInstance());
            }
        });
        newsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(NewsCategoryFragment.newInstance());
            }
        });
        // The podcast card opens PodcastCategoryFragment2, while the JSON feed cards below open
        // PodcastCategoryFragment built from a view.
        podcastCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(PodcastCategoryFragment2.newInstance());
            }
        });
        htmlCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is visible only when getHtmlView() was non-null in onCreateView, so the
                // handler reads it without a check. URLs containing "youtube.com/" go to the
                // host's openLink rather than a WebView; a null url goes to the WebView.
                RadioView htmlView = RadioTelveniaApplication.getRadioResult().getHtmlView();
                if(htmlView.url != null && htmlView.url.contains("youtube.com/")){
                    mListener.openLink(htmlView.url);
                }else {
                    openFragment(WebViewFragment.newInstanceWithTitle(htmlView.url, htmlView.viewTitle));
                }
            }
        });
        // Routing matches the first HTML card, keyed on html2View's url.
        html2CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioView html2View = RadioTelveniaApplication.getRadioResult().getHtml2View();
                if(html2View.url != null && html2View.url.contains("youtube.com/")){
                    mListener.openLink(html2View.url);
                }else {
                openFragment(WebViewFragment.newInstanceWithTitle(html2View.url, html2View.viewTitle));
                }
            }
        });
        // Same rule for the third HTML view: a youtube.com/ link goes to the host's openLink, and
        // anything else, including a null url, loads in WebViewFragment with the view's title.
        html3CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioView html3View = RadioTelveniaApplication.getRadioResult().getHtml3View();
                if(html3View.url != null && html3View.url.contains("youtube.com/")){
                    mListener.openLink(html3View.url);
                }else {
                openFragment(WebViewFragment.newInstanceWithTitle(html3View.url, html3View.viewTitle));
                }
            }
        });
        videoPodcastCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(VideoPodcastCategoryFragment.newInstance());
            }
        });
        // Both JSON feed cards reuse PodcastCategoryFragment and pass the RadioView fetched at
        // click time, so the fragment shows that feed.
        jsonFeed1CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(PodcastCategoryFragment.newInstanceWithView(RadioTelveniaApplication.getRadioResult().getJsonFeed1View()));
            }
        });
        jsonFeed2CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(PodcastCategoryFragment.newInstanceWithView(RadioTelveniaApplication.getRadioResult().getJsonFeed2View()));
            }
        });

        // Bit mask of the visible sections; a single section is opened directly
        int count = 0;
        // Each visible section adds its own power of two, so the sum identifies the exact set of
        // sections. Last songs needs a non-null view with a non-empty url; the other sections need
        // only a non-null view. Example: with only planning (2) and news (4) visible, count is 6.
        if (RadioTelveniaApplication.getRadioResult().getLastSongsMenuView() != null
            && !RadioTelveniaApplication.getRadioResult().getLastSongsMenuView().url.equals("")) {
            lastSongsCardView.setVisibility(View.VISIBLE);
            count+=1;
        }else{
            lastSongsCardView.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getRadioResult().getPlanningView()!=null) {
            planningCardView.setVisibility(View.VISIBLE);
            count+=2;
        }else{
            planningCardView.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getRadioResult().getNewsView() != null) {
            newsCardView.setVisibility(View.VISIBLE);
            count+=4;
        }else{
            newsCardView.setVisibility(View.GONE);
        }
        // Labels for the configurable sections come from the view's viewTitle, while last songs,
        // planning and news keep the label from the layout.
        if (RadioTelveniaApplication.getRadioResult().getPodcastView() != null) {
            podcastCardView.setVisibility(View.VISIBLE);
            podcastTextView.setText(RadioTelveniaApplication.getRadioResult().getPodcastView().viewTitle);
            count+=8;
        }else{
            podcastCardView.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getRadioResult().getHtmlView() != null) {
            htmlCardView.setVisibility(View.VISIBLE);
            htmlTextView.setText(RadioTelveniaApplication.getRadioResult().getHtmlView().viewTitle);
            count+=16;
        }else{
            htmlCardView.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getRadioResult().getPodcastVideoView() != null) {
            videoPodcastCardView.setVisibility(View.VISIBLE);
            videoPodcastTextView.setText(RadioTelveniaApplication.getRadioResult().getPodcastVideoView().viewTitle);
            count+=32;
        }else{
            videoPodcastCardView.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getRadioResult().getJsonFeed1View() != null) {
            jsonFeed1CardView.setVisibility(View.VISIBLE);
            jsonFeed1TextView.setText(RadioTelveniaApplication.getRadioResult().getJsonFeed1View().viewTitle);
            count+=64;
        }else{
            jsonFeed1CardView.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getRadioResult().getJsonFeed2View() != null) {
            jsonFeed2CardView.setVisibility(View.VISIBLE);
            jsonFeed2TextView.setText(RadioTelveniaApplication.getRadioResult().getJsonFeed2View().viewTitle);
            count+=128;
        }else{
            jsonFeed2CardView.setVisibility(View.GONE);
        }
        // The channel card needs more than one live stream and a TV device. It adds nothing to the
        // mask, so it neither triggers nor blocks the single-section shortcut.
        if(RadioTelveniaApplication.getRadioResult().getMediaLiveList().size()>1 && MainActivity.isTvDevice()) {
            channelsCardView.setVisibility(View.VISIBLE);
        }else{
            channelsCardView.setVisibility(View.GONE);
        }
        // HTML 2 and HTML 3 take bits 256 and 512 after the channel check; the order of these
        // blocks does not change the sum.
        if (RadioTelveniaApplication.getRadioResult().getHtml2View() != null) {
            html2CardView.setVisibility(View.VISIBLE);
            html2TextView.setText(RadioTelveniaApplication.getRadioResult().getHtml2View().viewTitle);
            count+=256;
        }else{
            html2CardView.setVisibility(View.GONE);
        }
        if (RadioTelveniaApplication.getRadioResult().getHtml3View() != null) {
            html3CardView.setVisibility(View.VISIBLE);
            html3TextView.setText(RadioTelveniaApplication.getRadioResult().getHtml3View().viewTitle);
            count+=512;
        }else{
            html3CardView.setVisibility(View.GONE);
        }

        // Only masks 1, 2, 4, 8 and 32 open a section directly. Any other value leaves the menu
        // showing: a lone HTML or JSON feed section (16, 64, 128, 256, 512), several sections, or
        // none (0). Example: count 4 replaces the menu with NewsCategoryFragment.
        switch(count){
            case 1:
                Fragment lastSongsFragment = LastSongsFragment.newInstance();
                // Passing false adds no back stack entry, so Back does not return to this menu.
                showChildFragment(lastSongsFragment,false);
                break;
            case 2:
                Fragment planningFragment = PlanningListFragment.newInstance();
                showChildFragment(planningFragment,false);
                break;
            case 4:
                Fragment newsFragment = NewsCategoryFragment.newInstance();
                showChildFragment(newsFragment,false);
                break;
            case 8:
                // With only the podcast section, the podcast category screen opens after 1000 ms.
                // Like the other single-section cases it replaces the menu without a back stack
                // entry. The posted action is not tied to the view's lifecycle;
                // showChildFragment acts only while a parent fragment is present.
                new Handler().postDelayed(() -> {
                    // The Handler was created on the thread running onCreateView, the main thread,
                    // so the lambda runs there as well.
                    showDefaultFragment();
                }, 1000);
                break;
            case 32:
                Fragment podcastVideoFragment = VideoPodcastCategoryFragment.newInstance();
                showChildFragment(podcastVideoFragment,false);
                break;
            default:
        }

        return rootView;
    }


    /**
     * Clearing the host reference pairs with onAttach; the click handlers and onResume dereference
     * mListener, so they assume the fragment is attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Used for user clicks. The replaced menu goes on the back stack under the new fragment's
     * simple class name.
     */
    private void openFragment(Fragment fragment) {
        showChildFragment(fragment, true);
    }

    /**
     * Replaces the contents of the parent fragment's menu_wrapper_anchor container with the given
     * fragment, tagged with its simple class name. Without a parent fragment it does nothing. A
     * commit after the host's state was saved throws IllegalStateException, which is logged, and
     * the navigation is dropped.
     */
    private void showChildFragment(Fragment fragment, boolean saveBackstack){
        if(getParentFragment()!=null) {
            try {
                FragmentTransaction fragmentTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.menu_wrapper_anchor,
                        fragment, fragment.getClass().getSimpleName());
                if (saveBackstack) {
                    fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
                }
                fragmentTransaction.commit();
            }catch (IllegalStateException ex){
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Target of the delayed podcast-only shortcut: PodcastCategoryFragment2, the same screen the
     * podcast card opens, shown without a back stack entry.
     */
    private void showDefaultFragment(){
        showChildFragment(PodcastCategoryFragment2.newInstance(), false);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The shared title bar changes only when the host reports the menu
        // tab as current, so another visible tab keeps its own title. The cast requires
        // main_textview_title to be an AppCompatTextView in the activity layout.
        TextView tvTitle = (AppCompatTextView) getActivity().findViewById(R.id.main_textview_title);
        if (mListener.getCurrentPosition() == MainActivity.menuTabIndex) {
            tvTitle.setText(R.string.tab_menu_name);
        }
    }

    /**
     * Loads the last-songs view's default image with Picasso and sets it as the background of
     * MenuFragment_layout inside rootView, so onCreateView must have run first. An empty
     * defaultImageUrl skips the load. Failure and the placeholder stage are ignored, which leaves
     * the current background in place.
     */
    private void loadBackgroundImage(){
        RadioView lastSongsView = RadioTelveniaApplication.getRadioResult().getLastSongsMenuView();
        if(lastSongsView!=null && !lastSongsView.defaultImageUrl.equals("")) {
            Target target = new Target() {
                @Override
                public void onBitmapFailed(Drawable drawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.MenuFragment_layout);
                    linearLayout.setBackground(new BitmapDrawable(DefaultPlayerFragment.this.getResources(), bitmap));
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };
            // The Target receives the decoded Bitmap on the main thread, where it can set the
            // view's background directly.
            Picasso.with(getContext()).load(lastSongsView.defaultImageUrl).into(target);
        }
    }

}
