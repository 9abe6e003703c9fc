package standin.parts;

import com.google.gson.JsonObject;

import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * What the settings screens change: the logged-in user's own info (stored in the user's row, so
 * getUserInfo reads it back) and the login password (the current one must match; the new one,
 * 6 to 16 characters, must equal its confirmation; from then on it is the one the login takes).
 */
public class UserSettingPart implements Part {
    private static final String[] INFO = {"name", "mobile", "workPhone", "homePhone", "workCompany", "idCard"};

    @Override
    public void register(Routes routes, Store store) {
        routes.on("/updateUserInfo.json", call -> {
            JsonObject user = store.find("users", "id", call.param("user.id", ""));
            if (user == null || user != call.user()) {
                call.fail(403, "只能修改自己的信息");
                return;
            }
            for (String key : INFO) {
                if (call.param("user." + key) != null) {
                    user.addProperty(key, call.param("user." + key));
                }
            }
            call.text("true");
        });
        routes.on("/updatePassword.json", call -> {
            JsonObject user = call.user();
            String password = call.param("currentPassword", "");
            if (!user.get("password").getAsString().equals(call.param("oldPassword"))) {
                call.fail(400, "当前密码不正确");
            } else if (password.length() < 6 || password.length() > 16
                    || !password.equals(call.param("validatePassword"))) {
                call.fail(400, "新密码须为6到16位，且与确认密码一致");
            } else {
                user.addProperty("password", password);
                call.text("true");
            }
        });
    }
}
