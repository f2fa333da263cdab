/*
 * Shows a list or grid of radio frequencies fetched as JSON from the URL held by the application's
 * frequence view. onCreateView builds the RecyclerView, adapter and swipe-to-refresh, then calls
 * loadFrequencies, which goes through fetchFrequencies and its one-minute throttle; a
 * pull-to-refresh forces the fetch instead. Volley delivers the result to responseListener, which
 * refills the frequencies list and passes it to the adapter, or to errorListener; both stop the
 * refresh spinner. The throttle timestamp is static and shared by every instance of this fragment,
 * while the list belongs to one instance.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.RadioFrequence;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.recyclers.DividerDecoration;
import com.telvenia.radioxdevel.recyclers.FrequencyAdapter;

import java.util.ArrayList;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequencyListFragment extends Fragment {
    public static final String TAG = "o";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Uptime in milliseconds, from SystemClock.uptimeMillis, of the last fetch attempt; null until
     * the first one. Being static, it survives fragment recreation.
     */
    public static Long lastFetchTime;
    private String mParam1;
    private String mParam2;
    private RadioTelveniaInterface mListener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.Adapter adapter;
    /**
     * The same list object is given to the adapter at construction and again in updateFrequencies,
     * so it is refilled in place rather than replaced.
     */
    private ArrayList<RadioFrequence> frequencies = new ArrayList<>();
    private int pageNumber = 1;
    public FrequencyListFragment() {
    }

    public static FrequencyListFragment newInstance() {
        FrequencyListFragment fragment = new FrequencyListFragment();
        return fragment;
    }

    public static FrequencyListFragment newInstanceWithParams(String param1, String param2) {
        FrequencyListFragment fragment = new FrequencyListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * clear runs before parsing, so a JSONException leaves the list empty. The spinner is stopped
     * in finally whether or not parsing succeeded. The NullPointerException catch covers a
     * response that arrives while adapter is still null, before onCreateView has created it.
     */
    private Response.Listener<JSONObject> responseListener =
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response){
                try{

                    frequencies.clear();
                    frequencies.addAll(
                        RadioFrequence.getRadioFrequenceListFromJsonObject(response)
                    );
                }
                catch (JSONException e){
                    Log.e(TAG, e.toString());
                }
                finally {
                    hideRefreshIndicator();
                }
                try {
                    ((FrequencyAdapter) adapter).updateFrequencies(frequencies);
                }
                catch (NullPointerException e){
                    Log.e(TAG, e.toString());
                }
            }
        };

    /**
     * getString needs the fragment attached to a context and throws IllegalStateException
     * otherwise, which is why that exception is caught. The spinner is stopped in finally either
     * way, so a failed pull-to-refresh does not keep spinning.
     */
    private Response.ErrorListener errorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error){
                    try {
                        Log.d(TAG, getString(R.string.connection_error_msg) +
                                error.toString());
                    }
                    catch (NullPointerException | IllegalStateException e){
                        Log.e(TAG, e.toString());
                    }
                    finally {
                        hideRefreshIndicator();
                    }

                }
            };


    View rootView;


    /**
     * The null check covers calls made before onCreateView has assigned swipeRefreshLayout.
     */
    private void hideRefreshIndicator (){
        if(swipeRefreshLayout != null){
            try{
                swipeRefreshLayout.setRefreshing(false);
            }
            catch(NullPointerException e){
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Default entry point on view creation; it respects the throttle, unlike the swipe path.
     */
    private void loadFrequencies() {
        fetchFrequencies(false);
    }
    private void fetchFrequencies(Boolean forceLoad){
        // Example: a fetch at uptime 100000 ms makes a call at 150000 return early (150000 <=
        // 160000), while a call at 160001 fetches again. An empty list or forceLoad=true skips the
        // check, so a new instance with no data does not wait.
        long now = SystemClock.uptimeMillis();
        // Skip reloading when data was fetched less than a minute ago, unless forced
        if(!frequencies.isEmpty() && !forceLoad && lastFetchTime != null
                && now <=  (lastFetchTime + 60 * 1000)){
            return;
        }
        // The timestamp is stored before the URL is checked and before the request is sent, so it
        // marks the attempt, not a successful response.
        lastFetchTime = now;
        String baseUrl = null;
        // getRadioResult() must be non-null here. When the frequence view or its url is null no
        // request is made and the list keeps its current contents.
        RadioView radioFrequenceView = RadioTelveniaApplication.getRadioResult().getFrequenceView();
        if(radioFrequenceView != null && radioFrequenceView.url != null){
            baseUrl = radioFrequenceView.url;
        }
        if(baseUrl != null){
            Log.d(TAG, "GetUrl "+baseUrl);
            RadioTelveniaApplication.fetchJson(baseUrl, responseListener, errorListener);
        }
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
        rootView = inflater.inflate(R.layout.fragment_frequence, container, false);
        // The logo bitmap comes straight from getRadioResult(), which must already be available
        // when the view is built.
        AppCompatImageView logoImageView = rootView.findViewById(R.id.frequence_radio_logo_image_view);

        logoImageView.setImageBitmap(
                RadioTelveniaApplication.getRadioResult().getBitmapRadioNavigationLogoFromUrl()
        );

        Context context = rootView.getContext();
        int layoutMode = MainActivity.layoutMode;
        LinearLayoutManager layoutManager;
        // A layoutMode of 0 or 1 gives a single column; a larger value is the column count, e.g. 3
        // gives a three-column grid. GridLayoutManager extends LinearLayoutManager, so one
        // variable holds either.
        if (layoutMode <= 1) {
            layoutManager = new LinearLayoutManager(context);
        }
        else{
           layoutManager = new GridLayoutManager(context, layoutMode);
        }
        adapter = new FrequencyAdapter(frequencies, mListener);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frequence_list_recycler_view);
        swipeRefreshLayout = rootView.findViewById(R.id.frequence_list_swipe_refresh_layout);
        // A swipe forces a fetch past the one-minute throttle.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFrequencies(true);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        // The adapter is attached 150 ms later on the thread that created this Handler, the main
        // thread during onCreateView. Items loaded before then sit in the list the adapter was
        // built with.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        }, 150);
        recyclerView.addItemDecoration(new DividerDecoration());
        // Runs last, after the adapter and swipeRefreshLayout exist, so the response callbacks can
        // reach both.
        loadFrequencies();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the activity's back button while this screen is not in the foreground;
        // getActivity() is non-null during onPause.
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatImageButton backButton = getActivity().findViewById(R.id.back_imagebutton);
        AppCompatTextView textView = getActivity().findViewById(R.id.main_textview_title);
        // Sets the activity's shared title on every resume, since other screens such as
        // InfoFragment write their own title into the same view.
        textView.setText(R.string.frequencies);

    }
}
