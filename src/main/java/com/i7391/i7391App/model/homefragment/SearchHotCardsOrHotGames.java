/*
 * Holds one game or point-card search result, built either from a server JSON object or from
 * explicit values. The JSON constructor requires Type, Text, BId and Keyalpha and treats GameCates
 * as optional, while the setters let callers change any field afterwards.
 */
package com.i7391.i7391App.model.homefragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotCardsOrHotGames {
    //Type (string): 搜索游戏或点卡（GAME或CARD）
    private String Type;
    //Text (string): 搜索文本
    private String Text;
    // BId (int): 搜索游戏ID或点卡ID
    private int BId;
    // Keyalpha (string): 游戏或点卡首字母
    private String Keyalpha;
    // GameCates (string): 适用游戏名称
    private String GameCates;

    /**
     * Leaves every string null and BId at 0 until the setters run.
     */
    public SearchHotCardsOrHotGames(){}

    public int getBId() {
        return BId;
    }

    public String getGameCates() {
        return GameCates;
    }

    public String getKeyalpha() {
        return Keyalpha;
    }

    public String getText() {
        return Text;
    }

    public String getType() {
        return Type;
    }

    public void setBId(int BId) {
        this.BId = BId;
    }

    public void setGameCates(String gameCates) {
        GameCates = gameCates;
    }

    public void setKeyalpha(String keyalpha) {
        Keyalpha = keyalpha;
    }

    public void setText(String text) {
        Text = text;
    }

    public void setType(String type) {
        Type = type;
    }

    public SearchHotCardsOrHotGames(JSONObject jsonObject) throws JSONException {
        Type = jsonObject.getString("Type");
        Text = jsonObject.getString("Text");
        // BId arrives as a JSON string rather than a number, so "12" becomes 12, and a non-numeric
        // string throws NumberFormatException, not JSONException.
        BId = Integer.parseInt(jsonObject.getString("BId"));
        Keyalpha = jsonObject.getString("Keyalpha");
        // GameCates may be absent, and it then becomes the empty string, so an object built from
        // JSON never holds null here.
        if (jsonObject.has("GameCates")) {
            GameCates = jsonObject.getString("GameCates");
        }else {
            GameCates = "";
        }
    }

    public SearchHotCardsOrHotGames(String type, String text, int BId, String keyalpha, String gameCates) {
        Type = type;
        Text = text;
        this.BId = BId;
        Keyalpha = keyalpha;
        GameCates = gameCates;
    }
}
