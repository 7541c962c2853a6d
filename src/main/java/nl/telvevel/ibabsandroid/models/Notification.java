/*
 * Holds one push notification in the shape Gson maps: site id, id, title, action and a list of
 * name and value parameters. The @Expose annotations mark each field for Gson when Gson is built
 * to require them.
 */
package nl.telvevel.ibabsandroid.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Notification {
    @Expose
    private Integer SiteId;
    @Expose
    private Integer Id;
    @Expose
    private String Title;
    @Expose
    private String Action;
    @Expose
    private java.util.List<Parameter> Parameters = new ArrayList<>();

    public Integer getSiteId() {
        return SiteId;
    }

    public void setSiteId(Integer siteId) {
        this.SiteId = siteId;
    }

    public Integer getId() {
        return this.Id;
    }

    public void setId(Integer id) {
        this.Id = id;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getAction() {
        return this.Action;
    }

    public void setAction(String action) {
        this.Action = action;
    }

    public List<Parameter> getParameters() {
        return this.Parameters;
    }

    public void setParameters(List<Parameter> parameters) {
        this.Parameters = parameters;
    }

}
