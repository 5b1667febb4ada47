/*
 * Serializable bean for one social security card record: identity, phone numbers, card and
 * insurance numbers, plus card status and person type. Every field is a String with a plain getter
 * and setter, and nothing is validated, so nulls and any text pass straight through.
 */
package com.neusoft.gopaync.insurance.data;

import java.io.Serializable;

public class SiCardInfo implements Serializable
{
    /**
     * Fixed so the serialized form stays compatible while the fields keep their shape; changing it
     * makes previously serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3499269892043216401L;
    private String id;
    private String uusid;
    private String authType;
    private String name;
    private String idenNo;
    private String bindPhone;
    private String sicardNo;
    private String siNo;// 医保编码
    private String personNo;// 社保就诊卡的就诊号
    private String signPhone;// 社保就诊卡签约时的手机号
    private String ext;// 扩展信息
    private String card_status;// 社保卡卡状态
    private String person_type;// 人员类型
    public String getId()
    {
        return id;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public String getUusid()
    {
        return uusid;
    }
    public void setUusid(String uusid)
    {
        this.uusid = uusid;
    }
    public String getAuthType()
    {
        return authType;
    }
    public void setAuthType(String authType)
    {
        this.authType = authType;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getIdenNo()
    {
        return idenNo;
    }
    public void setIdenNo(String idenNo)
    {
        this.idenNo = idenNo;
    }
    public String getBindPhone()
    {
        return bindPhone;
    }
    public void setBindPhone(String bindPhone)
    {
        this.bindPhone = bindPhone;
    }
    public String getSicardNo()
    {
        return sicardNo;
    }
    public void setSicardNo(String sicardNo)
    {
        this.sicardNo = sicardNo;
    }
    public String getSiNo()
    {
        return siNo;
    }
    public void setSiNo(String siNo)
    {
        this.siNo = siNo;
    }
    public String getPersonNo()
    {
        return personNo;
    }
    public void setPersonNo(String personNo)
    {
        this.personNo = personNo;
    }
    public String getSignPhone()
    {
        return signPhone;
    }
    public void setSignPhone(String signPhone)
    {
        this.signPhone = signPhone;
    }
    public String getExt()
    {
        return ext;
    }
    public void setExt(String ext)
    {
        this.ext = ext;
    }
    /**
     * The accessors keep the underscored field names, such as getCard_status, so anything that
     * maps this bean by property name depends on this exact spelling and would lose the value if
     * it were renamed.
     */
    public String getCard_status()
    {
        return card_status;
    }
    public void setCard_status(String card_status)
    {
        this.card_status = card_status;
    }
    public String getPerson_type()
    {
        return person_type;
    }
    public void setPerson_type(String person_type)
    {
        this.person_type = person_type;
    }

}
