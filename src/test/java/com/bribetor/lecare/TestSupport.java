/*
 * Shared helpers for the Robolectric tests. One static server replacement is restarted on the port
 * taken from server.url. A sign-in posts to the login endpoint and copies the reply into
 * Cache.userinfo. A plain HttpURLConnection form POST sends requests, and a polling loop drains
 * the main looper so that asynchronous callbacks can run. Tests call freshServer, then signIn,
 * then build activities and waitUntil their views fill.
 */
package com.bribetor.lecare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
import com.bribetor.utils.ReadProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import lehealth.server.LehealthServer;

/**
 * What the tests share: the server replacement on server.url's port, a signed-in user, and waiting
 * for loopj's callbacks on the main looper.
 */
public final class TestSupport {

    /**
     * Kept across tests in the same JVM, so the next freshServer can stop the previous instance
     * before it binds the same port again.
     */
    private static LehealthServer server;

    /** (Re)starts the server replacement with fresh seed data. */
    public static LehealthServer freshServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = LehealthServer.start(URI.create(ReadProperties.getPropertyByStr("server.url")).getPort());
        return server;
    }

    /** Signs in against the server and fills Cache.userinfo as LoginActivity does. */
    public static void signIn(String account, String password) throws Exception {
        // Success is the string "0"; any other code fails the calling test with the server's
        // message before Cache.userinfo is touched.
        ResponseObject res = ProtocolHelper.parserRes(post("/user/login",
                "phone=" + account + "&password=" + URLEncoder.encode(password, "UTF-8")));
        if (!"0".equals(res.getSuccess())) {
            fail("sign-in refused: " + res.getMsg());
        }
        // The reply keys differ from the setters in places (telePhone, idCard, addInfo). The local
        // photo is cleared so that no photo left from an earlier sign-in stays in the static
        // cache.
        Cache.userinfo.setId(res.getString("id"));
        Cache.userinfo.setName(res.getString("name"));
        Cache.userinfo.setBirthday(res.getString("birthday"));
        Cache.userinfo.setAccount(res.getString("account"));
        Cache.userinfo.setPassword(res.getString("password"));
        Cache.userinfo.setSex(res.getString("sex"));
        Cache.userinfo.setTelephone(res.getString("telePhone"));
        Cache.userinfo.setProofNum(res.getString("idCard"));
        Cache.userinfo.setPerfectInfo(res.getString("addInfo"));
        Cache.userinfo.setLocalPhoto(null);
    }

    /** A form POST to server.url + path, answered as text. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ReadProperties.getPropertyByStr("server.url") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read reports no more bytes; the whole body is buffered before it is decoded
        // as UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds; fails after about 15 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass first runs everything already queued on the main looper, then checks the
            // condition; the 20 ms sleep gives network threads time to post more work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that turns true on
            // the last pass still succeeds; fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
