/*
 * Checks how MsgConfig builds the push socket URL. With a token and namespace, the query carries
 * the token and an NS-prefixed clientid; with both cleared, only the bare user name remains. The
 * singleton's fields are reset at the end.
 */
package com.aldelin.sgcp.push;

import static org.junit.Assert.assertEquals;

import com.aldelin.appcloud.msgpush.sdk.MsgConfig;

import org.junit.Test;

public class PushMessageTest extends PushTestBase {

    @Test
    public void connectionUrlCarriesTokenAndClientId() {
        MsgConfig config = MsgConfig.getInstance().setSocketUrl("http://h:1").setClientNameSpace(NS);
        config.setToken("t1");
        config.setUserName("aaabbb1");
        assertEquals("http://h:1?token=t1&clientid=" + NS + ":aaabbb1", config.getSocketUrl4Params());
        config.setToken(null);
        config.setClientNameSpace(null);
        assertEquals("http://h:1?clientid=aaabbb1", config.getSocketUrl4Params());
        config.setUserName(null);
    }
}
