import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server (not rebuilt). MainCanvas.submitScore sends each top score
 * as a GET whose query holds the encoded entry; the game reaches this server through the JVM's
 * http.proxyHost and http.proxyPort, which name this machine. Every request is kept and printed
 * as it came, and answered "OK".
 */
public final class ScoreServer implements HttpHandler
{
    private final HttpServer server;
    private final Vector received = new Vector();

    public ScoreServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    /** The queries received so far, oldest first. */
    public Vector received()
    {
        return received;
    }

    public void stop()
    {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String query = exchange.getRequestURI().getRawQuery();
        received.addElement(query);
        System.out.println("score received: " + exchange.getRequestURI());
        byte[] answer = "OK".getBytes("US-ASCII");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public static void main(String[] args) throws IOException
    {
        ScoreServer server = new ScoreServer(Integer.parseInt(args.length > 0 ? args[0] : "8099"));
        System.out.println("score server stand-in on 127.0.0.1:" + server.port());
    }
}
