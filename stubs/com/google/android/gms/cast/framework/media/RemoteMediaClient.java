/*
 * Stand-in for the Cast framework's RemoteMediaClient (play-services-cast-framework, not served),
 * which sends media commands to the receiver on a Chromecast. There is no receiver here: the client
 * keeps the queue it is given to load and the item it is told to jump to, reports them through
 * getMediaStatus(), answers each request with success and tells its callbacks of the new status on
 * the main looper, as a receiver's status message would arrive.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface MediaChannelResult extends Result {
    }

    public abstract static class Callback {

        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }

        public void onMediaError(MediaError mediaError) {
        }

        public void zza(int[] itemIds) {
        }

        public void zzb(int[] itemIds, int insertBeforeItemId) {
        }

        public void zzd(int[] itemIds) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private final List<MediaQueueItem> queueItems = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int currentItemId = MediaQueueItem.INVALID_ITEM_ID;

    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Keeps the queue of the request (or its single media) and makes the first item current.
     */
    public PendingResult<MediaChannelResult> load(MediaLoadRequestData loadRequestData) {
        notifySendingRequest();
        // Only queue data and media are read from the request; autoplay, start time and playback
        // rate are ignored, and no playback state or position is ever reported.
        queueItems.clear();
        if (loadRequestData.getQueueData() != null && loadRequestData.getQueueData().getItems() != null) {
            queueItems.addAll(loadRequestData.getQueueData().getItems());
        }
        if (!queueItems.isEmpty()) {
            currentItemId = queueItems.get(0).getItemId();
            mediaInfo = queueItems.get(0).getMedia();
        } else {
            currentItemId = MediaQueueItem.INVALID_ITEM_ID;
            mediaInfo = loadRequestData.getMediaInfo();
        }
        postStatusUpdate();
        return successResult();
    }

    /**
     * customData is dropped here; the Cast framework sends it to the receiver with the jump
     * request.
     */
    public PendingResult<MediaChannelResult> queueJumpToItem(int itemId, JSONObject customData) {
        notifySendingRequest();
        for (MediaQueueItem item : queueItems) {
            if (item.getItemId() == itemId) {
                currentItemId = itemId;
                mediaInfo = item.getMedia();
            }
        }
        postStatusUpdate();
        return successResult();
    }

    /**
     * The status the receiver would report: the loaded queue, the current item and its media.
     */
    public MediaStatus getMediaStatus() {
        // Built fresh on every call, even before any load; the Cast framework returns null until
        // the receiver has sent a status.
        return new MediaStatus.Builder()
                .setQueueItems(new ArrayList<>(queueItems))
                .setCurrentItemId(currentItemId)
                .setMediaInfo(mediaInfo)
                .build();
    }

    /**
     * Already complete when returned; the Cast framework's result completes only when the receiver
     * replies, and can end in a failure status.
     */
    private PendingResult<MediaChannelResult> successResult() {
        MediaChannelResult result = new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        };
        return PendingResults.immediatePendingResult(result);
    }

    private void notifySendingRequest() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSendingRemoteMediaRequest();
        }
    }

    private void postStatusUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    if (!callbacks.contains(callback)) {
                        continue;
                    }
                    callback.onQueueStatusUpdated();
                    callback.onMetadataUpdated();
                    callback.onStatusUpdated();
                }
            }
        });
    }
}
