/*
 * STAND-IN: this is not a real network device. It stands in for a network router (such as
 * router-a.lab.example) that this machine does not have, so that the telnet code and its tests
 * can run against something. It serves a plain telnet command line on a TCP port of the
 * loopback address and answers commands from transcript files recorded by pme.CLICollector.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in router: a telnet command line on 127.0.0.1 that replays recorded command output.
 * <p>
 * The transcripts folder holds <code>_prompt.out</code> (the device prompt, e.g.
 * <code>router-a&gt;</code>) and one <code>&lt;command&gt;.out</code> file per command with its
 * output. <code>enable</code>, <code>exit</code> and <code>logout</code> are built in.
 */
public class TelnetDevice {
	final static private int IAC = 255;
	final static private int DONT = 254;
	final static private int DO = 253;
	final static private int WONT = 252;
	final static private int WILL = 251;
	final static private int SB = 250;
	final static private int SE = 240;
	final static private int OPT_ECHO = 1;
	final static private int OPT_SUPPRESS_GO_AHEAD = 3;

	final static private String CHARSET = "ISO-8859-1";

	private ServerSocket serverSocket;
	private File transcripts;
	private String password;
	private String enablePassword;
	private Thread acceptThread = null;
	// Open client connections, closed by close()
	private List clients = new ArrayList();

	/**
	 * Creates the device and binds its port on 127.0.0.1; call start() to serve.
	 *
	 * @param port The TCP port
	 * @param transcripts The folder with _prompt.out and the &lt;command&gt;.out files
	 * @param password The login password; null: no login password
	 * @param enablePassword The enable password; null: enable asks but takes anything
	 *
	 * @exception IOException Thrown if the port can't be bound.
	 */
	public TelnetDevice(int port, File transcripts, String password, String enablePassword)
		throws IOException {
		this.transcripts = transcripts;
		this.password = password;
		this.enablePassword = enablePassword;
		this.serverSocket = new ServerSocket();
		this.serverSocket.setReuseAddress(true);
		this.serverSocket.bind(
			new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
	}

	/**
	 * Starts accepting connections on a daemon thread; each connection is served on its own
	 * daemon thread.
	 */
	public synchronized void start() {
		if (this.acceptThread != null)
			return;
		this.acceptThread = new Thread("TelnetDevice accept") {
			public void run() {
				acceptLoop();
			}
		};
		this.acceptThread.setDaemon(true);
		this.acceptThread.start();
	}

	/**
	 * Stops the device: closes the listening socket and every open connection. On return the
	 * port is free to be bound again.
	 */
	public void close() {
		try {
			this.serverSocket.close();
		} catch (IOException e) {
		}
		// The socket is only let go once the thread blocked in accept() has left it, so wait
		// for that thread; otherwise a new device on the same port may fail to bind.
		Thread t;
		synchronized (this) {
			t = this.acceptThread;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this.clients) {
			for (int i = 0; i < this.clients.size(); i++) {
				try {
					((Socket)this.clients.get(i)).close();
				} catch (IOException e) {
				}
			}
			this.clients.clear();
		}
	}

	/**
	 * Runs the device until killed.
	 * <p>
	 * usage: java standin.TelnetDevice port transcript-dir [password [enable-password]]
	 *
	 * @param args port, transcript folder, optional password and enable password
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2 || args.length > 4) {
			System.err.println(
				"usage: java standin.TelnetDevice port transcript-dir [password [enable-password]]");
			System.exit(1);
		}
		int port = Integer.parseInt(args[0]);
		File dir = new File(args[1]);
		if (!dir.isDirectory()) {
			System.err.println(dir.getPath() + ": not a directory");
			System.exit(1);
		}
		String password = (args.length > 2) ? args[2] : null;
		String enablePassword = (args.length > 3) ? args[3] : null;
		TelnetDevice device = new TelnetDevice(port, dir, password, enablePassword);
		device.start();
		System.err.println("stand-in device " + dir.getPath() + " on 127.0.0.1:" + port);
		device.acceptThread.join();
	}

	private void acceptLoop() {
		while (!this.serverSocket.isClosed()) {
			final Socket client;
			try {
				client = this.serverSocket.accept();
			} catch (IOException e) {
				// Closed by close(), or a failed accept: stop serving.
				return;
			}
			synchronized (this.clients) {
				this.clients.add(client);
			}
			Thread t = new Thread("TelnetDevice " + client.getRemoteSocketAddress()) {
				public void run() {
					try {
						new Session(client).run();
					} catch (IOException e) {
						// The client went away.
					} finally {
						try {
							client.close();
						} catch (IOException e) {
						}
						synchronized (clients) {
							clients.remove(client);
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	// The prompt's base name from _prompt.out, without a trailing '>' or '#'.
	private String readBaseName() {
		String name;
		try {
			name = new String(
				Files.readAllBytes(new File(this.transcripts, "_prompt.out").toPath()), CHARSET);
		} catch (IOException e) {
			name = "Router";
		}
		name = name.trim();
		if (name.endsWith(">") || name.endsWith("#"))
			name = name.substring(0, name.length() - 1);
		return (name);
	}

	// One client connection.
	private class Session {
		private Socket socket;
		private InputStream in;
		private OutputStream out;
		private String baseName;
		private boolean enabled = false;
		// A line ended at CR: a LF or NUL straight after it is swallowed.
		private boolean afterCR = false;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.socket.setTcpNoDelay(true);
			this.in = new BufferedInputStream(socket.getInputStream());
			this.out = socket.getOutputStream();
			this.baseName = readBaseName();
		}

		void run() throws IOException {
			this.out.write(new byte[] {
				(byte)IAC, (byte)WILL, (byte)OPT_ECHO,
				(byte)IAC, (byte)WILL, (byte)OPT_SUPPRESS_GO_AHEAD});
			this.out.flush();
			if (password != null) {
				send("\r\nUser Access Verification\r\n\r\nPassword: ");
				String line = readLine();
				if (line == null)
					return;
				if (!line.equals(password)) {
					send("\r\n% Bad passwords\r\n");
					return;
				}
			}
			send("\r\n" + prompt());
			for (;;) {
				String line = readLine();
				if (line == null)
					return;
				// The whole line is echoed once it is complete.
				send(line + "\r\n");
				String command = line.trim();
				if (command.length() == 0) {
					send(prompt());
				} else if (command.equals("enable")) {
					send("Password: ");
					String given = readLine();
					if (given == null)
						return;
					if (enablePassword == null || given.equals(enablePassword)) {
						this.enabled = true;
					} else {
						send("\r\n% Access denied\r\n");
					}
					send("\r\n" + prompt());
				} else if (command.equals("exit") || command.equals("logout")) {
					return;
				} else {
					byte[] output = transcript(command);
					if (output == null) {
						send("% Invalid input detected at '^' marker.\r\n");
					} else {
						sendOutput(output);
					}
					send(prompt());
				}
			}
		}

		private String prompt() {
			return (baseName + (this.enabled ? "#" : ">"));
		}

		// The recorded output of a command, or null if there is none.
		private byte[] transcript(String command) {
			File file = new File(transcripts, command + ".out");
			if (!file.isFile())
				return (null);
			try {
				return (Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				return (null);
			}
		}

		// Sends recorded output: a bare LF goes as CR LF, a 255 byte as IAC IAC.
		private void sendOutput(byte[] output) throws IOException {
			ByteArrayOutputStream buf = new ByteArrayOutputStream(output.length + 64);
			for (int i = 0; i < output.length; i++) {
				int b = output[i] & 0xff;
				if (b == '\n' && (i == 0 || output[i - 1] != '\r'))
					buf.write('\r');
				if (b == IAC)
					buf.write(IAC);
				buf.write(b);
			}
			this.out.write(buf.toByteArray());
			this.out.flush();
		}

		private void send(String s) throws IOException {
			this.out.write(s.getBytes(CHARSET));
			this.out.flush();
		}

		// Reads one line, without its end (CR or LF), skipping telnet commands; null at the
		// end of the stream.
		private String readLine() throws IOException {
			StringBuffer line = new StringBuffer();
			for (;;) {
				int b = this.in.read();
				if (b < 0)
					return (null);
				if (b == IAC) {
					b = skipCommand();
					if (b < 0)
						return (null);
					if (b != IAC)
						continue;
					// IAC IAC: a data byte 255
				}
				if (this.afterCR) {
					this.afterCR = false;
					if (b == '\n' || b == 0)
						continue;
				}
				if (b == '\r') {
					this.afterCR = true;
					return (line.toString());
				}
				if (b == '\n')
					return (line.toString());
				line.append((char)b);
			}
		}

		// Skips the rest of a telnet command after IAC. Returns IAC for IAC IAC, 0 for any
		// other command, -1 at the end of the stream.
		private int skipCommand() throws IOException {
			int cmd = this.in.read();
			if (cmd < 0)
				return (-1);
			if (cmd == IAC)
				return (IAC);
			if (cmd == WILL || cmd == WONT || cmd == DO || cmd == DONT) {
				if (this.in.read() < 0)
					return (-1);
			} else if (cmd == SB) {
				// Up to IAC SE
				int b = this.in.read();
				for (;;) {
					if (b < 0)
						return (-1);
					if (b == IAC) {
						b = this.in.read();
						if (b == SE)
							break;
						if (b != IAC)
							continue;
					}
					b = this.in.read();
				}
			}
			return (0);
		}
	}
}
