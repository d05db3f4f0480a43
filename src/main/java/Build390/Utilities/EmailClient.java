package Build390.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Vector;

/**
 * Sends a plain text mail over SMTP to the mail server named by the system properties
 * build390.smtp.host (default localhost) and build390.smtp.port (default 25). A failure is not
 * thrown: it is kept (getFailure) and shown by toString, as is the mail itself.
 */
public class EmailClient
{
	private String fromHost = "localhost";
	private String fromUserName = null;
	private Vector to = new Vector();
	private String subject = null;
	private StringBuffer content = new StringBuffer();
	private String result = "not sent";

	public void setMailFromHost(String host)
	{
		fromHost = host;
	}

	public void setMailFromUserName(String userName)
	{
		fromUserName = userName;
	}

	public void setMailToVector(Vector addresses)
	{
		to = addresses;
	}

	public void setSubject(String tempSubject)
	{
		subject = tempSubject;
	}

	public void addContent(String text)
	{
		content.append(text);
	}

	/** Sends the mail to every address; the outcome is kept for toString. */
	public void sendEmail()
	{
		String host = System.getProperty("build390.smtp.host", "localhost");
		// The default of 25 is also used when the property is not a number.
		int port = Integer.getInteger("build390.smtp.port", 25).intValue();
		try
		{
			Socket socket = new Socket(host, port);
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
				// The server greets with 220 before any command.
				reply(in, "220");
				command(in, out, "HELO " + fromHost, "250");
				command(in, out, "MAIL FROM:<" + fromUserName + ">", "250");
				for (int i = 0; i < to.size(); i++)
					command(in, out, "RCPT TO:<" + to.elementAt(i) + ">", "25");
				command(in, out, "DATA", "354");
				StringBuffer data = new StringBuffer();
				data.append("From: ").append(fromUserName).append("\r\nTo: ");
				for (int i = 0; i < to.size(); i++)
					data.append(i > 0 ? ", " : "").append(to.elementAt(i));
				data.append("\r\n");
				if (subject != null)
					data.append("Subject: ").append(subject).append("\r\n\r\n");
				// The limit -1 keeps trailing empty strings, so "a\n" gives "a" and "" and is sent
				// as "a\r\n\r\n". LF and CRLF both become CRLF.
				String[] lines = content.toString().split("\r?\n", -1);
				for (int i = 0; i < lines.length; i++)
					// a line that starts with a dot gets another (RFC 5321 4.5.2)
					data.append(lines[i].startsWith(".") ? "." : "").append(lines[i]).append("\r\n");
				// The data already ends in CRLF, so "." plus the CRLF that command adds forms the
				// end-of-data line.
				command(in, out, data.append(".").toString(), "250");
				command(in, out, "QUIT", "221");
				result = "sent to " + to + " through " + host + ":" + port;
			}
			finally
			{
				// Closed even when a reply throws.
				socket.close();
			}
		}
		catch (IOException ioe)
		{
			result = "not sent to " + to + " through " + host + ":" + port + ": " + ioe.getMessage();
		}
	}

	private void command(BufferedReader in, Writer out, String line, String expected) throws IOException
	{
		out.write(line + "\r\n");
		out.flush();
		reply(in, expected);
	}

	/** Reads a reply (its last line has a space after the code) and checks its code starts as expected. */
	private void reply(BufferedReader in, String expected) throws IOException
	{
		String line;
		do
		{
			line = in.readLine();
			if (line == null)
				throw new IOException("the mail server closed the connection");
		}
		while (line.length() > 3 && line.charAt(3) == '-');
		// Only the code prefix is compared, so one digit such as "2" accepts a whole class of
		// replies.
		if (!line.startsWith(expected))
			throw new IOException("the mail server answered " + line);
	}

	/** Why the last sendEmail failed, null when the mail was sent. */
	public String getFailure()
	{
		// result starts with "sent" only after a full send. Before any sendEmail it reads "not
		// sent", which is returned.
		return result.startsWith("sent") ? null : result;
	}

	public String toString()
	{
		return "From: " + fromUserName + "\nTo: " + to + "\nSubject: " + subject + "\n" + content + "\n(" + result + ")";
	}
}
