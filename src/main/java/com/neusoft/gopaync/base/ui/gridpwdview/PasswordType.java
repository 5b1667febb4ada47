package com.neusoft.gopaync.base.ui.gridpwdview;

/**
 * What GridPasswordView lets the user type: digits only, or any text.
 */
public enum PasswordType {
    NUMBER,
    TEXT
}
