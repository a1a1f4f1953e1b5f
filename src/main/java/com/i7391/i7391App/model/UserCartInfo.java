/*
 * Holds eighteen order-status counters: nine unprefixed counts and nine Seller-prefixed ones, the
 * last of which is SellerEvaluation. It can be built empty, from eighteen ints, or from a JSON
 * object. Both filled constructors force the finish and cancel counts on each side to 0. The JSON
 * constructor reads the Seller-prefixed group only when "SellertradeNum" is present. equals,
 * hashCode and toString all cover every field in declaration order, so two objects are equal
 * exactly when all eighteen counters match.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人账户购物车信息实体类
 */

public class UserCartInfo {
    /**
     * Unprefixed counters. finishNum and cancelNum stay 0 unless their setters are called.
     */
    private int AssignNum;
    private int tradeNum;
    private int finishNum;
    private int cancelNum;
    private int cancelingNum;
    private int PayingNum;
    private int DeliveringNum;
    private int DeliveredNum;
    private int FrozeningNum;

    /**
     * Seller-prefixed counters plus SellerEvaluation. In the JSON path they are all left at 0 when
     * the response lacks "SellertradeNum".
     */
    private int SellertradeNum;
    private int SellerfinishNum;
    private int SellercancelNum;
    private int SellercancelingNum;
    private int SellerPayingNum;
    private int SellerDeliveringNum;
    private int SellerDeliveredNum;
    private int SellerFrozeningNum;
    private int SellerEvaluation;

    public UserCartInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (null == obj) return false;

        // Needs the exact class, so subclass instances never compare equal. After that, all
        // eighteen int fields must match one by one. Because the fields are mutable and feed
        // hashCode, changing one after the object is stored as a hash key would leave it in the
        // wrong bucket.
        if (UserCartInfo.class == obj.getClass()) {
            UserCartInfo cart = (UserCartInfo) obj;

            if (AssignNum != cart.AssignNum) {
                return false;
            }

            if (tradeNum != cart.tradeNum) {
                return false;
            }

            if (finishNum != cart.finishNum) {
                return false;
            }

            if (cancelNum != cart.cancelNum) {
                return false;
            }

            if (cancelingNum != cart.cancelingNum) {
                return false;
            }

            if (PayingNum != cart.PayingNum) {
                return false;
            }

            if (DeliveringNum != cart.DeliveringNum) {
                return false;
            }

            if (DeliveredNum != cart.DeliveredNum) {
                return false;
            }

            if (FrozeningNum != cart.FrozeningNum) {
                return false;
            }

            if (SellertradeNum != cart.SellertradeNum) {
                return false;
            }

            if (SellerfinishNum != cart.SellerfinishNum) {
                return false;
            }

            if (SellercancelNum != cart.SellercancelNum) {
                return false;
            }

            if (SellercancelingNum != cart.SellercancelingNum) {
                return false;
            }

            if (SellerPayingNum != cart.SellerPayingNum) {
                return false;
            }

            if (SellerDeliveringNum != cart.SellerDeliveringNum) {
                return false;
            }

            if (SellerDeliveredNum != cart.SellerDeliveredNum) {
                return false;
            }

            if (SellerFrozeningNum != cart.SellerFrozeningNum) {
                return false;
            }

            if (SellerEvaluation != cart.SellerEvaluation) {
                return false;
            }

            return true;
        }
        return false;
    }

    public int getAssignNum() {
        return AssignNum;
    }

    public int getCancelNum() {
        return cancelNum;
    }

    public int getCancelingNum() {
        return cancelingNum;
    }

    public int getDeliveredNum() {
        return DeliveredNum;
    }

    public int getDeliveringNum() {
        return DeliveringNum;
    }

    public int getFinishNum() {
        return finishNum;
    }

    public int getFrozeningNum() {
        return FrozeningNum;
    }

    public int getPayingNum() {
        return PayingNum;
    }

    public int getSellerDeliveredNum() {
        return SellerDeliveredNum;
    }

    public int getSellerDeliveringNum() {
        return SellerDeliveringNum;
    }

    public int getSellerEvaluation() {
        return SellerEvaluation;
    }

    public int getSellerFrozeningNum() {
        return SellerFrozeningNum;
    }

    public int getSellerPayingNum() {
        return SellerPayingNum;
    }

    public int getSellercancelNum() {
        return SellercancelNum;
    }

    public int getSellercancelingNum() {
        return SellercancelingNum;
    }

    public int getSellerfinishNum() {
        return SellerfinishNum;
    }

    public int getSellertradeNum() {
        return SellertradeNum;
    }

    public int getTradeNum() {
        return tradeNum;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier polynomial over the same eighteen fields as equals, in declaration
        // order. int overflow simply wraps. For example, SellerFrozeningNum 2 and SellerEvaluation
        // 5, with everything else 0, gives 2 * 31 + 5 = 67.
        int result = AssignNum;
        result = 31 * result + tradeNum;
        result = 31 * result + finishNum;
        result = 31 * result + cancelNum;
        result = 31 * result + cancelingNum;
        result = 31 * result + PayingNum;
        result = 31 * result + DeliveringNum;
        result = 31 * result + DeliveredNum;
        result = 31 * result + FrozeningNum;
        result = 31 * result + SellertradeNum;
        result = 31 * result + SellerfinishNum;
        result = 31 * result + SellercancelNum;
        result = 31 * result + SellercancelingNum;
        result = 31 * result + SellerPayingNum;
        result = 31 * result + SellerDeliveringNum;
        result = 31 * result + SellerDeliveredNum;
        result = 31 * result + SellerFrozeningNum;
        result = 31 * result + SellerEvaluation;
        return result;
    }

    public void setAssignNum(int assignNum) {
        AssignNum = assignNum;
    }

    /**
     * Both filled constructors set cancelNum to 0, so this setter is the only way to store another
     * value.
     */
    public void setCancelNum(int cancelNum) {
        this.cancelNum = cancelNum;
    }

    public void setCancelingNum(int cancelingNum) {
        this.cancelingNum = cancelingNum;
    }

    public void setDeliveredNum(int deliveredNum) {
        DeliveredNum = deliveredNum;
    }

    public void setDeliveringNum(int deliveringNum) {
        DeliveringNum = deliveringNum;
    }

    /**
     * finishNum is forced to 0 by both filled constructors, and this setter is the only way to
     * change that.
     */
    public void setFinishNum(int finishNum) {
        this.finishNum = finishNum;
    }

    public void setFrozeningNum(int frozeningNum) {
        FrozeningNum = frozeningNum;
    }

    public void setPayingNum(int payingNum) {
        PayingNum = payingNum;
    }

    public void setSellerDeliveredNum(int sellerDeliveredNum) {
        SellerDeliveredNum = sellerDeliveredNum;
    }

    public void setSellerDeliveringNum(int sellerDeliveringNum) {
        SellerDeliveringNum = sellerDeliveringNum;
    }

    public void setSellerEvaluation(int sellerEvaluation) {
        SellerEvaluation = sellerEvaluation;
    }

    public void setSellerFrozeningNum(int sellerFrozeningNum) {
        SellerFrozeningNum = sellerFrozeningNum;
    }

    public void setSellerPayingNum(int sellerPayingNum) {
        SellerPayingNum = sellerPayingNum;
    }

    /**
     * Like the unprefixed cancel count, SellercancelNum can only become nonzero through this
     * setter.
     */
    public void setSellercancelNum(int sellercancelNum) {
        SellercancelNum = sellercancelNum;
    }

    public void setSellercancelingNum(int sellercancelingNum) {
        SellercancelingNum = sellercancelingNum;
    }

    /**
     * SellerfinishNum is zeroed by both filled constructors, so only this setter gives it another
     * value.
     */
    public void setSellerfinishNum(int sellerfinishNum) {
        SellerfinishNum = sellerfinishNum;
    }

    public void setSellertradeNum(int sellertradeNum) {
        SellertradeNum = sellertradeNum;
    }

    public void setTradeNum(int tradeNum) {
        this.tradeNum = tradeNum;
    }

    @Override
    public String toString() {
        // Prints all eighteen counters in declaration order, using the field names exactly as
        // spelled.
        return "UserCartInfo{" +
                "AssignNum=" + AssignNum +
                ", tradeNum=" + tradeNum +
                ", finishNum=" + finishNum +
                ", cancelNum=" + cancelNum +
                ", cancelingNum=" + cancelingNum +
                ", PayingNum=" + PayingNum +
                ", DeliveringNum=" + DeliveringNum +
                ", DeliveredNum=" + DeliveredNum +
                ", FrozeningNum=" + FrozeningNum +
                ", SellertradeNum=" + SellertradeNum +
                ", SellerfinishNum=" + SellerfinishNum +
                ", SellercancelNum=" + SellercancelNum +
                ", SellercancelingNum=" + SellercancelingNum +
                ", SellerPayingNum=" + SellerPayingNum +
                ", SellerDeliveringNum=" + SellerDeliveringNum +
                ", SellerDeliveredNum=" + SellerDeliveredNum +
                ", SellerFrozeningNum=" + SellerFrozeningNum +
                ", SellerEvaluation=" + SellerEvaluation +
                '}';
    }

    // finish and cancel counts are always reset to 0, the matching arguments are ignored
    public UserCartInfo(int assignNum, int tradeNum, int finishedNum, int cancelledNum, int cancelingNum,
                        int payingNum, int deliveringNum, int deliveredNum, int frozeningNum, int sellertradeNum,
                        int sellerFinishedNum, int sellerCancelledNum, int sellercancelingNum, int sellerPayingNum,
                        int sellerDeliveringNum, int sellerDeliveredNum, int sellerFrozeningNum, int sellerEvaluation) {
        // Arguments are taken by position in field declaration order. The four finish and cancel
        // parameters are accepted but never read.
        AssignNum = assignNum;
        this.tradeNum = tradeNum;
        finishNum = 0;
        cancelNum = 0;
        this.cancelingNum = cancelingNum;
        PayingNum = payingNum;
        DeliveringNum = deliveringNum;
        DeliveredNum = deliveredNum;
        FrozeningNum = frozeningNum;
        // The Seller-prefixed group starts here. As on the unprefixed side, finish and cancel are
        // not taken from the arguments.
        SellertradeNum = sellertradeNum;
        SellerfinishNum = 0;
        SellercancelNum = 0;
        SellercancelingNum = sellercancelingNum;
        SellerPayingNum = sellerPayingNum;
        SellerDeliveringNum = sellerDeliveringNum;
        SellerDeliveredNum = sellerDeliveredNum;
        SellerFrozeningNum = sellerFrozeningNum;
        SellerEvaluation = sellerEvaluation;
    }

    public UserCartInfo(JSONObject json) throws JSONException {
        // optInt gives 0 for a missing key, so a partial response still builds. For example, an
        // empty JSON object yields all counters 0.
        FrozeningNum = json.optInt("FrozeningNum");
        AssignNum = json.optInt("AssignNum");
        tradeNum = json.optInt("tradeNum");
        // The JSON keys for finish and cancel counts are not read at all, so these stay 0 whatever
        // the response holds.
        finishNum = 0;
        cancelNum = 0;
        cancelingNum = json.optInt("cancelingNum");
        PayingNum = json.optInt("PayingNum");
        DeliveringNum = json.optInt("DeliveringNum");
        DeliveredNum = json.optInt("DeliveredNum");

        // 如果有该键
        if(json.has("SellertradeNum")) {
            // Inside this branch, any missing Seller key still reads as 0 through optInt.
            SellertradeNum = json.optInt("SellertradeNum");
            SellerfinishNum = 0;
            SellercancelNum = 0;
            SellercancelingNum = json.optInt("SellercancelingNum");
            SellerPayingNum = json.optInt("SellerPayingNum");
            SellerDeliveringNum = json.optInt("SellerDeliveringNum");
            SellerDeliveredNum = json.optInt("SellerDeliveredNum");
            SellerFrozeningNum = json.optInt("SellerFrozeningNum");
            SellerEvaluation = json.optInt("SellerEvaluation");
        }else{
            // Without the key, every Seller-prefixed field is set to 0. Such an object therefore
            // equals one parsed from JSON whose Seller values were all 0.
            SellertradeNum = 0;
            SellerfinishNum = 0;
            SellercancelNum = 0;
            SellercancelingNum = 0;
            SellerPayingNum = 0;
            SellerDeliveringNum = 0;
            SellerDeliveredNum = 0;
            SellerFrozeningNum = 0;
            SellerEvaluation = 0;
        }
    }
}
