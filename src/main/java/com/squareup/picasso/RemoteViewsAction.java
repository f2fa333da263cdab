/*
 * Shows a loaded bitmap in one image view of a RemoteViews and then republishes that RemoteViews
 * to its host, which is app widgets for AppWidgetAction and a posted notification for
 * NotificationAction. Both complete and setImageResource set the image on viewId first and then
 * call the subclass's update. An error changes the view only when an error resource was given.
 * getTarget builds a RemoteViewsTarget on demand, and its equality rests on the RemoteViews
 * together with the view id.
 */
package com.squareup.picasso;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

abstract class RemoteViewsAction extends Action<RemoteViewsAction.RemoteViewsTarget> {
    /**
     * Built on the first getTarget call and reused after that.
     */
    private RemoteViewsTarget target;
    final RemoteViews remoteViews;

    final int viewId;

    static class AppWidgetAction extends RemoteViewsAction {
        private final int[] appWidgetIds;

        /**
         * The parameters arrive in a different order from the base constructor's, so errorResId,
         * tag and key are moved around in the super call.
         */
        AppWidgetAction(Picasso picasso, Request data, RemoteViews remoteViews, int viewId, int[] appWidgetIds, int memoryPolicy, int networkPolicy, String key, Object tag, int errorResId) {
            super(picasso, data, remoteViews, viewId, errorResId, memoryPolicy, networkPolicy, tag, key);
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        void update() {
            // Pushes the same RemoteViews to every id in appWidgetIds.
            AppWidgetManager.getInstance(picasso.context).updateAppWidget(this.appWidgetIds, this.remoteViews);
        }
    }

    /**
     * Posting again with the same notificationId replaces the notification already shown, so the
     * new image appears in place.
     */
    static class NotificationAction extends RemoteViewsAction {
        private final int notificationId;
        private final Notification notification;

        NotificationAction(Picasso picasso, Request data, RemoteViews remoteViews, int viewId, int notificationId, Notification notification, int memoryPolicy, int networkPolicy, String key, Object tag, int errorResId) {
            super(picasso, data, remoteViews, viewId, errorResId, memoryPolicy, networkPolicy, tag, key);
            this.notificationId = notificationId;
            this.notification = notification;
        }

        @Override
        void update() {
            ((NotificationManager) Utils.getService(picasso.context, "notification")).notify(
                    this.notificationId, this.notification);
        }
    }

    /**
     * Republishes remoteViews to its host. It is called after every image change, because changes
     * to a RemoteViews do not reach the screen until it is published again.
     */
    abstract void update();

    RemoteViewsAction(Picasso picasso, Request data, RemoteViews remoteViews,
                      int viewId, int errorResId, int memoryPolicy, int networkPolicy, Object tag, String key) {
        super(picasso, null, data, memoryPolicy, networkPolicy, errorResId, null, key, tag, false);
        this.remoteViews = remoteViews;
        this.viewId = viewId;
    }

    @Override
    void complete(Bitmap result, Picasso.LoadedFrom from) {
        this.remoteViews.setImageViewBitmap(this.viewId, result);
        update();
    }

    @Override
    public void error() {
        // An errorResId of 0 means no error image, so the view keeps its current content and
        // nothing is republished.
        if (this.errorResId != 0) {
            setImageResource(this.errorResId);
        }
    }

    void setImageResource(int drawableResId) {
        this.remoteViews.setImageViewResource(this.viewId, drawableResId);
        update();
    }

    @Override
    RemoteViewsTarget getTarget() {
        if (this.target == null) {
            this.target = new RemoteViewsTarget(this.remoteViews, this.viewId);
        }
        return this.target;
    }

    static class RemoteViewsTarget {
        final RemoteViews remoteViews;
        final int viewId;

        RemoteViewsTarget(RemoteViews remoteViews, int viewId) {
            this.remoteViews = remoteViews;
            this.viewId = viewId;
        }

        /**
         * Two targets are equal when they have the same viewId and equal RemoteViews, so two
         * actions aimed at the same view compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }
            RemoteViewsTarget remoteViewsTarget = (RemoteViewsTarget) o;
            return this.viewId == remoteViewsTarget.viewId && this.remoteViews.equals(remoteViewsTarget.remoteViews);
        }

        @Override
        public int hashCode() {
            // For example, a remoteViews hash of 10 and a viewId of 5 give 10*31+5 = 315.
            return (this.remoteViews.hashCode() * 31) + this.viewId;
        }
    }
}
