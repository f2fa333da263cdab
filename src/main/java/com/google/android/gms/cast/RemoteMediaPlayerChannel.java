/*
 * Media control channel. Every public request method builds one request object around this channel
 * and the given GoogleApiClient, then returns the PendingResult from apiClient.execute. Each
 * request's D later reaches the shared client b through the static accessor X. Getters read
 * playback state from b, most of them under the lock a. Incoming cast messages go to b through
 * onMessageReceived. Four listener slots, set by K to N, are fired through the static helpers Z,
 * a0, b0 and c0.
 */
package com.google.android.gms.cast;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import org.json.JSONObject;

/**
 * Each request method below queues a request on the given client and returns its PendingResult.
 * The shared state is read under the lock in a.
 */
@Deprecated
@SuppressLint("MissingRemoteException")
public class RemoteMediaPlayerChannel implements com.google.android.gms.cast.Cast.MessageReceivedCallback {

    /**
     * Public constant copied from zzas.zzb when the class is initialized.
     */
    @NonNull
    public static final String h = com.google.android.gms.cast.internal.zzas.zzb;

    /**
     * 返回队列中 J1() 等于给定值的项的索引，找不到时返回 -1。
     */
    static int V(RemoteMediaPlayerChannel owner, int item) {
        // A null status is treated the same as an id that is not in the queue.
        MediaStatus status = owner.d();
        if (status != null) {
            // Linear scan in queue order, so with duplicate ids the first index wins, and null
            // entries are skipped instead of failing. Example: ids 3, 8, 8 with item 8 return 1.
            for (int i = 0; i < status.getQueueItemCount(); i++) {
                final MediaQueueItem queueItem = status.getQueueItem(i);
                if (queueItem != null && queueItem.getItemId() == item) {
                    return i;
                }
            }
        }
        // The request classes here compare this result only with -1, so any found index, 0
        // included, lets them proceed.
        return -1;
    }

    // 以下静态方法供同包的请求类访问内部状态和监听器
    static MediaChannelMessageSender W(RemoteMediaPlayerChannel owner) {
        // Returns the same MediaChannelMessageSender that the constructor registered with b
        // through zzh.
        return owner.c;
    }

    static com.google.android.gms.cast.internal.zzas X(RemoteMediaPlayerChannel owner) {
        // Every request class's D goes through this accessor to reach b. Since b is final, every
        // request of one channel talks to the same client object.
        return owner.b;
    }

    static Object Y(RemoteMediaPlayerChannel owner) {
        // Exposes the lock, so same-package code can synchronize on the monitor that guards the
        // getters b, c, d and f.
        return owner.a;
    }

    /**
     * The listener is read once into a local, so the null check and the call use the same
     * reference even if the setter runs in between.
     */
    static void Z(RemoteMediaPlayerChannel owner) {
        OnMetadataUpdatedListener listener = owner.f;
        if (listener != null) {
            // Z takes no lock, and an exception thrown by the listener propagates to Z's caller.
            listener.a();
        }
    }

    /**
     * Same single read of the listener as in Z.
     */
    static void a0(RemoteMediaPlayerChannel owner) {
        OnPreloadStatusUpdatedListener listener = owner.d;
        if (listener != null) {
            listener.c();
        }
    }

    /**
     * Same single read of the listener as in Z.
     */
    static void b0(RemoteMediaPlayerChannel owner) {
        OnQueueStatusUpdatedListener listener = owner.e;
        if (listener != null) {
            listener.b();
        }
    }

    /**
     * Same single read of the listener as in Z.
     */
    static void c0(RemoteMediaPlayerChannel owner) {
        OnStatusUpdatedListener listener = owner.g;
        if (listener != null) {
            listener.d();
        }
    }

    /**
     * Reads from the client under the lock in a, like the getters below.
     */
    public long b() {
        synchronized (a) {
            return this.b.zzm();
        }
    }

    @Nullable
    public MediaInfo c() {
        synchronized (a) {
            return this.b.zzK();
        }
    }

    /**
     * V treats a null result from here as an item that is not present.
     */
    @Nullable
    public MediaStatus d() {
        synchronized (a) {
            return this.b.zzL();
        }
    }

    /**
     * Unlike the other getters, this one does not take the lock.
     */
    @NonNull
    public String e() {
        return this.b.zze();
    }

    /**
     * Also read under a, so this read cannot interleave with the other locked getters.
     */
    public long f() {
        synchronized (a) {
            return this.b.zzo();
        }
    }

    /**
     * Defaults to autoplay, a play position of -1, no active track ids and no custom data.
     */
    @NonNull
    public PendingResult<MediaChannelResult> g(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaInfo mediaInfo) {
        return k(apiClient, mediaInfo, true, -1, null, null);
    }

    /**
     * Same as g, with the autoplay flag given.
     */
    @NonNull
    public PendingResult<MediaChannelResult> h(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaInfo mediaInfo, boolean autoplay) {
        // Example: h(client, info, false) ends as k(client, info, false, -1, null, null).
        return k(apiClient, mediaInfo, autoplay, -1, null, null);
    }

    /**
     * Passes no track ids and no custom data.
     */
    @NonNull
    public PendingResult<MediaChannelResult> i(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaInfo mediaInfo, boolean autoplay,
                                long playPosition) {
        return k(apiClient, mediaInfo, autoplay, playPosition, null, null);
    }

    /**
     * Passes no track ids.
     */
    @NonNull
    public PendingResult<MediaChannelResult> j(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaInfo mediaInfo, boolean autoplay,
                                long playPosition, @Nullable JSONObject customData) {
        return k(apiClient, mediaInfo, autoplay, playPosition, null, customData);
    }

    /**
     * All load overloads end here. Every argument goes unchanged into a LoadMediaRequest.
     */
    @NonNull
    public PendingResult<MediaChannelResult> k(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaInfo mediaInfo,
                                boolean autoplay, long playPosition,
                                @Nullable long[] activeTrackIds,
                                @Nullable JSONObject customData) {
        // Both this channel and apiClient go into the request. The PendingResult from
        // apiClient.execute is returned as it is.
        return apiClient.execute(new LoadMediaRequest(this, apiClient, mediaInfo,
                autoplay, playPosition, activeTrackIds, customData));
    }

    /**
     * Same as m with no custom data.
     */
    @NonNull
    public PendingResult<MediaChannelResult> l(@NonNull GoogleApiClient apiClient) {
        return m(apiClient, null);
    }

    /**
     * PauseRequest.D forwards customData, which may be null, to zzq on b.
     */
    @NonNull
    public PendingResult<MediaChannelResult> m(@NonNull GoogleApiClient apiClient,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new PauseRequest(this, apiClient, customData));
    }

    /**
     * Same as o with no custom data.
     */
    @NonNull
    public PendingResult<MediaChannelResult> n(@NonNull GoogleApiClient apiClient) {
        return o(apiClient, null);
    }

    /**
     * PlayRequest.D forwards customData, which may be null, to zzr on b.
     */
    @NonNull
    public PendingResult<MediaChannelResult> o(@NonNull GoogleApiClient apiClient,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new PlayRequest(this, apiClient, customData));
    }

    /**
     * Wraps the single item in a one-element array and inserts it before item id 0 by way of s.
     */
    @NonNull
    public PendingResult<MediaChannelResult> p(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaQueueItem mediaQueueItem,
                                @NonNull JSONObject customData)
            throws IllegalArgumentException {
        // Example: p(client, item, data) issues a QueueInsertItemsRequest with the array {item},
        // insert-before id 0 and data.
        return s(apiClient, new MediaQueueItem[]{mediaQueueItem}, 0, customData);
    }

    /**
     * The item goes into a QueueInsertAndPlayItemRequest, which sends it as a one-element batch
     * together with playPosition. By contrast, s's request always sends -1 in that slot.
     */
    @NonNull
    public PendingResult<MediaChannelResult> q(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaQueueItem mediaQueueItem,
                                int insertBeforeItemId, long playPosition,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new QueueInsertAndPlayItemRequest(this, apiClient,
                mediaQueueItem, insertBeforeItemId, playPosition, customData));
    }

    /**
     * Same as q with a play position of -1.
     */
    @NonNull
    public PendingResult<MediaChannelResult> r(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaQueueItem mediaQueueItem,
                                int insertBeforeItemId, @Nullable JSONObject customData) {
        return q(apiClient, mediaQueueItem, insertBeforeItemId, -1, customData);
    }

    /**
     * The array is handed to QueueInsertItemsRequest as-is, not copied here.
     */
    @NonNull
    public PendingResult<MediaChannelResult> s(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaQueueItem[] mediaQueueItems,
                                int insertBeforeItemId, @Nullable JSONObject customData)
            throws IllegalArgumentException {
        return apiClient.execute(new QueueInsertItemsRequest(this, apiClient,
                mediaQueueItems, insertBeforeItemId, customData));
    }

    /**
     * QueueJumpToItemRequest checks itemId against d() in its D, not here. So the queue as it
     * stands when D runs decides whether anything is sent.
     */
    @NonNull
    public PendingResult<MediaChannelResult> t(@NonNull GoogleApiClient apiClient,
                                int itemId, long playPosition,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new QueueJumpToItemRequest(this, apiClient, itemId, playPosition, customData));
    }

    /**
     * Same as t with a play position of -1.
     */
    @NonNull
    public PendingResult<MediaChannelResult> u(@NonNull GoogleApiClient apiClient,
                                int itemId, @Nullable JSONObject customData) {
        return t(apiClient, itemId, -1, customData);
    }

    /**
     * The two int arguments fill QueueLoadRequest's startIndex and repeatMode, and the long fills
     * its playPosition, in that order.
     */
    @NonNull
    public PendingResult<MediaChannelResult> v(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaQueueItem[] mediaQueueItems,
                                int playPosition, int sortOperation, long sortToItemId,
                                @Nullable JSONObject customData)
            throws IllegalArgumentException {
        return apiClient.execute(new QueueLoadRequest(this, apiClient,
                mediaQueueItems, playPosition, sortOperation, sortToItemId, customData));
    }

    /**
     * Same as v with sortToItemId set to -1.
     */
    @NonNull
    public PendingResult<MediaChannelResult> w(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaQueueItem[] mediaQueueItems,
                                int playPosition, int sortOperation,
                                @Nullable JSONObject customData)
            throws IllegalArgumentException {
        return v(apiClient, mediaQueueItems, playPosition, sortOperation,
                -1, customData);
    }

    /**
     * Both ints are passed to QueueMoveItemRequest in the order they are received.
     */
    @NonNull
    public PendingResult<MediaChannelResult> x(@NonNull GoogleApiClient apiClient,
                                int mediaQueueItems, int playPosition,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new QueueMoveItemRequest(this, apiClient,
                mediaQueueItems, playPosition, customData));
    }

    /**
     * Next and previous differ only in the request class. Neither one takes an item id or a
     * position.
     */
    @NonNull
    public PendingResult<MediaChannelResult> y(@NonNull GoogleApiClient apiClient,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new QueueNextRequest(this, apiClient, customData));
    }

    @NonNull
    public PendingResult<MediaChannelResult> z(@NonNull GoogleApiClient apiClient,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new QueuePrevRequest(this, apiClient, customData));
    }

    /**
     * Unlike B, the request built here looks the id up in the current status before sending.
     */
    @NonNull
    public PendingResult<MediaChannelResult> A(@NonNull GoogleApiClient apiClient,
                                int itemId, @Nullable JSONObject customData) {
        return apiClient.execute(new QueueRemoveItemRequest(this, apiClient, itemId, customData));
    }

    /**
     * The array is forwarded without being copied. QueueRemoveItemsRequest does no lookup against
     * the current queue.
     */
    @NonNull
    public PendingResult<MediaChannelResult> B(@NonNull GoogleApiClient apiClient,
                                @NonNull int[] itemIds, @Nullable JSONObject customData)
            throws IllegalArgumentException {
        return apiClient.execute(new QueueRemoveItemsRequest(this, apiClient, itemIds, customData));
    }

    /**
     * targetItemId becomes the request's insertBeforeItemId.
     */
    @NonNull
    public PendingResult<MediaChannelResult> C(@NonNull GoogleApiClient apiClient,
                                @NonNull int[] itemIds, int targetItemId,
                                @Nullable JSONObject customData)
            throws IllegalArgumentException {
        return apiClient.execute(new QueueReorderItemsRequest(this, apiClient, itemIds, targetItemId, customData));
    }

    /**
     * value becomes the request's repeatMode.
     */
    @NonNull
    public PendingResult<MediaChannelResult> D(@NonNull GoogleApiClient apiClient,
                                int value, @Nullable JSONObject customData) {
        return apiClient.execute(new QueueSetRepeatModeRequest(this, apiClient, value, customData));
    }

    /**
     * The items array reaches zzA's items slot without being copied.
     */
    @NonNull
    public PendingResult<MediaChannelResult> E(@NonNull GoogleApiClient apiClient,
                                @NonNull MediaQueueItem[] mediaQueueItems,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new QueueUpdateItemsRequest(this, apiClient, mediaQueueItems, customData));
    }

    /**
     * Takes no custom data; MediaStatusRequest passes only E() to zzB.
     */
    @NonNull
    public PendingResult<MediaChannelResult> F(@NonNull GoogleApiClient apiClient) {
        return apiClient.execute(new MediaStatusRequest(this, apiClient));
    }

    /**
     * Uses resumeState 0 and no custom data.
     */
    @NonNull
    public PendingResult<MediaChannelResult> G(@NonNull GoogleApiClient apiClient,
                                long playPosition) {
        return I(apiClient, playPosition, 0, null);
    }

    @NonNull
    public PendingResult<MediaChannelResult> H(@NonNull GoogleApiClient apiClient,
                                long playPosition, int resumeState) {
        return I(apiClient, playPosition, resumeState, null);
    }

    /**
     * All seek overloads end here; the position, resumeState and custom data go unchanged into a
     * SeekRequest.
     */
    @NonNull
    public PendingResult<MediaChannelResult> I(@NonNull GoogleApiClient apiClient,
                                long playPosition, int resumeState,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new SeekRequest(this, apiClient, playPosition, resumeState, customData));
    }

    /**
     * trackIds go to ActiveTracksRequest as given; there is no custom data parameter.
     */
    @NonNull
    public PendingResult<MediaChannelResult> J(@NonNull GoogleApiClient apiClient,
                                @NonNull long[] trackIds) {
        return apiClient.execute(new ActiveTracksRequest(this, apiClient, trackIds));
    }

    /**
     * Each listener kind holds one slot. Setting it replaces the previous listener, and passing
     * null stops callbacks of that kind.
     */
    public void K(@Nullable OnMetadataUpdatedListener listener) {
        // Z reads this slot once per callback.
        f = listener;
    }

    /**
     * Same replace-or-clear rule as K; a0 reads this slot.
     */
    public void L(@Nullable OnPreloadStatusUpdatedListener statusListener) {
        d = statusListener;
    }

    /**
     * Same rule; b0 reads this slot.
     */
    public void M(@Nullable OnQueueStatusUpdatedListener listener) {
        e = listener;
    }

    /**
     * Same rule; c0 reads this slot.
     */
    public void N(@Nullable OnStatusUpdatedListener listener) {
        g = listener;
    }

    /**
     * Same as P with no custom data.
     */
    @NonNull
    public PendingResult<MediaChannelResult> O(@NonNull GoogleApiClient apiClient,
                                boolean resume) {
        return P(apiClient, resume, null);
    }

    /**
     * The resume flag and the custom data go unchanged into a StreamMuteRequest.
     */
    @NonNull
    public PendingResult<MediaChannelResult> P(@NonNull GoogleApiClient apiClient,
                                boolean resume, @Nullable JSONObject customData) {
        return apiClient.execute(new StreamMuteRequest(this, apiClient, resume, customData));
    }

    /**
     * Same as R with no custom data.
     */
    @NonNull
    public PendingResult<MediaChannelResult> Q(@NonNull GoogleApiClient apiClient,
                                double playbackRate) throws IllegalArgumentException {
        return R(apiClient, playbackRate, null);
    }

    /**
     * playbackRate is not checked here and goes unchanged into a StreamVolumeRequest.
     */
    @NonNull
    public PendingResult<MediaChannelResult> R(@NonNull GoogleApiClient apiClient,
                                double playbackRate, @Nullable JSONObject customData)
            throws IllegalArgumentException {
        return apiClient.execute(new StreamVolumeRequest(this, apiClient, playbackRate, customData));
    }

    /**
     * settings go to TextTrackStyleRequest, with no custom data.
     */
    @NonNull
    public PendingResult<MediaChannelResult> S(@NonNull GoogleApiClient apiClient,
                                @NonNull TextTrackStyle settings) {
        return apiClient.execute(new TextTrackStyleRequest(this, apiClient, settings));
    }

    /**
     * Same as U with no custom data.
     */
    @NonNull
    public PendingResult<MediaChannelResult> T(@NonNull GoogleApiClient apiClient) {
        return U(apiClient, null);
    }

    /**
     * StopRequest receives customData, which may be null.
     */
    @NonNull
    public PendingResult<MediaChannelResult> U(@NonNull GoogleApiClient apiClient,
                                @Nullable JSONObject customData) {
        return apiClient.execute(new StopRequest(this, apiClient, customData));
    }

    /**
     * Only the message text s2 reaches the client. The device and s are ignored.
     */
    @Override
    public void onMessageReceived(@NonNull CastDevice castDevice,
                  @NonNull String s, @NonNull String s2) {
        b.zzQ(s2);
    }

    /**
     * Fired through Z, which calls a() only while a listener set by K is present.
     */
    @Deprecated
    public interface OnMetadataUpdatedListener {
        void a();
    }

    /**
     * Fired through a0, which calls c() only while a listener set by L is present.
     */
    @Deprecated
    public interface OnPreloadStatusUpdatedListener {
        void c();
    }

    /**
     * Fired through b0, which calls b() only while a listener set by M is present.
     */
    @Deprecated
    public interface OnQueueStatusUpdatedListener {
        void b();
    }

    /**
     * Fired through c0, which calls d() only while a listener set by N is present.
     */
    @Deprecated
    public interface OnStatusUpdatedListener {
        void d();
    }

    /**
     * Result type of every PendingResult returned above. As a Result, it also carries the call's
     * Status alongside the optional JSON.
     */
    @Deprecated
    public interface MediaChannelResult extends Result {
        /**
         * 返回此结果附带的 JSON 对象，可能为 {@code null}。
         */
        @Nullable
        JSONObject a();
    }

    /**
     * The lock and the client are assigned before this is passed to MediaChannelListener and MediaChannelMessageSender. The MediaChannelMessageSender
     * instance is kept in c and also registered with the client.
     */
    public RemoteMediaPlayerChannel() {
        com.google.android.gms.cast.internal.zzas client = new com.google.android.gms.cast.internal.zzas(null);
        this.a = new Object();
        this.b = client;
        // MediaChannelListener is built before c is assigned, so at that moment W(this) would
        // still return null. Reordering these lines changes what it can see.
        this.b.zzS(new MediaChannelListener(this));
        this.c = new MediaChannelMessageSender(this);
        this.b.zzh(this.c);
    }

    /**
     * Final and set once in the constructor, so the accessors W, X and Y always return the same
     * objects for a given channel.
     */
    private final MediaChannelMessageSender c;
    private final com.google.android.gms.cast.internal.zzas b;
    /**
     * Monitor held by the getters b, c, d and f, and handed out by Y.
     */
    private final Object a;
    /**
     * Listener slots: each is written only by its setter, K to N, and read once per callback by Z,
     * a0, b0 or c0. A null slot means the callback is skipped.
     */
    @Nullable
    private OnPreloadStatusUpdatedListener d;
    @Nullable
    private OnQueueStatusUpdatedListener e;
    @Nullable
    private OnMetadataUpdatedListener f;
    @Nullable
    private OnStatusUpdatedListener g;
    public static final int i = 0;
    public static final int j = 1;
    public static final int k = 2;
    public static final int l = 0;
    public static final int m = 2100;
    public static final int n = 2101;
    public static final int o = 2102;
    public static final int p = 2103;
}
