package saul.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: FileIO
 *
 * <p>Description: Basic file input-output.
 */
public class FileIO {
	// The increment for the byte array buffer:
	final static public int BUFFER_SIZE = 2;

	/**
	 * Returns a byte array from an InputStream.
	 *
	 * @param inputStream An open InputStream
	 *
	 * @return A byte array
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public byte[] readByteArray(InputStream inputStream)
		throws IOException {
		List bufferList = new ArrayList();
		int size = 0;
		for (;;) {
			// Each read fills a fresh BUFFER_SIZE chunk; a short read is kept whole, so the
			// loop only ends at the end of the stream.
			byte[] buffer = new byte[BUFFER_SIZE];
			int n = inputStream.read(buffer);
			if (n < 0) {
				byte[] array = new byte[size];
				int offset = 0;
				for (int i = 0; i < bufferList.size(); i++) {
					byte[] chunk = (byte[])bufferList.get(i);
					System.arraycopy(chunk, 0, array, offset, chunk.length);
					offset += chunk.length;
				}
				return (array);
			}
			// Add the bytes read to the list
			byte[] chunk = new byte[n];
			System.arraycopy(buffer, 0, chunk, 0, n);
			bufferList.add(chunk);
			size += n;
		}
	}

	/**
	 * Returns a byte array from a file.
	 *
	 * @param file A File object
	 *
	 * @return A byte array
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public byte[] readByteArray(File file) throws IOException {
		InputStream inputStream = new FileInputStream(file);
		byte[] array = readByteArray(inputStream);
		// Closes the stream this method opened.
		inputStream.close();
		return (array);
	}

	/**
	 * Returns a byte array from a file.
	 *
	 * @param filename The name of the file
	 *
	 * @return A byte array
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public byte[] readByteArray(String filename) throws IOException {
		InputStream inputStream = new FileInputStream(filename);
		byte[] array = readByteArray(inputStream);
		inputStream.close();
		return (array);
	}

	/**
	 * Returns a byte array from a URL.
	 *
	 * @param url A URL
	 *
	 * @return A byte array
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public byte[] readByteArray(URL url) throws IOException {
		// The connection is opened here and closed after reading.
		InputStream inputStream = url.openStream();
		byte[] array = readByteArray(inputStream);
		inputStream.close();
		return (array);
	}

	/**
	 * Returns a string from a file.
	 *
	 * @param filename The complete name of the file
	 * @param crLf2Lf True: convert CR-LF to LF
	 *
	 * @return A string from the file
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public String readString(String filename, boolean crLf2Lf)
		throws IOException {
		// Check if any translation:
		if (!crLf2Lf)
			return (new String(readByteArray(filename)));
		char[] chars =
			(new String(readByteArray(filename)))
			.toCharArray();
		// The output is never longer than the input, so the input length is enough; index counts
		// the kept characters.
		char[] newChars = new char[chars.length];
		int index = 0;
		for (int i = 0; i < chars.length; i++) {
			// Only a CR directly followed by LF is dropped; a lone CR or one at the very end
			// stays, so a CR LF b CR c becomes a LF b CR c.
			if (chars[i] == '\r' && (i + 1) < chars.length
				&& chars[i + 1] == '\n') {
				// Drop the CR
			} else {
				newChars[index++] = chars[i];
			}
		}
		return (new String(newChars, 0, index));
	}

	/**
	 * Returns a string from an InputStream.
	 *
	 * @param inputStream An open InputStream
	 *
	 * @return A string from the InputStream
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public String readString(InputStream inputStream) throws IOException {
		// Bytes are decoded with the platform default charset.
		return (new String(readByteArray(inputStream)));
	}

	/**
	 * Returns a string from a file.
	 *
	 * @param file A File object
	 *
	 * @return A string from the file
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public String readString(File file) throws IOException {
		return (new String(readByteArray(file)));
	}

	/**
	 * Returns a string from a file.
	 *
	 * @param filename The complete name of the file
	 *
	 * @return A string from the file
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public String readString(String filename) throws IOException {
		return (new String(readByteArray(filename)));
	}

	/**
	 * Returns a string from a URL
	 *
	 * @param url A URL
	 *
	 * @return A string from the URL
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public String readString(URL url) throws IOException {
		return (new String(readByteArray(url)));
	}

	/**
	 * Writes a byte array to an OuputStream.
	 *
	 * @param outputStream A open OuputStream.
	 * @param array The byte array to write.
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public void write(OutputStream outputStream, byte[] array)
		throws IOException {
		outputStream.write(array);
	}

	/**
	 * Writes a byte array to an File.
	 *
	 * @param file The File object to write
	 * @param array The byte array to write.
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public void write(File file, byte[] array) throws IOException {
		// FileOutputStream creates the file or truncates an existing one.
		OutputStream outputStream = new FileOutputStream(file);
		outputStream.write(array);
		outputStream.close();
	}

	/**
	 * Write a byte array to a file.
	 *
	 * @param filename The name of the file
	 * @param array The byte array
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public void write(String filename, byte[] array) throws IOException {
		OutputStream outputStream = new FileOutputStream(filename);
		outputStream.write(array);
		outputStream.close();
	}

	/**
	 * Write a string to an OutputStream.
	 *
	 * @param outputStream The OutputStream
	 * @param string The string.
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */
	static public void write(OutputStream outputStream, String string)
		throws IOException {
		// Encodes with the platform default charset, matching the readString methods.
		outputStream.write(string.getBytes());
	}

	/**
	 * Write a string to a file.
	 *
	 * @param file The File object
	 * @param string The string.
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */

	static public void write(File file, String string) throws IOException {
		OutputStream outputStream = new FileOutputStream(file);
		outputStream.write(string.getBytes());
		outputStream.close();
	}

	/**
	 * Write a string to a file.
	 *
	 * @param filename The name of the file
	 * @param string The string.
	 *
	 * @exception IOException Thrown if and IO error occurs.
	 */

	static public void write(String filename, String string)
		throws IOException {
		OutputStream outputStream = new FileOutputStream(filename);
		outputStream.write(string.getBytes());
		outputStream.close();
	}

	/**
	 * Returns the extension of a file name: the text after its last '.', or "" when there is
	 * none.
	 *
	 * @param name The file name
	 *
	 * @return The extension, without the '.'
	 */
	static public String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return "";
		return (name.substring(dot + 1));
	}

	/**
	 * Returns the extension of a file's name.
	 *
	 * @param file A File object
	 *
	 * @return The extension, without the '.'
	 */
	static public String getExtension(File file) {
		return (getExtension(file.getName()));
	}

	// Test driver: java FileIO input output
	public static void main(String[] argv) throws IOException {
		if (argv.length != 2) {
			System.err.println("usage: java FileIO input-file output-file");
			System.exit(1);
		}
		// Copies through a String, so the bytes are decoded and re-encoded with the default
		// charset.
		write(argv[1], readString(argv[0]));
	}
}
