// Stand-in for the land-record server that MainActivity's URLs name, which can't be reached from here:
// a program on the JDK's HTTP server that serves the levels and plot records of land-records.tsv.
// MainActivity's URLs stay as written; runs and tests point http.proxyHost/http.proxyPort at it.
package landrecords;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandRecordServer {

    /** Starts on loopback at port (0 for any free one), serving stubs/server/land-records.tsv. */
    public static HttpServer start(int port) throws IOException {
        final List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/land-records.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", 2));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/bhunakshaweb/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String page = null;
                if (path.equals("/bhunakshaweb/")) {
                    page = select(rows, 1, "");
                } else if (path.equals("/bhunakshaweb/ScalarDatahandler") && "2".equals(query.get("OP"))) {
                    page = select(rows, Integer.parseInt(query.get("level")), query.get("selections"));
                } else if (path.equals("/bhunakshaweb/ScalarDatahandler") && "5".equals(query.get("OP"))) {
                    page = record(rows, query.get("vsrno"), query.get("plotno"));
                }
                byte[] body = (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** The rows of the given level whose chain, less its last code, is selections. */
    private static String select(List<String[]> rows, int level, String selections) {
        StringBuilder html = new StringBuilder("<html><body><select id=\"level_" + level + "\">");
        for (String[] row : rows) {
            String[] codes = row[0].split(",");
            int last = row[0].lastIndexOf(',');
            if (codes.length == level && row[0].substring(0, Math.max(last, 0)).equals(selections)) {
                html.append("<option value=\"").append(escape(codes[level - 1])).append("\">")
                        .append(escape(row[1])).append("</option>");
            }
        }
        return html.append("</select></body></html>").toString();
    }

    private static String record(List<String[]> rows, String village, String plot) {
        for (String[] row : rows) {
            String[] codes = row[0].split(",");
            if (codes.length == 6 && codes[4].equals(village) && codes[5].equals(plot)) {
                return "<html><body><h3>Village " + escape(village) + ", plot " + escape(plot) + "</h3><p>"
                        + escape(row[1]) + "</p></body></html>";
            }
        }
        return "<html><body><p>No record of plot " + escape(plot) + " in village " + escape(village)
                + ".</p></body></html>";
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8"));
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** java stubs/server/landrecords/LandRecordServer.java PORT, from the project's root. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Land-record server stand-in on " + server.getAddress());
    }
}
