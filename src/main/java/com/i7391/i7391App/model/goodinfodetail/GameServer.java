/*
 * Represents a game server as an id/title pair, built directly or from a JSON string whose id and
 * title are both required. It is Serializable and compared by value. GoodType fills it, along with
 * GameInfo, whenever the goods type id is neither "04" nor "09".
 */
package com.i7391.i7391App.model.goodinfodetail;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务区
 * */

public class GameServer implements Serializable {

    private String id;//编号
    private String title;//名称

    public GameServer() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "GameServer{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    public GameServer(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Throws JSONException if the text cannot be parsed or if either key is absent.
     */
    public GameServer(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        this.id = jsonObject.getString("id");
        this.title = jsonObject.getString("title");
    }

    /**
     * Requires the exact same class, then compares id and title null-safely. Both must match for
     * the objects to be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null || GameServer.class != obj.getClass())
            return false;
        GameServer gameServer = (GameServer) obj;
        if(this.id != null ? !this.id.equals(gameServer.id) : gameServer.id != null)
            return false;
        if(this.title != null ? !this.title.equals(gameServer.title) : gameServer.title != null)
            return false;
        return true;
    }

    /**
     * Combines the two field hashes as id × 31 + title, with null counting as 0. Example: id "2"
     * (hash 50) and title null gives 1550.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }
}
