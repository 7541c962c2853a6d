/*
 * Chained-setter parameter bag with a title, subtitle, enabled flag, count, key and string extras.
 * Several fields have non-null or non-zero defaults, so an instance built with only setTitle is
 * still usable.
 */
package nl.telvevel.ibabsandroid.ui.model;

import java.util.HashMap;

public class RequestParams {

    private String title;
    /**
     * Defaults to an empty string, while title and key default to null.
     */
    private String subtitle = "";
    /**
     * True unless setEnabled(false) is called.
     */
    private boolean enabled = true;
    /**
     * Defaults to 1, not 0.
     */
    private int count = 1;
    private String key;
    /**
     * Null until setExtras is called; the map is stored and returned by reference, so later
     * changes to it are visible through getExtras.
     */
    private HashMap<String, String> extras;

    public String getTitle() {
        return title;
    }

    public RequestParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public RequestParams setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RequestParams setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public RequestParams setCount(int count) {
        this.count = count;
        return this;
    }

    public int getCount() {
        return count;
    }

    public RequestParams setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return key;
    }

    public RequestParams setExtras(HashMap<String, String> extras) {
        this.extras = extras;
        return this;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }
}
