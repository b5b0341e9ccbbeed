// Stand-in for the batch admin server: prints each request body on its own line and answers 200 OK.
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class AdminStub {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println(new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes());
			exchange.close();
		});
		server.start();
	}
}
