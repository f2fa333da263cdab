package notification;

/**
 * The notification handed to NotificationDisplay.displayNotification. It holds nothing yet that
 * the app reads.
 */
public class NotificationData {
}
