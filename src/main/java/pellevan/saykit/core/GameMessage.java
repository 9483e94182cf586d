/*
 * Holds one game message: a lookup key plus one text for each of thirteen languages. Every field
 * starts as an empty string, so a language absent from the JSON reads as "" rather than null.
 * There are no setters, so the values arrive through Gson when RemoteConfig's game_messages list
 * is parsed.
 */
package pellevan.saykit.core;

/** A game_messages entry: a key and its text per language (empty when not translated). */
public class GameMessage {
    private String key = "";
    private String english = "";
    private String arabic = "";
    private String chinese = "";
    private String french = "";
    private String german = "";
    private String hindi = "";
    private String italian = "";
    private String japanese = "";
    private String korean = "";
    private String portuguese = "";
    private String russian = "";
    private String spanish = "";
    private String ukrainian = "";

    /**
     * key() and getKey() return the same field, so either accessor can be used.
     */
    public String key() { return key; }
    public String getKey() { return key; }
    public String getEnglish() { return english; }
    public String getArabic() { return arabic; }
    public String getChinese() { return chinese; }
    public String getFrench() { return french; }
    public String getGerman() { return german; }
    public String getHindi() { return hindi; }
    public String getItalian() { return italian; }
    public String getJapanese() { return japanese; }
    public String getKorean() { return korean; }
    public String getPortuguese() { return portuguese; }
    public String getRussian() { return russian; }
    public String getSpanish() { return spanish; }
    public String getUkrainian() { return ukrainian; }
}
