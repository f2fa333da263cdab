/*
 * Stand-in for the Cast framework's CastButtonFactory (play-services-cast-framework, not served):
 * points a media route button at Cast devices that run the receiver app of the CastOptions.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        mediaRouteButton.setRouteSelector(getRouteSelector(context));
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem menuItem = menu.findItem(menuResourceId);
        ActionProvider actionProvider = MenuItemCompat.getActionProvider(menuItem);
        // A provider of any other type is passed over silently here, where the Cast framework
        // throws IllegalArgumentException.
        if (actionProvider instanceof MediaRouteActionProvider) {
            ((MediaRouteActionProvider) actionProvider).setRouteSelector(getRouteSelector(context));
        }
        return menuItem;
    }

    private static MediaRouteSelector getRouteSelector(Context context) {
        String receiverApplicationId =
                CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(receiverApplicationId))
                .build();
    }
}
