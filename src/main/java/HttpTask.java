import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP connection thread
 */
public final class HttpTask implements Runnable
{
    /**
     * 0 idle, 1 GET, 2 POST. Fields are shared with the caller's thread without synchronization.
     */
    private int requestMode = 0;
    private boolean running = false;
    private String response = "";
    private String url = "";
    private String body = "";
    private boolean failed = false;
    
    /**
     * Thread run() method
     */
    public final void run()
    {
        running = true;        
        
        // With no request pending, this loop spins without sleeping until one is set.
        while ( running )
        {
            try
            {
                // Do something only if a request is pending
                if ( requestMode != 0 )
                {
                    // Perform the pending request
                    response = doRequest(requestMode);
                    
                    // A POST is followed by a GET to the same URL, and the GET's response replaces
                    // the POST response.
                    if ( requestMode == 2 )
                    {
                        requestMode = 1;
                        response = doRequest(requestMode);
                    }
                    
                    failed = false;
                    // Ends the loop, so each run() serves one request; a new request needs a new
                    // thread.
                    stop();
                }
            }
            catch (Exception e)
            {
                // Any error in either request sets failed and drops the pending request.
                failed = true;
                System.out.println("error at run() in HTTP\n" + e.toString());
                stop(); // Something went wrong, exit
            }
        }
    }
    
    /**
     * Stop thread
     */
    private void stop()
    {
        requestMode = 0;
        running = false;        
    }
    
    /**
     * Perform HTTP GET request
     * @param url HTTP URL
     */
    public final void get(String url)
    {
        failed = false;
        this.url = url;
        requestMode = 1;
    }
    
    /**
     * Perform HTTP POST request
     * @param url HTTP URL
     * @param body POST body
     */
    public final void post(String url, String body)
    {
        failed = false;
        this.url = url;
        this.body = body;
        requestMode = 2;
    }
    
    /**
     * Retrieve HTTP response
     * @return String response
     */
    public final String getResponse()
    {
        return response;
    }
    
    /**
     * Get HTTP failure status
     * @return Status
     */
    public final boolean isFailed()
    {
        return failed;
    }
    
    /**
     * Check if HTTP task is idle
     * @return Status
     */
    public final boolean isIdle()
    {
        if ( requestMode == 0 )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Perform HTTP request
     * @param type Request type (1 GET, otherwise POST)
     * @return Response body
     */
    private String doRequest(int type) throws IOException
    {
        HttpConnection hc = null;
        InputStream input = null;        
        OutputStream output = null;        
        String out = "";
        
        try
        {
            hc = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE);
            
            if ( type == 1 )
            {
                hc.setRequestMethod(HttpConnection.GET);
            }
            else
            {
                hc.setRequestMethod(HttpConnection.POST);
            }

            // Sent on both methods; the length and user agent only on POST.
            hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if ( type == 2 )
            {
                // Length and data are the body's bytes in the default encoding.
                byte[] bytes = this.body.getBytes();
                hc.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                hc.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");

                output = hc.openOutputStream();                    
                output.write(bytes, 0, bytes.length);
                output.flush();
            }

            int rc = hc.getResponseCode();
            
            // Any status other than 200 becomes an IOException, so run() marks the task failed.
            if (rc != HttpConnection.HTTP_OK)
            {
              throw new IOException("HTTP response code: " + rc);
            }

            input = hc.openInputStream();

            int len = (int) hc.getLength();
            ByteArrayOutputStream baos;
                
            if (len > 0)
            {
                int actual = 0;
                int bytesread = 0;
                byte [] data = new byte [len];

                // If the stream ends early, read returns -1 and the short read fails the request.
                while ((bytesread != len) && (actual != -1))
                {
                    actual = input.read(data, bytesread, len - bytesread);
                    bytesread += actual;
                }

                if (actual == -1)
                {
                    throw new IOException("Response shorter than its length");
                }

                out = new String(data);
            }
            else // No content length sent
            {
                baos = new ByteArrayOutputStream();
                int ch;

                while ((ch = input.read()) != -1)
                {
                    baos.write(ch);
                }

                out = new String(baos.toByteArray());
                baos.close();
            }
        }
        catch (ClassCastException e)
        {
            // Connector.open returned a non-HTTP connection for this URL scheme.
            throw new IllegalArgumentException("Not an HTTP URL");
        }
        finally
        {
            if (input != null)
            {
                input.close();
            }
            
            if ( output != null )
            {
                output.close();
            }

            if (hc != null)
            {
                hc.close();
            }
        }
        
        return out;
    }
}
