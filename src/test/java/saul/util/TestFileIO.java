package saul.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;

import junit.framework.TestCase;

public class TestFileIO extends TestCase {
    public TestFileIO(String name) {
        super(name);
    }

    public void testReadString_shortReads() throws Exception {
        // A stream whose first read returns fewer bytes than asked, as a command's output does
        // when it pauses, is still read to its end.
        SequenceInputStream in = new SequenceInputStream(
                new ByteArrayInputStream("abc".getBytes()), new ByteArrayInputStream("defgh".getBytes()));
        assertEquals("abcdefgh", FileIO.readString(in));
    }

    public void testReadString_closesTheFile() throws Exception {
        // Each readString that opens a file closes it again: no file handle stays open.
        File file = File.createTempFile("fileio", ".txt");
        file.deleteOnExit();
        FileIO.write(file, "a\r\nb");
        int before = new File("/proc/self/fd").list().length;
        assertEquals("a\r\nb", FileIO.readString(file));
        assertEquals("a\r\nb", FileIO.readString(file.getPath()));
        assertEquals("a\nb", FileIO.readString(file.getPath(), true));
        assertEquals("a\r\nb", FileIO.readString(file.getPath(), false));
        assertEquals(before, new File("/proc/self/fd").list().length);
    }
}
