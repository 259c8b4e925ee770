import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * HTTP requests against a server of the test's own on 127.0.0.1
 */
public final class HttpTaskTest
{
    private HttpServer server = null;
    private String posted = "";
    private String base = null;

    /**
     * Start the server: /echo keeps a POST body and answers a GET with it; anything else is 404
     */
    @Before
    public void startServer() throws Exception
    {
        Phone.boot();
        // Port 0 lets the system pick a free port, and base reads the port it gave.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            byte[] out = new byte[0];
            int status = 404;

            // Only /echo answers. Every other path gets 404 with no body.
            if ( exchange.getRequestURI().getPath().equals("/echo") )
            {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int c;

                // The request body is read in full, even for a GET, before the response is sent.
                while ( (c = in.read()) != -1 )
                {
                    body.write(c);
                }

                if ( exchange.getRequestMethod().equals("POST") )
                {
                    posted = body.toString();
                }

                // GET and POST both answer with the last posted body, so a POST's response shows
                // what arrived.
                out = ("body=" + posted).getBytes();
                status = 200;
            }

            // For HttpServer, a length of -1 means no body, while 0 would mean chunked.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream o = exchange.getResponseBody();
            o.write(out);
            o.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Stop the server
     */
    @After
    public void stopServer()
    {
        server.stop(0);
    }

    /**
     * Run a task on its own thread until it is idle
     * @param task Task with a request set
     */
    private static void run(HttpTask task) throws Exception
    {
        Thread thread = new Thread(task);
        thread.start();
        // join waits at most 5 s, and isIdle then shows whether the task finished in time.
        thread.join(5000);
        assertTrue(task.isIdle());
    }

    /**
     * A GET gives the body; a POST sends its whole body, non-ASCII too, then gives the GET's
     * response
     */
    @Test
    public void getAndPost() throws Exception
    {
        HttpTask task = new HttpTask();
        task.get(base + "/echo");
        assertFalse(task.isIdle());
        run(task);
        assertFalse(task.isFailed());
        // Nothing has been posted yet, so the response is just the prefix.
        assertEquals("body=", task.getResponse());
        task.post(base + "/echo", "score=12");
        run(task);
        assertFalse(task.isFailed());
        assertEquals("score=12", posted);
        assertEquals("body=score=12", task.getResponse());
        // With a non-ASCII body, posted must match exactly, so no byte may be dropped or cut off.
        task.post(base + "/echo", "name=\u00e9t\u00e9");
        run(task);
        assertEquals("name=\u00e9t\u00e9", posted);
    }

    /**
     * A status other than 200 fails the task
     */
    @Test
    public void statusOtherThan200Fails() throws Exception
    {
        HttpTask task = new HttpTask();
        // /missing gets a 404 from the server.
        task.get(base + "/missing");
        run(task);
        assertTrue(task.isFailed());
    }
}
