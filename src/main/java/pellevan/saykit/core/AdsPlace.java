package pellevan.saykit.core;

/** An ads_places entry: the place name, its group, status (off/always/skip) and ad type. */
public class AdsPlace {
    /**
     * Fields start as empty strings, but the setters accept null, so getters can return null after
     * one is used.
     */
    private String place = "";
    private String group = "";
    private String status = "";
    private String type = "";

    public String getPlace() { return place; }
    public void setPlace(String v) { place = v; }
    public String getGroup() { return group; }
    public void setGroup(String v) { group = v; }
    public String getStatus() { return status; }
    public void setStatus(String v) { status = v; }
    public String getType() { return type; }
    public void setType(String v) { type = v; }
}
