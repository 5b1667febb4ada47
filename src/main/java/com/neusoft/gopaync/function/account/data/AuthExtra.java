/*
 * Serializable holder for a code and a name, both filled by the constructor and replaceable
 * through setters with no checks, so either may be null.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;

public class AuthExtra implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized copies still be read after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 5999024377903299911L;

    private String siTypeCode;
    private String siTypeName;

    public AuthExtra(String siTypeCode, String siTypeName) {
        this.siTypeCode = siTypeCode;
        this.siTypeName = siTypeName;
    }

    public String getSiTypeCode() {
        return siTypeCode;
    }

    public void setSiTypeCode(String siTypeCode) {
        this.siTypeCode = siTypeCode;
    }

    public String getSiTypeName() {
        return siTypeName;
    }

    public void setSiTypeName(String siTypeName) {
        this.siTypeName = siTypeName;
    }
}
