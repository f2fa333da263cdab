/*
 * Holds path constants only; each begins with a slash and sits under /gartetro/.
 */
package urls;

/**
 * Paths on the consent backend. The base URL they go under is read where a URL is built.
 */
public final class InternalURLs {

    private InternalURLs() {
    }

    /**
     * The private constructor leaves only the constants, read as InternalURLs.Paths fields.
     */
    public static final class Paths {

        private Paths() {
        }

        /**
         * The consent SDK script. Its text is also the key it is kept under in KeyValueLocalStorage.
         */
        public static final String PATH_IUB_SDK = "/gartetro/sdk.js";

        /**
         * The consent notice page shown at start.
         */
        public static final String PATH_NOTICE = "/gartetro/notice.html";

        /**
         * The page where the user reviews the consent already given.
         */
        public static final String PATH_PREFERENCES = "/gartetro/preferences.html";
    }
}
