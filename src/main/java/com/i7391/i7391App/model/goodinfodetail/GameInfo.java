/*
 * Parses a game's id and title from a JSON text; equals and hashCode both use the two fields, so
 * the pair acts as a value key.
 */
package com.i7391.i7391App.model.goodinfodetail;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏
 * */

public class GameInfo implements Serializable {

    private String id;//编号
    private String title;//名称

    public GameInfo(String jsonString) throws JSONException {
        // A missing id or title key makes getString throw JSONException, so no object is built.
        JSONObject jsonObject = new JSONObject(jsonString);
        this.id = jsonObject.getString("id");
        this.title = jsonObject.getString("title");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null || GameInfo.class != obj.getClass())
            return false;
        GameInfo gameInfo = (GameInfo) obj;
        if(this.id != null ? !this.id.equals(gameInfo.id) : gameInfo.id != null)
            return false;
        return this.title != null ? this.title.equals(gameInfo.title) : gameInfo.title == null;
    }

    @Override
    public int hashCode() {
        // Id hash times 31 plus title hash; with both fields null this gives 31*0+0 = 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }
}
