/*
 * Stand-in for the telnet library's TelnetWrapper, which no registry serves: only the members that
 * TelnetClient calls, handing the telnet protocol on to commons-net's TelnetClient.
 */
package de.mud.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetWrapper
{
	private final TelnetClient telnet = new TelnetClient();
	private String prompt;

	public void setPrompt(String prompt)
	{
		this.prompt = prompt;
	}

	/**
	 * Connects, then sends one empty line, so that the shell shows its prompt a second time.
	 */
	public void connect(String host, int port) throws IOException
	{
		telnet.connect(host, port);
		write("");
	}

	/**
	 * Reads until what was read ends with text; returns what came before it, CR LF handed on as
	 * "\n". What follows the match stays unread.
	 */
	public String waitfor(String text) throws IOException
	{
		InputStream in = telnet.getInputStream();
		StringBuilder read = new StringBuilder();
		while (!read.toString().endsWith(text))
		{
			int c = in.read();
			if (c < 0)
			{
				throw new IOException("Connection closed while waiting for " + text);
			}
			read.append((char) c);
		}
		read.setLength(read.length() - text.length());
		return read.toString().replace("\r\n", "\n");
	}

	/**
	 * Writes the command and a newline, then returns what came before the next prompt.
	 */
	public String send(String cmd) throws IOException
	{
		write(cmd);
		return waitfor(prompt);
	}

	public void disconnect() throws IOException
	{
		telnet.disconnect();
	}

	private void write(String line) throws IOException
	{
		OutputStream out = telnet.getOutputStream();
		out.write((line + "\n").getBytes());
		out.flush();
	}
}
