/*
 * Checks CipherUtils' round trip. A value encrypted under one key name decrypts under the same
 * name, and null maps to null both ways. Neither a different key name nor an arbitrary string
 * gives the plain text back.
 */
package com.neusoft.gopaync.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilsTest {

    @Test
    public void decryptWithTheSameKeyGivesTheTextBack() throws Exception {
        String stored = CipherUtils.encrypt("320402199003078517", "login_useracc");
        assertNotEquals("320402199003078517", stored);
        // Encrypting the same text twice gives different output, so stored values cannot be
        // compared to find equal inputs; only decrypt recovers them.
        assertNotEquals(stored, CipherUtils.encrypt("320402199003078517", "login_useracc"));
        assertEquals("320402199003078517", CipherUtils.decrypt(stored, "login_useracc"));
        // Non-ASCII text survives the round trip as well.
        assertEquals("张三", CipherUtils.decrypt(CipherUtils.encrypt("张三", "login_username"), "login_username"));
        assertNull(CipherUtils.encrypt(null, "login_phone"));
        assertNull(CipherUtils.decrypt(null, "login_phone"));
    }

    @Test
    public void anotherKeyCannotReadTheValue() throws Exception {
        String stored = CipherUtils.encrypt("13812345678", "login_phone");
        // Either outcome passes here: a wrong key may throw or may return other text, but must not
        // return the original.
        try {
            String read = CipherUtils.decrypt(stored, "login_username");
            assertNotEquals("13812345678", read);
        } catch (Exception expected) {
            // Usually a padding error.
        }
        try {
            // Input that encrypt never produced has to throw rather than return a value.
            CipherUtils.decrypt("bm90IGNpcGhlcg==", "login_phone");
            fail("garbage must not decrypt");
        } catch (Exception expected) {
        }
    }
}
