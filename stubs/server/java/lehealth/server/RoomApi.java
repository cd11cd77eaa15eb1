// Part of the web server's replacement (stand-in for the app's real server): health-check reports and their pages.
package lehealth.server;

import lehealth.server.LehealthServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static lehealth.server.LehealthServer.esc;
import static lehealth.server.LehealthServer.num;
import static lehealth.server.LehealthServer.row;
import static lehealth.server.LehealthServer.s;
import static lehealth.server.LehealthServer.toInt;

final class RoomApi {
    private RoomApi() {
    }

    static void register(LehealthServer s) {
        s.on("/healthManager/getCheckReportList", RoomApi::reports);
        s.onPrefix("/page/report/", RoomApi::page);
    }

    /** The user's reports, newest first. */
    static List<Map<String, Object>> of(LehealthServer s, String userId) {
        List<Map<String, Object>> l = s.where("reports", "userId", userId);
        l.sort((a, b) -> s(b.get("reportDate")).compareTo(s(a.get("reportDate"))));
        return l;
    }

    /** userId: reportList rows checkDate, checkResult, reportDate, address (one page per part: cover, then each section). */
    static Object reports(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> rep : of(r.server, s(r.user().get("id")))) {
            List<Object> address = new ArrayList<Object>();
            for (int i = 0; i <= sections(rep).size(); i++) {
                address.add("lehealth/page/report/" + (i + 1));
            }
            list.add(row("checkDate", rep.get("checkDate"), "checkResult", summary(rep), "reportDate", rep.get("reportDate"),
                    "address", address));
        }
        return row("reportList", list);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sections(Map<String, Object> rep) {
        return rep.get("sections") instanceof List ? (List<Map<String, Object>>) rep.get("sections") : new ArrayList<Map<String, Object>>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> sec) {
        return sec.get("items") instanceof List ? (List<Map<String, Object>>) sec.get("items") : new ArrayList<Map<String, Object>>();
    }

    /** "偏高"/"偏低" when the value lies outside the item's "lo-hi" range, else "". */
    private static String out(Map<String, Object> it) {
        String[] range = s(it.get("r")).split("(?<=\\d)-");
        double v = num(it.get("v"));
        if (range.length != 2 || Double.isNaN(v)) {
            return "";
        }
        return v > num(range[1]) ? "偏高" : v < num(range[0]) ? "偏低" : "";
    }

    /** The conclusion worked out from the items. */
    static String summary(Map<String, Object> rep) {
        int n = 0;
        List<String> bad = new ArrayList<String>();
        for (Map<String, Object> sec : sections(rep)) {
            for (Map<String, Object> it : items(sec)) {
                n++;
                if (!out(it).isEmpty()) {
                    bad.add(s(it.get("n")) + out(it));
                }
            }
        }
        return bad.isEmpty() ? "共检查" + n + "项，结果均在正常范围" : "共检查" + n + "项，" + bad.size() + "项异常：" + String.join("、", bad);
    }

    /** /page/report/{part}?userId=&reportDate=: part 1 is the cover and conclusion, part k+1 the k-th section. */
    static Object page(Req r) {
        Map<String, Object> u = r.server.find("users", "id", r.get("userId"));
        Map<String, Object> rep = null;
        for (Map<String, Object> x : u == null ? new ArrayList<Map<String, Object>>() : of(r.server, r.get("userId"))) {
            if (rep == null && (r.get("reportDate").isEmpty() || s(x.get("reportDate")).equals(r.get("reportDate")))) {
                rep = x;
            }
        }
        int part = toInt(r.rest.replace("/", ""), 0);
        if (rep == null || part < 1 || part > sections(rep).size() + 1) {
            return LehealthServer.html("体检报告", "<p>未找到该体检报告</p>");
        }
        StringBuilder b = new StringBuilder();
        if (part == 1) {
            b.append("<p>体检机构：").append(esc(rep.get("org"))).append("</p><p>姓名：").append(esc(u.get("name")))
                    .append("　性别：").append(esc(u.get("sex"))).append("　年龄：").append(LehealthServer.age(s(u.get("birthday"))))
                    .append("</p><p>体检日期：").append(esc(rep.get("checkDate"))).append("　报告日期：").append(esc(rep.get("reportDate")))
                    .append("</p><p>总检医生：").append(esc(rep.get("doctor"))).append("</p><h4>总检结论</h4><p>")
                    .append(esc(summary(rep))).append("</p>");
            return LehealthServer.html("体检报告", b.toString());
        }
        Map<String, Object> sec = sections(rep).get(part - 2);
        b.append("<table><tr><th>项目</th><th>结果</th><th>单位</th><th>参考范围</th></tr>");
        for (Map<String, Object> it : items(sec)) {
            String o = out(it);
            b.append("<tr").append(o.isEmpty() ? "" : " class=\"bad\"").append("><td>").append(esc(it.get("n"))).append("</td><td>")
                    .append(esc(it.get("v"))).append(o.isEmpty() ? "" : o.equals("偏高") ? " ↑" : " ↓").append("</td><td>")
                    .append(esc(it.get("u"))).append("</td><td>").append(esc(it.get("r"))).append("</td></tr>");
        }
        return LehealthServer.html(s(sec.get("title")), b.append("</table>").toString());
    }
}
