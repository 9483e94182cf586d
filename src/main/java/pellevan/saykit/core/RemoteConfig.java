/*
 * Models the remote config tree as Gson reads it: runtime flags, general and ad settings, ad
 * places and groups, and translated game messages. Every field and nested class starts with a
 * non-null default, and the nested classes have implicit no-argument constructors. As a result,
 * keys absent from the JSON leave an empty object, list or string, and unset ints read as 0.
 * DeepCopy round-trips the whole tree through JSON to produce an independent copy. findAdsPlace
 * and findAdsGroup scan their lists for the first match.
 */
package pellevan.saykit.core;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** The remote config as served by the config server; JSON names are the field names. */
public class RemoteConfig {
    private RuntimeSettings runtime = new RuntimeSettings();
    private Settings settings = new Settings();
    private AdsSettings ads_settings = new AdsSettings();
    private List<AdsPlace> ads_places = new ArrayList<>();
    private List<AdsGroup> ads_groups = new ArrayList<>();
    private List<GameMessage> game_messages = new ArrayList<>();
    // The raw game_settings object, handed to the game as it is.
    private String gameSettingsJson = "{}";

    public RuntimeSettings getRuntime() { return runtime; }
    public Settings getSettings() { return settings; }
    public AdsSettings getAds_settings() { return ads_settings; }
    /**
     * The list getters return the config's own lists, not copies, so changes made through them
     * alter this config; DeepCopy gives a detached one.
     */
    public List<AdsPlace> getAds_places() { return ads_places; }
    public List<AdsGroup> getAds_groups() { return ads_groups; }
    public List<GameMessage> getGame_messages() { return game_messages; }
    public String getGameSettingsJson() { return gameSettingsJson; }

    public void setRuntime(RuntimeSettings v) { runtime = v; }
    public void setSettings(Settings v) { settings = v; }
    public void setAds_settings(AdsSettings v) { ads_settings = v; }
    public void setAds_places(List<AdsPlace> v) { ads_places = v; }
    public void setAds_groups(List<AdsGroup> v) { ads_groups = v; }
    public void setGame_messages(List<GameMessage> v) { game_messages = v; }
    public void setGameSettingsJson(String v) { gameSettingsJson = v; }

    /**
     * Gson omits null fields when writing, so a list set to null here comes back in the copy as
     * the initializer's new empty list. The copy shares no lists or nested objects with the
     * original.
     */
    public RemoteConfig DeepCopy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), RemoteConfig.class);
    }

    public AdsPlace findAdsPlace(String place) {
        // The first entry whose getPlace() equals the argument wins when places repeat; with no
        // match the result is null, so callers must check for it.
        for (AdsPlace p : ads_places) if (p.getPlace().equals(place)) return p;
        return null;
    }

    public AdsGroup findAdsGroup(String group) {
        // Uses the same first-match rule as findAdsPlace, comparing getGroup() instead.
        for (AdsGroup g : ads_groups) if (g.getGroup().equals(group)) return g;
        return null;
    }

    /**
     * Most runtime flags are ints used as switches; for example, AdsLogger.setDebug turns the
     * debug level on only when debug equals 1, so 2 leaves it off.
     */
    public static class RuntimeSettings {
        private int status;
        private int gdpr_applicable;
        private int new_consent_ui_disabled;
        private int debug;
        private int disable_rc_v2;
        private String hash = "";
        private int request_config_timeout;
        /**
         * String-typed flags such as this one accept a JSON string, number or boolean, because
         * Gson's string adapter reads all three as text, for example true becomes "true".
         */
        private String disable_cv_manager = "";
        private int disable_fb_purchase_manager;
        private int fb_purchase_iap_revenue;
        private int disable_settings_ping_events;
        private int disable_imp_manager;
        private int disable_new_interstitial_ads;
        private int ads_free_memory_check_enabled;
        private int ads_free_memory_count;
        private int device_power_manager_disabled;
        private String disable_say_catalogue_cache = "";
        private String show_app_update_popup = "";
        /**
         * Gson reads these fields as int, so a JSON number with a fraction or beyond the int range
         * fails the whole parse with a JsonSyntaxException rather than being truncated.
         */
        private int timestamp;
        private int vip_expire_at;

        public int getStatus() { return status; }
        public int getGdpr_applicable() { return gdpr_applicable; }
        public int getNew_consent_ui_disabled() { return new_consent_ui_disabled; }
        public int getDebug() { return debug; }
        public int getDisable_rc_v2() { return disable_rc_v2; }
        public String getHash() { return hash; }
        public int getRequest_config_timeout() { return request_config_timeout; }
        public String getDisable_cv_manager() { return disable_cv_manager; }
        public int getDisable_fb_purchase_manager() { return disable_fb_purchase_manager; }
        public int getFb_purchase_iap_revenue() { return fb_purchase_iap_revenue; }
        public int getDisable_settings_ping_events() { return disable_settings_ping_events; }
        public int getDisable_imp_manager() { return disable_imp_manager; }
        public int getDisable_new_interstitial_ads() { return disable_new_interstitial_ads; }
        public int getAds_free_memory_check_enabled() { return ads_free_memory_check_enabled; }
        public int getAds_free_memory_count() { return ads_free_memory_count; }
        public int getDevice_power_manager_disabled() { return device_power_manager_disabled; }
        public String getDisable_say_catalogue_cache() { return disable_say_catalogue_cache; }
        public String getShow_app_update_popup() { return show_app_update_popup; }
        public int getTimestamp() { return timestamp; }
        public int getVip_expire_at() { return vip_expire_at; }
    }

    public static class Settings {
        /**
         * ping_events is a string here and in AdsSettings, and it defaults to empty when the key
         * is absent.
         */
        private String ping_events = "";

        public String getPing_events() { return ping_events; }
    }

    /**
     * Ad unit IDs and on/off switches are strings, while watchdog, attempt and refresh values are
     * ints that default to 0 when absent.
     */
    public static class AdsSettings {
        private String ping_events = "";
        private String banner_disabled = "";
        private String banner_bg_color = "";
        private int watchdog_interstitial;
        private int watchdog_rewarded;
        private String maxsdk_enabled = "";
        private String maxsdk_native_id = "";
        private String maxsdk_banner_id = "";
        private String maxsdk_interstitial_id = "";
        private String maxsdk_rewarded_id = "";
        private int native_attempts;
        private int banner_attempts;
        private int native_refresh_timeout;
        private int banner_refresh_timeout;

        public String getPing_events() { return ping_events; }
        public String getBanner_disabled() { return banner_disabled; }
        public String getBanner_bg_color() { return banner_bg_color; }
        public int getWatchdog_interstitial() { return watchdog_interstitial; }
        public int getWatchdog_rewarded() { return watchdog_rewarded; }
        public String getMaxsdk_enabled() { return maxsdk_enabled; }
        public String getMaxsdk_native_id() { return maxsdk_native_id; }
        public String getMaxsdk_banner_id() { return maxsdk_banner_id; }
        public String getMaxsdk_interstitial_id() { return maxsdk_interstitial_id; }
        public String getMaxsdk_rewarded_id() { return maxsdk_rewarded_id; }
        public int getNative_attempts() { return native_attempts; }
        public int getBanner_attempts() { return banner_attempts; }
        public int getNative_refresh_timeout() { return native_refresh_timeout; }
        public int getBanner_refresh_timeout() { return banner_refresh_timeout; }
    }
}
