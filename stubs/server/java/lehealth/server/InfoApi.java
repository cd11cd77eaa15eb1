// Part of the web server's replacement (stand-in for the app's real server): articles, hospitals, messages, pictures.
package lehealth.server;

import lehealth.server.LehealthServer.Fail;
import lehealth.server.LehealthServer.Raw;
import lehealth.server.LehealthServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static lehealth.server.LehealthServer.row;
import static lehealth.server.LehealthServer.s;

final class InfoApi {
    private InfoApi() {
    }

    static void register(LehealthServer s) {
        s.on("/healthInfo/getHealthInfoList", InfoApi::articles);
        s.on("/healthInfo/getHealthInfoCategory", InfoApi::categories);
        s.on("/quYiYuan/getCityCoverHospitalNum", InfoApi::hospitals);
        s.on("/healthMessage/getHealthMessageList", InfoApi::messages);
        s.on("/healthMessage/getHealthMessageDetails", InfoApi::message);
        s.onPrefix("/images/", InfoApi::picture);
    }

    /** An article as the list and the article screen read it. */
    static Map<String, Object> article(LehealthServer s, Map<String, Object> a) {
        String text = s(a.get("content")).replaceAll("<[^>]*>", "").trim();
        return row("id", a.get("id"), "title", a.get("title"), "contentAbstract", text.length() > 60 ? text.substring(0, 60) : text,
                "infoType", s.map("categories").get(s(a.get("typeCode"))), "issueTime", a.get("issueTime"),
                "disPic", a.get("disPic"), "content", a.get("content"), "source", a.get("source"));
    }

    /** pageSize, pageNum, typeCode: healthInfoList, newest first. */
    static Object articles(Req r) {
        List<Map<String, Object>> all = r.server.where("articles", "typeCode", r.need("typeCode"));
        all.sort((a, b) -> s(b.get("issueTime")).compareTo(s(a.get("issueTime"))));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> a : LehealthServer.page(all, r)) {
            list.add(article(r.server, a));
        }
        return row("healthInfoList", list);
    }

    /** categoryList rows code, name. */
    static Object categories(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, Object> e : r.server.map("categories").entrySet()) {
            list.add(row("code", e.getKey(), "name", e.getValue()));
        }
        return row("categoryList", list);
    }

    /** cityName: COVER_HOSPITAL_NUM, the hospitals of that city in the data ("兰州" and "兰州市" are one city). */
    static Object hospitals(Req r) {
        String city = r.need("cityName").replaceAll("市$", "");
        int n = 0;
        for (Map<String, Object> h : r.server.table("hospitals")) {
            if (s(h.get("city")).replaceAll("市$", "").equals(city)) {
                n++;
            }
        }
        return row("COVER_HOSPITAL_NUM", n);
    }

    private static boolean read(Map<String, Object> user, Object messageId) {
        return user.get("readMessages") instanceof List && ((List<?>) user.get("readMessages")).contains(s(messageId));
    }

    /** pageSize, pageNum, userId: messageList rows ID, TITLE, CREATE_TIME, ISREAD, PIC, TYPE ("A" article), newest first. */
    static Object messages(Req r) {
        Map<String, Object> u = r.user();
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : r.server.table("messages")) {
            if (s(m.get("userId")).isEmpty() || s(m.get("userId")).equals(s(u.get("id")))) {
                all.add(m);
            }
        }
        all.sort((a, b) -> s(b.get("createTime")).compareTo(s(a.get("createTime"))));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> m : LehealthServer.page(all, r)) {
            Map<String, Object> a = r.server.find("articles", "id", s(m.get("articleId")));
            boolean article = s(m.get("type")).equals("A") && a != null;
            list.add(row("ID", m.get("id"), "TITLE", article ? a.get("title") : m.get("title"), "CREATE_TIME", m.get("createTime"),
                    "ISREAD", read(u, m.get("id")) ? "1" : "0", "PIC", article ? a.get("disPic") : m.get("pic"), "TYPE", m.get("type")));
        }
        return row("messageList", list);
    }

    /** userId, messageId, type, isRead: healthInfo (an article's or a notice's keys); the message is then read for the user. */
    @SuppressWarnings("unchecked")
    static Object message(Req r) {
        Map<String, Object> u = r.user(), m = r.server.find("messages", "id", r.need("messageId"));
        if (m == null) {
            throw new Fail("消息不存在");
        }
        if (!read(u, m.get("id"))) {
            if (!(u.get("readMessages") instanceof List)) {
                u.put("readMessages", new ArrayList<Object>());
            }
            ((List<Object>) u.get("readMessages")).add(s(m.get("id")));
        }
        Map<String, Object> a = r.server.find("articles", "id", s(m.get("articleId")));
        if (s(m.get("type")).equals("A") && a != null) {
            return row("healthInfo", article(r.server, a));
        }
        return row("healthInfo", row("title", m.get("title"), "createTime", m.get("createTime"), "messageContent", m.get("content"),
                "disPic", m.get("pic")));
    }

    /** /images/{name}: a user's uploaded photo (its PHOTO name), else a small picture made here, its colour from the name. */
    static Object picture(Req r) throws IOException {
        if (r.rest.isEmpty() || r.rest.contains("/")) {
            return LehealthServer.notFound(r.rest);
        }
        Map<String, Object> owner = r.server.find("users", "photo", r.rest);
        if (owner != null && !s(owner.get("headImg")).isEmpty()) {
            return new Raw(200, "image/jpeg", java.util.Base64.getDecoder().decode(s(owner.get("headImg"))));
        }
        int base = 0x808080 | (r.rest.hashCode() & 0x7f7f7f);
        return new Raw(200, "image/png", png(160, 120, base, base - 0x202020));
    }

    /** A PNG of diagonal stripes in two colours (RGB, 8 bits, no filter). */
    static byte[] png(int w, int h, int one, int two) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            pixels.write(0);
            for (int x = 0; x < w; x++) {
                int c = (x + y) / 20 % 2 == 0 ? one : two;
                pixels.write(new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(pixels.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
