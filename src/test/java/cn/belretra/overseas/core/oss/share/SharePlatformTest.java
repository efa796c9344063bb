/*
 * SharePlatform.Companion.getValue matches type names ignoring case, turns "other" into System,
 * and gives null for the enum's own name "System", for unknown names and for an empty string.
 */
package cn.belretra.overseas.core.oss.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SharePlatformTest {

    @Test
    public void typesMatchIgnoringCaseAndOtherIsTheSystemChooser() {
        assertEquals(SharePlatform.WhatsApp, SharePlatform.Companion.getValue("WhatsApp"));
        assertEquals(SharePlatform.Line, SharePlatform.Companion.getValue("LINE"));
        assertEquals(SharePlatform.System, SharePlatform.Companion.getValue("other"));
        assertNull(SharePlatform.Companion.getValue("System"));
        assertNull(SharePlatform.Companion.getValue("wechat"));
        assertNull(SharePlatform.Companion.getValue(""));
    }
}
