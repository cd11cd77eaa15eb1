// Part of the web server's replacement (stand-in for the app's real server): home tab, ECG, ranking, sign pages.
package lehealth.server;

import lehealth.server.LehealthServer.Fail;
import lehealth.server.LehealthServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static lehealth.server.LehealthServer.esc;
import static lehealth.server.LehealthServer.fmt;
import static lehealth.server.LehealthServer.row;
import static lehealth.server.LehealthServer.s;
import static lehealth.server.LehealthServer.toInt;

final class HomeApi {
    /** The synthetic beat: wave centres (s from R), widths (s) and heights (mV) of P, Q, R, S; T follows. */
    private static final double[][] BEAT = {{-0.16, 0.025, 0.12}, {-0.03, 0.01, -0.10}, {0, 0.012, 1.2}, {0.03, 0.01, -0.25}};
    private static final double T_WIDTH = 0.05, T_HEIGHT = 0.3, UNITS_PER_MV = 200;
    private static final int RATE = 125, SECONDS = 24;

    private HomeApi() {
    }

    static void register(LehealthServer s) {
        s.on("/healthManager/getLatestSignList", HomeApi::latestSigns);
        s.on("/healthManager/getEcgList", HomeApi::ecgList);
        s.on("/healthManager/getEcgImg", HomeApi::ecgImg);
        s.on("/healthScore/getOrgRanking", HomeApi::ranking);
        s.onPrefix("/page/sign", HomeApi::signPage);
    }

    /** userId: the newest measurement of each kind, as signList rows. */
    static Object latestSigns(Req r) {
        Map<String, Object> u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> rec : Signs.latest(r.server, s(u.get("id")))) {
            list.add(Signs.view(r.server, u, rec));
        }
        return row("signList", list);
    }

    /** userId: the user's ECG records, newest first. */
    static Object ecgList(Req r) {
        Map<String, Object> u = r.user();
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> rec : Signs.of(r.server, s(u.get("id")))) {
            if (s(rec.get("signFlag")).equals("8")) {
                list.add(row("ecgId", rec.get("id"), "checkTime", rec.get("checkTime"), "heartValue", rec.get("heartVal")));
            }
        }
        return row("list", list);
    }

    /** ecgId: three leads drawn from the record's heart rate, and the analysis. */
    static Object ecgImg(Req r) {
        Map<String, Object> rec = r.server.find("signs", "id", r.need("ecgId"));
        if (rec == null || !s(rec.get("signFlag")).equals("8")) {
            throw new Fail("心电数据不存在");
        }
        double hr = LehealthServer.num(rec.get("heartVal"));
        if (!(hr >= 20 && hr <= 250)) {
            throw new Fail("心电数据无效");
        }
        double rr = 60 / hr, tAt = 0.25 * Math.sqrt(rr);
        int n = RATE * SECONDS;
        List<String> one = new ArrayList<String>(), two = new ArrayList<String>(), three = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            double t = (double) i / RATE, mv = 0;
            for (int k = (int) (t / rr) - 1; k <= (int) (t / rr) + 1; k++) {
                double x = t - (k * rr + 0.3);
                for (double[] w : BEAT) {
                    mv += w[2] * Math.exp(-Math.pow((x - w[0]) / w[1], 2) / 2);
                }
                mv += T_HEIGHT * Math.exp(-Math.pow((x - tAt) / T_WIDTH, 2) / 2);
            }
            long lead2 = Math.round(mv * UNITS_PER_MV), lead1 = Math.round(mv * UNITS_PER_MV * 0.6);
            one.add(String.valueOf(lead1));
            two.add(String.valueOf(lead2));
            three.add(String.valueOf(lead2 - lead1));
        }
        List<Object> leads = new ArrayList<Object>();
        leads.add(row("name", "I", "ecgLead", one));
        leads.add(row("name", "II", "ecgLead", two));
        leads.add(row("name", "III", "ecgLead", three));
        Map<String, Object> u = r.server.find("users", "id", s(rec.get("userId")));
        String result = hr < 60 ? "窦性心动过缓" : hr > 100 ? "窦性心动过速" : "窦性心律，心电图正常";
        double pr = (BEAT[1][0] - 2 * BEAT[1][1]) - (BEAT[0][0] - 2 * BEAT[0][1]);
        double qt = tAt + 2 * T_WIDTH - (BEAT[1][0] - 2 * BEAT[1][1]);
        return row("ecgData", leads, "result", row("ecgFlag", "MINDRAY", "name", u == null ? "" : u.get("name"),
                "checkTime", rec.get("checkTime"), "heartValue", rec.get("heartVal"), "pr", fmt(pr * 1000, 0),
                "qt", fmt(qt * 1000, 0), "rr", fmt(rr * 1000, 0), "pwave", fmt(BEAT[0][2], 2), "rwave", fmt(BEAT[2][2], 2),
                "twave", fmt(T_HEIGHT, 2), "ecgResult", result));
    }

    /** userId, type: ranks by average score in the user's unit, and within it by sex and by decade of birth. */
    @SuppressWarnings("unchecked")
    static Object ranking(Req r) {
        Map<String, Object> u = r.user();
        String unit = s(u.get("unitCode"));
        List<Map<String, Object>> org = unit.isEmpty() ? List.of(u) : r.server.where("users", "unitCode", unit);
        List<Map<String, Object>> sex = new ArrayList<Map<String, Object>>(), age = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : org) {
            if (s(o.get("sex")).equals(s(u.get("sex")))) {
                sex.add(o);
            }
            if (decade(o).equals(decade(u))) {
                age.add(o);
            }
        }
        Map<String, Object> out = row();
        Map<String, Object> last = u.get("lastRank") instanceof Map ? (Map<String, Object>) u.get("lastRank") : row();
        String[][] groups = {{"Org", "org"}, {"Sex", "sex"}, {"Age", "age"}};
        List<List<Map<String, Object>>> members = List.of(org, sex, age);
        for (int g = 0; g < 3; g++) {
            int rank = 1;
            for (Map<String, Object> o : members.get(g)) {
                if (score(o) > score(u)) {
                    rank++;
                }
            }
            String before = s(last.get(groups[g][1]));
            out.put("ranking" + groups[g][0], String.valueOf(rank));
            out.put("peopleNum" + groups[g][0], String.valueOf(members.get(g).size()));
            out.put("dynamicRanking" + groups[g][0], String.valueOf(before.isEmpty() ? 0 : toInt(before, rank) - rank));
        }
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<Integer, String> e : scores(u).entrySet()) {
            String flag = String.valueOf(e.getKey());
            Map<String, Object> rec = Signs.latest(r.server, s(u.get("id")), flag);
            Map<String, Object> item = rec == null ? row("signFlag", flag) : Signs.view(r.server, u, rec);
            item.put("score", e.getValue());
            list.add(item);
        }
        out.put("signList", list);
        return out;
    }

    /** The age group: the decade of birth, e.g. "198" for 1985. */
    private static String decade(Map<String, Object> u) {
        String b = s(u.get("birthday"));
        return b.length() >= 3 ? b.substring(0, 3) : "";
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<Integer, String> scores(Map<String, Object> u) {
        TreeMap<Integer, String> out = new TreeMap<Integer, String>();
        if (u.get("scores") instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) u.get("scores")).entrySet()) {
                out.put(toInt(e.getKey(), 0), s(e.getValue()));
            }
        }
        return out;
    }

    /** The health score: the average of the user's scores per kind, 0 with none. */
    private static double score(Map<String, Object> u) {
        double sum = 0;
        for (String v : scores(u).values()) {
            sum += toInt(v, 0);
        }
        return scores(u).isEmpty() ? 0 : sum / scores(u).size();
    }

    /** /page/sign/{signFlag}?userId=: the user's newest measurement of that kind. */
    @SuppressWarnings("unchecked")
    static Object signPage(Req r) {
        String flag = r.rest.replace("/", "");
        if (flag.isEmpty()) {
            flag = r.get("signFlag");
        }
        String title = Signs.name(r.server, flag) + "检测结果";
        Map<String, Object> u = r.server.find("users", "id", r.get("userId"));
        Map<String, Object> rec = u == null ? null : Signs.latest(r.server, r.get("userId"), flag);
        if (rec == null) {
            return LehealthServer.html(title, "<p>暂无检测数据</p>");
        }
        Map<String, Object> m = Signs.view(r.server, u, rec);
        Map<String, Object> labels = (Map<String, Object>) r.server.map("labels").get(flag);
        StringBuilder b = new StringBuilder("<p>姓名：" + esc(u.get("name")) + "　检测时间：" + esc(m.get("checkTime")) + "</p>");
        b.append("<table><tr><th>项目</th><th>结果</th><th>参考</th></tr>");
        Map<String, Map<String, Object>> items = new TreeMap<String, Map<String, Object>>();
        for (Map<String, Object> it : Signs.items(r.server, flag, u, m)) {
            items.put(s(it.get("key")), it);
        }
        for (Map.Entry<String, Object> e : (labels == null ? m : labels).entrySet()) {
            if (!m.containsKey(e.getKey()) || labels == null && e.getKey().matches("id|signFlag|checkTime|comment|status|address")) {
                continue;
            }
            Map<String, Object> it = items.get(e.getKey());
            Integer st = it == null ? null : Signs.judge(it, m);
            b.append("<tr").append(st != null && st != Signs.NORMAL ? " class=\"bad\"" : "").append("><td>")
                    .append(esc(labels == null ? e.getKey() : e.getValue())).append("</td><td>").append(esc(m.get(e.getKey())))
                    .append("</td><td>").append(it == null ? "" : esc(Signs.standard(it, m))).append("</td></tr>");
        }
        b.append("</table><p>").append(esc(m.get("comment"))).append("</p>");
        return LehealthServer.html(title, b.toString());
    }
}
