/*
 * Holds the data for one card row: five text fields and two drawable resource ids, each with a
 * plain getter and setter and no checks. The int ids stay 0 until set, and the strings stay null.
 */
package com.neusoft.commpay.sdklib.medicalinspay.bean;

public class MedicalinsPayItem {
    private String type;
    private String bankName;
    private String cardType;
    private String name;
    private String idNumber;
    /**
     * drawableRes and drawableIcon both hold ResourceIds.drawable ids; MedicalinsPayEntryActivity
     * sets both on every item it builds.
     */
    private int drawableRes;
    private int drawableIcon;

    public int getDrawableIcon() {
        return drawableIcon;
    }

    public void setDrawableIcon(int drawableIcon) {
        this.drawableIcon = drawableIcon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }
}
