/*
 * Stand-in for the Cast framework's CastMediaOptions (play-services-cast-framework, not served):
 * the media notification, its intent receiver and the expanded controller while casting.
 */
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {

    private final NotificationOptions notificationOptions;
    private final String mediaIntentReceiverClassName;
    private final String expandedControllerActivityClassName;

    private CastMediaOptions(NotificationOptions notificationOptions, String mediaIntentReceiverClassName,
                             String expandedControllerActivityClassName) {
        this.notificationOptions = notificationOptions;
        this.mediaIntentReceiverClassName = mediaIntentReceiverClassName;
        this.expandedControllerActivityClassName = expandedControllerActivityClassName;
    }

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public String getMediaIntentReceiverClassName() {
        return mediaIntentReceiverClassName;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static final class Builder {

        /**
         * Starts as null here, so there are no notification options unless set; the Cast framework
         * starts with a default NotificationOptions.
         */
        private NotificationOptions notificationOptions;
        private String mediaIntentReceiverClassName = MediaIntentReceiver.class.getName();
        private String expandedControllerActivityClassName;

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setMediaIntentReceiverClassName(String mediaIntentReceiverClassName) {
            this.mediaIntentReceiverClassName = mediaIntentReceiverClassName;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String expandedControllerActivityClassName) {
            this.expandedControllerActivityClassName = expandedControllerActivityClassName;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(notificationOptions, mediaIntentReceiverClassName,
                    expandedControllerActivityClassName);
        }
    }
}
