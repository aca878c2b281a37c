// Stand-in for the remote search web service, which can't be had here: it answers both search
// endpoints that ConfigUrl names from a records file, on 127.0.0.1. JDK only, not part of the app.
// Start it from the project's root: java stubs/searchserver/SearchServer.java [port] [records file]
// (port 8080 and stubs/searchserver/records.tsv by default).

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchServer {
    static Path records;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        records = Path.of(args.length > 1 ? args[1] : "stubs/searchserver/records.tsv");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/SearchByRicecard_Wea_new2223", SearchServer::search);
        server.createContext("/SearchByRicecard_Wea_new2223_wea", SearchServer::search);
        server.start();
        System.out.println("Search server on http://127.0.0.1:" + port + "/ answering from " + records);
    }

    /**
     * Answers the records whose rice card or Aadhaar number is the posted Ricecard and, where
     * sec_id is posted, whose SECRETARIAT_CODE is that sec_id.
     */
    static void search(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String key = field(body, "Key"), secId = field(body, "sec_id"), number = field(body, "Ricecard");
        String answer;
        if (!exchange.getRequestMethod().equals("POST") || key == null || key.isEmpty() || number == null) {
            answer = "{\"status\":false,\"Msg\":\"Invalid Request\"}";
        } else {
            List<String> lines = Files.readAllLines(records, UTF_8);
            String[] columns = lines.get(0).split("\t");
            List<String> found = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                String[] values = line.split("\t", -1);
                if (line.isBlank() || !(values[0].equals(number) || values[1].equals(number))
                        || (secId != null && !values[2].equals(secId))) {
                    continue;
                }
                StringBuilder record = new StringBuilder("{");
                for (int i = 0; i < columns.length; i++) {
                    record.append(i > 0 ? "," : "").append(quote(columns[i])).append(':').append(quote(values[i]));
                }
                found.add(record.append('}').toString());
            }
            answer = found.isEmpty() ? "{\"status\":false,\"Msg\":\"No Data Found\"}"
                    : "{\"status\":true,\"Data\":[" + String.join(",", found) + "]}";
        }
        byte[] out = answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The string value of a top-level field of the posted JSON object, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
