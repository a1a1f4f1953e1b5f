/*
 * Represents one system announcement, parsed from JSON or built from values, with equals and
 * hashCode based on all eight fields. The JSON constructor strips <...> tags from the content
 * through replaceHyperlink and trims the reason code, so those two fields can differ from the raw
 * JSON. The value constructor stores them unchanged. Because bIsRead is part of equality, marking
 * a message read changes equals and hashCode. An instance held in a HashSet or used as a HashMap
 * key must therefore not be changed in place.
 */
package com.i7391.i7391App.model.mainmessage;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessages {
    //ID
    private int iMsgID;
    //是否查看
    private boolean bIsRead;
    //消息内容
    private String ncMsgContent;
    //订单号
    private String vcOrderNo;
    //消息标题
    private String ncMsgTitle;
    //消息类别名
    private String vcMsgResonName;
    //消息类别号
    private String vcMsgReson;
    //消息时间
    private String dPostTime;

    public SystemMessages() {}

    //辅助方法，去掉ncMsgContent里面的 < aaa > 标签，返回不带标签的文本
    private String replaceHyperlink(String ncMsgContent_sub) {
        // Each pass removes one tag text wherever it occurs. The loop ends when no '<' is followed
        // by a '>', or when either character no longer appears at all.
        while (true) {
            // < >  标签的起始结尾位置
            int labelStart = ncMsgContent_sub.indexOf("<");
            // If no '<' exists, labelStart is -1 and indexOf(">", -1) searches from the start, so
            // labelEnd can still be found; the labelStart >= 0 test below rejects that case.
            int labelEnd = ncMsgContent_sub.indexOf(">", labelStart);
            //除去标签得到的变量重新循环分析，直到每个<,>截取完毕。
            if (labelStart >= 0 && labelEnd >= 0 && labelStart < labelEnd) {
                // String.replace removes every occurrence of the matched tag, not only the first,
                // so "a<b>c<b>d" becomes "acd" in a single pass.
                ncMsgContent_sub = ncMsgContent_sub.replace(ncMsgContent_sub.substring(labelStart, labelEnd + 1), "");
            } else {
                //没有可去掉的标签时结束，避免死循环
                break;
            }
            // This only checks that both characters exist, not their order: "5>3<" passes, and the
            // next pass then stops because no '>' follows the '<'.
            if (ncMsgContent_sub.indexOf("<") != -1 && ncMsgContent_sub.indexOf(">") != -1) {
                continue;
            }else {
                break ;
            }
        }

        return ncMsgContent_sub;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing classes rather than using instanceof means a subclass instance is never equal
        // to a SystemMessages.
        if (obj == null || SystemMessages.class != obj.getClass()) return false;

        SystemMessages targer = (SystemMessages)obj;

        //两个对象中，各个值单独比较，就可以得知两个对象是否相等
        if (iMsgID != targer.iMsgID) return false;
        if (bIsRead != targer.bIsRead) return false;
        // Each string comparison treats two nulls as equal and null versus non-null as different.
        if (ncMsgContent != null ? !ncMsgContent.equals(targer.ncMsgContent) : targer.ncMsgContent != null)
            return false;
        if (vcOrderNo != null ? !vcOrderNo.equals(targer.vcOrderNo) : targer.vcOrderNo != null) return false;
        if (ncMsgTitle != null ? !ncMsgTitle.equals(targer.ncMsgTitle) : targer.ncMsgTitle != null) return false;
        if (vcMsgResonName != null ? !vcMsgResonName.equals(targer.vcMsgResonName) : targer.vcMsgResonName != null)
            return false;
        if (vcMsgReson != null ? !vcMsgReson.equals(targer.vcMsgReson) : targer.vcMsgReson != null) return false;
        return dPostTime != null ? dPostTime.equals(targer.dPostTime) : targer.dPostTime == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals uses, with bIsRead adding 1 or 0 and null strings
        // adding 0, so equal objects get equal hashes. For iMsgID 2 with bIsRead true, the first
        // two steps give 2*31+1 = 63, and later multiplications wrap on int overflow.
        int result = iMsgID;
        result = 31 * result + (bIsRead?1:0);
        result = 31 * result + (ncMsgContent != null ? ncMsgContent.hashCode() : 0);
        result = 31 * result + (vcOrderNo != null ? vcOrderNo.hashCode() : 0);
        result = 31 * result + (ncMsgTitle != null ? ncMsgTitle.hashCode() : 0);
        result = 31 * result + (vcMsgResonName != null ? vcMsgResonName.hashCode() : 0);
        result = 31 * result + (vcMsgReson != null ? vcMsgReson.hashCode() : 0);
        result = 31 * result + (dPostTime != null ? dPostTime.hashCode() : 0);
        return result;
    }

    public String getNcMsgContent() {
        return this.ncMsgContent;
    }

    public String getNcMsgTitle() {
        return this.ncMsgTitle;
    }

    public String getVcMsgReson() {
        return this.vcMsgReson;
    }

    public String getVcMsgResonName() {
        return this.vcMsgResonName;
    }

    public String getVcOrderNo() {
        return this.vcOrderNo;
    }

    public String getdPostTime() {
        return this.dPostTime;
    }

    public int getiMsgID() {
        return this.iMsgID;
    }

    public boolean isbIsRead() {
        return this.bIsRead;
    }

    public void setNcMsgContent(String ncMsgContent) {
        this.ncMsgContent = ncMsgContent;
    }

    public void setNcMsgTitle(String ncMsgTitle) {
        this.ncMsgTitle = ncMsgTitle;
    }

    public void setVcMsgReson(String vcMsgReson) {
        this.vcMsgReson = vcMsgReson;
    }

    public void setVcMsgResonName(String vcMsgResonName) {
        this.vcMsgResonName = vcMsgResonName;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    public void setbIsRead(boolean bIsRead) {
        this.bIsRead = bIsRead;
    }

    public void setdPostTime(String dPostTime) {
        this.dPostTime = dPostTime;
    }

    public void setiMsgID(int iMsgID) {
        this.iMsgID = iMsgID;
    }

    public SystemMessages(JSONObject jsonObject) throws JSONException {
        // A missing or non-numeric id becomes 0 rather than throwing.
        this.iMsgID = jsonObject.optInt("iMsgID");
        this.bIsRead = jsonObject.getBoolean("bIsRead");
        // Tags are stripped only on this path, so getNcMsgContent returns plain text for messages
        // parsed from JSON.
        this.ncMsgContent = replaceHyperlink(jsonObject.getString("ncMsgContent"));
        this.vcOrderNo = jsonObject.getString("vcOrderNo");
        this.ncMsgTitle = jsonObject.getString("ncMsgTitle");
        this.vcMsgResonName = jsonObject.getString("vcMsgResonName");
        // Surrounding whitespace is trimmed, so "A1  " is stored as "A1"; a missing key still
        // throws JSONException first.
        this.vcMsgReson = jsonObject.getString("vcMsgReson").trim();
        this.dPostTime = jsonObject.getString("dPostTime");


    }

    /**
     * Stores the content and the reason code untouched, so an object built here from raw server
     * text may not equal one parsed from the same JSON.
     */
    public SystemMessages(int iMsgID, boolean bIsRead, String ncMsgContent, String vcOrderNo, String ncMsgTitle, String vcMsgResonName, String vcMsgReson, String dPostTime) {
        this.iMsgID = iMsgID;
        this.bIsRead = bIsRead;
        this.ncMsgContent = ncMsgContent;
        this.vcOrderNo = vcOrderNo;
        this.ncMsgTitle = ncMsgTitle;
        this.vcMsgResonName = vcMsgResonName;
        this.vcMsgReson = vcMsgReson;
        this.dPostTime = dPostTime;
    }
}
