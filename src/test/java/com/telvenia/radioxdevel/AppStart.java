/*
 * Prints the main screen as a user would read it after a full start: the toolbar's texts, the tab
 * labels, the player tab's visible texts and, when one shows, the address of the consent notice's
 * page. texts walks a view tree depth-first and appends the text of each visible TextView that has
 * text, in quotes, skipping hidden subtrees.
 */
package com.telvenia.radioxdevel;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import net.fluidstream.radiokisskiss.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the backend and the app from its launcher activity, idles
 * until the main screen shows and prints what it shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @BeforeClass
    public static void backend() throws Exception {
        // Starting the backend here means AppDriver.start's own call to Backend.start returns at
        // once, because the server already answers.
        Backend.start();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.start().get();
        StringBuilder out = new StringBuilder("\n== main screen ==\n");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        out.append("toolbar:").append(toolbar.getTitle() == null ? "" : " " + toolbar.getTitle());
        texts(toolbar, out);
        TabLayout tabs = main.findViewById(R.id.tbl);
        out.append("\ntabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            StringBuilder custom = new StringBuilder();
            if (tab.getCustomView() != null) {
                texts(tab.getCustomView(), custom);
            }
            // A tab without text takes the trimmed texts of its custom view, so a custom tab with
            // no text views prints as [].
            out.append(" [").append(tab.getText() != null ? tab.getText() : custom.toString().trim()).append(']');
        }
        // MainActivity.radioTabIndex selects the player tab; the fragment or its view may not
        // exist yet, hence the null checks before reading it.
        Fragment player = main.getFragmentAt(MainActivity.radioTabIndex);
        out.append("\nplayer:");
        if (player != null && player.getView() != null) {
            texts(player.getView(), out);
        }
        WebView notice = AppDriver.consentPage();
        if (notice != null) {
            out.append("\nconsent notice: ").append(shadowOf(notice).getLastLoadedUrl());
        }
        System.out.println(out.append('\n'));
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so both INVISIBLE and GONE stop the
        // walk here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is printed and not descended into; an empty TextView falls through,
        // is not a ViewGroup and adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
