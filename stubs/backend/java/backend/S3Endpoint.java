/**
 * Stand-in for the S3 storage the app uploads to (part of the backend replacement, see Backend):
 * path-style requests under /IQ_Connect/BUCKET/KEY as the AWS Android SDK sends them to the endpoint
 * S3_HOST + "/IQ_Connect" - PUT object (plain or aws-chunked body), multipart upload (initiate,
 * upload part, complete, abort) and GET/HEAD object. Objects are stored as files under
 * Backend.s3Root/BUCKET/KEY. Signatures are not checked.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each request by method and query (uploads, uploadId, partNumber) to one S3 action,
 * reading the whole body into memory first and undoing aws-chunked framing. Multipart parts wait
 * in uploads, keyed by a random UUID, until complete joins them in part-number order and writes
 * one file through store.
 */
class S3Endpoint {

    static final String PREFIX = "/IQ_Connect/";

    private static class Upload {
        final String bucket;
        final String key;
        final Map<Integer, byte[]> parts = new TreeMap<>();

        Upload(String bucket, String key) {
            this.bucket = bucket;
            this.key = key;
        }
    }

    private final Backend b;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    S3Endpoint(Backend backend) {
        this.b = backend;
    }

    void handle(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring(PREFIX.length());
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        String key = slash < 0 ? "" : rest.substring(slash + 1);
        Map<String, String> q = new java.util.LinkedHashMap<>();
        Backend.parseForm(exchange.getRequestURI().getRawQuery(), q);
        String method = exchange.getRequestMethod();
        byte[] body = Backend.readAll(exchange.getRequestBody());
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            body = decodeChunks(body);
        }
        // A path without a key gets 200 with an empty body, where S3 would list the bucket for a
        // GET.
        if (bucket.isEmpty() || key.isEmpty()) {
            Backend.sendText(exchange, 200, "application/xml", "");
        } else if (method.equals("POST") && q.containsKey("uploads")) {
            String id = UUID.randomUUID().toString();
            uploads.put(id, new Upload(bucket, key));
            xml(exchange, "<InitiateMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Bucket>"
                    + esc(bucket) + "</Bucket><Key>" + esc(key) + "</Key><UploadId>" + id
                    + "</UploadId></InitiateMultipartUploadResult>");
        } else if (method.equals("PUT") && q.containsKey("uploadId")) {
            Upload u = uploads.get(q.get("uploadId"));
            if (u == null) {
                error(exchange, 404, "NoSuchUpload");
                return;
            }
            synchronized (u) {
                u.parts.put(Integer.parseInt(q.get("partNumber")), body);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            Backend.send(exchange, 200, "application/xml", new byte[0]);
        } else if (method.equals("POST") && q.containsKey("uploadId")) {
            Upload u = uploads.remove(q.get("uploadId"));
            if (u == null) {
                error(exchange, 404, "NoSuchUpload");
                return;
            }
            // The part list in the complete request's body is not read, so every stored part is
            // joined, unlike S3, which joins only the listed parts.
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            ByteArrayOutputStream md5s = new ByteArrayOutputStream();
            synchronized (u) {
                for (byte[] part : u.parts.values()) {
                    all.write(part);
                    md5s.write(md5(part));
                }
            }
            store(u.bucket, u.key, all.toByteArray());
            String etag = md5Hex(md5s.toByteArray()) + "-" + u.parts.size();
            xml(exchange, "<CompleteMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Location>"
                    + b.baseUrl() + "IQ_Connect/" + esc(u.bucket) + "/" + esc(u.key) + "</Location><Bucket>" + esc(u.bucket)
                    + "</Bucket><Key>" + esc(u.key) + "</Key><ETag>\"" + etag + "\"</ETag></CompleteMultipartUploadResult>");
        } else if (method.equals("DELETE") && q.containsKey("uploadId")) {
            // An unknown upload id still gets 204 here, where S3 answers NoSuchUpload.
            uploads.remove(q.get("uploadId"));
            Backend.send(exchange, 204, "application/xml", new byte[0]);
        } else if (method.equals("PUT")) {
            store(bucket, key, body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            Backend.send(exchange, 200, "application/xml", new byte[0]);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            File f = new File(new File(b.s3Root, bucket), key);
            if (!f.isFile()) {
                error(exchange, 404, "NoSuchKey");
                return;
            }
            // Range headers and the Content-Type sent with the upload are ignored: the whole
            // object comes back as application/octet-stream.
            byte[] data = Files.readAllBytes(f.toPath());
            exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
            Backend.send(exchange, 200, "application/octet-stream", data);
        } else if (method.equals("DELETE")) {
            new File(new File(b.s3Root, bucket), key).delete();
            Backend.send(exchange, 204, "application/xml", new byte[0]);
        } else {
            error(exchange, 405, "MethodNotAllowed");
        }
    }

    private void store(String bucket, String key, byte[] data) throws IOException {
        File f = new File(new File(b.s3Root, bucket), key);
        if (!f.getCanonicalPath().startsWith(b.s3Root.getCanonicalPath() + File.separator)) {
            throw new IOException("key outside the bucket: " + key);
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** aws-chunked: "HEXSIZE;chunk-signature=...\r\n" DATA "\r\n", ending with a chunk of size 0. */
    static byte[] decodeChunks(byte[] in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) {
                eol++;
            }
            String header = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            pos = eol + 2;
            if (size == 0) {
                break;
            }
            if (pos + size > in.length) {
                throw new IOException("truncated aws-chunked body");
            }
            out.write(in, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        Backend.sendText(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static void error(HttpExchange exchange, int code, String s3Code) throws IOException {
        Backend.sendText(exchange, code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>"
                + s3Code + "</Code><Message>" + s3Code + "</Message></Error>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte x : md5(data)) {
            hex.append(String.format(Locale.ROOT, "%02x", x));
        }
        return hex.toString();
    }
}
