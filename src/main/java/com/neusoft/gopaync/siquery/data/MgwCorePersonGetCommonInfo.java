/*
 * Response body of SiQueryApi.getBalance, pairing a PersonBalance with an untyped chronics list;
 * the getters return the stored references themselves, not copies.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：信息实体类<br/>
 */
public class MgwCorePersonGetCommonInfo implements Serializable {
    private static final long serialVersionUID = 852282690943105922L;
    PersonBalance balance;
    List<Object> chronics;

    public PersonBalance getBalance() {
        return balance;
    }

    public void setBalance(PersonBalance balance) {
        this.balance = balance;
    }

    public List<Object> getChronics() {
        return chronics;
    }

    public void setChronics(List<Object> chronics) {
        this.chronics = chronics;
    }
}
