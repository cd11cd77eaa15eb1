// Part of the web server's replacement (stand-in for the app's real server): scanned check reports and printing.
package lehealth.server;

import lehealth.server.LehealthServer.Fail;
import lehealth.server.LehealthServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static lehealth.server.LehealthServer.row;
import static lehealth.server.LehealthServer.s;

final class ScanApi {
    private ScanApi() {
    }

    static void register(LehealthServer s) {
        s.on("/healthReport/reportInfo", ScanApi::reportInfo);
        s.on("/healthReport/printReport", ScanApi::printReport);
    }

    /** The check session ("houses" in the data) of a scanned id, with or without the "lecare_report_" prefix. */
    static Map<String, Object> house(Req r) {
        Map<String, Object> h = r.server.find("houses", "id", r.need("houseId").replace("lecare_report_", ""));
        if (h == null) {
            throw new Fail("未找到该检测报告");
        }
        return h;
    }

    /** userId, houseId: report[0] with equList, reportData (that day's newest measurement of each listed kind), userInfo. */
    @SuppressWarnings("unchecked")
    static Object reportInfo(Req r) {
        r.user();
        Map<String, Object> h = house(r);
        Map<String, Object> owner = r.server.find("users", "id", s(h.get("userId")));
        List<Object> equList = (List<Object>) h.get("equList"), data = new ArrayList<Object>();
        for (Object flag : equList) {
            for (Map<String, Object> rec : Signs.of(r.server, s(h.get("userId")))) {
                if (s(rec.get("signFlag")).equals(s(flag)) && s(rec.get("checkTime")).startsWith(s(h.get("checkDate")))) {
                    data.add(Signs.view(r.server, owner, rec));
                    break;
                }
            }
        }
        int age = LehealthServer.age(s(owner.get("birthday")));
        Map<String, Object> userInfo = row("name", owner.get("name"), "sex", owner.get("sex"), "age", age < 0 ? "" : String.valueOf(age),
                "printDate", LehealthServer.now().substring(0, 10));
        List<Object> report = new ArrayList<Object>();
        report.add(row("equList", equList, "reportData", data, "userInfo", userInfo));
        return row("report", report);
    }

    /** userId, houseId, reportContent: kept in "printJobs". */
    static Object printReport(Req r) {
        Map<String, Object> u = r.user(), h = house(r);
        r.server.table("printJobs").add(row("id", r.server.nextId("printJobs"), "userId", u.get("id"), "houseId", h.get("id"),
                "reportContent", r.need("reportContent"), "time", LehealthServer.now()));
        r.msg = "打印任务已提交";
        return row();
    }
}
