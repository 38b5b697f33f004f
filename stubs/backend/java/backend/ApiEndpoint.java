/**
 * Stand-in for the app's backend API (part of the backend replacement, see Backend): every endpoint
 * of api.ApiInterface, form-encoded in and JSON out in the keys of the response/ models, doing the
 * work on Backend's state; and the producer's side under /producer/ (take a queued reporter live,
 * cancel, comment, read replies, see the stored state).
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request's body is read in full and turned into a parameter map. The path, without its
 * leading slash, then picks a handler while the whole Backend object is locked, so handlers read
 * and change its reporters, channels, queue, messages and replies one request at a time, and reply
 * through Backend.sendJson. A reporter's queue entry, keyed by user id, goes from QUEUED to LIVE
 * or a cancelled state through the producer calls, and stop_stream can set it to STOPPED.
 * reporter_stream_check turns that state, and any pending producer comment, into its reply.
 */
class ApiEndpoint {

    private final Backend b;

    ApiEndpoint(Backend backend) {
        this.b = backend;
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body = Backend.readAll(exchange.getRequestBody());
        Map<String, String> p = Backend.params(exchange, body);
        String name = exchange.getRequestURI().getPath().substring(1);
        synchronized (b) {
            switch (name) {
                case "settings": settings(exchange); break;
                case "get_version": Backend.sendJson(exchange, 200, b.version); break;
                case "signinReporter": signIn(exchange, p); break;
                case "change_password": changePassword(exchange, p); break;
                case "update_reporter": updateReporter(exchange, p); break;
                case "show_reporter_msg": showMessages(exchange, p); break;
                case "add_reporter_msg": addMessage(exchange, p); break;
                case "edit_reporter_msg": editMessage(exchange, p); break;
                case "delete_reporter_msg": deleteMessage(exchange, p); break;
                case "reporter_msg": channelMessages(exchange, p); break;
                case "contact_us": contactUs(exchange, p); break;
                case "reply": reply(exchange, p); break;
                case "remove_comment": removeComment(exchange, p); break;
                case "reporter_stream": queue(exchange, p); break;
                case "reporter_stream_check": streamCheck(exchange, p); break;
                case "stop_stream": stopStream(exchange, p); break;
                case "encoding_details": encodingDetails(exchange, p); break;
                case "ftp_s3_watermark": uploadSettings(exchange, p); break;
                case "producer/live": producerLive(exchange, p); break;
                case "producer/cancel": producerCancel(exchange, p); break;
                case "producer/comment": producerComment(exchange, p); break;
                case "producer/replies": producerReplies(exchange, p); break;
                case "producer/state": producerState(exchange); break;
                default: Backend.sendJson(exchange, 404, result("1", "No such endpoint: " + name));
            }
        }
    }

    private static Map<String, Object> result(String status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    // ---- start-up and sign-in ----------------------------------------------------------------

    private void settings(HttpExchange exchange) throws IOException {
        Backend.sendJson(exchange, 200, b.settings);
    }

    private void signIn(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.Reporter r = b.reporters.get(p.get("userid"));
        if (r == null || !r.password.equals(p.get("password"))) {
            Map<String, Object> m = result("1", "Invalid user id or password");
            m.put("speed_test_id", 0);
            Backend.sendJson(exchange, 200, m);
            return;
        }
        r.deviceToken = p.get("devicetoken");
        Backend.Channel c = b.channels.get(r.channelId);
        Map<String, Object> m = result(r.status, r.message);
        m.put("user_id", r.userId);
        m.put("name", r.name);
        m.put("mail", r.mail);
        m.put("photo_url", b.link(r.photoUrl));
        m.put("abr_type", r.abrType);
        m.put("speed_test_id", r.speedTestId);
        m.put("channel_id", r.channelId);
        m.put("channel_name", c == null ? null : c.name);
        Backend.sendJson(exchange, 200, m);
    }

    // ---- profile, password, messages, contact ----------------------------------------------

    private void changePassword(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.Reporter r = b.reporters.get(p.get("userid"));
        if (r == null) {
            Backend.sendJson(exchange, 404, result("1", "Unknown reporter"));
        } else if (!r.password.equals(p.get("old_password"))) {
            Backend.sendJson(exchange, 401, result("1", "The current password is wrong"));
        } else if (blank(p.get("new_password"))) {
            Backend.sendJson(exchange, 400, result("1", "The new password is empty"));
        } else {
            r.password = p.get("new_password");
            Backend.sendJson(exchange, 200, result("0", "Password updated"));
        }
    }

    private void updateReporter(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.Reporter r = b.reporters.get(p.get("reporter_id"));
        if (r == null) {
            Backend.sendJson(exchange, 404, result("1", "Unknown reporter"));
            return;
        }
        b.profileUpdates.add(new LinkedHashMap<>(p));
        r.name = p.get("first_name");
        r.lastName = p.get("last_name");
        r.phone = p.get("mobile");
        r.mail = p.get("email");
        Backend.sendJson(exchange, 200, result("0", "Profile updated"));
    }

    private List<Backend.Message> own(String userId) {
        return b.messages.computeIfAbsent(userId == null ? "" : userId,
                k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private void showMessages(HttpExchange exchange, Map<String, String> p) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Backend.Message m : own(p.get("user_id"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", m.id);
            item.put("msg", m.msg);
            list.add(item);
        }
        Backend.sendJson(exchange, 200, Collections.singletonMap("preset_msg", list));
    }

    private void addMessage(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (!b.reporters.containsKey(p.get("user_id"))) {
            Backend.sendJson(exchange, 404, result("1", "Unknown reporter"));
        } else if (blank(p.get("msg"))) {
            Backend.sendJson(exchange, 400, result("1", "Empty message"));
        } else {
            Backend.Message m = new Backend.Message(b.nextMessageId.getAndIncrement(), p.get("msg"), p.get("channel_id"));
            own(p.get("user_id")).add(m);
            Map<String, Object> out = result("0", "Message saved");
            out.put("id", m.id);
            Backend.sendJson(exchange, 200, out);
        }
    }

    private Backend.Message findMessage(List<Backend.Message> list, String id) {
        for (Backend.Message m : list) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    private void editMessage(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.Message found = null;
        for (List<Backend.Message> list : b.messages.values()) {
            if (found == null) {
                found = findMessage(list, p.get("msg_id"));
            }
        }
        if (found == null) {
            Backend.sendJson(exchange, 404, result("1", "No such message"));
        } else if (blank(p.get("msg"))) {
            Backend.sendJson(exchange, 400, result("1", "Empty message"));
        } else {
            found.msg = p.get("msg");
            Backend.sendJson(exchange, 200, result("0", "Message saved"));
        }
    }

    private void deleteMessage(HttpExchange exchange, Map<String, String> p) throws IOException {
        List<Backend.Message> list = own(p.get("user_id"));
        Backend.Message m = findMessage(list, p.get("msg_id"));
        if (m == null) {
            Backend.sendJson(exchange, 404, result("1", "No such message"));
        } else {
            list.remove(m);
            Backend.sendJson(exchange, 200, result("0", "Message deleted"));
        }
    }

    /** The live screen's list: the channel's preset messages, then the reporter's own. */
    private void channelMessages(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.Reporter r = b.reporters.get(p.get("user_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        if (r != null) {
            Backend.Channel c = b.channels.get(r.channelId);
            if (c != null && c.presetMessages != null) {
                for (String msg : c.presetMessages) {
                    list.add(Collections.singletonMap("msg", msg));
                }
            }
            for (Backend.Message m : own(r.userId)) {
                list.add(Collections.singletonMap("msg", m.msg));
            }
        }
        Backend.sendJson(exchange, 200, Collections.singletonMap("preset_msg", list));
    }

    private void contactUs(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (blank(p.get("name")) || blank(p.get("subject")) || blank(p.get("message"))) {
            Backend.sendJson(exchange, 400, result("1", "Name, subject and message are needed"));
            return;
        }
        b.contactRequests.add(new LinkedHashMap<>(p));
        Backend.sendJson(exchange, 200, result("0", "Request submitted"));
    }

    // ---- streaming: queue, status, comments, replies ---------------------------------------

    private void queue(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.Reporter r = b.reporters.get(p.get("user_id"));
        if (r == null) {
            Backend.sendJson(exchange, 200, result("1", "Unknown reporter"));
            return;
        }
        if ("3".equals(r.status)) {
            Backend.sendJson(exchange, 200, result("3", r.message));
            return;
        }
        String channelId = blank(p.get("cl_id")) ? r.channelId : p.get("cl_id");
        Backend.Channel c = b.channels.get(channelId);
        if (c == null) {
            Backend.sendJson(exchange, 200, result("1", "Unknown channel"));
            return;
        }
        int taken = 0;
        for (Backend.QueueEntry e : b.queue.values()) {
            if (e.active() && e.channelId.equals(channelId) && !e.userId.equals(r.userId)) {
                taken++;
            }
        }
        if (taken >= c.queueLimit) {
            Backend.sendJson(exchange, 200, result("1", "All " + c.queueLimit + " slots of " + c.name
                    + " are taken, please try again later"));
            return;
        }
        String link = "rtmp://127.0.0.1:1935/live/" + channelId + "_" + r.userId;
        b.queue.put(r.userId, new Backend.QueueEntry(r.userId, channelId, link, new LinkedHashMap<>(p)));
        Map<String, Object> m = result("0", "Assigned to Queue");
        m.put("stream_link", link);
        Backend.sendJson(exchange, 200, m);
    }

    private void streamCheck(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.QueueEntry e = b.queue.get(String.valueOf(p.get("user_id")));
        Map<String, Object> m = new LinkedHashMap<>();
        if (e == null) {
            m.put("message", "No_Stream");
        } else {
            e.lastStreamSpeed = p.get("StreamSpeed");
            switch (e.state) {
                case QUEUED: m.put("message", "Recording"); break;
                case LIVE: m.put("message", "Stream_Going_Live"); break;
                case CANCELLED_BEFORE_LIVE: m.put("message", "Client_Cancel_the_Stream_Before_Going_Live"); break;
                case CANCELLED_AFTER_LIVE: m.put("message", "Client_Cancel_the_Stream_After_Going_Live"); break;
                default: m.put("message", "Stream_Stopped");
            }
            if (e.pendingComment != null) {
                m.put("comment", e.pendingComment);
            }
        }
        Backend.sendJson(exchange, 200, m);
    }

    private void removeComment(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.QueueEntry e = b.queue.get(String.valueOf(p.get("user_id")));
        if (e == null) {
            Backend.sendJson(exchange, 404, result("1", "No stream"));
            return;
        }
        e.pendingComment = null;
        Backend.sendJson(exchange, 200, result("0", "Comment removed"));
    }

    private void reply(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (!b.reporters.containsKey(p.get("user_id")) || blank(p.get("reply"))) {
            Backend.sendJson(exchange, 400, result("1", "A reporter and a reply are needed"));
            return;
        }
        b.replies.computeIfAbsent(p.get("user_id"), k -> Collections.synchronizedList(new ArrayList<>()))
                .add(p.get("reply"));
        Backend.sendJson(exchange, 200, result("0", "Reply sent"));
    }

    private void stopStream(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.QueueEntry e = b.queue.get(String.valueOf(p.get("user_id")));
        if (e == null) {
            Backend.sendJson(exchange, 200, result("1", "No stream to stop"));
            return;
        }
        if (e.active()) {
            e.state = Backend.StreamState.STOPPED;
        }
        Backend.sendJson(exchange, 200, result("0", "Stream stopped"));
    }

    // ---- channel settings --------------------------------------------------------------------

    private void encodingDetails(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.Channel c = b.channels.get(p.get("cl_id"));
        List<JsonObject> list = new ArrayList<>();
        if (c != null) {
            for (JsonObject res : c.resolutions) {
                JsonObject copy = res.deepCopy();
                if (copy.has("img_link")) {
                    copy.addProperty("img_link", b.link(copy.get("img_link").getAsString()));
                }
                list.add(copy);
            }
        }
        Backend.sendJson(exchange, 200, Collections.singletonMap("video", list));
    }

    private void uploadSettings(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.Channel c = b.channels.get(p.get("channel_id"));
        if (c == null) {
            Backend.sendJson(exchange, 404, result("1", "Unknown channel"));
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("iv", b.iv);
        m.put("secret_key", b.secretKey);
        m.put("upload_service", c.uploadService);
        if ("FTP".equalsIgnoreCase(c.uploadService)) {
            m.put("ftp_ip", encrypt("127.0.0.1"));
            m.put("ftp_port", encrypt(String.valueOf(b.ftpPort())));
            m.put("ftp_user", encrypt(c.ftpUser));
            m.put("ftp_pwd", encrypt(c.ftpPassword));
        } else if ("S3".equalsIgnoreCase(c.uploadService)) {
            m.put("S3_HOST", encrypt("http://127.0.0.1:" + b.httpPort()));
            m.put("S3_ID", encrypt(c.s3Id));
            m.put("S3_KEY", encrypt(c.s3Key));
        }
        m.put("watermark_logo", b.link(c.watermarkLogo));
        m.put("watermark_status", c.watermarkStatus);
        Backend.sendJson(exchange, 200, m);
    }

    /** AES/CBC/PKCS5Padding with the data file's secret_key and iv (UTF-8 bytes), lowercase hex. */
    String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(b.secretKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(b.iv.getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte x : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- producer side -------------------------------------------------------------------------

    private Backend.QueueEntry entry(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.QueueEntry e = b.queue.get(String.valueOf(p.get("user_id")));
        if (e == null) {
            Backend.sendJson(exchange, 404, result("1", "That reporter has not asked to stream"));
        }
        return e;
    }

    /** POST /producer/live?user_id=U: a queued reporter goes live. */
    private void producerLive(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.QueueEntry e = entry(exchange, p);
        if (e == null) {
            return;
        }
        if (e.state != Backend.StreamState.QUEUED) {
            Backend.sendJson(exchange, 409, result("1", "The stream is " + e.state));
            return;
        }
        e.state = Backend.StreamState.LIVE;
        Backend.sendJson(exchange, 200, result("0", e.state.name()));
    }

    /** POST /producer/cancel?user_id=U: cancels before or after going live, as the entry stands. */
    private void producerCancel(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.QueueEntry e = entry(exchange, p);
        if (e == null) {
            return;
        }
        if (e.state == Backend.StreamState.QUEUED) {
            e.state = Backend.StreamState.CANCELLED_BEFORE_LIVE;
        } else if (e.state == Backend.StreamState.LIVE) {
            e.state = Backend.StreamState.CANCELLED_AFTER_LIVE;
        } else {
            Backend.sendJson(exchange, 409, result("1", "The stream is " + e.state));
            return;
        }
        Backend.sendJson(exchange, 200, result("0", e.state.name()));
    }

    /** POST /producer/comment?user_id=U&comment=TEXT: shown on the reporter's live screen. */
    private void producerComment(HttpExchange exchange, Map<String, String> p) throws IOException {
        Backend.QueueEntry e = entry(exchange, p);
        if (e == null) {
            return;
        }
        if (blank(p.get("comment"))) {
            Backend.sendJson(exchange, 400, result("1", "Empty comment"));
            return;
        }
        e.pendingComment = p.get("comment");
        Backend.sendJson(exchange, 200, result("0", "Comment sent"));
    }

    /** GET /producer/replies?user_id=U: the reporter's replies, oldest first. */
    private void producerReplies(HttpExchange exchange, Map<String, String> p) throws IOException {
        List<String> list = b.replies.getOrDefault(String.valueOf(p.get("user_id")), Collections.emptyList());
        synchronized (list) {
            Backend.sendJson(exchange, 200, Collections.singletonMap("replies", new ArrayList<>(list)));
        }
    }

    /** GET /producer/state: reporters' profiles, queue, messages, replies, contact requests. */
    private void producerState(HttpExchange exchange) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Map<String, Object>> reporters = new ArrayList<>();
        for (Backend.Reporter r : b.reporters.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", r.userId);
            m.put("status", r.status);
            m.put("name", r.name);
            m.put("last_name", r.lastName);
            m.put("mail", r.mail);
            m.put("phone", r.phone);
            m.put("channel_id", r.channelId);
            List<Map<String, Object>> msgs = new ArrayList<>();
            for (Backend.Message msg : own(r.userId)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", msg.id);
                item.put("msg", msg.msg);
                msgs.add(item);
            }
            m.put("messages", msgs);
            m.put("replies", b.replies.getOrDefault(r.userId, Collections.emptyList()));
            reporters.add(m);
        }
        out.put("reporters", reporters);
        List<Map<String, Object>> queue = new ArrayList<>();
        for (Backend.QueueEntry e : b.queue.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", e.userId);
            m.put("channel_id", e.channelId);
            m.put("state", e.state.name());
            m.put("stream_link", e.streamLink);
            m.put("pending_comment", e.pendingComment);
            m.put("last_stream_speed", e.lastStreamSpeed);
            m.put("request", e.request);
            queue.add(m);
        }
        out.put("queue", queue);
        out.put("contact_requests", b.contactRequests);
        out.put("profile_updates", b.profileUpdates);
        Backend.sendJson(exchange, 200, out);
    }
}
