// Part of the web server's replacement (stand-in for the app's real server): accounts, SMS codes, profile, sys/*.
package lehealth.server;

import lehealth.server.LehealthServer.Fail;
import lehealth.server.LehealthServer.Raw;
import lehealth.server.LehealthServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static lehealth.server.LehealthServer.md5;
import static lehealth.server.LehealthServer.row;
import static lehealth.server.LehealthServer.s;
import static lehealth.server.LehealthServer.toInt;

final class UserApi {
    /** How long an SMS code may be used for registering or resetting a password. */
    static final long CODE_LIFE_MS = 10 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserApi() {
    }

    static void register(LehealthServer s) {
        s.on("/user/login", UserApi::login);
        s.on("/user/smsCheck", UserApi::smsCheck);
        s.on("/user/regist", UserApi::regist);
        s.on("/user/forgetPwd", UserApi::forgetPwd);
        s.on("/user/modifyPwd", UserApi::modifyPwd);
        s.on("/user/getHeadImg", r -> row("headImg", r.user().get("headImg")));
        s.on("/user/headImgUpload", UserApi::headImgUpload);
        s.on("/user/replenishUserInfo", UserApi::replenish);
        s.on("/user/updateConfig", UserApi::updateConfig);
        s.on("/user/checkUserInfo", r -> row("telephone", r.user().get("telephone"), "proofNum", r.user().get("idCard")));
        s.on("/user/updateUserInfo", UserApi::updateUserInfo);
        s.on("/sys/feedback", UserApi::feedback);
        s.on("/sys/checkUpdates", UserApi::checkUpdates);
        s.onPrefix("/download/", UserApi::download);
    }

    private static Map<String, Object> account(Req r, String phone) {
        return r.server.find("users", "account", phone);
    }

    /** phone, password (plain): the profile, with the stored hash under "password". */
    static Object login(Req r) {
        Map<String, Object> u = account(r, r.need("phone"));
        if (u == null) {
            throw new Fail("该账号不存在");
        }
        if (!md5(r.get("password")).equals(s(u.get("password")))) {
            throw new Fail("密码错误");
        }
        r.msg = "登录成功";
        return row("id", u.get("id"), "name", u.get("name"), "birthday", u.get("birthday"), "account", u.get("account"),
                "password", u.get("password"), "UNIT_CODE", u.get("unitCode"), "UNIT_NAME", u.get("unitName"),
                "USER_TYPE", u.get("userType"), "sex", u.get("sex"), "PHOTO", u.get("photo"), "telePhone", u.get("telephone"),
                "USER_JOB", u.get("userJob"), "ADDRESS", u.get("address"), "idCard", u.get("idCard"),
                "CREATE_TIME", u.get("createTime"), "addInfo", u.get("addInfo"));
    }

    /** phone, type (0 register, 1 forgotten password, 3 profile): makes and keeps a 6-digit code, sent by SMS only. */
    static Object smsCheck(Req r) {
        String phone = r.need("phone"), type = r.need("type");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("手机号码格式不正确");
        }
        boolean known = account(r, phone) != null;
        if (type.equals("0") && known) {
            throw new Fail("该手机号已注册");
        }
        if (type.equals("1") && !known) {
            throw new Fail("该手机号未注册");
        }
        if (!type.matches("[013]")) {
            throw new Fail("未知的验证类型");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.server.map("smsCodes").put(phone, row("code", code, "type", type, "time", String.valueOf(System.currentTimeMillis())));
        // Unlike a real server, this stub sends no SMS. The code only goes to standard output, yet
        // the reply still says it was sent.
        System.out.println("[lehealth] SMS to " + phone + ": " + code);
        r.msg = "验证码已发送";
        return row("phone", phone);
    }

    /** A code of this type was sent to the phone within its life and equals "checkChar"; it is used up. */
    @SuppressWarnings("unchecked")
    private static void useCode(Req r, String phone, String type) {
        Map<String, Object> c = (Map<String, Object>) r.server.map("smsCodes").get(phone);
        boolean fresh = c != null && s(c.get("type")).equals(type)
                && System.currentTimeMillis() - Long.parseLong(s(c.get("time"))) <= CODE_LIFE_MS;
        if (!fresh) {
            throw new Fail("验证码无效或已过期，请重新获取");
        }
        if (!r.get("checkChar").equals(s(c.get("code")))) {
            throw new Fail("验证码不匹配");
        }
        r.server.map("smsCodes").remove(phone);
    }

    /** phone, password, checkChar: a new account (profile still to complete). */
    static Object regist(Req r) {
        String phone = r.need("phone"), password = r.need("password");
        if (account(r, phone) != null) {
            throw new Fail("该手机号已注册");
        }
        if (password.length() < 6) {
            throw new Fail("密码长度不能少于6位");
        }
        useCode(r, phone, "0");
        Map<String, Object> u = row("id", r.server.nextId("users"), "account", phone, "password", md5(password), "name", "",
                "sex", "", "birthday", "", "telephone", phone, "idCard", "", "unitCode", "", "unitName", "", "userType", "1",
                "photo", "", "userJob", "", "address", "", "createTime", LehealthServer.now(), "addInfo", "1", "headImg", "",
                "readMessages", new ArrayList<Object>(), "scores", row(), "lastRank", row());
        r.server.table("users").add(u);
        r.msg = "注册成功";
        return row("id", u.get("id"), "name", u.get("name"), "account", phone, "password", u.get("password"));
    }

    /** Refuses a change of the trial account's password, or a password shorter than 6. */
    private static String checkPassword(Map<String, Object> u, String password) {
        if (s(u.get("trial")).equals("1")) {
            throw new Fail("体验账号不允许修改密码");
        }
        if (password.length() < 6) {
            throw new Fail("密码长度不能少于6位");
        }
        return md5(password);
    }

    /** phone, newPassword, checkChar: a type-1 code. */
    static Object forgetPwd(Req r) {
        Map<String, Object> u = account(r, r.need("phone"));
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        String hash = checkPassword(u, r.need("newPassword"));
        useCode(r, r.get("phone"), "1");
        u.put("password", hash);
        r.msg = "重置密码成功";
        return row();
    }

    /** userId, oldPassword, newPassword. */
    static Object modifyPwd(Req r) {
        Map<String, Object> u = r.user();
        if (!md5(r.get("oldPassword")).equals(s(u.get("password")))) {
            throw new Fail("原密码错误");
        }
        u.put("password", checkPassword(u, r.need("newPassword")));
        r.msg = "密码修改成功";
        return row();
    }

    /** userId, headImg (Base64). */
    static Object headImgUpload(Req r) {
        Map<String, Object> u = r.user();
        String img = r.need("headImg").replaceAll("\\s", "");
        try {
            java.util.Base64.getDecoder().decode(img);
        } catch (IllegalArgumentException e) {
            throw new Fail("头像数据无效");
        }
        u.put("headImg", img);
        u.put("photo", "head_" + u.get("id") + ".jpg");
        r.msg = "头像上传成功";
        return row();
    }

    /** userId, telephone, name, birhtday (sic, as the app sends it), sex; checkChar, a type-3 code, for a new telephone. */
    static Object replenish(Req r) {
        Map<String, Object> u = r.user();
        String birthday = r.get("birhtday").isEmpty() ? r.get("birthday") : r.get("birhtday");
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Fail("生日格式不正确");
        }
        if (!r.get("telephone").isEmpty() && !r.get("telephone").equals(s(u.get("telephone")))) {
            useCode(r, r.get("telephone"), "3");
        }
        String[][] fields = {{"name", r.get("name")}, {"telephone", r.get("telephone")}, {"birthday", birthday}, {"sex", r.get("sex")}};
        for (String[] f : fields) {
            if (!f[1].isEmpty()) {
                u.put(f[0], f[1]);
            }
        }
        u.put("addInfo", "0");
        r.msg = "信息完善成功";
        return row();
    }

    /** userId, configType, configValue; type "0" is whether the profile is asked for (addInfo). */
    @SuppressWarnings("unchecked")
    static Object updateConfig(Req r) {
        Map<String, Object> u = r.user();
        String type = r.need("configType"), value = r.need("configValue");
        if (!(u.get("config") instanceof Map)) {
            u.put("config", row());
        }
        ((Map<String, Object>) u.get("config")).put(type, value);
        if (type.equals("0")) {
            u.put("addInfo", value);
        }
        return row();
    }

    /** userId, name, telephone, proofNum, flag ("1": the telephone also becomes the account). */
    static Object updateUserInfo(Req r) {
        Map<String, Object> u = r.user();
        String name = r.need("name"), phone = r.need("telephone"), proof = r.need("proofNum");
        if (r.get("flag").equals("1")) {
            Map<String, Object> other = account(r, phone);
            if (other != null && other != u) {
                throw new Fail("该手机号已被其他账号使用");
            }
            u.put("account", phone);
        }
        u.put("name", name);
        u.put("telephone", phone);
        u.put("idCard", proof);
        r.msg = "信息完善成功";
        return row();
    }

    /** userId, content, contact, p_type, p_name: kept in "feedback". */
    static Object feedback(Req r) {
        Map<String, Object> u = r.user();
        r.server.table("feedback").add(row("id", r.server.nextId("feedback"), "userId", u.get("id"), "content", r.need("content"),
                "contact", r.get("contact"), "p_type", r.get("p_type"), "p_name", r.get("p_name"), "time", LehealthServer.now()));
        r.msg = "意见反馈成功";
        return row();
    }

    /** version, osType: "android_update_type" 1 when the data's version is newer; the url is under server.url. */
    static Object checkUpdates(Req r) {
        Map<String, Object> app = r.server.map("app");
        String latest = s(app.get("version"));
        return row("android_update_type", newer(latest, r.get("version")) ? "1" : "0", "android_version", latest,
                "android_update_content", app.get("content"), "android_update_url", "/download/" + s(app.get("file")));
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i], 0) : 0, q = i < y.length ? toInt(y[i], 0) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /** /download/{file}: the package, a small zip made here. */
    static Object download(Req r) throws IOException {
        Map<String, Object> app = r.server.map("app");
        if (!r.rest.equals(s(app.get("file")))) {
            return LehealthServer.notFound(r.rest);
        }
        // The body is a zip holding only a manifest with the version. It is not an installable
        // Android package, though it is served with the package content type.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion: " + app.get("version") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Raw(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }
}
