package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stub shop API: the app version and its file (UpdateApp). The "version" collection holds one row
 * per published version; the newest (highest versionCode) answers. It starts with the app's own
 * version (manifest versionCode 1 / versionName "1.0"); a test adds or edits rows in
 * server.db to publish a newer one. The app file is placeholder bytes served at downloadUrl.
 */
final class AppApi {

    private AppApi() {
    }

    static void register(ShopServer s) {
        String url = s.publish("/download/galsalia.apk", "placeholder app file".getBytes(StandardCharsets.UTF_8));
        JsonObject row = new JsonObject();
        row.addProperty("versionCode", 1);
        row.addProperty("versionName", "1.0");
        row.addProperty("content", "当前版本");
        row.addProperty("downloadUrl", url);
        row.addProperty("isForce", 0);
        s.table("version").add(row);

        // versionType=0, type=1 (Android) are sent by the app; there is one platform here.
        s.on("/api/v1/version/update.json", req -> {
            JsonArray rows = s.table("version");
            JsonObject newest = null;
            for (JsonElement e : rows) {
                JsonObject o = e.getAsJsonObject();
                if (newest == null || o.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                    newest = o;
                }
            }
            if (newest == null) {
                return ShopServer.fail("暂无版本信息");
            }
            JsonObject answer = ShopServer.ok();
            answer.add("entity", newest);
            return answer;
        });
    }
}
