// Stand-in for the app's server: serves the files of FOLDER, stores what is POSTed (multipart parts, plain bodies) there and answers "success". Run: java stubs/server/StubServer.java PORT FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class StubServer {

	/** 在localhost的port(0为任意空闲端口)上提供并存入dir, stop(0)停止 */
	public static HttpServer start(int port, File dir) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", x -> handle(x, dir));
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	private static void handle(HttpExchange x, File dir) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] out = null;
		if ("POST".equals(x.getRequestMethod())) {
			store(dir, path, x.getRequestHeaders().getFirst("Content-Type"), new String(x.getRequestBody().readAllBytes(), ISO_8859_1));
			out = "success".getBytes();
		} else if (new File(dir, path).isFile()) {
			out = Files.readAllBytes(new File(dir, path).toPath());
		}
		x.sendResponseHeaders(out == null ? 404 : 200, out == null || out.length == 0 ? -1 : out.length);
		if (out != null) {
			x.getResponseBody().write(out);
		}
		x.close();
	}

	// multipart各部分存为其文件名(无则字段名), 其它正文存为路径的最后一段
	private static void store(File dir, String path, String type, String body) throws IOException {
		int i = type == null ? -1 : type.indexOf("boundary=");
		if (i < 0) {
			save(dir, path.substring(path.lastIndexOf('/') + 1), body);
			return;
		}
		for (String part : body.split("--" + Pattern.quote(type.substring(i + 9)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(h, 0)));
			String name = null;
			while (m.find()) {
				name = m.group(1);
			}
			if (name != null) {
				save(dir, name, part.substring(h + 4, part.length() - 2));
			}
		}
	}

	private static void save(File dir, String name, String data) throws IOException {
		Files.write(new File(dir, name.isEmpty() ? "body" : name).toPath(), data.getBytes(ISO_8859_1));
	}
}
