/*
 * Builds a dashboard of social and media buttons inside a FlexboxLayout. onCreateView reads the
 * contacts view from the application's radio result. buildSocialButtons then assembles a list of
 * an optional WhatsApp entry, the configured social entries and a closing selfie entry, and
 * inflates one button per entry that has a link. Each entry's type string picks both its icon and
 * its click listener through two matching switches. Social listeners call the player controller
 * obtained from the host activity, while the selfie and interact listeners swap a new fragment
 * into the parent's media_wrapper_anchor container with a back-stack entry.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.flexbox.FlexboxLayout;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.RadioSocial;
import com.telvenia.radioxdevel.models.RadioView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fluidstream.radiokisskiss.R;

/**
 * A {@link Fragment} subclass that show apps dashboard
 * Use the {@link SocialFragment#newInstance} factory method to
 * create this fragment.
 */
public class SocialFragment extends Fragment
{
    /**
     * Log tag used by onResume.
     */
    public static final String logTag = "w";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String param1Value;
    private String param2Value;
    /**
     * Set in onAttach and cleared in onDetach, so the click listeners below reach the player
     * controller only while the fragment is attached.
     */
    private RadioTelveniaInterface radioListener;

    View rootView;
    /**
     * Assigned in onCreateView before the buttons are built; the social click listeners read its
     * page URLs and ids at click time, not when the button is made.
     */
    RadioView contactsView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SocialFragment.
     */
    public static SocialFragment newInstance()
    {
        return new SocialFragment();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SocialFragment.
     */
    public static SocialFragment newInstanceWithParams(String param1, String param2)
    {
        SocialFragment fragment = new SocialFragment();
        Bundle args = new Bundle();

        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    public SocialFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Every click listener below reaches the player through radioListener, so the host
        // activity must implement RadioTelveniaInterface.
        if (context instanceof RadioTelveniaInterface)
        {
            radioListener = (RadioTelveniaInterface) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            this.param1Value = getArguments().getString(ARG_PARAM1);
            this.param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Shared by every visible button; on non-TV devices it does nothing.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        // The highlight goes on the button's parent view: the rounded focus drawable when focused,
        // and resource 0, which clears the background, when focus leaves.
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!MainActivity.isTvDevice())
            {
                return;
            }

            ((View) v.getParent()).setBackgroundResource(hasFocus ? R.drawable.focus_background_rounded : 0);
        }
    };

    /**
     * Facebook needs both the page URL and the page id from the contacts view; the other social
     * listeners pass only a URL, and WhatsApp passes nothing.
     */
    View.OnClickListener facebookClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SocialFragment.this.radioListener.getPlayerController().openFacebook(SocialFragment.this.contactsView.getFacebookPageUrl(), SocialFragment.this.contactsView.getFacebookPageId());
        }
    };

    View.OnClickListener tiktokClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SocialFragment.this.radioListener.getPlayerController().openTikTok(SocialFragment.this.contactsView.getTiktokPageUrl());
        }
    };

    View.OnClickListener twitterClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SocialFragment.this.radioListener.getPlayerController().openTwitter(SocialFragment.this.contactsView.getTwitterPageUrl());
        }
    };

    View.OnClickListener youtubeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SocialFragment.this.radioListener.getPlayerController().openYouTube(SocialFragment.this.contactsView.getYoutubePageUrl());
        }
    };

    View.OnClickListener instagramClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SocialFragment.this.radioListener.getPlayerController().openInstagram(SocialFragment.this.contactsView.getInstagramPageUrl());
        }
    };

    View.OnClickListener whatsappClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SocialFragment.this.radioListener.getPlayerController().openWhatsApp();
        }
    };

    // selfie image/video
    View.OnClickListener selfieClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            RadioTelveniaApplication.logEvent("MEDIA_selfie");
            // Uses the parent fragment's child manager because the media_wrapper_anchor container
            // belongs to the parent, not to this fragment; adding the transaction to the back
            // stack lets back navigation restore the content that the CameraFragment replaced.
            FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
            CameraFragment cameraFragment = CameraFragment.newInstance();

            transaction.replace(R.id.media_wrapper_anchor, cameraFragment, CameraFragment.TAG)
                    .addToBackStack(CameraFragment.TAG)
                    .commit();
        }
    };

    // interact
    View.OnClickListener interactClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            RadioTelveniaApplication.logEvent("MEDIA_selfie");
            // Same swap as the selfie listener, but with a ContestFragment tagged
            // ContestFragment.TAG.
            FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
            ContestFragment contestFragment = ContestFragment.newInstance();

            transaction.replace(R.id.media_wrapper_anchor, contestFragment, ContestFragment.TAG)
                    .addToBackStack(ContestFragment.TAG)
                    .commit();
        }
    };

    /**
     * Maps an entry type to its icon drawable. Its cases match clickListenerFor exactly, so
     * buildSocialButtons, which asks for an icon only after a listener was found, never receives
     * the -1 default.
     */
    private int iconResFor(String type)
    {
        switch (type)
        {
            case "facebook":
                return R.drawable.ic_contact_facebook;
            case "instagram":
            // Both spellings map to the Instagram icon.
            case "instragram":
                return R.drawable.ic_contact_instagram_3;
            case "tiktok":
                return R.drawable.ic_contact_tiktok_2;
            case "twitter":
                return R.drawable.ic_contact_twitter;
            case "youtube":
                return R.drawable.ic_contact_youtube_2;
            case "whatsapp":
                return R.drawable.ic_dashboard_whatsapp;
            case "selfie":
                return R.drawable.ic_ms_camera_fill;
            case "interagisci":
                return R.drawable.ic_interact;
            default:
                return -1;
        }
    }

    /**
     * Returns the listener for an entry type, or null for any other type; a null result makes
     * buildSocialButtons hide the button.
     */
    private View.OnClickListener clickListenerFor(String type)
    {
        switch (type)
        {
            case "facebook":
                return facebookClickListener;
            case "instagram":
            // Kept in step with iconResFor: both spellings reach the Instagram listener.
            case "instragram":
                return instagramClickListener;
            case "tiktok":
                return tiktokClickListener;
            case "twitter":
                return twitterClickListener;
            case "youtube":
                return youtubeClickListener;
            case "whatsapp":
                return whatsappClickListener;
            case "selfie":
                return selfieClickListener;
            case "interagisci":
                return interactClickListener;
            default:
                return null;
        }
    }

    /**
     * Assembles entries in a fixed order: WhatsApp first when the radio info has a mobile phone,
     * then the contacts view's social list, then selfie last. For example, with a phone set and
     * contacts [facebook, twitter with an empty link], the list is whatsapp 0, facebook 1, twitter
     * 2, selfie 3; twitter gets no view, and selfie's button tag stays 3.
     */
    private void buildSocialButtons(LayoutInflater inflater)
    {
        FlexboxLayout mainLayout = rootView.findViewById(R.id.dashboard_kisskiss_flexbox_layout);
        List<RadioSocial> socialList = new ArrayList<>();
        // Objects.equals treats a null phone as different from the empty string, so a null
        // mobilePhone still adds the WhatsApp entry.
        if (!Objects.equals(RadioTelveniaApplication.getRadioResult().info.mobilePhone, ""))
        {
            socialList.add(RadioSocial.Builder.create("whatsapp")
                    .addLink("whatsapp")
                    .addAlias(getString(R.string.contact_whatsapp_to_live))
                    .build());
        }
        socialList.addAll(this.contactsView.getRadioSocialList());
        // Appended after all contacts entries, so selfie is always the last candidate.
        socialList.add(RadioSocial.Builder.create("selfie")
                .addLink("selfie")
                .addAlias(getString(R.string.photo_dialog_take_a_photo))
                .build()
        );

        // c indexes the combined list, so entries skipped for an empty link still use up an index,
        // and button tags can have gaps.
        for (int c = 0; c < socialList.size(); c++)
        {
            RadioSocial radioSocial = socialList.get(c);

            // Entries with a null or empty link produce no view at all, unlike entries of an
            // unknown type.
            if (radioSocial.link!=null && !radioSocial.link.equals(""))
            {
                // inflate social button layout and add to Dashboard layout
                View view = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss_button_layout, mainLayout, false);
                FrameLayout button = view.findViewById(R.id.dashboard_kisskiss_button_layout);
                AppCompatImageView buttonIcon = view.findViewById(R.id.button_icon);
                AppCompatImageView buttonArrow = view.findViewById(R.id.button_arrow);
                TextView buttonText = view.findViewById(R.id.button_textview);
                View.OnClickListener onClickListener = clickListenerFor(radioSocial.type);

                if (onClickListener != null)
                {
                    button.setTag(c);
                    button.setOnClickListener(onClickListener);
                    button.setOnFocusChangeListener(focusListener);
                    buttonIcon.setImageResource(iconResFor(radioSocial.type));
                    // SRC_IN tints the icon with MONOCHROME_COLOR and its background drawable with
                    // listTextColor2, keeping each shape but replacing its colors.
                    buttonIcon.setColorFilter(MainActivity.MONOCHROME_COLOR, android.graphics.PorterDuff.Mode.SRC_IN);
                    buttonIcon.getBackground().setColorFilter(MainActivity.listTextColor2, android.graphics.PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    // An unknown type still adds a view with its label, but the button frame is
                    // set to GONE and gets no icon, listener or focus handler.
                    button.setVisibility(View.GONE);
                }

                // Button label
                String label = radioSocial.type;
                // The label is the alias when it is non-null and non-empty, else the type; it is
                // upper-cased, so type youtube with no alias shows YOUTUBE.
                if (radioSocial.alias!=null && !radioSocial.alias.equals(""))
                {
                    label = radioSocial.alias;
                }
                buttonText.setText(label.toUpperCase());
                buttonText.setTextColor(MainActivity.listTextColor2);

                // add button to layout
                mainLayout.addView(view);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss, container, false);
        // Must run before buildSocialButtons, which reads the social list from contactsView.
        this.contactsView = RadioTelveniaApplication.getRadioResult().getContactsView();
        buildSocialButtons(inflater);

        return this.rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.radioListener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(logTag, "onResume");
    }
}
