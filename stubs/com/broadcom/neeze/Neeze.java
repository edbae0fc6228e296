/*
 * Stand-in for Broadcom's Neeze SDK (com.broadcom.neeze.Neeze), which broadcasts Wi-Fi credentials
 * to a speaker waiting for network setup. Only the members NetConfigTwoFragment calls. Each send
 * blocks for one round of packets (50 packets at the set interval), as the real broadcast does.
 * The stand-in speaker listens to the rounds: once it has received credentials whose password
 * ends in "@<accountUuid>" (the app appends the account), it joins the network and binds itself
 * to that account through its own http call (via the proxy, so the stand-in server answers it).
 */
package com.broadcom.neeze;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Neeze {

    private static final int PACKETS_PER_ROUND = 50;
    // the speaker needs two full rounds to pick up the credentials
    private static final int ROUNDS_TO_RECEIVE = 2;
    private static final String BIND_URL = "http://www.voice-service.example:8080/zhongkong/accountDevice/bind";

    private static int sPacketInterval = 20;
    private static String sRoundKey;
    private static int sRounds;
    private static boolean sBound;

    /** Interval between two packets in ms; a new setup begins, so the speaker listens afresh. */
    public static synchronized void SetPacketInterval(int ms) {
        sPacketInterval = ms;
        sRoundKey = null;
        sRounds = 0;
        sBound = false;
    }

    /** Sends one round of the credentials; blocks for the round's duration. */
    public static void send(String ssid, String password, int ip) {
        int interval;
        synchronized (Neeze.class) {
            interval = sPacketInterval;
        }
        try {
            // Only the wait marks the round: no packet leaves the phone in this stub, unlike the
            // Neeze SDK, whose send broadcasts the credentials.
            Thread.sleep((long) Math.max(interval, 1) * PACKETS_PER_ROUND);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        String accountUuid = null;
        synchronized (Neeze.class) {
            String key = ssid + "\n" + password;
            if (!key.equals(sRoundKey)) {
                sRoundKey = key;
                sRounds = 0;
                sBound = false;
            }
            sRounds++;
            int at = password == null ? -1 : password.lastIndexOf('@');
            if (!sBound && sRounds >= ROUNDS_TO_RECEIVE && at >= 0 && at < password.length() - 1) {
                accountUuid = password.substring(at + 1);
                sBound = true;
            }
        }
        if (accountUuid != null) {
            bind(ssid, accountUuid);
        }
    }

    // the speaker's own call to its cloud once on the network
    private static void bind(String ssid, String accountUuid) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(BIND_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "accountUuid=" + URLEncoder.encode(accountUuid, "UTF-8")
                    + "&ssid=" + URLEncoder.encode(ssid == null ? "" : ssid, "UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            while (in.read() >= 0) {
                // drain
            }
            in.close();
            conn.disconnect();
        } catch (Exception e) {
            synchronized (Neeze.class) {
                sBound = false;
            }
        }
    }
}
