/*
 * Groups the parts that describe a listing's goods: the goods type, plus either a card category
 * and face value or a game and server. The JSON constructor parses GoodsType first and uses its id
 * to choose which pair to read, so after JSON parsing the other pair stays null. equals and
 * hashCode cover all five parts, so two objects match only when they hold equal values in the same
 * parts.
 */
package com.i7391.i7391App.model.goodinfodetail;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodType implements Serializable {

    /**
     * Each field has the same name as its type. Inside this class a name such as GoodsType
     * therefore resolves to the field, not the class, which is why the five-argument constructor
     * spells out its parameter types in full.
     */
    private CardCates CardCates; //卡密类别
    private CardPoints CardPoints;//卡密面值
    private GameServer GameServer;//游戏服务区
    private GameInfo GameInfo;//游戏
    private GoodsType GoodsType;//物品类型

    public GoodType() {
    }


    public CardCates getCardCates() {
        return CardCates;
    }

    public CardPoints getCardPoints() {
        return CardPoints;
    }

    public GameInfo getGameInfo() {
        return GameInfo;
    }

    public GameServer getGameServer() {
        return GameServer;
    }

    public GoodsType getGoodsType() {
        return GoodsType;
    }

    public void setCardCates(CardCates CardCates) {
        this.CardCates = CardCates;
    }

    public void setCardPoints(CardPoints CardPoints) {
        this.CardPoints = CardPoints;
    }

    public void setGameInfo(GameInfo GameInfo) {
        this.GameInfo = GameInfo;
    }

    public void setGameServer(GameServer GameServer) {
        this.GameServer = GameServer;
    }

    public void setGoodsType(GoodsType GoodsType) {
        this.GoodsType = GoodsType;
    }

    @Override
    public String toString() {
        return "GoodType{" +
                "CardCates=" + CardCates +
                ", CardPoints=" + CardPoints +
                ", GameServer=" + GameServer +
                ", GameInfo=" + GameInfo +
                ", GoodsType=" + GoodsType +
                '}';
    }

    /**
     * The parameter order (goods type, game, server, face value, category) differs from the field
     * declaration order. Any argument may be null.
     */
    public GoodType(com.i7391.i7391App.model.goodinfodetail.GoodsType goodsType, com.i7391.i7391App.model.goodinfodetail.GameInfo gameInfo, com.i7391.i7391App.model.goodinfodetail.GameServer gameServer, com.i7391.i7391App.model.goodinfodetail.CardPoints cardPoints, com.i7391.i7391App.model.goodinfodetail.CardCates cardCates) {
        GoodsType = goodsType;
        GameInfo = gameInfo;
        GameServer = gameServer;
        CardPoints = cardPoints;
        CardCates = cardCates;
    }

    /**
     * Each part is read with getString and passed to that type's own String constructor, which
     * parses it again. A missing key throws JSONException.
     */
    public GoodType(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        this.GoodsType = new GoodsType(jsonObject.getString("GoodsType"));
        // Here GoodsType is the field assigned on the line above, so this check must stay after
        // it. Id "04" or "09" takes the card branch; any other id, for example "01" or null, reads
        // GameServer and GameInfo instead.
        boolean isCard = "04".equals(GoodsType.getId())||"09".equals(GoodsType.getId());
        if(isCard){
            this.CardCates = new CardCates(jsonObject.getString("CardCates"));
            this.CardPoints = new CardPoints(jsonObject.getString("CardPoints"));
        }else{
            this.GameServer = new GameServer(jsonObject.getString("GameServer"));
            this.GameInfo = new GameInfo(jsonObject.getString("GameInfo"));
        }
    }

    /**
     * Compares all five parts null-safely in declaration order, so a card-branch object never
     * equals a game-branch object.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null || GoodType.class != obj.getClass())
            return false;
        GoodType goodType = (GoodType) obj;
        if(this.CardCates != null ? !this.CardCates.equals(goodType.CardCates) : goodType.CardCates != null)
            return false;
        if(this.CardPoints != null ? !this.CardPoints.equals(goodType.CardPoints) : goodType.CardPoints != null)
            return false;
        if(this.GameServer != null ? !this.GameServer.equals(goodType.GameServer) : goodType.GameServer != null)
            return false;
        if(this.GameInfo != null ? !this.GameInfo.equals(goodType.GameInfo) : goodType.GameInfo != null)
            return false;
        if(this.GoodsType != null ? !this.GoodsType.equals(goodType.GoodsType) : goodType.GoodsType != null)
            return false;
        return true;
    }

    /**
     * Folds the five part hashes with the multiplier 31 in the same order equals checks them; a
     * null part adds 0. Example: only GoodsType set, with hash h, gives h.
     */
    @Override
    public int hashCode() {
        int result = CardCates != null ? CardCates.hashCode() : 0;
        result = 31 * result + (CardPoints != null ? CardPoints.hashCode() : 0);
        result = 31 * result + (GameServer != null ? GameServer.hashCode() : 0);
        result = 31 * result + (GameInfo != null ? GameInfo.hashCode() : 0);
        result = 31 * result + (GoodsType != null ? GoodsType.hashCode() : 0);
        return result;
    }

}
