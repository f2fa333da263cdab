/*
 * Builds a media screen whose selfie card swaps in a camera fragment and whose WhatsApp card opens
 * a chat with the radio's mobile number, or the WhatsApp store page when the app is absent.
 * onCreateView inflates the layout and caches its views in fields. setupContacts then copies
 * contact strings from the shared radio result into fields and wires each contact row and social
 * button, hiding any whose value is null, empty or the literal text "null". Click handlers read
 * those fields when tapped and pass web links to the host through RadioTelveniaInterface, which
 * onAttach sets and onDetach clears.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.RadioInfo;
import com.telvenia.radioxdevel.models.RadioResult;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.utils.ImageUtils;

import net.fluidstream.radiokisskiss.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Media screen with a selfie card and a WhatsApp card. setupContacts also fills the contact rows
 * and social buttons. The host activity must implement RadioTelveniaInterface.
 */
public class MediaFragment extends Fragment {

	/**
	 * Tag for every Log call in this class, including the ActivityNotFoundException paths in the
	 * WhatsApp and Twitter handlers.
	 */
	public static final String logTag = "v";
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Keys for the Bundle written by newInstance(String, String) and read back in onCreate.
	 */
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Set in onAttach and cleared in onDetach. Every openLink and addFragment call goes through
	 * it, so those clicks rely on the fragment still being attached.
	 */
	private RadioTelveniaInterface listener;

	/**
	 * Views cached in onCreateView. setupContacts and the Picasso callback look up their own views
	 * through rootView, so both need onCreateView to have run first.
	 */
	View rootView;
	LinearLayout whatsappSupLayout;
	CardView photoCard;
	CardView whatsappCard;
	LinearLayout photoLayout;
	LinearLayout whatsappLayout;
	AppCompatImageView photoImage;
	AppCompatImageView whatsappImage;
	AppCompatTextView photoText;
	AppCompatTextView whatsappText;

	/**
	 * Filled by setupContacts from the radio result. The click handlers read these fields when
	 * tapped, not when they were wired.
	 */
	String email;
	String homeUrl;
	String mobilePhone;
	String tiktokUrl;
	String facebookUrl;
	String twitterUrl;
	String youtubeUrl;
	String instagramUrl;

	/**
	 * Read from the arguments in onCreate. They stay null when the fragment comes from the
	 * no-argument newInstance.
	 */
	private String mParam1;
	private String mParam2;

	// factory method to create a new instance of this fragment using the
	// provided parameters.
	//@param param1 Parameter 1.
	//@param param2 Parameter 2.
	//@return A new instance of fragment MediaFragment.
	public static MediaFragment newInstance() {
		final MediaFragment fragment = new MediaFragment();
		return fragment;
	}

	/**
	 * Passes the values through setArguments so they survive when Android recreates the fragment
	 * through the empty constructor.
	 */
	public static MediaFragment newInstance(String param1, String param2) {
		final MediaFragment fragment = new MediaFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android rebuilds fragments with this no-argument constructor, so any state has to go through
	 * the arguments Bundle.
	 */
	public MediaFragment() {
		//Required empty public constructor

	}

	// Fill the contact rows and social buttons from the radio info.
	private void setupContacts() {
		// Needs the radio result to hold non-null info and contacts view objects, and rootView to
		// be inflated already. Every field read below assumes both.
		RadioResult result = RadioTelveniaApplication.getRadioResult();
		final RadioView contactsView = result.getContactsView();
		RadioInfo info = result.info;
		this.homeUrl = info.homeUrl;
		this.email = info.email;
		this.mobilePhone = info.mobilePhone;
		this.tiktokUrl = contactsView.getTiktokPageUrl();
		this.facebookUrl = contactsView.getFacebookPageUrl();
		twitterUrl = contactsView.getTwitterPageUrl();
		this.youtubeUrl = contactsView.getYoutubePageUrl();
		this.instagramUrl = contactsView.getInstagramPageUrl();
		LinearLayout mailLayout = rootView.findViewById(R.id.contact_mail_layout);
		LinearLayout siteLayout = rootView.findViewById(R.id.contact_site_layout);
		LinearLayout contactWhatsappLayout = rootView.findViewById(R.id.contact_whatsapp_layout);
		LinearLayout socialsLayout = rootView.findViewById(R.id.contact_socials_layout);
		ImageView mailImage = rootView.findViewById(R.id.contact_mail_image_view);
		TextView mailText = rootView.findViewById(R.id.contact_mail_text_view);
		ImageView siteImage = rootView.findViewById(R.id.contact_site_image_view);
		TextView siteText = rootView.findViewById(R.id.contact_site_text_view);
		ImageView contactWhatsappImage = rootView.findViewById(R.id.contact_whatsapp_image_view);
		TextView contactWhatsappText = rootView.findViewById(R.id.contact_whatsapp_text_view);
		AppCompatImageButton facebookButton = rootView.findViewById(R.id.contact_facebook_image_button);
		AppCompatImageButton tiktokButton = rootView.findViewById(R.id.contact_tiktok_image_button);
		AppCompatImageButton twitterButton = rootView.findViewById(R.id.contact_twitter_image_button);
		AppCompatImageButton youtubeButton = rootView.findViewById(R.id.contact_youtube_image_button);
		AppCompatImageButton instagramButton = rootView.findViewById(R.id.contact_instagram_image_button);
		rootView.findViewById(R.id.contact_mail_line).setBackgroundColor(MainActivity.listTextColor2);
		rootView.findViewById(R.id.contact_site_line).setBackgroundColor(MainActivity.listTextColor2);
		rootView.findViewById(R.id.contact_whatsapp_line).setBackgroundColor(MainActivity.listTextColor2);

		// These locals shadow the fields of the same name. Each row follows the same test: it is
		// shown only when the value is non-null, non-empty and not the text "null", and hidden
		// with GONE otherwise.
		String email = this.email;
		// The email is only displayed. Tapping the row opens the contacts view url in a
		// WebViewFragment, and does nothing when that url is missing or the listener is gone.
		if (email != null && !email.equals("null") && !this.email.equals("")) {
			mailText.setText(this.email);
			mailText.setTextColor(MainActivity.listTextColor2);
			mailImage.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);
			mailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RadioTelveniaApplication.logEvent("CONTACTS_send_email");
					String url = contactsView.url;
					if (url != null && !url.equals("null") && listener != null) {
						listener.addFragment(WebViewFragment.newInstance(url), Boolean.TRUE);
					}
				}
			});
		} else {
			mailLayout.setVisibility(View.GONE);
		}

		String homeUrl = this.homeUrl;
		if (homeUrl != null && !homeUrl.equals("null") && !this.homeUrl.equals("")) {
			siteText.setText(this.homeUrl.replaceFirst("^(http[s]?://|http[s]?://)", "").replace("/", ""));
			siteText.setTextColor(MainActivity.listTextColor2);
			siteImage.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);
			siteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RadioTelveniaApplication.logEvent("CONTACTS_website");
					String homeUrl = MediaFragment.this.homeUrl;
					if (homeUrl != null && !homeUrl.equals("null")) {
						listener.openLink(homeUrl);
					}
				}
			});
		} else {
			siteLayout.setVisibility(View.GONE);
		}

		String mobilePhone = this.mobilePhone;
		if (mobilePhone != null && !mobilePhone.equals("null") && !this.mobilePhone.equals("")) {
			contactWhatsappText.setTextColor(MainActivity.listTextColor2);
			contactWhatsappImage.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);
			contactWhatsappLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// WhatsApp present: opens an ACTION_VIEW chat link with "+" put in front of
					// the stored number. WhatsApp absent: shows a toast and tries the Play Store
					// market link, logging the error when no app handles that link.
					if (ImageUtils.isPackageInstalled(getContext(), "com.whatsapp")) {
						String mobilePhone = MediaFragment.this.mobilePhone;
						if (mobilePhone != null && !mobilePhone.equals("null")) {
							RadioTelveniaApplication.logEvent("CONTACTS_whatsapp");
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://api.whatsapp.com/send?phone=+" + mobilePhone)));
						}
					} else {
						Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();
						Uri uri = Uri.parse("market://details?id=com.whatsapp");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							Log.e(logTag, e.toString());
						}
					}
				}
			});
		} else {
			contactWhatsappLayout.setVisibility(View.GONE);
		}

		// Zero means keep the icons set in the layout. Any other value swaps in the contact
		// drawables and tints all five buttons with that one color.
		if (MainActivity.socialMonoColor != 0) {
			facebookButton.setImageResource(R.drawable.ic_contact_facebook);
			facebookButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);
			tiktokButton.setImageResource(R.drawable.ic_contact_tiktok);
			tiktokButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);
			twitterButton.setImageResource(R.drawable.ic_contact_twitter);
			twitterButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);
			youtubeButton.setImageResource(R.drawable.ic_contact_youtube);
			youtubeButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);
			instagramButton.setImageResource(R.drawable.ic_contact_instagram);
			instagramButton.setColorFilter(MainActivity.socialMonoColor, PorterDuff.Mode.SRC_IN);
		}

		String tiktokUrl = this.tiktokUrl;
		if (tiktokUrl != null && !tiktokUrl.equals("null") && !this.tiktokUrl.equals("")) {
			tiktokButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RadioTelveniaApplication.logEvent("CONTACTS_tiktok");
					// Opens the url restricted to that package. The return skips the fallback
					// after a successful start. A missing or unresolvable app falls through to
					// openLink with the page url.
					if (ImageUtils.isPackageInstalled(getContext(), "com.zhiliaoapp.musically")) {
						// Same pattern as the TikTok handler, restricted to the Instagram package.
						// A failed or skipped app launch falls through to openLink with the page
						// url.
						Uri uri = Uri.parse(MediaFragment.this.tiktokUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setPackage("com.zhiliaoapp.musically");
						try {
							startActivity(intent);
							return;
						} catch (ActivityNotFoundException e) {
							// Fall back to opening the page url.
						}
					}
					listener.openLink(MediaFragment.this.tiktokUrl);
				}
			});
		} else {
			tiktokButton.setVisibility(View.GONE);
		}

		String facebookUrl = this.facebookUrl;
		if (facebookUrl != null && !facebookUrl.equals("null") && !this.facebookUrl.equals("")) {
			facebookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RadioTelveniaApplication.logEvent("CONTACTS_facebook");
					MediaFragment fragment = MediaFragment.this;
					// openFacebook picks between the Facebook app and the browser on its own.
					fragment.openFacebook(fragment.facebookUrl);
				}
			});
		} else {
			facebookButton.setVisibility(View.GONE);
		}

		String twitterUrl = this.twitterUrl;
		if (twitterUrl != null && !twitterUrl.equals("null") && !this.twitterUrl.equals("")) {
			twitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RadioTelveniaApplication.logEvent("CONTACTS_twitter");
					String twitterUrl = MediaFragment.this.twitterUrl;
					// StringUtils.substringAfter returns the text after the first "twitter.com/"
					// and an empty string when that marker is absent. For a url ending in
					// twitter.com/name, screenName is "name".
					String screenName = StringUtils.substringAfter(twitterUrl, "twitter.com/");
					if (ImageUtils.isPackageInstalled(getContext(), "com.twitter.android")) {
						try {
							// getPackageInfo throws NameNotFoundException when the package is
							// missing. The catch logs it and falls through to openLink with the
							// full url, as it also does when no activity takes the twitter:
							// scheme.
							getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("twitter://user?screen_name=" + screenName));
							// NEW_TASK starts the Twitter app in its own task instead of the
							// host's task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							return;
						} catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
							Log.e(logTag, e.toString());
						}
					}
					listener.openLink(twitterUrl);
				}
			});
		} else {
			twitterButton.setVisibility(View.GONE);
		}

		String youtubeUrl = this.youtubeUrl;
		if (youtubeUrl != null && !youtubeUrl.equals("null") && !this.youtubeUrl.equals("")) {
			youtubeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RadioTelveniaApplication.logEvent("CONTACTS_youtube");
					String youtubeUrl = MediaFragment.this.youtubeUrl;
					// Unlike the other buttons, YouTube never tries a dedicated app. It always
					// goes through the host's openLink.
					if (youtubeUrl != null && !youtubeUrl.equals("null")) {
						listener.openLink(youtubeUrl);
					}
				}
			});
		} else {
			youtubeButton.setVisibility(View.GONE);
		}

		String instagramUrl = this.instagramUrl;
		if (instagramUrl != null && !instagramUrl.equals("null") && !this.instagramUrl.equals("")) {
			instagramButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RadioTelveniaApplication.logEvent("CONTACTS_instagram");
					if (ImageUtils.isPackageInstalled(getContext(), "com.instagram.android")) {
						Uri uri = Uri.parse(MediaFragment.this.instagramUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setPackage("com.instagram.android");
						try {
							startActivity(intent);
							return;
						} catch (ActivityNotFoundException e) {
							// Fall back to opening the page url.
						}
					}
					listener.openLink(MediaFragment.this.instagramUrl);
				}
			});
		} else {
			instagramButton.setVisibility(View.GONE);
		}

		// Hide the socials row when no social link is set.
		String facebookCheck = this.facebookUrl;
		// All five links must be missing for the row to be hidden. INVISIBLE keeps its space in
		// the layout, and the early return skips tinting the follow label. If any link is present,
		// control reaches the label tint below.
		if (facebookCheck == null || facebookCheck.equals("null") || this.facebookUrl.equals("")) {
			String tiktokCheck = this.tiktokUrl;
			if (tiktokCheck == null || tiktokCheck.equals("null") || this.tiktokUrl.equals("")) {
				String twitterCheck = this.twitterUrl;
				if (twitterCheck == null || twitterCheck.equals("null") || this.twitterUrl.equals("")) {
					String youtubeCheck = this.youtubeUrl;
					if (youtubeCheck == null || youtubeCheck.equals("null") || this.youtubeUrl.equals("")) {
						String instagramCheck = this.instagramUrl;
						if (instagramCheck == null || instagramCheck.equals("null") || this.instagramUrl.equals("")) {
							socialsLayout.setVisibility(View.INVISIBLE);
							return;
						}
					}
				}
			}
		}
		((AppCompatTextView) rootView.findViewById(R.id.contact_follow_text_view)).setTextColor(MainActivity.listTextColor2);
	}

	/**
	 * Uses the default image of the last songs menu view, not the contacts view. Nothing happens
	 * when that view is absent or its image url is empty.
	 */
	private void loadBackgroundImage() {
		final RadioView lastSongsView = RadioTelveniaApplication.getRadioResult().getLastSongsMenuView();
		if (lastSongsView != null) {
			if (!lastSongsView.defaultImageUrl.equals("")) {
				// The bitmap arrives asynchronously. A failed load leaves the layout's existing
				// background in place, because onBitmapFailed is empty.
				Picasso.with(getContext()).load(lastSongsView.defaultImageUrl).into(new Target() {
					@Override
					public void onBitmapFailed(Drawable drawable) {
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// Set the scanner background image.
						LinearLayout fragmentLayout = rootView.findViewById(R.id.media_fragment_layout);
						// Looks up the layout through rootView at load time, so the view inflated
						// by onCreateView must still be the current one.
						fragmentLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
					}

					@Override
					public void onPrepareLoad(Drawable drawable) {
					}
				});
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast when the host activity does not implement the interface, so listener is never
		// null while the fragment is attached.
		if (context instanceof RadioTelveniaInterface) {
			listener = (RadioTelveniaInterface) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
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
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, Bundle savedInstanceState) {
		// load the main view.
		rootView = inflater.inflate(R.layout.fragment_media_original, container, false);

		// Reference to text views and images.
		whatsappSupLayout = rootView.findViewById(R.id.media_whatsapp_sup_layout);
		photoCard = rootView.findViewById(R.id.media_photo_card_view);
		whatsappCard = rootView.findViewById(R.id.media_whatsapp_card_view);
		photoLayout = rootView.findViewById(R.id.media_photo_layout_view);
		whatsappLayout = rootView.findViewById(R.id.media_whatsapp_layout_view);
		photoImage = rootView.findViewById(R.id.media_photo_imageview);
		whatsappImage = rootView.findViewById(R.id.media_whatsapp_imageview);
		photoText = rootView.findViewById(R.id.media_photo_textview);
		whatsappText = rootView.findViewById(R.id.media_whatsapp_textview);

		// Check if we can enable the whatsapp call.
		RadioInfo info = RadioTelveniaApplication.getRadioResult().info;
		String mobilePhone = info.mobilePhone;
		// Hides the whole WhatsApp section up front when there is no usable number. The card click
		// handler below repeats a similar check when tapped.
		if (mobilePhone == null || mobilePhone.equals("null") || mobilePhone.equals("")) {
			// GONE the whatsapp ticket button.
			whatsappSupLayout.setVisibility(View.GONE);
		}

		// Set colors.
		photoLayout.setBackground(ImageUtils.createAccentGradient());
		// Each layout gets its own gradient object from ImageUtils.createAccentGradient.
		whatsappLayout.setBackground(ImageUtils.createAccentGradient());
		// Tint icons and labels.
		photoImage.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
		whatsappImage.setColorFilter(MainActivity.segmentedControlTextColor, PorterDuff.Mode.SRC_IN);
		photoText.setTextColor(MainActivity.segmentedControlTextColor);
		whatsappText.setTextColor(MainActivity.segmentedControlTextColor);

		// Set onclick listener on selfie card.
		photoCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioTelveniaApplication.logEvent("MEDIA_selfie");
				// Camera fragment.
				final FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
				final CameraFragment cameraFragment = CameraFragment.newInstance();
				transaction.replace(R.id.media_wrapper_anchor, cameraFragment, CameraFragment.TAG).addToBackStack(CameraFragment.TAG).commit();
			}
		});

		// Whastapp ticket opening.
		whatsappCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioTelveniaApplication.logEvent("MEDIA_whatsapp");
				boolean installed = ImageUtils.isPackageInstalled(getContext(), "com.whatsapp");
				if (installed) {
					// Check if we can enable the whatsapp call.
					RadioInfo info = RadioTelveniaApplication.getRadioResult().info;
					String mobilePhone = info.mobilePhone;
					// Unlike the onCreateView check, this does not reject an empty number. If the
					// number is empty, the chat link is built with just "+".
					if (mobilePhone != null && !mobilePhone.equals("null")) {
						final Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
						whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+" + mobilePhone));
						startActivity(whatsappIntent);
					}
				} else {
					Toast.makeText(getContext(), R.string.contact_whatsapp_not_installed_msg, android.widget.Toast.LENGTH_SHORT).show();
					Uri uri = Uri.parse("market://details?id=com.whatsapp");
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Log.e(logTag, e.toString());
					}
				}
			}
		});

		// inflate view.
		return rootView;
	}

	public void openFacebook(String facebookUrl) {
		try {
			ApplicationInfo appInfo = this.getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			if (appInfo.enabled) {
				Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else {
				listener.openLink(facebookUrl);
			}
		} catch (PackageManager.NameNotFoundException e) {
			listener.openLink(facebookUrl);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the host reference here means any later click that calls listener would hit
		// null.
		listener = null;
	}
}
