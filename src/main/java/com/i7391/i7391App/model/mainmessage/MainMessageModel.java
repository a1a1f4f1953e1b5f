/*
 * Gathers what the message screen needs into one BaseModel: the unread counts for trade and system
 * messages, plus the lists of system and order messages. Values come in through the constructor
 * and can be replaced by the setters. The lists are stored by reference, so later changes to a
 * passed list show through the getters.
 */
package com.i7391.i7391App.model.mainmessage;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class MainMessageModel extends BaseModel {
    //交易消息未读条数
    private int TradeMessageCount;

    //系统公告未读条数
    private int SystemMessageCount;

    /**
     * Nothing here prevents this or OrderMessagesList from being null if a caller passes null.
     */
    private List<SystemMessages> SystemMessagesList;

    private List<OrderMessages> OrderMessagesList;

    /**
     * The counts are stored as given and are never worked out from the lists, so a count can
     * differ from the number of unread entries in its list.
     */
    public MainMessageModel(int TradeMessageCount, int SystemMessageCount, List<SystemMessages> SystemMessagesList, List<OrderMessages> OrderMessagesList) {
        this.TradeMessageCount = TradeMessageCount;
        this.SystemMessageCount = SystemMessageCount;
        this.SystemMessagesList = SystemMessagesList;
        this.OrderMessagesList = OrderMessagesList;
    }

    public List<OrderMessages> getOrderMessagesList() {
        return this.OrderMessagesList;
    }

    public int getSystemMessageCount() {
        return this.SystemMessageCount;
    }

    public List<SystemMessages> getSystemMessagesList() {
        return this.SystemMessagesList;
    }

    public int getTradeMessageCount() {
        return this.TradeMessageCount;
    }

    public void setOrderMessagesList(List<OrderMessages> orderMessagesList) {
        this.OrderMessagesList = orderMessagesList;
    }

    public void setSystemMessageCount(int systemMessageCount) {
        this.SystemMessageCount = systemMessageCount;
    }

    public void setSystemMessagesList(List<SystemMessages> systemMessagesList) {
        this.SystemMessagesList = systemMessagesList;
    }

    public void setTradeMessageCount(int tradeMessageCount) {
        this.TradeMessageCount = tradeMessageCount;
    }
}
