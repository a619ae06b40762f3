package saul.util;

import java.io.ByteArrayInputStream;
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
}
