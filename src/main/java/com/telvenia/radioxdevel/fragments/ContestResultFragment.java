/*
 * Posts two strings from its arguments as a form to a URL looked up in the application's radio
 * result, then shows the reply. onCreate sends the request only on first creation; otherwise it
 * restores the reply from the saved state. The Volley listeners write the reply into the answer
 * field and, when the view exists, into answerTextView. onCreateView shows whatever answer holds,
 * or a sending message while it is null, so it does not matter whether the view or the reply
 * arrives first.
 */
package com.telvenia.radioxdevel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.models.RadioSocial;
import com.telvenia.radioxdevel.models.RadioView;

import java.util.HashMap;
import java.util.Map;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of the contest form opened by ContestFragment: shows the two texts, posts them as
 * "name" and "answer" to the link of the contacts view's "interagisci" social (the entry whose
 * button opens the form) and shows the backend's answer.
 */
public class ContestResultFragment extends Fragment {
    public static final String TAG = "ContestResultFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String STATE_ANSWER = "answer";
    /**
     * Filled from the arguments in onCreate, posted as "name" and shown in the first text view.
     */
    private String mParam1;
    /**
     * Posted as "answer" and shown in the second text view.
     */
    private String mParam2;
    View rootView;
    AppCompatTextView answerTextView;
    /**
     * The backend's answer, kept so a recreated view shows it again; null while it is on its way.
     */
    String answer;

    public ContestResultFragment() {
    }

    public static ContestResultFragment newInstanceWithParams(String param1, String param2) {
        ContestResultFragment fragment = new ContestResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The link of the "interagisci" social of the contacts view, or null when there is none.
     */
    private String getFormUrl() {
        // The first social whose type matches wins. A missing contacts view, or one without a
        // match, gives null.
        RadioView contactsView = RadioTelveniaApplication.getRadioResult().getContactsView();
        if (contactsView != null) {
            for (RadioSocial radioSocial : contactsView.getRadioSocialList()) {
                if (radioSocial.type.equals("interagisci")) {
                    return radioSocial.link;
                }
            }
        }
        return null;
    }

    /**
     * Volley delivers this on the main thread. A body {"message":"Thanks"} shows Thanks. A JSON
     * object without "message" falls back to the whole body. Text that is not a JSON object
     * throws, so answer keeps the raw body set just before.
     */
    private Response.Listener<String> answerListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A JSON answer shows its "message"; any other body is shown as it is.
            answer = response;
            try {
                answer = new JSONObject(response).optString("message", response);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            if (answerTextView != null) {
                answerTextView.setText(answer);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "sendForm " + error.toString());
            // getString needs an attached fragment, so a failure that arrives after detachment is
            // only logged. Otherwise the answer becomes the connection error text followed by the
            // error's description.
            if (isAdded()) {
                answer = getString(R.string.connection_error_msg) + error.toString();
                if (answerTextView != null) {
                    answerTextView.setText(answer);
                }
            }
        }
    };

    private void sendForm() {
        String url = getFormUrl();
        // With no form link nothing is sent. The answer is set before the view exists, so
        // onCreateView shows the no-form message at once.
        if (url == null || url.equals("")) {
            answer = getString(R.string.contest_result_no_form_msg);
            return;
        }
        Log.d(TAG, "sendForm " + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, answerListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams to build the POST body, which it sends form-encoded.
                Map<String, String> params = new HashMap<>();
                params.put("name", mParam1);
                params.put("answer", mParam2);
                return params;
            }
        };
        // The request goes on the shared application queue and is not cancelled when the fragment
        // goes away. The null checks on answerTextView in the listeners cover a reply that arrives
        // after onDestroyView.
        RadioTelveniaApplication.getRequestQueue().add(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Sent once per fragment, not again when the view or the fragment is recreated.
        if (savedInstanceState == null) {
            sendForm();
        } else {
            // The saved answer is null when the state was saved before the reply came. The view
            // then shows the sending message.
            answer = savedInstanceState.getString(STATE_ANSWER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contest_result, container, false);
        AppCompatTextView firstTextView = rootView.findViewById(R.id.contest_result_text1);
        AppCompatTextView secondTextView = rootView.findViewById(R.id.contest_result_text2);
        answerTextView = rootView.findViewById(R.id.contest_result_answer_textview);

        firstTextView.setText(mParam1);
        secondTextView.setText(mParam2);
        firstTextView.setTextColor(MainActivity.listTextColor2);
        secondTextView.setTextColor(MainActivity.listTextColor2);
        answerTextView.setTextColor(MainActivity.listTextColor2);
        if (answer != null) {
            answerTextView.setText(answer);
        } else {
            answerTextView.setText(R.string.contest_result_sending_msg);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ANSWER, answer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        answerTextView = null;
    }
}
