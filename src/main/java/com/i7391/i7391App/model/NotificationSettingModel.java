/*
 * Groups three ServiceNotice lists, for seller, buyer and system notifications, in a BaseModel
 * subclass, and getDataSize reports their combined count. The lists are stored by reference as
 * given, and the setters replace them one at a time.
 */
package com.i7391.i7391App.model;

import com.i7391.i7391App.util.ServiceNotice;

import java.util.List;

public class NotificationSettingModel extends BaseModel {

    private List<ServiceNotice> sellerNotificationData;
    private List<ServiceNotice> buyerNotificationData;
    private List<ServiceNotice> systemNotificationData;

    public NotificationSettingModel(List<ServiceNotice> sellerNotificationData, List<ServiceNotice> buyerNotificationData, List<ServiceNotice> systemNotificationData) {
        this.sellerNotificationData = sellerNotificationData;
        this.buyerNotificationData = buyerNotificationData;
        this.systemNotificationData = systemNotificationData;
    }

    public List<ServiceNotice> getBuyerNotificationData() {
        return buyerNotificationData;
    }

    /**
     * Returns the sum only when all three lists are non-null and non-empty; if any one is null or
     * empty the result is 0, so sizes 2, 3 and 0 give 0, not 5. Each null check comes before its
     * size() call, which keeps a null list from throwing.
     */
    public int getDataSize(){
        int size = 0;
        if(sellerNotificationData != null && sellerNotificationData.size() != 0 && buyerNotificationData != null && buyerNotificationData.size() != 0 &&systemNotificationData != null&&systemNotificationData.size()!=0){
            size = sellerNotificationData.size() + buyerNotificationData.size() + systemNotificationData.size();
        }
        return size;
    }
    public List<ServiceNotice> getSellerNotificationData() {
        return sellerNotificationData;
    }

    public List<ServiceNotice> getSystemNotificationData() {
        return systemNotificationData;
    }

    public void setBuyerNotificationData(List<ServiceNotice> buyerNotificationData) {
        this.buyerNotificationData = buyerNotificationData;
    }

    public void setSellerNotificationData(List<ServiceNotice> sellerNotificationData) {
        this.sellerNotificationData = sellerNotificationData;
    }

    public void setSystemNotificationData(List<ServiceNotice> systemNotificationData) {
        this.systemNotificationData = systemNotificationData;
    }
}
