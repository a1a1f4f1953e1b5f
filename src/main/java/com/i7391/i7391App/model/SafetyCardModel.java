/*
 * Wraps a single SafetyCard as a BaseModel. The card is kept by reference and can be replaced
 * through the setter.
 */
package com.i7391.i7391App.model;

public class SafetyCardModel extends BaseModel {
    private SafetyCard safetyCard;// 卡实体

    public SafetyCardModel(SafetyCard safetyCard) {
        this.safetyCard = safetyCard;
    }

    public SafetyCard getSafetyCard() {
        return safetyCard;
    }

    public void setSafetyCard(SafetyCard safetyCard) {
        this.safetyCard = safetyCard;
    }
}
