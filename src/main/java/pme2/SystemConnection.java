package pme2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import saul.util.FileIO;

public class SystemConnection extends Connection {
    private String lastResponse = null;

    public SystemConnection() {
        super("", 0, "", "");
    }

    public String getResponse() {
        return lastResponse;
    }

    public boolean isConnected() {
        return true;
    }

    /**
    * Return prompt currently being used
    * @return prompt character(s)
    */
    public String getPrompt() {
        return "";
    }

    public void connect() throws Exception {
    }

	public void disconnect()  {
	}

	public void enable() throws Exception  {
	}

	/** will block until output available */
    public void send(String command) throws Exception  {
        Process p = Runtime.getRuntime().exec(command);
        final InputStream err = p.getErrorStream();
        // Standard error is read away on a thread of its own, so a command that writes much there
        // does not block on a full pipe while its output is read.
        new Thread() {
            public void run() {
                try {
                    FileIO.readByteArray(err);
                } catch (IOException e) {
                }
            }
        }.start();
        try {
    		OutputStream out = p.getOutputStream();
    		out.close();

            InputStream in = p.getInputStream();
            lastResponse = FileIO.readString(in);
    		in.close();
        } finally {
            p.destroy();
        }
    }
}
