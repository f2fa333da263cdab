/*
 * Groups analytics event names as string constants in nested interfaces, one interface per app
 * area, so callers write names such as FirebaseEvent.OnAir.DISPLAY. Each value is an upper-case
 * area prefix, an underscore and a lower-case action, and the prefix need not match the interface
 * name. Interface fields are implicitly public static final, and these compile-time constants are
 * inlined into the classes that use them, so changing a value requires recompiling those classes.
 */
package com.telvenia.radioxdevel.models;

/**
 * All FirebaseEvent names
 */

public final class FirebaseEvent {

    /**
     * App start and exit events
     */
    public interface App{
        /**
         * START and EXIT form a pair, while BACKGROUND is a separate value for the app leaving the
         * foreground.
         */
        String START = "APP_start";
        String EXIT = "APP_exit";
        String BACKGROUND = "APP_background";
    }

    /**
     * Android Auto start and exit events
     */
    public interface AndroidAuto{
        /**
         * CONNECT and DISCONNECT are matched values for one connection session.
         */
        String CONNECT = "ANDROID_AUTO_connect";
        String DISCONNECT = "ANDROID_AUTO_disconnect";
    }

    /**
     * Android TV start events
     */
    public interface AndroidTV {
        /**
         * This START shares its name with App.START but has a different value, so callers must
         * qualify it with the interface.
         */
        String START = "ANDROID_TV_start";
    }

    /**
     * All "on air" events
     */
    public interface OnAir{
        String DISPLAY = "ONAIR_display";
        String SWITCH_CHANNELS = "ONAIR_switch_channels";
        String PLAY_VIDEO_STREAM = "ONAIR_play_video_stream";
        /**
         * Audio and video playback are distinct values, which keeps the two stream types apart in
         * logged data.
         */
        String PLAY_AUDIO_STREAM = "ONAIR_play_audio_stream";
        String DISPLAY_SONG_INFO = "ONAIR_display_song_info";
        String ADD_FAVORITE = "ONAIR_add_favorite";
        String SHARE_AUDIO = "ONAIR_share_audio";
        String SHARE_VIDEO = "ONAIR_share_video";
    }

    /**
     * All "podcast" events
     */
    public interface PodcastEv {
        String DISPLAY = "PODCAST_display";
        String DISPLAY_DETAILS = "PODCAST_display_details";
        String VIDEO_DISPLAY = "PODCAST_video_display";
        String VIDEO_DISPLAY_DETAILS = "PODCAST_video_display_details";
        String PLAY = "PODCAST_play";
        String VIDEO_PLAY = "PODCAST_video_play";
        String END = "PODCAST_end";
        String SHARE = "PODCAST_share";
    }

    /**
     * All "Contacts" events
     */
    public interface Contacts {
        String DISPLAY = "CONTACTS_display";
        String SEND_EMAIL = "CONTACTS_send_email";
        String WEBSITE = "CONTACTS_website";
        String FACEBOOK = "CONTACTS_facebook";
        String TWITTER = "CONTACTS_twitter";
        String INSTAGRAM = "CONTACTS_instagram";
        String TIKTOK = "CONTACTS_tiktok";
        String TELEGRAM = "CONTACTS_telegram";
        String YOUTUBE = "CONTACTS_youtube";
        /**
         * WHATSAPP is also declared in Media with the value MEDIA_whatsapp, and the two events
         * stay distinct.
         */
        String WHATSAPP = "CONTACTS_whatsapp";
    }

    /**
     * All "Info" events
     */
    public interface Info {
        String DISPLAY = "INFO_display";
        String COOKIE = "INFO_cookie";
        String PRIVACY = "INFO_privacy";
        /**
         * The value is INFO_gartetro, without the word preference that appears in the constant
         * name.
         */
        String GARTETRO_PREFERENCE = "INFO_gartetro";
    }

    /**
     * All "Dashboard" events
     */
    public interface Dashboard {
        /**
         * DISPLAY is reused as the screen-shown action by several interfaces, each with its own
         * prefix.
         */
        String DISPLAY = "DASHBOARD_display";
    }

    //LAST-SONGS
    public interface LastSongs {
        String DISPLAY = "LASTSONGS_display";
    }

    //PLANNING
    public interface Planning {
        String DISPLAY = "PLANNING_display";
        String PUSH_NOTIFICATION = "PLANNING_push_notification";
    }

    //NEWS
    public interface News {
        String DISPLAY ="NEWS_display";
        /**
         * NEWS_display and NEWS_display_list are different values even though both begin with
         * display.
         */
        String DISPLAY_LIST = "NEWS_display_list";
        String DISPLAY_DETAILS = "NEWS_display_details";
    }

    //MEDIA
    public interface Media {
        String SELFIE = "MEDIA_selfie";
        String SELFIE_TAKE = "MEDIA_selfie_take";
        String SELFIE_SAVE = "MEDIA_selfie_save";
        String SELFIE_SHARE = "MEDIA_selfie_share";
        String WHATSAPP = "MEDIA_whatsapp";
    }

    //CHARTS
    public interface Charts {
        String DISPLAY = "CHARTS_display";
        String SONG_PREVIEW = "CHARTS_song_preview";
    }

    //SETTINGS
    public interface Settings {
        /**
         * Each setting has separate enable and disable values rather than one event carrying a
         * flag.
         */
        String AUTOPLAY_ENABLE = "SETTINGS_autoplay_enable";
        String AUTOPLAY_DISABLE = "SETTINGS_autoplay_disable";
        String LIVE_METER_ENABLE = "SETTINGS_live_meter_enable";
        String LIVE_METER_DISABLE = "SETTINGS_live_meter_disable";
    }

    //BANNER
    public interface Banner {
        String OPEN_LINK = "BANNER_open_link";
    }

    //PLAYER
    public interface PLAYER {
        /**
         * Unlike the other interfaces, this one is named in upper case, so it is referenced as
         * FirebaseEvent.PLAYER.
         */
        String AFTER_SYNC_DOWNLOAD_FAILED = "PLAYER_after_sync_download_failed";
        String PLAY_FAILED = "PLAYER_play_failed";
        String SYNC_DOWNLOAD = "PLAYER_sync_download";
    }
}
