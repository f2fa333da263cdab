/*
 * Expanded Cast controller screen that adds a cast button to the menu: the menu resource is
 * inflated after the items from super, and media_route_menu_item is then bound to the Cast route
 * chooser.
 */
package com.telvenia.radioxdevel;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import net.fluidstream.radiokisskiss.R;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    public static final String TAG = ExpandedControlsActivity.class.getSimpleName();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.media_route_button_menu_item, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        // Returning true makes the menu display.
        return true;
    }

}
