/**
 * Stand-in for the speed-test configuration, host list and test hosts (part of the backend
 * replacement, see Backend), under /speedtest/: the client's position, the hosts of the data file
 * (all of them this server), a download endpoint sending N*N random bytes and an upload endpoint
 * counting what it reads.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SpeedtestEndpoint {

    private static final Pattern RANDOM = Pattern.compile("/speedtest/random(\\d+)x(\\d+)\\.jpg");

    private final Backend b;

    SpeedtestEndpoint(Backend backend) {
        this.b = backend;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher random = RANDOM.matcher(path);
        if (path.equals("/speedtest/speedtest-config.php")) {
            Backend.sendText(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings><client ip=\"127.0.0.1\" lat=\""
                    + b.speedtestLat + "\" lon=\"" + b.speedtestLon + "\"/></settings>\n");
        } else if (path.equals("/speedtest/speedtest-servers.php")) {
            String host = "127.0.0.1:" + b.httpPort();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings><servers>\n");
            for (Backend.SpeedtestHost h : b.speedtestHosts) {
                // Every host points at this server's own port, whatever its listed name, position
                // or id, rather than at a separate test server.
                xml.append("<server url=\"http://").append(host).append("/speedtest/upload.php\" lat=\"").append(h.lat)
                        .append("\" lon=\"").append(h.lon).append("\" name=\"").append(h.name)
                        .append("\" country=\"").append(h.country).append("\" cc=\"").append(h.cc)
                        .append("\" sponsor=\"").append(h.sponsor).append("\" id=\"").append(h.id)
                        .append("\" host=\"").append(host).append("\"/>\n");
            }
            xml.append("</servers></settings>\n");
            Backend.sendText(exchange, 200, "text/xml", xml.toString());
        } else if (random.matches()) {
            long size = Long.parseLong(random.group(1)) * Long.parseLong(random.group(2));
            byte[] block = new byte[65536];
            ThreadLocalRandom.current().nextBytes(block);
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                for (long left = size; left > 0; left -= block.length) {
                    out.write(block, 0, (int) Math.min(block.length, left));
                }
            } catch (IOException e) {
                // the client may stop reading once it has measured enough
            }
        } else if (path.equals("/speedtest/upload.php")) {
            long read = 0;
            byte[] buf = new byte[65536];
            InputStream in = exchange.getRequestBody();
            int n;
            while ((n = in.read(buf)) > 0) {
                read += n;
            }
            Backend.sendText(exchange, 200, "text/plain", "size=" + read);
        } else {
            Backend.sendText(exchange, 404, "text/plain", "not found");
        }
    }
}
