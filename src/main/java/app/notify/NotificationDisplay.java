/*
 * One-method contract for displaying notification data in Kotlin coroutine style, where the
 * Boolean outcome travels through the supplied continuation.
 */
package app.notify;

import kotlin.coroutines.Continuation;

import notification.NotificationData;

import nullability.NonNull;
import nullability.Nullable;

public interface NotificationDisplay {

    @Nullable
    Object displayNotification(@NonNull NotificationData paramNotificationData, @NonNull Continuation<? super Boolean> paramContinuation);
}
