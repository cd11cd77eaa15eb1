// Part of the web server's replacement (stand-in for the app's real server): measurements, ranges, statuses.
package lehealth.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static lehealth.server.LehealthServer.fmt;
import static lehealth.server.LehealthServer.num;
import static lehealth.server.LehealthServer.s;

/**
 * Measurements ("signs" in the data, one record per check, keyed by signFlag 1..17) as the app reads
 * them: stored values, values worked out from them, the normal ranges of the data's "items", a
 * status and a comment.
 */
final class Signs {
    static final int LOW = -1, NORMAL = 0, HIGH = 1;

    private Signs() {
    }

    /** The user's measurements, newest first. */
    static List<Map<String, Object>> of(LehealthServer s, String userId) {
        List<Map<String, Object>> l = s.where("signs", "userId", userId);
        l.sort((a, b) -> s(b.get("checkTime")).compareTo(s(a.get("checkTime"))));
        return l;
    }

    /** The newest measurement of each kind, in signFlag order. */
    static List<Map<String, Object>> latest(LehealthServer s, String userId) {
        Map<Integer, Map<String, Object>> by = new TreeMap<Integer, Map<String, Object>>();
        for (Map<String, Object> rec : of(s, userId)) {
            by.putIfAbsent(LehealthServer.toInt(s(rec.get("signFlag")), 0), rec);
        }
        return new ArrayList<Map<String, Object>>(by.values());
    }

    /** The newest measurement of one kind, or null. */
    static Map<String, Object> latest(LehealthServer s, String userId, String flag) {
        for (Map<String, Object> rec : of(s, userId)) {
            if (s(rec.get("signFlag")).equals(flag)) {
                return rec;
            }
        }
        return null;
    }

    static String name(LehealthServer s, String flag) {
        return s(s.map("signNames").get(flag));
    }

    /** The items judging this kind: by sex of the user and type of the record when they are known, one per key. */
    static List<Map<String, Object>> items(LehealthServer s, String flag, Map<String, Object> user, Map<String, Object> rec) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        Set<String> keys = new HashSet<String>();
        for (Map<String, Object> it : s.table("items")) {
            if (s(it.get("flag")).equals(flag) && fits(it.get("sex"), user.get("sex")) && fits(it.get("type"), rec.get("type"))
                    && keys.add(s(it.get("key")))) {
                out.add(it);
            }
        }
        return out;
    }

    private static boolean fits(Object wanted, Object actual) {
        return s(wanted).isEmpty() || s(actual).isEmpty() || s(wanted).equals(s(actual));
    }

    /** LOW, NORMAL or HIGH for the item's value in m (null when not measured); puts the range under its keys. */
    static Integer judge(Map<String, Object> it, Map<String, Object> m) {
        String v = s(m.get(s(it.get("key"))));
        if (v.isEmpty()) {
            return null;
        }
        if (!s(it.get("normal")).isEmpty()) {
            return v.equals(s(it.get("normal"))) || v.equals("阴性") ? NORMAL : HIGH;
        }
        String minKey = s(it.get("minKey")), maxKey = s(it.get("maxKey"));
        String min = !minKey.isEmpty() && m.containsKey(minKey) ? s(m.get(minKey)) : s(it.get("min"));
        String max = !maxKey.isEmpty() && m.containsKey(maxKey) ? s(m.get(maxKey)) : s(it.get("max"));
        if (!minKey.isEmpty()) {
            m.put(minKey, min);
        }
        if (!maxKey.isEmpty()) {
            m.put(maxKey, max);
        }
        double x = num(v), lo = num(min), hi = num(max);
        if (Double.isNaN(x)) {
            return null;
        }
        return x < lo ? LOW : x > hi ? HIGH : NORMAL;
    }

    /** The normal range as text, e.g. "90~139mmHg", or the normal value. */
    static String standard(Map<String, Object> it, Map<String, Object> m) {
        if (!s(it.get("normal")).isEmpty()) {
            return s(it.get("normal"));
        }
        String minKey = s(it.get("minKey")), maxKey = s(it.get("maxKey"));
        String min = m.containsKey(minKey) ? s(m.get(minKey)) : s(it.get("min"));
        String max = m.containsKey(maxKey) ? s(m.get(maxKey)) : s(it.get("max"));
        return min + "~" + max + s(it.get("unit"));
    }

    /** A measurement as the app reads it (all keys of HomeMeasureAdapter, HomeListItemActivity, BodyCompositionActivity). */
    static Map<String, Object> view(LehealthServer s, Map<String, Object> user, Map<String, Object> rec) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(rec);
        m.remove("userId");
        String flag = s(m.get("signFlag"));
        double h = num(m.get("height")) / 100, w = num(m.get("weight"));
        if (flag.equals("4") && h > 0 && w > 0) {
            m.put("bmi", fmt(w / h / h, 1));
        } else if (flag.equals("6")) {
            m.put("fevRatio", fmt(num(m.get("fevOne")) / num(m.get("fvc")) * 100, 1));
        } else if (flag.equals("7")) {
            m.put("weightVal", s(m.get("weight")));
            for (Map<String, Object> bmi : items(s, "4", user, m)) {
                if (h > 0) {
                    m.put("weightMin", fmt(num(bmi.get("min")) * h * h, 1));
                    m.put("weightMax", fmt(num(bmi.get("max")) * h * h, 1));
                }
            }
            m.put("fatValue", s(m.get("fatVal")));
            m.put("fatRatio", fmt(num(m.get("fatVal")) / w * 100, 1));
        } else if (flag.equals("8")) {
            m.put("signId", s(m.get("id")));
        } else if (flag.equals("10")) {
            m.put("rate", fmt(num(m.get("waist")) / num(m.get("hip")), 2));
        }
        Map<String, Integer> states = new HashMap<String, Integer>();
        StringBuilder notes = new StringBuilder();
        for (Map<String, Object> it : items(s, flag, user, m)) {
            Integer st = judge(it, m);
            if (st == null || st == NORMAL) {
                continue;
            }
            states.put(s(it.get("key")), st);
            String v = s(m.get(s(it.get("key"))));
            notes.append(s(it.get("title"))).append(!s(it.get("normal")).isEmpty() ? "异常" : st == HIGH ? "偏高" : "偏低")
                    .append("（").append(v).append(s(it.get("unit"))).append("）。")
                    .append(s(it.get(st == HIGH ? "high" : "low")));
        }
        if (flag.equals("4") && !m.containsKey("bmi")) {
            m.put("bmi", "0");
        } else if (flag.equals("9")) {
            double t = num(m.get("TScore"));
            m.put("result", t >= -1 ? "骨量正常" : t > -2.5 ? "骨量减少" : "骨质疏松");
        } else if (flag.equals("14")) {
            double v = num(m.get("stressIndex"));
            m.put("result", "压力指数" + s(m.get("stressIndex")) + "，"
                    + (v < 40 ? "无明显压力" : v < 60 ? "轻度压力" : v < 80 ? "中度压力" : "重度压力"));
        } else if (flag.equals("16")) {
            m.put("result", states.isEmpty() ? "心血管功能正常" : "心血管功能异常");
        } else if (flag.equals("7")) {
            Integer fat = states.get("fatVal"), muscle = states.get("muscleVal");
            m.put("figure", fat != null && fat == HIGH ? (muscle != null && muscle == LOW ? "隐性肥胖型" : "肥胖型")
                    : muscle != null && muscle == HIGH ? "肌肉型" : fat != null ? "偏瘦型" : "标准型");
        }
        m.put("status", states.isEmpty() ? "0" : "1");
        m.put("comment", notes.length() == 0 ? "本次" + name(s, flag) + "检测各项指标均在正常范围内，请继续保持良好的生活习惯。"
                : "本次" + name(s, flag) + "检测发现：" + notes);
        if (flag.equals("6") || flag.equals("16") || flag.equals("17")) {
            m.put("address", "lehealth/page/sign/" + flag);
        }
        return m;
    }
}
