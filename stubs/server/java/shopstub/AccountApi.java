package shopstub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Stub shop API: users, SMS codes, passwords, avatar upload, about, feedback. Collections:
 * "users" (userId, companyId, userName, password, mobile, img), "smsCodes" (phone, code; one per
 * phone, printed to stdout as a real service would text it), "suggestions" (id, addUserId, content).
 */
final class AccountApi {

    /** The shop every account belongs to: UserInfo counts a stored user only with a companyId. */
    private static final String COMPANY_ID = "1";
    private static final String TEL = "400-800-8888";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(ShopServer s) {
        String aboutUrl = s.publish("/about.html", ("<html><head><meta charset=\"utf-8\"><title>关于我们</title></head>"
                + "<body><h3>关于我们</h3><p>本商城提供日用百货、食品等商品的网上选购与配送服务。</p>"
                + "<p>客服电话：" + TEL + "</p></body></html>").getBytes(StandardCharsets.UTF_8));

        s.on("/api/v1/login/sendSmsCode.json", req -> {
            String phone = req.p("phone").trim();
            if (phone.isEmpty()) {
                return ShopServer.fail("请输入手机号");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JsonObject row = s.find("smsCodes", "phone", phone);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("phone", phone);
                s.table("smsCodes").add(row);
            }
            row.addProperty("code", code);
            System.out.println("[stub] SMS code for " + phone + ": " + code);
            return ShopServer.ok();
        });

        s.on("/api/v1/login/register.json", req -> {
            String username = req.p("username").trim();
            String password = req.p("password");
            String phone = req.p("phone").trim();
            if (username.isEmpty() || password.isEmpty() || phone.isEmpty()) {
                return ShopServer.fail("请填写完整的注册信息");
            }
            if (!useCode(s, phone, req.p("code"))) {
                return ShopServer.fail("验证码错误");
            }
            if (s.find("users", "userName", username) != null) {
                return ShopServer.fail("用户名已存在");
            }
            if (s.find("users", "mobile", phone) != null) {
                return ShopServer.fail("该手机号已注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("userId", s.nextId());
            user.addProperty("companyId", COMPANY_ID);
            user.addProperty("userName", username);
            user.addProperty("password", password);
            user.addProperty("mobile", phone);
            user.addProperty("img", "");
            s.table("users").add(user);
            JsonObject o = ShopServer.ok();
            o.add("userEntity", entity(user));
            return o;
        });

        s.on("/api/v1/login/doLogin.json", req -> {
            String username = req.p("username").trim();
            JsonObject user = s.find("users", "userName", username);
            if (user == null) {
                user = s.find("users", "mobile", username);
            }
            if (user == null || !user.get("password").getAsString().equals(req.p("password"))) {
                return ShopServer.fail("用户名或密码错误");
            }
            JsonObject o = ShopServer.ok();
            o.addProperty("msg", "登录成功");
            o.add("userEntity", entity(user));
            return o;
        });

        s.on("/api/v1/login/changPassword.json", req -> {
            JsonObject user = s.find("users", "userId", req.p("userId"));
            if (user == null) {
                return ShopServer.fail("用户不存在");
            }
            if (!user.get("password").getAsString().equals(req.p("oldPassword"))) {
                return ShopServer.fail("原密码错误");
            }
            if (req.p("password").length() < 6) {
                return ShopServer.fail("密码长度不能少于6位");
            }
            user.addProperty("password", req.p("password"));
            return ShopServer.ok();
        });

        s.on("/api/v1/login/forgetPassword.json", req -> {
            JsonObject user = s.find("users", "userName", req.p("username").trim());
            String phone = req.p("phone").trim();
            if (user == null || !user.get("mobile").getAsString().equals(phone)) {
                return ShopServer.fail("用户名与手机号不匹配");
            }
            if (req.p("password").isEmpty()) {
                return ShopServer.fail("请输入新密码");
            }
            if (!useCode(s, phone, req.p("code"))) {
                return ShopServer.fail("验证码错误");
            }
            user.addProperty("password", req.p("password"));
            return ShopServer.ok();
        });

        s.on("/api/v1/userInfo/updateUser.json", req -> {
            JsonObject user = s.find("users", "userId", req.p("userId"));
            if (user == null) {
                return ShopServer.fail("用户不存在");
            }
            if (!req.p("imgPath").isEmpty()) {
                user.addProperty("img", req.p("imgPath"));
            }
            JsonObject o = ShopServer.ok();
            o.add("entity", entity(user));
            return o;
        });

        s.on("/manager/manage/FileUpload/uploadImg.json", req -> {
            byte[] file = req.files.get("file");
            if (file == null || file.length == 0) {
                return ShopServer.fail("请选择图片");
            }
            JsonObject o = ShopServer.ok();
            o.addProperty("imgUrl", s.publish("/files/" + s.nextId() + ".jpg", file));
            return o;
        });

        s.on("/api/v1/login/about.json", req -> {
            JsonObject o = ShopServer.ok();
            o.addProperty("aboutUrl", aboutUrl);
            o.addProperty("tel", TEL);
            return o;
        });

        s.on("/api/v1/suggest/create.json", req -> {
            String content = req.p("content").trim();
            if (content.isEmpty()) {
                return ShopServer.fail("请输入反馈内容");
            }
            if (s.find("users", "userId", req.p("addUserId")) == null) {
                return ShopServer.fail("请先登录");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", s.nextId());
            row.addProperty("addUserId", req.p("addUserId"));
            row.addProperty("content", content);
            row.addProperty("createTime", System.currentTimeMillis());
            s.table("suggestions").add(row);
            return ShopServer.ok();
        });
    }

    /** True when code is the one last sent to phone; a matched code is used up. */
    private static boolean useCode(ShopServer s, String phone, String code) {
        JsonObject row = s.find("smsCodes", "phone", phone);
        if (row == null || !row.has("code") || !row.get("code").getAsString().equals(code.trim())) {
            return false;
        }
        row.remove("code");
        return true;
    }

    /** The user as the app reads it: every field but the password. */
    private static JsonObject entity(JsonObject user) {
        JsonObject e = user.deepCopy();
        e.remove("password");
        return e;
    }
}
