/*
 * Carries the result of an unread-message count request: a success flag plus separate counts for
 * station messages and for transaction messages, all set by the constructor.
 */
package com.i7391.i7391App.model.mainmessage;

import com.i7391.i7391App.model.BaseModel;

public class NumberUnreadMessagesModel extends BaseModel {

    private boolean isSuccess;
    private int stationNum;
    private int transactionNum;

    /**
     * Nothing checks that the counts are non-negative, and they are stored even when isSuccess is
     * false.
     */
    public NumberUnreadMessagesModel(boolean isSuccess, int stationNum, int transactionNum) {
        this.isSuccess = isSuccess;
        this.stationNum = stationNum;
        this.transactionNum = transactionNum;
    }

    public int getStationNum() {
        return this.stationNum;
    }

    public int getTransactionNum() {
        return this.transactionNum;
    }

    /**
     * The accessor shares the field's name, and its matching setter is setSuccess.
     */
    public boolean isSuccess() {
        return this.isSuccess;
    }

    public void setStationNum(int stationNum) {
        this.stationNum = stationNum;
    }

    public void setSuccess(boolean success) {
        this.isSuccess = success;
    }

    public void setTransactionNum(int transactionNum) {
        this.transactionNum = transactionNum;
    }
}
