/*
 * Stores seven contact values and returns each through a getter that substitutes a fixed built-in
 * default whenever the stored value is null or empty. Values come only from the setters or the
 * seven-argument constructor. Setters store the raw value, so setting a field to null or "" makes
 * its getter fall back to the default again.
 */
package com.i7391.i7391App.model.homefragment;

public class ConfigData {
    private String appealTWPhone;
    private String appealTWFax;
    private String appealHKDPhone;
    private String appealMainlandPhone;
    private String appealMailbox;
    private String appealLINE;
    private String appealMalaysiaPhone;

    /**
     * A freshly built instance has every field null, so all seven getters return their defaults
     * until setters run.
     */
    public ConfigData() {
    }

    public String getAppealHKDPhone() {
        // Only null and the zero-length string trigger the default. A value made only of spaces is
        // not empty, so it is returned as is; every getter below follows the same test.
        if(appealHKDPhone == null|| "".equals(appealHKDPhone)){
            return "852-00000000";
        }
        return appealHKDPhone;
    }

    public String getAppealLINE() {
        if(appealLINE== null||"".equals(appealLINE)){
            return "@helpdesk";
        }
        return appealLINE;
    }

    public String getAppealMailbox() {
        if (appealMailbox == null||"".equals(appealMailbox)){
            return "service@helpdesk.example";
        }

        return appealMailbox;
    }

    public String getAppealMainlandPhone() {
        if(appealMainlandPhone == null||"".equals(appealMainlandPhone)){
            return "18000000000";
        }
        return appealMainlandPhone;
    }

    public String getAppealMalaysiaPhone() {
        if(appealMalaysiaPhone == null||"".equals(appealMalaysiaPhone)){
            return "+886-900-000-000";
        }
        return appealMalaysiaPhone;
    }

    public String getAppealTWFax() {
        if(appealTWFax == null||"".equals(appealTWFax)){
            return "02-00000001";
        }
        return appealTWFax;
    }

    public String getAppealTWPhone() {
        if(appealTWPhone == null||"".equals(appealTWPhone)){
            return "02-00000000";
        }
        return appealTWPhone;
    }

    public void setAppealHKDPhone(String appealHKDPhone) {
        this.appealHKDPhone = appealHKDPhone;
    }

    public void setAppealLINE(String appealLINE) {
        this.appealLINE = appealLINE;
    }

    public void setAppealMailbox(String appealMailbox) {
        this.appealMailbox = appealMailbox;
    }

    public void setAppealMainlandPhone(String appealMainlandPhone) {
        this.appealMainlandPhone = appealMainlandPhone;
    }

    public void setAppealMalaysiaPhone(String appealMalaysiaPhone) {
        this.appealMalaysiaPhone = appealMalaysiaPhone;
    }

    public void setAppealTWFax(String appealTWFax) {
        this.appealTWFax = appealTWFax;
    }

    public void setAppealTWPhone(String appealTWPhone) {
        this.appealTWPhone = appealTWPhone;
    }

    /**
     * Parameter order is TW phone, TW fax, HKD phone, mainland phone, mailbox, LINE, Malaysia
     * phone, which differs from the getter order above. Values pass through unchecked, so the
     * defaults still apply at read time.
     */
    public ConfigData(String appealTWPhone, String appealTWFax, String appealHKDPhone, String appealMainlandPhone, String appealMailbox, String appealLINE, String appealMalaysiaPhone) {
        this.appealTWPhone = appealTWPhone;
        this.appealTWFax = appealTWFax;
        this.appealHKDPhone = appealHKDPhone;
        this.appealMainlandPhone = appealMainlandPhone;
        this.appealMailbox = appealMailbox;
        this.appealLINE = appealLINE;
        this.appealMalaysiaPhone = appealMalaysiaPhone;
    }
}
