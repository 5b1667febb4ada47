/*
 * Serializable holder for a person's online insurance card details as returned by the card lookup:
 * name, insurance and identity numbers, card type and number, and an image field. Each is a plain
 * String with a getter and setter, and nothing is validated.
 */
package com.neusoft.gopaync.orderscan.data;

import java.io.Serializable;

public class MgwCoreOnliceSiCard implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized instances readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4294669049219029884L;
    //人员姓名
    private String name;
    //社会保险号
    private String siCode;
    //身份证号
    private String idCode;
    //卡类型
    private String bandType;
    //银行卡号
    private String bandNo;
    //头像
    private String img;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiCode() {
        return siCode;
    }

    public void setSiCode(String siCode) {
        this.siCode = siCode;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getBandType() {
        return bandType;
    }

    public void setBandType(String bandType) {
        this.bandType = bandType;
    }

    public String getBandNo() {
        return bandNo;
    }

    public void setBandNo(String bandNo) {
        this.bandNo = bandNo;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
