/*
 * Shows a web page in a WebView, with the URL and an optional title passed as fragment arguments.
 * onCreate reads both values. onCreateView turns on JavaScript and file access, keeps link
 * navigation inside the WebView and loads the URL. onResume puts the title in the activity's title
 * view. FullscreenChromeClient moves a page's custom view into the activity's decor view and
 * restores the saved system UI flags and orientation when that view is hidden.
 */
package com.telvenia.radioxdevel.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaInterface;

import net.fluidstream.radiokisskiss.R;

public class WebViewFragment extends Fragment {

    public static final String TAG = "m1";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String url;
    private String menuTitle;

    private RadioTelveniaInterface listener;
    View rootView;
    WebView webView;

    /**
     * Without a title, onResume leaves the activity title as it is.
     */
    public static WebViewFragment newInstance(String param1) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstanceWithTitle(String param1, String param2) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment() {
    }

    /**
     * Also gives the WebView focus so it receives key input.
     */
    private void loadUrl(String url) {
        webView.loadUrl(url);
        webView.requestFocus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof RadioTelveniaInterface) {
            listener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_PARAM1);
            menuTitle = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Handles one custom view at a time; customView is non-null only while that view is shown.
     */
    private class FullscreenChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;
        private int orientation;
        private int systemUiVisibility;
        protected FrameLayout fullscreenContainer;

        FullscreenChromeClient() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns no poster unless a custom view is showing; when one is, it decodes a fixed
            // drawable resource id through the SDK's application context.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(FacebookSdk.getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Reverses onShowCustomView: removes the view, restores the saved UI flags and
         * orientation, then notifies the WebView through the stored callback and clears it.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) MainActivity.getInstance().getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            MainActivity.getInstance().getWindow().getDecorView().setSystemUiVisibility(this.systemUiVisibility);
            MainActivity.getInstance().setRequestedOrientation(this.orientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A second show request while a view is already up hides the current view instead of
            // showing the new one.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = paramView;
            // The flags and orientation are saved before they are changed, so onHideCustomView can
            // restore them.
            this.systemUiVisibility = MainActivity.getInstance().getWindow().getDecorView().getSystemUiVisibility();
            this.orientation = MainActivity.getInstance().getRequestedOrientation();
            this.customViewCallback = paramCustomViewCallback;
            ((FrameLayout) MainActivity.getInstance().getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
            MainActivity.getInstance().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // layout view
        rootView = inflater.inflate(R.layout.fragment_web, container, false);

        this.webView = rootView.findViewById(R.id.myWebView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // url was read from the arguments in onCreate, so the fragment must be created through one
        // of the factory methods.
        loadUrl(this.url);
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Hides the activity's shared back button when the page leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        final AppCompatImageButton backbutton = getActivity().findViewById(R.id.back_imagebutton);
        backbutton.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();

        final AppCompatImageButton backbutton = getActivity().findViewById(R.id.back_imagebutton);

        Log.d(TAG, "onResume mMenuTitle " + menuTitle);

        // Only a title passed through newInstanceWithTitle replaces the activity's title text.
        if (menuTitle != null) {
            final AppCompatTextView titleView = getActivity().findViewById(R.id.main_textview_title);
            titleView.setText(menuTitle);
        }

    }

}
