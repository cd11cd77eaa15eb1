// Part of the web server's replacement (stand-in for the app's real server): self-tests, their history, sign results.
package lehealth.server;

import lehealth.server.LehealthServer.Fail;
import lehealth.server.LehealthServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static lehealth.server.LehealthServer.esc;
import static lehealth.server.LehealthServer.num;
import static lehealth.server.LehealthServer.row;
import static lehealth.server.LehealthServer.s;
import static lehealth.server.LehealthServer.toInt;

final class ManageApi {
    private ManageApi() {
    }

    static void register(LehealthServer s) {
        s.on("/healthManager/getSelfTestList", ManageApi::selfTests);
        s.on("/healthManager/getHistoryTestResultList", ManageApi::history);
        s.on("/healthManager/saveSelfTestResult", ManageApi::save);
        s.on("/healthManager/getSignResult", ManageApi::signResult);
        s.onPrefix("/page/selftest/", ManageApi::page);
    }

    static Map<String, Object> test(Req r, String code) {
        Map<String, Object> t = r.server.find("selfTests", "code", code);
        if (t == null) {
            throw new Fail("自测项目不存在");
        }
        return t;
    }

    /** The level text of a score: the first level whose upper bound holds it. */
    @SuppressWarnings("unchecked")
    static String result(Map<String, Object> test, String score) {
        String text = "";
        for (List<Object> level : (List<List<Object>>) test.get("levels")) {
            text = s(level.get(1));
            if (num(score) <= num(level.get(0))) {
                break;
            }
        }
        return text;
    }

    /** selfTestList rows title, code, address. */
    static Object selfTests(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> t : r.server.table("selfTests")) {
            list.add(row("title", t.get("title"), "code", t.get("code"), "address", "lehealth/page/selftest/" + s(t.get("code"))));
        }
        return row("selfTestList", list);
    }

    /** pageSize, pageNum, userId, testCode: selfTestResult rows, newest first. */
    static Object history(Req r) {
        String uid = s(r.user().get("id")), code = r.get("testCode");
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> x : r.server.where("selfTestResults", "userId", uid)) {
            if (code.isEmpty() || s(x.get("code")).equals(code)) {
                mine.add(x);
            }
        }
        mine.sort((a, b) -> s(b.get("time")).compareTo(s(a.get("time"))));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> x : LehealthServer.page(mine, r)) {
            Map<String, Object> t = r.server.find("selfTests", "code", s(x.get("code")));
            list.add(row("examParerCode", x.get("code"), "testResult", t == null ? "" : result(t, s(x.get("score"))),
                    "testTime", x.get("time"), "testScore", x.get("score")));
        }
        return row("selfTestResult", list);
    }

    /** userId, testCode, answers (chosen option index per question, comma-separated): scores and keeps the result. */
    @SuppressWarnings("unchecked")
    static Object save(Req r) {
        Map<String, Object> u = r.user(), t = test(r, r.need("testCode"));
        List<Map<String, Object>> qs = (List<Map<String, Object>>) t.get("questions");
        String[] answers = r.need("answers").split(",");
        if (answers.length != qs.size()) {
            throw new Fail("请回答全部题目");
        }
        double raw = 0;
        for (int i = 0; i < answers.length; i++) {
            List<List<Object>> options = (List<List<Object>>) qs.get(i).get("options");
            int k = toInt(answers[i], -1);
            if (k < 0 || k >= options.size()) {
                throw new Fail("第" + (i + 1) + "题的答案无效");
            }
            raw += num(options.get(k).get(1));
        }
        String score = LehealthServer.fmt(Math.round(raw * num(t.get("factor"))), 0);
        r.server.table("selfTestResults").add(row("userId", u.get("id"), "code", t.get("code"), "score", score, "time", LehealthServer.now()));
        return row("testScore", score, "testResult", result(t, score));
    }

    /** userId: preface, suggestions and signList rows signTitle, signResult, signStandard, status (1 low, 2 high, 0 normal). */
    static Object signResult(Req r) {
        Map<String, Object> u = r.user();
        Set<String> flags = new LinkedHashSet<String>();
        for (Map<String, Object> it : r.server.table("items")) {
            if (s(it.get("show")).equals("1")) {
                flags.add(s(it.get("flag")));
            }
        }
        List<Object> list = new ArrayList<Object>();
        StringBuilder advice = new StringBuilder();
        int measured = 0, abnormal = 0;
        String last = "";
        for (String flag : flags) {
            Map<String, Object> rec = Signs.latest(r.server, s(u.get("id")), flag);
            Map<String, Object> m = rec == null ? row("signFlag", flag) : Signs.view(r.server, u, rec);
            for (Map<String, Object> it : Signs.items(r.server, flag, u, m)) {
                if (!s(it.get("show")).equals("1")) {
                    continue;
                }
                Integer st = Signs.judge(it, m);
                if (st != null) {
                    measured++;
                    last = s(m.get("checkTime")).compareTo(last) > 0 ? s(m.get("checkTime")) : last;
                }
                if (st != null && st != Signs.NORMAL) {
                    abnormal++;
                    advice.append(abnormal).append(". ").append(s(it.get("title"))).append(st > 0 ? "偏高：" : "偏低：")
                            .append(s(it.get(st > 0 ? "high" : "low"))).append("\n");
                }
                list.add(row("signTitle", it.get("title"), "signResult", st == null ? "--" : s(m.get(s(it.get("key")))) + s(it.get("unit")),
                        "signStandard", Signs.standard(it, m), "status", st == null || st == Signs.NORMAL ? "0" : st < 0 ? "1" : "2"));
            }
        }
        String preface = measured == 0 ? "您还没有检测数据，请到健康检测点进行检测。"
                : "根据您截至" + last.substring(0, 10) + "的最近检测结果，共" + measured + "项指标，其中" + abnormal + "项异常。";
        return row("preface", preface, "suggestions", abnormal == 0 ? "各项指标正常，请继续保持良好的生活习惯。" : advice.toString().trim(),
                "signList", list);
    }

    /** /page/selftest/{code}?userId=: the questions; the answer is scored by the server and told through androidmsg.tipMsg. */
    @SuppressWarnings("unchecked")
    static Object page(Req r) {
        Map<String, Object> t = r.server.find("selfTests", "code", r.rest);
        if (t == null) {
            return LehealthServer.notFound(r.rest);
        }
        List<Map<String, Object>> qs = (List<Map<String, Object>>) t.get("questions");
        StringBuilder b = new StringBuilder("<form id=\"f\">");
        for (int i = 0; i < qs.size(); i++) {
            b.append("<p>").append(i + 1).append(". ").append(esc(qs.get(i).get("q"))).append("<br>");
            List<List<Object>> options = (List<List<Object>>) qs.get(i).get("options");
            for (int k = 0; k < options.size(); k++) {
                b.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(k).append("\">")
                        .append(esc(options.get(k).get(0))).append("</label> ");
            }
            b.append("</p>");
        }
        b.append("</form><button onclick=\"submitTest()\">提交</button> <button onclick=\"goBack()\">返回</button><script>")
                .append("var userId='").append(r.get("userId").replaceAll("[^0-9A-Za-z]", "")).append("',code='")
                .append(esc(t.get("code"))).append("',n=").append(qs.size()).append(";")
                .append("function tip(m){if(window.androidmsg)androidmsg.tipMsg(m);else alert(m);}")
                .append("function goBack(){if(window.android)android.goBack();else history.back();}")
                .append("function submitTest(){var a=[];for(var i=0;i<n;i++){var c=document.querySelector('input[name=q'+i+']:checked');")
                .append("if(!c){tip('请回答第'+(i+1)+'题');return;}a.push(c.value);}var x=new XMLHttpRequest();")
                .append("x.open('POST','/lehealth/healthManager/saveSelfTestResult');")
                .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                .append("x.onload=function(){var o=JSON.parse(x.responseText);")
                .append("tip(o.success=='0'?'您的得分是'+o.data.testScore+'分，'+o.data.testResult:o.msg);};")
                .append("x.send('userId='+userId+'&testCode='+code+'&answers='+a.join(','));}</script>");
        return LehealthServer.html(s(t.get("title")), b.toString());
    }
}
