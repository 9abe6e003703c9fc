package standin;

import java.util.HashMap;
import java.util.Map;

/** Path -> handler. Paths registered with on() need a logged-in session, open() ones don't. */
public class Routes {
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    final Map<String, Handler> handlers = new HashMap<>();
    final Map<String, Boolean> needsLogin = new HashMap<>();

    public void on(String path, Handler handler) {
        add(path, handler, true);
    }

    public void open(String path, Handler handler) {
        add(path, handler, false);
    }

    private void add(String path, Handler handler, boolean login) {
        if (handlers.put(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
        needsLogin.put(path, login);
    }
}
