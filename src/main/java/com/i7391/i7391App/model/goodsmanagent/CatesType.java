/*
 * Pairs the category data of one listing, depending on a type code: either a game and its server,
 * or a card category and its card point entry. Which pair is filled decides which getters return
 * non-null, and the other pair stays null unless a setter fills it.
 */
package com.i7391.i7391App.model.goodsmanagent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization also writes the four fields, so any non-null one needs a serializable class
 * or writing fails at run time.
 */
public class CatesType implements Serializable {
    private ManagerGameInfo GameInfo;
    private ManagerGameServer GameServer;
    private ManagerCardCatesInfo CardCatesInfo;
    private ManagerCardPointInfo CardPointInfo;

    public CatesType(ManagerGameInfo gameInfo, ManagerGameServer gameServer) {
        GameInfo = gameInfo;
        GameServer = gameServer;
    }

    public ManagerCardCatesInfo getCardCatesInfo() {
        return CardCatesInfo;
    }

    public ManagerCardPointInfo getCardPointInfo() {
        return CardPointInfo;
    }

    public ManagerGameInfo getGameInfo() {
        return GameInfo;
    }

    public ManagerGameServer getGameServer() {
        return GameServer;
    }

    public void setCardCatesInfo(ManagerCardCatesInfo cardCatesInfo) {
        CardCatesInfo = cardCatesInfo;
    }

    public void setCardPointInfo(ManagerCardPointInfo cardPointInfo) {
        CardPointInfo = cardPointInfo;
    }

    public void setGameInfo(ManagerGameInfo gameInfo) {
        GameInfo = gameInfo;
    }

    public void setGameServer(ManagerGameServer gameServer) {
        GameServer = gameServer;
    }

    /**
     * Type codes "04" and "09" read CardCatesInfo and CardPointInfo, and every other code, null
     * included, reads GameServer and GameInfo. For example, "09" with a body holding only GameInfo
     * throws JSONException, because getJSONObject requires the key.
     */
    public CatesType(String cardType,JSONObject jo) throws JSONException {
        if("04".equals(cardType) || "09".equals(cardType)){
            CardCatesInfo = new ManagerCardCatesInfo(jo.getJSONObject("CardCatesInfo"));
            CardPointInfo = new ManagerCardPointInfo(jo.getJSONObject("CardPointInfo"));
        }else{
            GameServer = new ManagerGameServer(jo.getJSONObject("GameServer"));
            GameInfo = new ManagerGameInfo(jo.getJSONObject("GameInfo"));
        }
    }

    public CatesType(ManagerCardCatesInfo cardCatesInfo, ManagerCardPointInfo cardPointInfo) {
        CardCatesInfo = cardCatesInfo;
        CardPointInfo = cardPointInfo;
    }

    public CatesType() {

    }
}
