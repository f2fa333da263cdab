/*
 * Builds an information screen about the radio and the app from the application's RadioResult:
 * name, logo, version label, optional privacy, cookie and consent-preference rows, and a row of
 * brand logos. All of the work happens in onCreateView, which looks up the views, tints them with
 * MainActivity colours, and shows, hides or wires each row from fields of radioResult.info. Link
 * taps go through mListener.openLink, which the host provides as RadioTelveniaInterface; onAttach
 * rejects any other host. Taps and each resume also report named events through
 * RadioTelveniaApplication.logEvent.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.RadioResult;

import net.fluidstream.radiokisskiss.R;

public class InfoFragment extends Fragment {
    public static final String TAG = "q";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private RadioTelveniaInterface mListener;
    public InfoFragment() {
    }

    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        return fragment;
    }

    View rootView;
    public static InfoFragment newInstanceWithParams(String param1, String param2) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface, otherwise attaching crashes.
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
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_info, container, false);
        // The title view belongs to the activity, not this layout; requireActivity throws if the
        // fragment is not attached.
        AppCompatTextView mainTitle = requireActivity().findViewById(R.id.main_textview_title);
        mainTitle.setText(R.string.info_main_title);
        LinearLayout privacyLayout = (LinearLayout) rootView.findViewById(R.id.info_privacy_layout);
        LinearLayout cookieLayout = (LinearLayout) rootView.findViewById(R.id.info_cookie_layout);
        LinearLayout gartetroLayout = (LinearLayout) rootView.findViewById(R.id.info_gartetro_layout);
        LinearLayout brandLayout = (LinearLayout) rootView.findViewById(R.id.info_brand_layout);
        AppCompatImageView radioLogo = rootView.findViewById(R.id.info_radio_logo);
        AppCompatTextView radioName = rootView.findViewById(R.id.info_radio_name);
        AppCompatTextView appVersion = rootView.findViewById(R.id.info_app_version);
        AppCompatTextView privacyText = rootView.findViewById(R.id.info_privacy_text_view);
        AppCompatTextView cookieText = rootView.findViewById(R.id.info_cookie_text_view);
        AppCompatTextView gartetroText = rootView.findViewById(R.id.info_gartetro_text_view);
        AppCompatTextView poweredText = rootView.findViewById(R.id.info_powered_text_view);
        AppCompatImageView privacyImage = rootView.findViewById(R.id.info_privacy_image_view);
        AppCompatImageView cookieImage = rootView.findViewById(R.id.info_cookie_image_view);
        AppCompatImageView gartetroImage = rootView.findViewById(R.id.info_gartetro_image_view);
        AppCompatImageButton telveniaImage = rootView.findViewById(R.id.info_telvenia_image_button);
        AppCompatImageButton earOneImage = rootView.findViewById(R.id.info_earone_image_button);
        AppCompatImageButton streamSolutionImage = rootView.findViewById(R.id.info_stream_solution_image_button);
        // On TV devices the policy block becomes INVISIBLE, which hides it but keeps its space in
        // the layout, unlike GONE.
        rootView.findViewById(R.id.policy_layout).setVisibility(MainActivity.isTvDevice() ? View.INVISIBLE : View.VISIBLE);

        // Final so the click listeners below can capture it. getRadioResult() must be non-null,
        // and info.privacyUrl, info.cookieUrl and info.brandType must be non-null, because equals
        // is called on each of them directly.
        final RadioResult radioResult = RadioTelveniaApplication.getRadioResult();

        radioName.setText(radioResult.getBaseRadioName());
        // Appends a fixed text to the localized label; the value is a literal in this call.
        appVersion.setText(getString(R.string.info_app_version) + "3.5.1:34:AT:624:220");
        // SRC_IN keeps each icon's shape and replaces its colour with the tint.
        privacyImage.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);
        cookieImage.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);
        gartetroImage.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);
        radioName.setTextColor(MainActivity.listTextColor2);
        appVersion.setTextColor(MainActivity.listTextColor2);
        privacyText.setTextColor(MainActivity.listTextColor2);
        cookieText.setTextColor(MainActivity.listTextColor2);
        gartetroText.setTextColor(MainActivity.listTextColor2);
        poweredText.setTextColor(MainActivity.listTextColor2);
        rootView.findViewById(R.id.info_radio_name_line).setBackgroundColor(MainActivity.listTextColor2);
        rootView.findViewById(R.id.info_app_version_line).setBackgroundColor(MainActivity.listTextColor2);
        rootView.findViewById(R.id.info_privacy_line).setBackgroundColor(MainActivity.listTextColor2);
        rootView.findViewById(R.id.info_cookie_line).setBackgroundColor(MainActivity.listTextColor2);
        // The url is read at tap time from radioResult.info. Both a null reference and the literal
        // text "null" suppress the link, but the event is logged first in either case.
        radioLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = radioResult.info.homeUrl;
                RadioTelveniaApplication.logEvent("CONTACTS_website");
                if(url != null && !url.equals("null")){
                    mListener.openLink(url);
                }
            }
        });

        // Glide.with(this) ties the image load to this fragment's lifecycle, so the request is
        // cleared when the fragment is destroyed.
        Glide.with(this).
                load(RadioTelveniaApplication.getRadioResult().getBaseTheme().navigationImage).
                into(radioLogo);

        // An empty privacyUrl removes the row with GONE. Otherwise a tap logs INFO_privacy and
        // opens the url unless it is the text "null".
        if(!radioResult.info.privacyUrl.equals("")){
            privacyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("INFO_privacy");

                    String url = radioResult.info.privacyUrl;
                    if(url != null && !url.equals("null")){
                        mListener.openLink(url);
                    }
                }
            });
        }
        else{
            privacyLayout.setVisibility(View.GONE);
        }
        // Same rule as the privacy row, with the tap handled by openCookieLink.
        if(!radioResult.info.cookieUrl.equals("")){
            cookieLayout.setOnClickListener(view -> openCookieLink(radioResult, view));
        }
        else{
            cookieLayout.setVisibility(View.GONE);
        }

        // When the flag is off, the row keeps the visibility its layout gives it, because
        // visibility is set only in this branch. When the flag is on, a tap logs INFO_gartetro and
        // calls GartetroCMP.openPreferences with the fragment's context.
        if (MainActivity.isGartetroEnabled()) {
            gartetroLayout.setVisibility(View.VISIBLE);
            gartetroLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("INFO_gartetro");

                    com.gartetro.iab.GartetroCMP.openPreferences(getContext());
                }
            });
        }

        // brandType "0" hides the brand row with INVISIBLE, keeping its space. Any other value
        // shows the three logos tinted with listTextColor2. Only "2" also makes them open links,
        // so a value such as "1" shows the logos with no tap action.
        if(radioResult.info.brandType.equals("0")){
            brandLayout.setVisibility(View.INVISIBLE);
        }
        else{
            brandLayout.setVisibility(View.VISIBLE);

            // setColorFilter is called on the result directly, so each logo drawable resource must
            // resolve to a non-null drawable.
            Drawable telveniaIcon = ContextCompat.
                    getDrawable(getActivity(), R.drawable.logo_telvenia);
            telveniaIcon.setColorFilter(MainActivity.listTextColor2, PorterDuff.Mode.SRC_IN);
            telveniaImage.setImageDrawable(telveniaIcon);

            Drawable earoneIcon = ContextCompat.
                    getDrawable(getActivity(), R.drawable.logo_earone);
            earoneIcon.setColorFilter(MainActivity.listTextColor2, PorterDuff.Mode.SRC_IN);
            earOneImage.setImageDrawable(earoneIcon);

            Drawable streamsolutionIcon = ContextCompat.
                    getDrawable(getActivity(), R.drawable.logo_streamsolution);
            streamsolutionIcon.setColorFilter(MainActivity.listTextColor2, PorterDuff.Mode.SRC_IN);
            streamSolutionImage.setImageDrawable(streamsolutionIcon);

            // On TV the logo buttons lose their background, and their up-focus target is set to
            // NO_ID, which leaves upward focus movement to the default focus search.
            if(MainActivity.isTvDevice()){
                telveniaImage.setBackground(null);
                telveniaImage.setNextFocusUpId(View.NO_ID);
                earOneImage.setBackground(null);
                earOneImage.setNextFocusUpId(View.NO_ID);
                streamSolutionImage.setBackground(null);
                streamSolutionImage.setNextFocusUpId(View.NO_ID);
            }
            if (radioResult.info.brandType.equals("2")) {

                // Each target url is read from a string resource at tap time and passed to the
                // host's openLink.
                telveniaImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.openLink(getString(R.string.info_url_telvenia));
                    }
                });
                earOneImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.openLink(getString(R.string.info_url_earone));
                    }
                });
                streamSolutionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.openLink(getString(R.string.info_url_streamsolution));
                    }
                });
            }

        }

        return rootView;
    }

    /**
     * Reads cookieUrl at tap time and applies the same null and "null" checks as the other links;
     * the INFO_cookie event is logged even when no link opens.
     */
    private void openCookieLink(RadioResult radioResult, View view) {
        RadioTelveniaApplication.logEvent("INFO_cookie");
        String url = radioResult.info.cookieUrl;
        if(url != null && !url.equals("null")){
            mListener.openLink(url);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host taken in onAttach.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, not just the first display, so coming back to this screen counts
        // again.
        RadioTelveniaApplication.logEvent("INFO_display");
    }
}
