/*
 * Stand-in for com.un4seen.bass.BASS, the Java API of the un4seen BASS audio library for Android
 * (native libbass.so with its HLS, FLAC and SSL plugins), which no package registry serves. It has
 * only the members the app calls, with BASS's own constant values, and hands the work on to media3
 * ExoPlayer: each stream handle is one player. The players live on one "BASS" looper thread; the
 * calls that return a value run there and the caller waits for the answer (a call made on that
 * thread runs directly). Sync procedures are called on that thread, as BASS calls them on its own.
 * Positions and lengths are counted in bytes of 16-bit PCM at the stream's rate, as in BASS.
 */
package com.un4seen.bass;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.TeeAudioProcessor;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.metadata.vorbis.VorbisComment;
import androidx.media3.extractor.metadata.icy.IcyInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BASS {

    public static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_ALREADY = 14;

    public static final int BASS_CONFIG_NET_BUFFER = 12;
    public static final int BASS_CONFIG_NET_PREBUF = 15;
    public static final int BASS_CONFIG_NET_AGENT = 16;

    public static final int BASS_STREAM_AUTOFREE = 0x40000;
    public static final int BASS_STREAM_BLOCK = 0x100000;
    public static final int BASS_STREAM_STATUS = 0x800000;

    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_STALL = 6;
    public static final int BASS_SYNC_DOWNLOAD = 7;
    public static final int BASS_SYNC_OGG_CHANGE = 12;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_STALLED = 2;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_TAG_OGG = 2;
    public static final int BASS_TAG_META = 5;

    public static final int BASS_POS_BYTE = 0;

    private static final int BASS_OK = 0;
    private static final int BASS_ERROR_FILEOPEN = 2;
    private static final int BASS_ERROR_HANDLE = 5;
    private static final int BASS_ERROR_INIT = 8;
    private static final int BASS_ERROR_NOPLAY = 24;
    private static final int BASS_ERROR_NOTAVAIL = 37;
    private static final int BASS_ERROR_TIMEOUT = 40;
    private static final int BASS_ERROR_FILEFORM = 41;
    private static final int BASS_ERROR_UNKNOWN = -1;
    private static final int BASS_CONFIG_NET_PLAYLIST = 21;
    private static final int BASS_CONFIG_NET_PREBUF_WAIT = 60;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    /** The app reads none of its fields; BASS_ChannelGetInfo only checks the handle. */
    public static class BASS_CHANNELINFO {
    }

    private static final ThreadLocal<Integer> lastError = ThreadLocal.withInitial(() -> BASS_OK);
    private static final Map<Integer, Object> config = new ConcurrentHashMap<>();
    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private static final AtomicInteger lastHandle = new AtomicInteger();
    private static volatile boolean initialized;
    private static Context appContext;
    private static HandlerThread thread;
    private static Handler handler;

    /**
     * device, freq and flags are ignored here, whereas BASS opens the given output device at the
     * given rate; here the output follows each stream's own format.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) {
            return fail(BASS_ERROR_ALREADY, false);
        }
        try {
            // BASS finds the application itself; so does this.
            appContext = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            appContext = null;
        }
        if (appContext == null) {
            return fail(BASS_ERROR_UNKNOWN, false);
        }
        initialized = true;
        return ok(true);
    }

    public static boolean BASS_Free() {
        if (!initialized) {
            return fail(BASS_ERROR_INIT, false);
        }
        initialized = false;
        return call(false, () -> {
            for (Integer handle : channels.keySet()) {
                free(handle);
            }
            return ok(true);
        });
    }

    public static int BASS_ErrorGetCode() {
        return lastError.get();
    }

    public static boolean BASS_SetConfig(int option, int value) {
        // Any option number is stored and reported as set, whereas BASS rejects an unknown option
        // with BASS_ERROR_ILLPARAM; only the NET options read by BASS_StreamCreateURL,
        // Channel.open and playlistEntry have any effect here.
        config.put(option, value);
        return ok(true);
    }

    public static boolean BASS_SetConfigPtr(int option, Object value) {
        config.put(option, value);
        return ok(true);
    }

    /** The formats of the FLAC and SSL plugins come with media3; HLS needs media3-exoplayer-hls. */
    public static int BASS_PluginLoad(String file, int flags) {
        // file is never opened, so every call succeeds with a fresh number from the shared handle
        // counter, whereas BASS loads the library and fails with BASS_ERROR_FILEOPEN if it cannot.
        return ok(lastHandle.incrementAndGet());
    }

    /**
     * Connects and, with NET_PREBUF_WAIT on, blocks until NET_PREBUF percent of NET_BUFFER is
     * buffered. Lines after the first CRLF in url are extra request headers. offset, proc and user
     * are not used (the app opens from the start and its DOWNLOADPROC is empty).
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        if (!initialized) {
            return fail(BASS_ERROR_INIT, 0);
        }
        String[] lines = url.split("\r\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        String link = configInt(BASS_CONFIG_NET_PLAYLIST, 0) != 0 ? playlistEntry(lines[0], headers) : lines[0];
        int buffer = configInt(BASS_CONFIG_NET_BUFFER, 5000);
        Channel ch = new Channel(lastHandle.incrementAndGet(), flags,
                buffer * configInt(BASS_CONFIG_NET_PREBUF, 75) / 100,
                configInt(BASS_CONFIG_NET_PREBUF_WAIT, 1) != 0);
        boolean created = call(false, () -> {
            ch.open(link, headers, buffer);
            channels.put(ch.handle, ch);
            return true;
        });
        boolean answered = false;
        try {
            // Called on the BASS thread, this returns the handle before the player has connected
            // or buffered anything, so a later open failure is not reported here, whereas BASS
            // blocks until the stream is connected and prebuffered. On any other thread the wait
            // is 5000 ms plus NET_BUFFER, which is 10000 ms with the 5000 ms default.
            answered = created && (Looper.myLooper() == handler().getLooper()
                    || ch.opened.await(5000 + buffer, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (answered && ch.openError == BASS_OK) {
            return ok(ch.handle);
        }
        call(false, () -> free(ch.handle));
        return fail(answered ? ch.openError : BASS_ERROR_TIMEOUT, 0);
    }

    public static boolean BASS_StreamFree(int handle) {
        return call(false, () -> free(handle));
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        return channels.containsKey(handle) ? ok(true) : fail(BASS_ERROR_HANDLE, false);
    }

    /** param is not used: the app's syncs take none. */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel ch = channels.get(handle);
        if (ch == null) {
            return fail(BASS_ERROR_HANDLE, 0);
        }
        // Syncs are matched by exact type in fire, so a type combined with BASS_SYNC_ONETIME or
        // BASS_SYNC_MIXTIME never fires, and any type number is accepted; BASS honours those flags
        // and rejects an unknown type with BASS_ERROR_ILLTYPE.
        Sync sync = new Sync(lastHandle.incrementAndGet(), type, proc, user);
        ch.syncs.add(sync);
        return ok(sync.handle);
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        return call(false, () -> {
            Channel ch = channels.get(handle);
            if (ch == null) {
                return fail(BASS_ERROR_HANDLE, false);
            }
            if (restart) {
                ch.player.seekTo(0);
            }
            if (ch.player.getPlaybackState() == Player.STATE_IDLE) {
                ch.player.prepare();
            }
            ch.paused = false;
            ch.player.setPlayWhenReady(true);
            return true;
        });
    }

    /** As in BASS, stopping an AUTOFREE stream frees it. */
    public static boolean BASS_ChannelStop(int handle) {
        return call(false, () -> {
            Channel ch = channels.get(handle);
            if (ch == null) {
                return fail(BASS_ERROR_HANDLE, false);
            }
            if ((ch.flags & BASS_STREAM_AUTOFREE) != 0) {
                return free(handle);
            }
            ch.paused = false;
            ch.player.stop();
            return true;
        });
    }

    public static boolean BASS_ChannelPause(int handle) {
        return call(false, () -> {
            Channel ch = channels.get(handle);
            if (ch == null) {
                return fail(BASS_ERROR_HANDLE, false);
            }
            // Pausing an already paused stream also fails here with BASS_ERROR_NOPLAY, whereas
            // BASS reports BASS_ERROR_ALREADY for that case.
            if (!ch.player.getPlayWhenReady()) {
                return fail(BASS_ERROR_NOPLAY, false);
            }
            ch.paused = true;
            ch.player.setPlayWhenReady(false);
            return true;
        });
    }

    public static int BASS_ChannelIsActive(int handle) {
        return call(BASS_ACTIVE_STOPPED, () -> {
            Channel ch = channels.get(handle);
            if (ch == null) {
                return fail(BASS_ERROR_HANDLE, BASS_ACTIVE_STOPPED);
            }
            int state = ch.player.getPlaybackState();
            if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
                return BASS_ACTIVE_STOPPED;
            }
            if (!ch.player.getPlayWhenReady()) {
                return ch.paused ? BASS_ACTIVE_PAUSED : BASS_ACTIVE_STOPPED;
            }
            return state == Player.STATE_BUFFERING ? BASS_ACTIVE_STALLED : BASS_ACTIVE_PLAYING;
        });
    }

    /**
     * BASS_TAG_META gives the last Shoutcast metadata ("StreamTitle='...';"), BASS_TAG_OGG the
     * Vorbis comments ("KEY=value"). Other tags are not available.
     */
    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Channel ch = channels.get(handle);
        if (ch == null) {
            return fail(BASS_ERROR_HANDLE, null);
        }
        Object tag = tags == BASS_TAG_META ? ch.meta : tags == BASS_TAG_OGG ? ch.ogg : null;
        return tag != null ? ok(tag) : fail(BASS_ERROR_NOTAVAIL, null);
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        return call(-1L, () -> {
            Channel ch = channels.get(handle);
            if (ch == null) {
                return fail(BASS_ERROR_HANDLE, -1L);
            }
            // mode is ignored here and in the position calls, so every value is in bytes, whereas
            // BASS also takes other modes, such as BASS_POS_OGG.
            long duration = ch.player.getDuration();
            return duration == C.TIME_UNSET ? fail(BASS_ERROR_NOTAVAIL, -1L) : ch.bytes(duration);
        });
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        return call(-1L, () -> {
            Channel ch = channels.get(handle);
            return ch == null ? fail(BASS_ERROR_HANDLE, -1L) : ch.bytes(ch.player.getCurrentPosition());
        });
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        return call(false, () -> {
            Channel ch = channels.get(handle);
            if (ch == null) {
                return fail(BASS_ERROR_HANDLE, false);
            }
            if (!ch.player.isCurrentMediaItemSeekable()) {
                return fail(BASS_ERROR_NOTAVAIL, false);
            }
            long ms = pos * 1000 / ch.bytesPerSecond();
            long duration = ch.player.getDuration();
            if (ms < 0 || (duration != C.TIME_UNSET && ms > duration)) {
                return fail(BASS_ERROR_POSITION, false);
            }
            ch.player.seekTo(ms);
            return true;
        });
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Channel ch = channels.get(handle);
        return ch == null ? fail(BASS_ERROR_HANDLE, -1.0) : ok(pos / (double) ch.bytesPerSecond());
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Channel ch = channels.get(handle);
        return ch == null ? fail(BASS_ERROR_HANDLE, -1L) : ok(ch.bytes((long) (pos * 1000)));
    }

    /**
     * The app asks only for BASS_FILEPOS_BUFFERING (9): the percentage of the prebuffer still
     * missing while the stream buffers, 0 otherwise.
     */
    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        return call(-1L, () -> {
            Channel ch = channels.get(handle);
            if (ch == null) {
                return fail(BASS_ERROR_HANDLE, -1L);
            }
            // mode is not checked, so every mode returns this buffering figure, whereas BASS gives
            // the current, download and end positions of the file for other modes.
            if (ch.player.getPlaybackState() != Player.STATE_BUFFERING || ch.prebufMs == 0) {
                return 0L;
            }
            return 100 - Math.min(100, ch.player.getTotalBufferedDuration() * 100 / ch.prebufMs);
        });
    }

    /**
     * Peak levels (0 to 1) of the left and right channel over the last length seconds of the PCM
     * that went out to the audio track. The app asks for stereo levels (flags 2).
     */
    public static boolean BASS_ChannelGetLevelEx(int handle, float[] levels, float length, int flags) {
        Channel ch = channels.get(handle);
        if (ch == null) {
            return fail(BASS_ERROR_HANDLE, false);
        }
        synchronized (ch) {
            // flags is ignored, and the ring holds 65536 samples, so at 44100 Hz stereo any length
            // above about 0.74 s is cut to that; BASS honours its mono, RMS and other level flags.
            int count = Math.min((int) (length * ch.rate) * ch.chans, ch.pcm.length);
            levels[0] = 0;
            levels[1] = 0;
            for (int i = 0; i < count; i++) {
                float value = Math.abs(ch.pcm[(ch.pcmPos - count + i) & (ch.pcm.length - 1)]);
                int side = i % ch.chans == 0 ? 0 : 1;
                levels[side] = Math.max(levels[side], value);
            }
            if (ch.chans == 1) {
                levels[1] = levels[0];
            }
        }
        return ok(true);
    }

    private static final class Sync {
        final int handle;
        final int type;
        final SYNCPROC proc;
        final Object user;

        Sync(int handle, int type, SYNCPROC proc, Object user) {
            this.handle = handle;
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }

    /** One stream: its player, its syncs, its tags and the PCM it last played. */
    private static final class Channel implements Player.Listener, AnalyticsListener, TeeAudioProcessor.AudioBufferSink {
        final int handle;
        final int flags;
        final int prebufMs;
        final boolean prebufWait;
        final CountDownLatch opened = new CountDownLatch(1);
        final List<Sync> syncs = new CopyOnWriteArrayList<>();
        ExoPlayer player;
        volatile int openError = BASS_OK;
        boolean paused;
        boolean stalled;
        volatile String meta;
        volatile String[] ogg;
        final float[] pcm = new float[1 << 16];
        int pcmPos;
        int rate = 44100;
        int chans = 2;
        int encoding = C.ENCODING_PCM_16BIT;

        Channel(int handle, int flags, int prebufMs, boolean prebufWait) {
            this.handle = handle;
            this.flags = flags;
            this.prebufMs = prebufMs;
            this.prebufWait = prebufWait;
        }

        void open(String link, Map<String, String> headers, int buffer) {
            DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                    .setUserAgent((String) config.get(BASS_CONFIG_NET_AGENT))
                    .setDefaultRequestProperties(headers)
                    .setAllowCrossProtocolRedirects(true);
            player = new ExoPlayer.Builder(appContext, new DefaultRenderersFactory(appContext) {
                        @Override
                        protected AudioSink buildAudioSink(Context context, boolean floatOutput, boolean playbackParams) {
                            return new DefaultAudioSink.Builder(context)
                                    .setAudioProcessors(new AudioProcessor[] {new TeeAudioProcessor(Channel.this)})
                                    .build();
                        }
                    })
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(appContext, http),
                            new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true))
                            .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(0)))
                    .setLoadControl(new DefaultLoadControl.Builder()
                            .setBufferDurationsMs(buffer, buffer, prebufMs, prebufMs).build())
                    .setLooper(Looper.myLooper())
                    .build();
            player.addListener(this);
            player.addAnalyticsListener(this);
            player.setMediaItem(MediaItem.fromUri(link));
            player.prepare();
        }

        synchronized long bytesPerSecond() {
            return (long) rate * chans * 2;
        }

        synchronized long bytes(long ms) {
            long bytes = ms * bytesPerSecond() / 1000;
            return bytes - bytes % (chans * 2L);
        }

        void fire(int type, int data) {
            for (Sync sync : syncs) {
                if (sync.type == type) {
                    sync.proc.SYNCPROC(sync.handle, handle, data, sync.user);
                }
            }
        }

        /** The download is over (end of data or a failure): DOWNLOAD, then END, then AUTOFREE. */
        void ended() {
            // DOWNLOAD fires here only when playback reaches the end or fails, whereas BASS fires
            // it as soon as the download finishes, usually before the buffered audio has played.
            fire(BASS_SYNC_DOWNLOAD, 0);
            fire(BASS_SYNC_END, 0);
            if ((flags & BASS_STREAM_AUTOFREE) != 0) {
                handler().post(() -> free(handle));
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY) {
                opened.countDown();
                if (stalled) {
                    stalled = false;
                    fire(BASS_SYNC_STALL, 1);
                }
            } else if (state == Player.STATE_BUFFERING && player.getPlayWhenReady()) {
                stalled = true;
                fire(BASS_SYNC_STALL, 0);
            } else if (state == Player.STATE_ENDED) {
                ended();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            openError = error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ? BASS_ERROR_TIMEOUT
                    : error.errorCode < 3000 ? BASS_ERROR_FILEOPEN : BASS_ERROR_FILEFORM;
            if (opened.getCount() > 0) {
                opened.countDown();
            } else {
                ended();
            }
        }

        @Override
        public void onMetadata(Metadata metadata) {
            for (int i = 0; i < metadata.length(); i++) {
                if (metadata.get(i) instanceof IcyInfo) {
                    IcyInfo icy = (IcyInfo) metadata.get(i);
                    // The block is rebuilt from the title and url that media3 parsed, so any other
                    // fields of the Shoutcast metadata are dropped, whereas BASS returns the block
                    // as it was received.
                    meta = "StreamTitle='" + (icy.title != null ? icy.title : "") + "';"
                            + (icy.url != null ? "StreamUrl='" + icy.url + "';" : "");
                    fire(BASS_SYNC_META, 0);
                }
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            if (!prebufWait && !tracks.isEmpty()) {
                opened.countDown();
            }
        }

        /** Vorbis comments of the audio being decoded; a change after the first set fires OGG_CHANGE. */
        @Override
        public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
            List<String> comments = new ArrayList<>();
            for (int i = 0; format.metadata != null && i < format.metadata.length(); i++) {
                if (format.metadata.get(i) instanceof VorbisComment) {
                    VorbisComment comment = (VorbisComment) format.metadata.get(i);
                    comments.add(comment.key + "=" + comment.value);
                }
            }
            if (comments.isEmpty()) {
                return;
            }
            String[] changed = comments.toArray(new String[0]);
            boolean fire = ogg != null && !Arrays.equals(ogg, changed);
            ogg = changed;
            if (fire) {
                fire(BASS_SYNC_OGG_CHANGE, 0);
            }
        }

        @Override
        public synchronized void flush(int sampleRateHz, int channelCount, int encoding) {
            rate = sampleRateHz;
            chans = channelCount;
            this.encoding = encoding;
        }

        /** Keeps the latest 16-bit samples, as floats, for BASS_ChannelGetLevelEx. */
        @Override
        public synchronized void handleBuffer(ByteBuffer buffer) {
            // With float output nothing is recorded, so levels come from zeros or from older
            // 16-bit samples, whereas BASS measures its output in any sample format.
            if (encoding != C.ENCODING_PCM_16BIT) {
                return;
            }
            buffer.order(ByteOrder.nativeOrder());
            while (buffer.remaining() >= 2) {
                pcm[pcmPos] = buffer.getShort() / 32768f;
                pcmPos = (pcmPos + 1) & (pcm.length - 1);
            }
        }
    }

    private interface Work<T> {
        T run();
    }

    /** Runs work on the BASS thread and waits for it; the error it sets becomes the caller's. */
    @SuppressWarnings("unchecked")
    private static <T> T call(T failed, Work<T> work) {
        FutureTask<Object[]> task = new FutureTask<>(() -> {
            lastError.set(BASS_OK);
            T result = work.run();
            return new Object[] {result, lastError.get()};
        });
        Handler bassHandler = handler();
        if (Looper.myLooper() == bassHandler.getLooper()) {
            task.run();
        } else if (!bassHandler.post(task)) {
            return fail(BASS_ERROR_UNKNOWN, failed);
        }
        try {
            Object[] answer = task.get(10, TimeUnit.SECONDS);
            lastError.set((Integer) answer[1]);
            return (T) answer[0];
        } catch (Exception e) {
            return fail(BASS_ERROR_UNKNOWN, failed);
        }
    }

    private static synchronized Handler handler() {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("BASS");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /** Runs on the BASS thread. */
    private static boolean free(int handle) {
        Channel ch = channels.remove(handle);
        if (ch == null) {
            return fail(BASS_ERROR_HANDLE, false);
        }
        if (ch.player != null) {
            ch.player.release();
        }
        return true;
    }

    private static int configInt(int option, int byDefault) {
        Object value = config.get(option);
        return value instanceof Integer ? (Integer) value : byDefault;
    }

    /** With NET_PLAYLIST on, a .pls or .m3u link is replaced by the first stream it lists. */
    private static String playlistEntry(String link, Map<String, String> headers) {
        String path = Uri.parse(link).getPath();
        if (path == null || !(path.toLowerCase().endsWith(".pls") || path.toLowerCase().endsWith(".m3u"))) {
            return link;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            if (config.get(BASS_CONFIG_NET_AGENT) != null) {
                connection.setRequestProperty("User-Agent", (String) config.get(BASS_CONFIG_NET_AGENT));
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    line = line.trim();
                    if (line.toLowerCase().startsWith("file")) {
                        line = line.substring(line.indexOf('=') + 1).trim();
                    }
                    if (line.startsWith("http")) {
                        return line;
                    }
                }
            }
        } catch (IOException e) {
            // the link is opened as it is
        }
        return link;
    }

    private static <T> T ok(T value) {
        lastError.set(BASS_OK);
        return value;
    }

    private static <T> T fail(int code, T value) {
        lastError.set(code);
        return value;
    }
}
