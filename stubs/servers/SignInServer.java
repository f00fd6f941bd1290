/*
 * Stand-in for the sign-in (account) server, which cannot be had here: it refuses every
 * request with 401, whatever the user name, password or anything else it is sent, so no run or
 * test is ever signed in. RadarDataServer serves it at /httpauth/login.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class SignInServer implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"radar\"");
		exchange.sendResponseHeaders(401, -1);
		exchange.close();
	}
}
