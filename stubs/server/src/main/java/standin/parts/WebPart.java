package standin.parts;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.Call;
import standin.Part;
import standin.Routes;
import standin.Store;

/**
 * The web module container's side (BaseWebView): the module pages that the module lists name (a
 * form page that works through the app's "aldelin" bridge, served without a session: the page
 * learns the user's org through the bridge, and its uploads go through the app's HttpClient), the
 * photo and file uploads of those pages (answered with the stored paths as plain text, several
 * joined by ","), and the download of what was uploaded.
 */
public class WebPart implements Part {

    @Override
    public void register(Routes routes, Store store) {
        routes.open("/mobile/population.html", call -> page(call, "人口信息"));
        routes.open("/mobile/house.html", call -> page(call, "房屋信息"));
        routes.on("/mobile/uploadImage.json", WebPart::stored);
        routes.on("/mobile/uploadFile.json", WebPart::stored);
        // path: a stored path as the uploads answered it, /files/<id>/<name>
        routes.on("/mobile/downloadFile.json", call -> {
            String[] path = call.param("path", "").split("/");
            Call.Upload file = path.length > 2 ? store.file(path[2]) : null;
            if (file == null) {
                call.fail(404, "文件不存在");
            } else {
                call.bytes(file.contentType, file.data);
            }
        });
    }

    private static void stored(Call call) throws Exception {
        List<String> urls = new ArrayList<>();
        for (Call.Upload file : call.files()) {
            urls.add(file.url);
        }
        call.text(String.join(",", urls));
    }

    private static void page(Call call, String title) throws Exception {
        String html;
        try (Scanner in = new Scanner(WebPart.class.getResourceAsStream("/standin/module.html"), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        html = html.replace("${title}", title);
        call.bytes("text/html", html.getBytes(StandardCharsets.UTF_8));
    }
}
