/*
 * A Serializable class with no fields, only its serial version identifier.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;

/**
 * 短信验证码校验请求
 */
public class SMSVarifyData implements Serializable {

    private static final long serialVersionUID = 229537933768697354L;
}
