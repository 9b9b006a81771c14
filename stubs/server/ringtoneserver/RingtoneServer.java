/*
 * Stand-in for the ringtone server, computed from a data folder that holds one folder per
 * category (its audio files and ringtones.json) and one <folder>.png image per category:
 *   GET /Free_Ringtone.json   {"category":[{"catName","catImage","downloadUrl"}]}, names from the
 *                             folders with "_" shown as " "
 *   GET /images/<Cat_Name>.png the category's image
 *   GET /zips/<Cat_Name>.zip   the category folder zipped, its entries under "<Cat_Name>/"
 * Run alone: java stubs/server/ringtoneserver/RingtoneServer.java [port] [data folder]
 */
package ringtoneserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RingtoneServer {

    private final File data;

    private RingtoneServer(File data) {
        this.data = data;
    }

    /**
     * Serves the data folder on 127.0.0.1 at the port, on background threads.
     */
    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        RingtoneServer handler = new RingtoneServer(data);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Ringtone stub server on http://127.0.0.1:" + port + "/Free_Ringtone.json");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.equals("/Free_Ringtone.json")) {
            send(exchange, "application/json", categoryList(base).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/images/") && file(path.substring(8)).isFile()) {
            send(exchange, "image/png", Files.readAllBytes(file(path.substring(8)).toPath()));
        } else if (path.startsWith("/zips/") && path.endsWith(".zip")
                && file(path.substring(6, path.length() - 4)).isDirectory()) {
            send(exchange, "application/zip", zip(file(path.substring(6, path.length() - 4))));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private File file(String name) {
        return name.contains("/") || name.startsWith(".") ? new File(data, ".missing") : new File(data, name);
    }

    private String categoryList(String base) {
        File[] folders = data.listFiles(File::isDirectory);
        Arrays.sort(folders);
        StringBuilder json = new StringBuilder("{\"category\":[");
        for (File folder : folders) {
            String name = folder.getName();
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"catName\":\"").append(name.replace("_", " "))
                    .append("\",\"catImage\":\"").append(base).append("/images/").append(name).append(".png")
                    .append("\",\"downloadUrl\":\"").append(base).append("/zips/").append(name).append(".zip\"}");
        }
        return json.append("]}").toString();
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder.getName() + "/"));
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
