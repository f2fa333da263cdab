/*
 * Collects two text entries and, once both hold non-blank text, swaps in a result fragment that
 * carries them. onCreateView inflates the layout, wires both inputs' editor actions and the
 * continue button, then runs validateInputs, which enables the button and hides its overlay only
 * when both trimmed texts are non-empty. Validation reruns on the keyboard's done action, on Enter
 * and in onResume, not on each keystroke, so onContinueClicked checks both fields again before
 * navigating. Views are looked up through rootView, so the validation methods need onCreateView to
 * have run first.
 */
package com.telvenia.radioxdevel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaInterface;

import net.fluidstream.radiokisskiss.R;

public class ContestFragment  extends Fragment {
    public static final String TAG = "s";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private RadioTelveniaInterface mListener;
    View rootView;
    TextInputEditText firstInput;

    /**
     * Runs from the continue button. The replace goes through the parent fragment's child manager,
     * so this fragment must be nested inside another fragment whose view holds
     * media_wrapper_anchor. The back-stack entry lets Back return here. Text made only of spaces,
     * such as "  ", trims to empty and does nothing.
     */
    private void onContinueClicked(View v) {
        String firstInputText = firstInput.getText().toString();
        String secondInputText = secondInput.getText().toString();
        if (!firstInputText.trim().equals("")
                && !secondInputText.trim().equals("")) {
            Log.d(TAG, "onEditorAction 6");
            FragmentManager fm = getParentFragment().getChildFragmentManager();
            fm.beginTransaction().
                    replace(R.id.media_wrapper_anchor,
                            ContestResultFragment.newInstanceWithParams(firstInputText,secondInputText), ContestResultFragment.TAG).
                    addToBackStack(ContestResultFragment.TAG).
                    commit();
        }
    }

    TextInputEditText secondInput;
    AppCompatButton continueButton;
    public ContestFragment() {
    }

    public static ContestFragment newInstance() {
        ContestFragment fragment = new ContestFragment();
        return fragment;
    }

    public static ContestFragment newInstanceWithParams(String param1, String param2) {
        ContestFragment fragment = new ContestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The null guard makes this a no-op before onCreateView has bound the inputs. Example: "Ann"
     * and " " give enabled=false, because the second trims to empty.
     */
    public void validateInputs(){
        if(firstInput != null && secondInput != null){
            setContinueEnabled(
                    !firstInput.getText().toString().trim().equals("")
                            && !secondInput.getText().toString().trim().equals(""));
        }
    }

    /**
     * Looks both views up again on every call, so rootView must already exist. The overlay is
     * visible exactly when the button is disabled, so it covers the button while the inputs are
     * incomplete.
     */
    public void setContinueEnabled(boolean enabled){
        AppCompatButton button = (AppCompatButton) rootView.findViewById(R.id.kisskiss_a_te_continue_button);
        AppCompatTextView overlay = (AppCompatTextView) rootView.findViewById(R.id.kisskiss_a_te_continue_button_overlay);
        button.setEnabled(enabled);

        overlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement RadioTelveniaInterface makes attaching fail with a
        // RuntimeException.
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
        // Arguments exist only when the fragment is built through newInstanceWithParams;
        // newInstance leaves both fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_kisskiss_a_te_contest, container, false);
        continueButton = (AppCompatButton) rootView.findViewById(R.id.kisskiss_a_te_continue_button);
        continueButton.setBackgroundColor(MainActivity.headerTextColor);
        firstInput = (TextInputEditText)rootView.findViewById(R.id.kisskiss_a_te_text1);
        secondInput = (TextInputEditText)rootView.findViewById(R.id.kisskiss_a_te_text2);

        // Sets the starting button state before any listener is attached, so a fresh screen with
        // empty fields starts disabled with its overlay shown.
        validateInputs();

        firstInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                Log.d(TAG, "onEditorAction actionId " + actionId + " - event " + event);

                // IME actions can arrive with a null event. Counting only ACTION_DOWN keeps a
                // hardware Enter from validating twice, once on press and once on release.
                boolean enterPressed = event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId == EditorInfo.IME_ACTION_DONE || enterPressed){
                    Log.d(TAG, "onEditorAction 2 " + firstInput.getText().toString() + " " + secondInput.getText().toString());
                    validateInputs();
                }
                // Returning false leaves the action unconsumed, so the keyboard still applies its
                // default handling.
                return false;
            }
        });
        secondInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                Log.d(TAG, "onEditorAction actionId " + actionId + " - event " + event);
                boolean enterPressed = event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId == EditorInfo.IME_ACTION_DONE || enterPressed){
                    Log.d(TAG, "onEditorAction 4 " + firstInput.getText().toString() + " " + secondInput.getText().toString());
                    validateInputs();
                }
                return false;
            }
        });
        // The click handler validates again on its own, because the enabled state can be stale
        // after typing without pressing done.
        continueButton.setOnClickListener(this::onContinueClicked);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button state whenever the fragment returns to the foreground, such as
        // after Back from the result screen.
        validateInputs();
    }
}
