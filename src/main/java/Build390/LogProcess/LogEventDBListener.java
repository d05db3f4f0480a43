package Build390.LogProcess;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;

/**
 * Sends every event to the log database listener of the library server at host:port, one line per
 * event: time, user, local host, CLIENT or SERVER, kind, title and message, separated by tabs.
 * With no host it does nothing. When the listener cannot be reached it stops trying, so the
 * program works the same without it.
 */
public class LogEventDBListener implements LogEventListener
{
    private static final int CONNECTTIMEOUT = 2000;
    private String host;
    private int port;
    /** true when the events come from a client program, false from a server */
    private boolean fromClient;
    private Socket connection = null;
    private PrintWriter out = null;
    private boolean unavailable = false;

    public LogEventDBListener(String tempHost, int tempPort, boolean tempFromClient)
    {
        host = tempHost;
        port = tempPort;
        fromClient = tempFromClient;
        unavailable = (host == null || host.trim().length() == 0);
    }

    public synchronized void handleLogEvent(LogEvent event)
    {
        if (unavailable)
        {
            return;
        }
        try
        {
            if (connection == null)
            {
                connection = new Socket();
                connection.connect(new InetSocketAddress(host, port), CONNECTTIMEOUT);
                out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            }
            String kind = event.getType() == LogEvent.PRIMARY ? "PRIMARY" : event.getType() == LogEvent.SECONDARY ? "SECONDARY" : "EXCEPTION";
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(event.getTime()) + "\t"
                        + System.getProperty("user.name") + "\t" + InetAddress.getLocalHost().getHostName() + "\t"
                        + (fromClient ? "CLIENT" : "SERVER") + "\t" + kind + "\t" + oneLine(event.getTitle()) + "\t"
                        + oneLine(event.getMessage()));
            out.flush();
            if (out.checkError())
            {
                throw new IOException("write failed");
            }
        }
        catch (IOException ioe)
        {
            unavailable = true;
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (IOException closeError)
            {
            }
            connection = null;
            out = null;
        }
    }

    private static String oneLine(String text)
    {
        return text == null ? "" : text.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }
}
