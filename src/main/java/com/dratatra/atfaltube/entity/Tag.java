/*
 * A tag entry that adds a title to the shared entity fields and is built only from a JSON object,
 * with every key required.
 */
package com.dratatra.atfaltube.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag extends BaseEntity {
    private String tagTitle;

    public Tag(JSONObject tagJsonObject) throws JSONException {
        super(tagJsonObject);
        setTagTitle(tagJsonObject.getString("tagTitle"));
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public void setTagTitle(String tagTitle) {
        this.tagTitle = tagTitle;
    }
}
