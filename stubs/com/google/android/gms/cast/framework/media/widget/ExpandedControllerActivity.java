/*
 * Stand-in for the Cast framework's ExpandedControllerActivity (play-services-cast-framework, not
 * served): the full-screen controller of the media being cast. Here a plain activity; the app's
 * subclass adds its menu.
 */
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
