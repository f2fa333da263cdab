/*
 * Shows a list of radio frequencies in a RecyclerView, one row per RadioFrequence with its
 * description and frequency text. The adapter keeps the caller's list as frequencies, which drives
 * getItemCount and onBindViewHolder. It also keeps a separate copy in allFrequencies, which
 * updateFrequencies clears and refills before notifying the RecyclerView. Row views are inflated
 * from fragment_frequence_item. Each FrequencyViewHolder looks up its two text views once, colours
 * them from MainActivity's list colours and, on TV devices, switches the row layout to vertical.
 */
package com.telvenia.radioxdevel.recyclers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioInterface;
import com.telvenia.radioxdevel.models.RadioFrequence;

import java.util.ArrayList;

import net.fluidstream.radiokisskiss.R;

public class FrequencyAdapter extends RecyclerView.Adapter<FrequencyAdapter.FrequencyViewHolder> {

    private static final String logTag = "h";

    /**
     * This is the same list object the caller passed in, not a copy, so changes the caller makes
     * to it show up here after a notify call.
     */
    private final ArrayList<RadioFrequence> frequencies;
    /**
     * A copy filled from the constructor items. updateFrequencies replaces its contents, while
     * rows are always read from frequencies.
     */
    private ArrayList<RadioFrequence> allFrequencies = new ArrayList<RadioFrequence>();
    private final RadioInterface listener;

    public FrequencyAdapter(ArrayList<RadioFrequence> items, RadioInterface _listener) {
        frequencies = items;

        listener = _listener;

        allFrequencies.addAll(items);
    }

    public void updateFrequencies(ArrayList<RadioFrequence> freqs) {
        allFrequencies.clear();
        allFrequencies.addAll(freqs);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FrequencyViewHolder holder, int position) {

        holder.bind(frequencies.get(position));
    }

    @Override
    public FrequencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_frequence_item, parent, false);
        return new FrequencyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return frequencies.size();
    }

    public class FrequencyViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        final AppCompatTextView descText;
        final AppCompatTextView freqText;

        RadioFrequence frequence;

        /**
         * Keeps the bound item so toString can describe the row. The desc and freq values are
         * shown as they are.
         */
        void bind(RadioFrequence freq) {
            frequence = freq;

            descText.setText(frequence.desc);
            freqText.setText(frequence.freq);

        }

        FrequencyViewHolder(View _view) {
            super(_view);

            rootView = _view;

            descText = (AppCompatTextView) _view.findViewById(R.id.frequence_desc_textview);
            freqText = (AppCompatTextView) _view.findViewById(R.id.frequence_freq_textview);

            descText.setTextColor(MainActivity.listTextColor1);
            freqText.setTextColor(MainActivity.listTextColor2);

            if (MainActivity.isTvDevice()) {
                LinearLayout layout = (LinearLayout) _view.findViewById(R.id.item_layout);

                // On TV the row stacks vertically.
                layout.setOrientation(LinearLayout.VERTICAL);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + frequence.desc + " " + frequence.freq + "'";
        }
    }

}
