/*
 * Decodes two bridge message shapes with JsonCodec: an action-bar message whose param holds three
 * flags beside a callbackId outside param, and a storage message whose param is a free string map.
 */
package com.neusoft.si.j2jlib.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.neusoft.si.base.core.util.JsonCodec;
import com.neusoft.si.j2jlib.webview.bean.ParamResultOfStorage;
import com.neusoft.si.j2jlib.webview.bean.ShowActionBarMessage;

import org.junit.Test;

/**
 * The J2J bridge decodes the page's call data with JsonCodec; pages send extra fields.
 */
public class J2JMessageDecodeTest {

    @Test
    public void actionBarFlagsAndStorageEntriesAreReadFromThePageJson() throws Exception {
        // callbackId sits beside param and must not stop the flags inside param from being read.
        ShowActionBarMessage bar = JsonCodec.decode(
                "{\"param\":{\"isShowBackBtn\":true,\"isShowCloseBtn\":false,\"isShowRefreshBtn\":true},\"callbackId\":\"c1\"}",
                ShowActionBarMessage.class);
        assertTrue(bar.getParam().isIsShowBackBtn());
        assertFalse(bar.getParam().isIsShowCloseBtn());
        assertTrue(bar.getParam().isIsShowRefreshBtn());

        ParamResultOfStorage storage = JsonCodec.decode("{\"param\":{\"cityId\":\"450100\",\"theme\":\"dark\"}}",
                ParamResultOfStorage.class);
        assertEquals("450100", storage.getParam().get("cityId"));
        // A size of 2 shows that every key in param is kept, not just a known set.
        assertEquals(2, storage.getParam().size());
    }
}
