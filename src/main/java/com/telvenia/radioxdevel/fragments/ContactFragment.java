/*
 * Builds a contact screen from the shared radio result held by RadioTelveniaApplication.
 * onCreateView reads the station info and the contacts view, hides each row or social button whose
 * value is null, empty or the literal text "null", and gives the rest click handlers. Most
 * handlers try the matching installed app through an explicit package or a custom URI scheme, and
 * fall back to listener.openLink. The listener is the host activity captured in onAttach, which
 * supplies link opening and fragment navigation. Contact strings are copied into fields before the
 * handlers are attached, theme colours come from static fields of MainActivity, and analytics
 * events are logged on resume and on most clicks.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.RadioResult;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.utils.ImageUtils;

import net.fluidstream.radiokisskiss.R;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ContactFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactFragment extends Fragment {

    /**
     * Log tag passed to every Log.d and Log.e call in this class.
     */
    public static final String TAG = "d";

    /**
     * Bundle keys written by newInstance(String, String) and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate; they stay null when the no-argument factory created
     * the fragment.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host activity cast in onAttach and set to null in onDetach. Only the mail row's handler
     * checks it for null before calling it.
     */
    private RadioTelveniaInterface listener;

    /**
     * Inflated in onCreateView, and used again at the end of that method to find the follow header
     * text view.
     */
    View rootView;

    /**
     * Contact values copied from result.info in onCreateView. The click handlers read these fields
     * when clicked, not at setup time, so they see whatever onCreateView last assigned.
     */
    String emailAddress;
    String websiteUrl;
    String secondWebsiteUrl;
    String mobileNumber;
    String phoneNumber;
    String telegramUser;

    /**
     * Social page URLs copied from the contacts view in onCreateView; facebookUrl is also the base
     * of the link built by getFacebookLink.
     */
    String facebookUrl;
    String twitterUrl;
    String youtubeUrl;
    String instagramUrl;
    String tiktokUrl;

    public ContactFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactFragment.
     */
    public static ContactFragment newInstance(String param1, String param2) {
        ContactFragment fragment = new ContactFragment();
        // The values go into the arguments Bundle rather than fields so they survive the framework
        // recreating the fragment; onCreate then copies them into mParam1 and mParam2.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment without arguments, so getArguments() is null in onCreate and mParam1
     * and mParam2 keep their null defaults.
     */
    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    /**
     * Shares a fixed text through a plain-text ACTION_SEND intent restricted to the com.whatsapp
     * package and wrapped in a chooser. getPackageInfo throws NameNotFoundException when that
     * package is absent, which skips the intent and shows a toast instead. getActivity() must be
     * non-null, so call this only while the fragment is attached.
     */
    public void shareWhatsApp() {
        PackageManager pm=getActivity().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            //Check if package exists or not. If not then code
            //in catch block will be called
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            waIntent.setPackage("com.whatsapp");

            String text = "https://api.whatsapp.com/send?phone=+390000000000&text=I'm%20interested%20in%20your%20car%20for%20sale";
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the configured Facebook page, preferring the app and falling back to the page URL
     * through the host.
     */
    public void openFacebook() {

        RadioResult result = RadioTelveniaApplication.getRadioResult();
        RadioView contactsView = result.getContactsView();

        try {
            ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);

            String fbPageId = contactsView.getFacebookPageId();
            // A null page id becomes empty so that one equals check below covers both the null and
            // the empty case.
            if (fbPageId == null)
                fbPageId = "";

            // The app route needs two things: the com.facebook.katana package must be installed
            // and enabled, and a page id must be present. An installed but disabled app, or a
            // missing id, sends the page URL to listener.openLink instead.
            if (appInfo.enabled && !fbPageId.equals("")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbPageId)));
            }
            else
            {
                listener.openLink(contactsView.getFacebookPageUrl());
            }
        } catch (Exception e) {
            // Any exception lands here, including NameNotFoundException from getApplicationInfo
            // when the app is not installed and a failure inside startActivity, so every failure
            // ends in the web fallback.
            listener.openLink(contactsView.getFacebookPageUrl());
        }

        return;
    }

    private String getFacebookLink() {

        RadioResult result = RadioTelveniaApplication.getRadioResult();

        String fbAppId = result.getFacebookAppId();
        Log.d(TAG, "fbAppId " + fbAppId);
        if (TextUtils.isEmpty(fbAppId)) {
            return facebookUrl;
        } else {
            String fbLink = facebookUrl + "-" + fbAppId + "/";
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                if (packageManager != null) {
                    Intent fbLaunch = packageManager.getLaunchIntentForPackage("com.facebook.katana");
                    if (fbLaunch != null) {
                        int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
                        if (versionCode >= 3002850) {//newer versions of fb app
                            fbLink = "fb://page/" + fbAppId;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return fbLink;
        }
    }

    public void openFacebookIntent(String url, String pageId) {
        try {
            ApplicationInfo appInfo =
                    getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (appInfo.enabled && pageId != null && !pageId.equals("")) {
                Log.d(TAG, "startFacebookIntent 1 pageId " + pageId);
                String uri = "fb://page/" + pageId;

                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(facebookIntent);
            } else if (appInfo.enabled) {
                Log.d(TAG, "startFacebookIntent 2 url " + url);
                // The page URL is appended as it is, with no encoding, after the href= parameter
                // of the facewebmodal URI.
                String uri = "fb://facewebmodal/f?href=" + url;
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(facebookIntent);
            } else {
                Log.d(TAG, "startFacebookIntent 3");
                listener.openLink(url);
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Log.d(TAG, "startFacebookIntent 4");
            listener.openLink(url);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RadioTelveniaInterface, or attaching fails. The listener
        // is cleared in onDetach, so the code paths that call it assume the fragment is attached.
        if (context instanceof RadioTelveniaInterface) {
            listener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    /**
     * Reads the factory arguments only when present; getArguments() returns null when the
     * no-argument newInstance was used.
     */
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
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        // The radio result is used without a null check, so it must already be loaded and must
        // carry both info and a contacts view before this screen is shown.
        RadioResult result = RadioTelveniaApplication.getRadioResult();
        final RadioView contactsView = result.getContactsView();

        websiteUrl = result.info.homeUrl;
        secondWebsiteUrl = result.info.homeUrl2;
        emailAddress = result.info.email;
        mobileNumber = result.info.mobilePhone;
        phoneNumber = result.info.phone;
        telegramUser = result.info.telegram;

        tiktokUrl = contactsView.getTiktokPageUrl();
        facebookUrl = contactsView.getFacebookPageUrl();
        twitterUrl = contactsView.getTwitterPageUrl();
        youtubeUrl = contactsView.getYoutubePageUrl();
        instagramUrl = contactsView.getInstagramPageUrl();

        LinearLayout mailLayout = rootView.findViewById(R.id.contact_mail_layout);

    	LinearLayout siteLayout = rootView.findViewById(R.id.contact_site_layout);
        LinearLayout siteLayout2 = rootView.findViewById(R.id.contact_site_layout2);
    	
        LinearLayout whatsappLayout = rootView.findViewById(R.id.contact_whatsapp_layout);

        LinearLayout phoneLayout = rootView.findViewById(R.id.contact_phone_layout);

        LinearLayout socialLayout = rootView.findViewById(R.id.contact_socials_layout);

        AppCompatImageView radioLogoImageView = rootView.findViewById(R.id.contact_radio_logo_image_view);
        AppCompatImageView mailImageView = rootView.findViewById(R.id.contact_mail_image_view);
        AppCompatTextView mailTextView = rootView.findViewById(R.id.contact_mail_text_view);
        
        AppCompatImageView siteImageView = rootView.findViewById(R.id.contact_site_image_view);
        AppCompatTextView siteTextView = rootView.findViewById(R.id.contact_site_text_view);
        AppCompatImageView siteImageView2 = rootView.findViewById(R.id.contact_site_image_view2);
        AppCompatTextView siteTextView2 = rootView.findViewById(R.id.contact_site_text_view2);

        AppCompatImageView whatsAppImageView = rootView.findViewById(R.id.contact_whatsapp_image_view);
        AppCompatTextView whatsAppTextView = rootView.findViewById(R.id.contact_whatsapp_text_view);

        AppCompatImageView phoneImageView = rootView.findViewById(R.id.contact_phone_image_view);
        AppCompatTextView phoneTextView = rootView.findViewById(R.id.contact_phone_text_view);


        AppCompatImageButton facebookImageButton = rootView.findViewById(R.id.contact_facebook_image_button);
        AppCompatImageButton telegramImageButton = rootView.findViewById(R.id.contact_telegram_image_button);
        AppCompatImageButton tiktokImageButton = rootView.findViewById(R.id.contact_tiktok_image_button);
        AppCompatImageButton twitterImageButton = rootView.findViewById(R.id.contact_twitter_image_button);
        AppCompatImageButton youtubeImageButton = rootView.findViewById(R.id.contact_youtube_image_button);
        AppCompatImageButton instagramImageButton = rootView.findViewById(R.id.contact_instagram_image_button);

        // The dedicated contacts cover bitmap wins when present; otherwise the logo shows the
        // navigation logo bitmap that the radio result loaded from a URL.
        Bitmap defaultContactsBitmap = result.getDefaultBitmapContactsCover();

        radioLogoImageView.setImageBitmap(defaultContactsBitmap != null ? defaultContactsBitmap : result.getBitmapRadioNavigationLogoFromUrl());

        rootView.findViewById(R.id.contact_mail_line).setBackgroundColor(MainActivity.listTextColor2);
        rootView.findViewById(R.id.contact_site_line).setBackgroundColor(MainActivity.listTextColor2);
        rootView.findViewById(R.id.contact_whatsapp_line).setBackgroundColor(MainActivity.listTextColor2);

        // Every row below uses the same absence test: a null value, an empty string, or the
        // literal string "null" hides the row, and only a present value gets its colours and a
        // click handler.
        if (emailAddress == null || emailAddress.equals("null") || emailAddress.equals("")) {
            mailLayout.setVisibility(View.GONE);
        } else {
            mailTextView.setText(emailAddress);
            mailTextView.setTextColor(MainActivity.listTextColor2);
            mailImageView.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);

            // Clicking the mail row does not compose an email. It asks the host to add a
            // WebViewFragment showing contactsView.url, and does nothing if that URL is null or
            // "null" or if the listener has been cleared.
            mailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_send_email");

                    String url = contactsView.url;
                    if (url != null && !url.equals("null") && listener != null) {
                        listener.addFragment(WebViewFragment.newInstance(contactsView.url), true);
                    }
                }
            });
        }

    	if (websiteUrl == null || websiteUrl.equals("null") || websiteUrl.equals("")) {
    		siteLayout.setVisibility(View.GONE);
    	} else {
    		siteTextView.setText(websiteUrl.replaceFirst("^(http[s]?://|http[s]?://)","").replace("/",""));
    		siteTextView.setTextColor(MainActivity.listTextColor2);
            siteImageView.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);

            // The radio logo becomes a link to the main website only in this branch, so with no
            // website the logo is not clickable.
            radioLogoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_website");

                    String website = websiteUrl;
                    if (website != null && !website.equals("null"))
                        listener.openLink(website);
                }
            });

            siteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_website");

                    String website = websiteUrl;
                    if (website != null && !website.equals("null"))
                        listener.openLink(website);
                }
            });
    	}

        if (secondWebsiteUrl == null || secondWebsiteUrl.equals("null") || secondWebsiteUrl.equals("")) {
            siteLayout2.setVisibility(View.GONE);
        } else {
            // The second site row is made visible explicitly here, while the first site row only
            // ever gets hidden.
            siteLayout2.setVisibility(View.VISIBLE);
            siteTextView2.setText(secondWebsiteUrl.replaceFirst("^(http[s]?://|http[s]?://)","").replace("/",""));
            siteTextView2.setTextColor(MainActivity.listTextColor2);
            siteImageView2.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);

            siteLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_website");

                    String website = secondWebsiteUrl;
                    if (website != null && !website.equals("null"))
                        listener.openLink(website);
                }
            });

        }

    	// The WhatsApp row is also hidden on TV devices, and the mobile number itself is never
    	// shown; only the label is coloured.
    	if (mobileNumber == null || mobileNumber.equals("null") || mobileNumber.equals("")
            || MainActivity.isTvDevice()) {
    		whatsappLayout.setVisibility(View.GONE);
    	} else {
    		whatsAppTextView.setTextColor(MainActivity.listTextColor2);
            whatsAppImageView.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);

            whatsappLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When WhatsApp is installed, the handler opens the api.whatsapp.com send link
                    // with a plus sign before mobileNumber, so the stored number is expected
                    // without one; 123 becomes phone=+123. When it is not installed, the handler
                    // shows a toast and opens the store listing. An ActivityNotFoundException,
                    // raised when nothing handles the market URI, is only logged.
                    boolean installed = ImageUtils.isPackageInstalled(getContext(), "com.whatsapp");
                    if (installed) {
                        String phone = mobileNumber;
                        if (phone != null && !phone.equals("null")) {
                            RadioTelveniaApplication.logEvent("CONTACTS_whatsapp");

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone="+ "+" + phone));
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();
                        Uri uri = Uri.parse("market://details?id=com.whatsapp");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            });
    	}

    	if (phoneNumber == null || phoneNumber.equals("null") || phoneNumber.equals("")) {
    		phoneLayout.setVisibility(View.GONE);
    	} else {
    		phoneTextView.setTextColor(MainActivity.listTextColor2);
            phoneImageView.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);

            // The displayed number and the dial URI both add a plus sign before phoneNumber, so
            // the two stay consistent. ACTION_DIAL only opens the dialer with the number filled in
            // and places no call.
            phoneTextView.setText("+" + phoneNumber);

            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:+" + phoneNumber));
                    startActivity(callIntent);
                }
            });
    	}

        // A socialMonoColor of zero keeps the layout's own icons. Any other value swaps in the
        // single-colour drawables and tints them with SRC_IN, so only the icon shape takes the
        // colour.
        if (MainActivity.socialMonoColor != 0) {

            facebookImageButton.setImageResource(R.drawable.ic_contact_facebook);
            facebookImageButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);

            telegramImageButton.setImageResource(R.drawable.ic_contact_telegram);
            telegramImageButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);

            tiktokImageButton.setImageResource(R.drawable.ic_contact_tiktok);
            tiktokImageButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);

            twitterImageButton.setImageResource(R.drawable.ic_contact_x);
            twitterImageButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);

            youtubeImageButton.setImageResource(R.drawable.ic_contact_youtube_2);
            youtubeImageButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);

            instagramImageButton.setImageResource(R.drawable.ic_contact_instagram_4);
            instagramImageButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);
        }

        if (tiktokUrl == null || tiktokUrl.equals("null") || tiktokUrl.equals(""))
            tiktokImageButton.setVisibility(View.GONE);
        else
            tiktokImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_tiktok");

                    // When the TikTok app is installed, the handler sends the page URL as an
                    // ACTION_VIEW intent restricted to the app's package. If the app cannot handle
                    // the URL, or is not installed, the URL opens through the host instead.
                    boolean installed = ImageUtils.isPackageInstalled(getContext(), "com.zhiliaoapp.musically");
                    if (installed) {
                        String url = tiktokUrl;
                        Uri uri = Uri.parse(url);
                        Intent ig = new Intent(Intent.ACTION_VIEW, uri);
                        ig.setPackage("com.zhiliaoapp.musically");
                        try {
                            startActivity(ig);
                        } catch (ActivityNotFoundException e) {
                            listener.openLink(tiktokUrl);
                        }
                    } else {
                        listener.openLink(tiktokUrl);
                    }
                }
            });

        if (facebookUrl == null || facebookUrl.equals("null") || facebookUrl.equals(""))
            facebookImageButton.setVisibility(View.GONE);
        else
            facebookImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_facebook");

                    // This button uses openFacebookIntent with the page id from the contacts view;
                    // openFacebook and getFacebookLink are not involved.
                    openFacebookIntent(facebookUrl, contactsView.getFacebookPageId());
                }
            });

        if (telegramUser == null || telegramUser.equals("null") || telegramUser.equals(""))
            telegramImageButton.setVisibility(View.GONE);
        else
            telegramImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_telegram");

                    boolean installed = ImageUtils.isPackageInstalled(getContext(), "org.telegram.messenger");
                    if (installed) {
                        try {
                            Intent starterIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("tg://resolve?domain=" + telegramUser));
                            starterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(starterIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, e.toString());
                        }
                    } else {
                        Toast.makeText(getContext(), "Telegram is not Installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        if (twitterUrl == null || twitterUrl.equals("null") || twitterUrl.equals(""))
            twitterImageButton.setVisibility(View.GONE);
        else
            twitterImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_twitter");

                    String url = twitterUrl;
                    // StringUtils.substringAfter returns the text after the first "twitter.com/",
                    // so a URL ending in twitter.com/abc gives abc. It returns an empty string
                    // when the URL does not contain that text.
                    String user = StringUtils.substringAfter(url, "twitter.com/");

                    boolean installed = ImageUtils.isPackageInstalled(getContext(), "com.twitter.android");
                    if (installed) {
                        try {
                            Intent starterIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("twitter://user?screen_name=" + user));
                            starterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(starterIntent);
                            // Returning after a successful launch keeps the handler from also
                            // opening the web URL. Both the not-installed case and a caught
                            // ActivityNotFoundException fall through to openLink.
                            return;
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                    listener.openLink(url);
                }
            });

        if (youtubeUrl == null || youtubeUrl.equals("null") || youtubeUrl.equals(""))
            youtubeImageButton.setVisibility(View.GONE);
        else
            youtubeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_youtube");

                    // YouTube has no app-specific path; the URL always goes to the host's
                    // openLink.
                    String url = youtubeUrl;
                    if (url != null && !url.equals("null"))
                        listener.openLink(url);
                }
            });

        if (instagramUrl == null || instagramUrl.equals("null") || instagramUrl.equals(""))
            instagramImageButton.setVisibility(View.GONE);
        else
            instagramImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTelveniaApplication.logEvent("CONTACTS_instagram");

                    // Follows the same pattern as TikTok: an explicit package on an ACTION_VIEW
                    // intent when Instagram is installed, and openLink with the page URL otherwise
                    // or on ActivityNotFoundException.
                    boolean installed = ImageUtils.isPackageInstalled(getContext(), "com.instagram.android");
                    if (installed) {
                        String url = instagramUrl;
                        Uri uri = Uri.parse(url);
                        Intent ig = new Intent(Intent.ACTION_VIEW, uri);
                        ig.setPackage("com.instagram.android");
                        try {
                            startActivity(ig);
                        } catch (ActivityNotFoundException e) {
                            listener.openLink(instagramUrl);
                        }
                    } else {
                        listener.openLink(instagramUrl);
                    }
                }
            });

        // The social section becomes INVISIBLE, which still keeps its space, only when all five of
        // the Facebook, TikTok, Twitter, YouTube and Instagram values are absent. If any one is
        // present, the follow header is coloured instead. The Telegram user is not part of this
        // test.
        if (facebookUrl == null || facebookUrl.equals("null") || facebookUrl.equals("")) {
            if (tiktokUrl == null || tiktokUrl.equals("null") || tiktokUrl.equals("")) {
                if (twitterUrl == null || twitterUrl.equals("null") || twitterUrl.equals("")) {
                    if (youtubeUrl == null || youtubeUrl.equals("null") || youtubeUrl.equals("")) {
                        if (instagramUrl == null || instagramUrl.equals("null") || instagramUrl.equals(""))
                            socialLayout.setVisibility(View.INVISIBLE);
                        else
                            ((AppCompatTextView)rootView.findViewById(R.id.contact_follow_text_view)).setTextColor(MainActivity.listTextColor2);
                    } else {
                        ((AppCompatTextView)rootView.findViewById(R.id.contact_follow_text_view)).setTextColor(MainActivity.listTextColor2);
                    }
                } else {
                    ((AppCompatTextView)rootView.findViewById(R.id.contact_follow_text_view)).setTextColor(MainActivity.listTextColor2);
                }
            } else {
                ((AppCompatTextView)rootView.findViewById(R.id.contact_follow_text_view)).setTextColor(MainActivity.listTextColor2);
            }
        } else {
            ((AppCompatTextView)rootView.findViewById(R.id.contact_follow_text_view)).setTextColor(MainActivity.listTextColor2);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, so coming back from an app or link opened by this screen records
        // another display event.
        RadioTelveniaApplication.logEvent("CONTACTS_display");
    }
}
