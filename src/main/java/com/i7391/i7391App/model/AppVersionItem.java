/*
 * The latest app version as the version file describes it: version number, update text, download
 * address and whether the update is forced.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionItem {

    private String version;
    private String update_info;
    private String download_url;
    private boolean force_update;

    /**
     * Every key is read with get..., so a missing one throws JSONException.
     */
    public AppVersionItem(JSONObject jsonObject) throws JSONException {
        version = jsonObject.getString("version");
        update_info = jsonObject.getString("update_info");
        download_url = jsonObject.getString("download_url");
        force_update = jsonObject.getBoolean("force_update");
    }

    public String getVersion() {
        return version;
    }

    public String getUpdate_info() {
        return update_info;
    }

    public String getDownload_url() {
        return download_url;
    }

    public boolean isForce_update() {
        return force_update;
    }
}
