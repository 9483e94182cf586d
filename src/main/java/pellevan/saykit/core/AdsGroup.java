/*
 * Holds one ad group's skip rules through getters with no setters. Field names follow the
 * snake_case config keys, so an absent numeric key reads 0 and an absent group reads empty.
 */
package pellevan.saykit.core;

/** An ads_groups entry: the skip rules shared by the places of one group (times in seconds). */
public class AdsGroup {
    private String group = "";
    private int skip_after_start;
    private int skip_after_first_app_start;
    private int skip_after_interstitial;
    private int skip_after_rewarded;
    private int skip_period_duration;
    private int skip_period_limit;
    private int force_impression_every;
    /**
     * Holds an AdPosition id: 0 Disabled, 1 Custom, 2 Splash, 3 TimerTop, 4 TimerBottom, so the
     * default 0 means no popup.
     */
    private int show_popup;

    public String getGroup() { return group; }
    public int getSkip_after_start() { return skip_after_start; }
    public int getSkip_after_first_app_start() { return skip_after_first_app_start; }
    public int getSkip_after_interstitial() { return skip_after_interstitial; }
    public int getSkip_after_rewarded() { return skip_after_rewarded; }
    public int getSkip_period_duration() { return skip_period_duration; }
    public int getSkip_period_limit() { return skip_period_limit; }
    public int getForce_impression_every() { return force_impression_every; }
    public int getShow_popup() { return show_popup; }
}
