package saul.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * <p>Title: TelnetSocket
 *
 * <p>Description: A minimal telnet client connection for driving a device's command line.
 * Text is read up to a prompt or a silence; every telnet option the device offers or asks for
 * is refused, so the connection stays a plain line-oriented text stream. Bytes are taken as
 * ISO-8859-1 characters both ways.
 */
public class TelnetSocket {
	// Telnet command bytes (RFC 854)
	final static private int IAC = 255;
	final static private int DONT = 254;
	final static private int DO = 253;
	final static private int WONT = 252;
	final static private int WILL = 251;
	final static private int SB = 250;
	final static private int SE = 240;

	// States of the telnet byte parser; the state lasts across reads, so a sequence split
	// between two reads is still understood.
	final static private int STATE_DATA = 0;
	final static private int STATE_IAC = 1;
	final static private int STATE_OPTION = 2;
	final static private int STATE_SB = 3;
	final static private int STATE_SB_IAC = 4;

	final static private String CHARSET = "ISO-8859-1";

	private Socket socket;
	private InputStream in;
	private OutputStream rawOut;
	private PrintStream out;

	private int state = STATE_DATA;
	// The WILL/WONT/DO/DONT byte whose option byte is awaited.
	private int verb = 0;
	// A CR whose meaning depends on the next byte: LF after it makes a single LF.
	private boolean pendingCR = false;
	private String prompt = null;

	/**
	 * Opens a telnet connection.
	 *
	 * @param host The host name or address
	 * @param port The TCP port, usually 23
	 *
	 * @exception java.net.UnknownHostException Thrown if the host name can't be resolved.
	 * @exception IOException Thrown if the connection can't be made.
	 */
	public TelnetSocket(String host, int port) throws IOException {
		this.socket = new Socket(host, port);
		this.socket.setTcpNoDelay(true);
		this.in = new BufferedInputStream(this.socket.getInputStream());
		this.rawOut = this.socket.getOutputStream();
		// Lines end with CR LF as telnet wants; a line and its end go out in one write, and
		// the LF in it makes the stream flush.
		this.out = new PrintStream(this.rawOut, true, CHARSET) {
			public void println() {
				print("\r\n");
			}

			public void println(String s) {
				print(s + "\r\n");
			}
		};
	}

	/**
	 * Returns the stream to send text to the device. Its println() and println(String) end
	 * the line with CR LF, and it flushes at each line end. The same stream is returned on
	 * every call.
	 *
	 * @return The autoflushing PrintStream over the socket
	 */
	public PrintStream getOutputStream() {
		return (this.out);
	}

	/**
	 * Reads what the device sends, as text, until a prompt, a silence, a time limit or the end
	 * of the stream.
	 * <p>
	 * Telnet commands are taken out of the text: an offer (IAC WILL x) is answered with
	 * IAC DONT x, a request (IAC DO x) with IAC WONT x, IAC WONT and IAC DONT get no answer,
	 * a subnegotiation IAC SB ... IAC SE is skipped, and IAC IAC is the data byte 255. CR LF
	 * becomes LF, NUL bytes are dropped, and a CR before anything else stays a CR. Only the
	 * bytes left as text count as data below.
	 *
	 * @param quietWait Once data has come, a silence (no bytes at all) of this many
	 *        milliseconds ends the read.
	 * @param firstWait How many milliseconds to wait for the first data; if none comes in that
	 *        time, "" is returned.
	 * @param prompt If not empty, the read ends as soon as the text read (with all the data
	 *        received so far used up) ends with this string; the prompt is then left out of
	 *        the returned text, though {@link #getPrompt()} includes it. "" or null: no prompt.
	 * @param maxWait If more than 0, the whole read ends after this many milliseconds even if
	 *        data is still coming (it also cuts firstWait short). 0: no bound.
	 *
	 * @return The text read, with LF line ends; "" if nothing came
	 *
	 * @exception IOException Thrown if an IO error occurs.
	 */
	public String readToPrompt(int quietWait, int firstWait, String prompt, int maxWait)
		throws IOException {
		StringBuffer text = new StringBuffer();
		boolean onPrompt = false;
		long start = now();
		long deadline = (maxWait > 0) ? start + maxWait : Long.MAX_VALUE;
		long firstDeadline = start + firstWait;
		long quietDeadline = 0;
		for (;;) {
			long now = now();
			if (now >= deadline) {
				break;
			}
			long until;
			if (text.length() == 0) {
				until = Math.min(firstDeadline, deadline);
			} else {
				until = Math.min(quietDeadline, deadline);
			}
			// Bytes already received mean the device was not silent.
			if (until <= now && this.in.available() == 0) {
				break;
			}
			// setSoTimeout(0) would wait forever, so wait at least 1 ms.
			this.socket.setSoTimeout((int)Math.max(1, Math.min(until - now, Integer.MAX_VALUE)));
			int b;
			try {
				b = this.in.read();
			} catch (SocketTimeoutException e) {
				break;
			}
			if (b < 0) {
				// End of the stream: a held-back CR is text after all.
				if (this.pendingCR) {
					text.append('\r');
					this.pendingCR = false;
				}
				break;
			}
			handleByte(b, text);
			// Once data has come, every byte received (telnet commands too) restarts the
			// silence.
			if (text.length() > 0) {
				quietDeadline = now() + quietWait;
			}
			// The prompt is checked when the bytes received so far are used up, so that a
			// prompt-like string inside a longer reply does not end the read.
			if (prompt != null && prompt.length() > 0 && !this.pendingCR
				&& text.toString().endsWith(prompt) && this.in.available() == 0) {
				onPrompt = true;
				break;
			}
		}
		if (text.length() > 0) {
			int eol = text.lastIndexOf("\n");
			this.prompt = text.substring(eol + 1);
		}
		if (onPrompt) {
			text.setLength(text.length() - prompt.length());
		}
		return (text.toString());
	}

	/**
	 * Reads what the device sends until a silence or the end of the stream, with no prompt and
	 * no bound on the whole read. Same as readToPrompt(quietWait, firstWait, "", 0).
	 *
	 * @param quietWait Once data has come, a silence of this many milliseconds ends the read.
	 * @param firstWait How many milliseconds to wait for the first data; if none comes in that
	 *        time, "" is returned.
	 *
	 * @return The text read, with LF line ends; "" if nothing came
	 *
	 * @exception IOException Thrown if an IO error occurs.
	 */
	public String readToPrompt(int quietWait, int firstWait) throws IOException {
		return (readToPrompt(quietWait, firstWait, "", 0));
	}

	/**
	 * Returns the last, unfinished line read: the text after the last newline of the last read
	 * that got any data, such as "Password: " or "router-a&gt;".
	 *
	 * @return The prompt; "" if that read ended with a newline; null before any data was read
	 */
	public String getPrompt() {
		return (this.prompt);
	}

	/**
	 * Returns the underlying socket.
	 *
	 * @return The Socket
	 */
	public Socket getSocket() {
		return (this.socket);
	}

	/**
	 * Closes the connection.
	 *
	 * @exception IOException Thrown if an IO error occurs.
	 */
	public void close() throws IOException {
		this.socket.close();
	}

	// Feeds one received byte through the telnet parser, appending any text to buf.
	private void handleByte(int b, StringBuffer buf) throws IOException {
		switch (this.state) {
		case STATE_IAC:
			this.state = STATE_DATA;
			if (b == IAC) {
				addText(IAC, buf);
			} else if (b == WILL || b == WONT || b == DO || b == DONT) {
				this.verb = b;
				this.state = STATE_OPTION;
			} else if (b == SB) {
				this.state = STATE_SB;
			}
			// Any other command (NOP, GA, ...) carries no option and is ignored.
			return;
		case STATE_OPTION:
			this.state = STATE_DATA;
			if (this.verb == WILL) {
				answer(DONT, b);
			} else if (this.verb == DO) {
				answer(WONT, b);
			}
			return;
		case STATE_SB:
			if (b == IAC)
				this.state = STATE_SB_IAC;
			return;
		case STATE_SB_IAC:
			// IAC SE ends the subnegotiation; IAC IAC inside it is a data byte of it.
			this.state = (b == SE) ? STATE_DATA : STATE_SB;
			return;
		default:
			if (b == IAC) {
				this.state = STATE_IAC;
				return;
			}
			addText(b, buf);
		}
	}

	// Appends a data byte to buf, turning CR LF into LF and dropping NUL. A CR is held back
	// until the next byte shows what it is, even into the next read.
	private void addText(int b, StringBuffer buf) {
		if (this.pendingCR) {
			this.pendingCR = false;
			if (b == '\n') {
				buf.append('\n');
				return;
			}
			buf.append('\r');
		}
		if (b == '\r') {
			this.pendingCR = true;
		} else if (b != 0) {
			buf.append((char)b);
		}
	}

	// Refuses a telnet option.
	private void answer(int reply, int option) throws IOException {
		synchronized (this.out) {
			this.rawOut.write(new byte[] {(byte)IAC, (byte)reply, (byte)option});
			this.rawOut.flush();
		}
	}

	// A millisecond clock that does not jump with the time of day.
	private static long now() {
		return (System.nanoTime() / 1000000);
	}
}
