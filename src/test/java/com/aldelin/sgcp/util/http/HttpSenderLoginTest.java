/*
 * Sends the login request as the app does: an HttpSender on HttpFactory's shared client runs on
 * the factory's pool, and its callback records the response or the error. With the right password,
 * the same client then serves a synchronous user-info request. With a wrong one, the server's
 * error text reaches onFail and the later request reports an error.
 */
package com.aldelin.sgcp.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.aldelin.sgcp.R;
import com.aldelin.sgcp.StandInRule;
import com.aldelin.sgcp.bean.User;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Logging in through HttpFactory's pool and HttpSender, as the app sends its requests. */
@RunWith(RobolectricTestRunner.class)
public class HttpSenderLoginTest {
    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Filled by the callback on the pool thread, and read only after awaitPool returns.
     */
    private final List<String> received = new ArrayList<String>();
    private final List<String> failed = new ArrayList<String>();
    /**
     * The ids handed to onReceive, which echo the trailing 7 given when each sender is built.
     */
    private int[] receivedIds;

    private HttpSender sender(int action, Map<String, String> params) {
        // Every sender uses HttpFactory's one client, so the login and the user-info request go
        // out on the same client.
        return new HttpSender(RuntimeEnvironment.getApplication(), HttpFactory.getInstance().getHttpClient(),
                RuntimeEnvironment.getApplication().getString(action),
                params == null ? null : HttpUtils.constructParameter(params), null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String response, int... ids) {
                        received.add(response);
                        receivedIds = ids;
                    }

                    @Override
                    public void onFail(String error, int... ids) {
                        failed.add(error);
                    }
                }, 7);
    }

    private void login(String password) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", "zhangsan");
        params.put("password", password);
        HttpFactory.getInstance().execRequest(sender(R.string.action_login, params));
        // execRequest only schedules the sender; awaitPool waits for the pool to finish, so the
        // callback lists are complete.
        StandInRule.awaitPool();
    }

    @Test
    public void rightPasswordOpensASessionForTheNextRequests() throws Exception {
        login("123456");
        assertEquals("[true]", received.toString());
        // The 7 passed to the HttpSender constructor comes back as the first callback id.
        assertEquals(7, receivedIds[0]);

        HttpSender userInfo = sender(R.string.action_get_user_info, null);
        // accessByGet runs on the test thread and returns the body directly, without the callback.
        User user = new Gson().fromJson(userInfo.accessByGet(), User.class);
        assertEquals("张三", user.getName());
        assertEquals("1111", user.getOrganization().getId());
        assertEquals(0, user.getOrganization().getOrgLevel().getInternalId());
    }

    @Test
    public void wrongPasswordFailsWithTheServersText() throws Exception {
        login("654321");
        assertTrue(received.isEmpty());
        assertEquals("[用户名或密码错误]", failed.toString());

        HttpSender userInfo = sender(R.string.action_get_user_info, null);
        // access returns normally here, and the failure shows through isErrorCaught.
        userInfo.access();
        assertTrue(userInfo.isErrorCaught());
    }
}
