/*
 * Checks MultipartEntity's wire format and its failure handling by writing bodies into memory. The
 * expected text fixes the layout. Each part opens with "--" and the boundary from the content
 * type. Text parameters carry text/plain with UTF-8, while stream and file parts carry their
 * filename, type and an 8bit transfer encoding. The body ends with the boundary followed by "--".
 * The failure cases show that a file is opened only when the body is written, while a stream is
 * read as soon as it is added.
 */
package com.zentero.framework.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultipartEntityTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the files
     * made here need no cleanup.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void writesBufferedPartsThenFilesThenEndBoundary() throws Exception {
        File lFile = _folder.newFile("photo.jpg");
        Files.write(lFile.toPath(), "FILE-BYTES".getBytes());
        List<int[]> lProgress = new ArrayList<int[]>();
        MultipartEntity lEntity = new MultipartEntity((pCurrent, pTotal) -> lProgress.add(new int[] {pCurrent, pTotal}));
        // The file is added first yet written last. Parameter and stream parts come out in the
        // order they were added, and file parts follow them.
        lEntity.addFile("photo", lFile, "photo.jpg", "image/jpeg");
        lEntity.addParam("name", "Ash");
        lEntity.addStream("log", "log.txt", new ByteArrayInputStream("STREAM".getBytes()), "text/plain");

        String lType = lEntity.getContentType().getValue();
        assertTrue(lType.startsWith("multipart/form-data; boundary="));
        // The boundary parameter is taken from the header and prefixed with "--", the form in
        // which it appears in the body.
        String lBoundary = "--" + lType.substring("multipart/form-data; boundary=".length());
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        lEntity.writeTo(lOut);
        assertEquals(lBoundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\nAsh\r\n"
                + lBoundary + "\r\nContent-Disposition: form-data; name=\"log\"; filename=\"log.txt\"\r\n"
                + "Content-Type: text/plain\r\nContent-Transfer-Encoding: 8bit\r\n\r\nSTREAM\r\n"
                + lBoundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\nContent-Transfer-Encoding: 8bit\r\n\r\nFILE-BYTES\r\n"
                + lBoundary + "--\r\n", lOut.toString());

        int lLength = lOut.size();
        // The reported length must equal the bytes actually written. The last progress call gives
        // that count as both current and total.
        assertEquals(lLength, lEntity.getContentLength());
        assertArrayEquals(new int[] {lLength, lLength}, lProgress.get(lProgress.size() - 1));

        // A second write and getContent both give identical bytes. So writing neither uses up the
        // buffered stream part nor a file.
        ByteArrayOutputStream lAgain = new ByteArrayOutputStream();
        lEntity.writeTo(lAgain);
        assertArrayEquals(lOut.toByteArray(), lAgain.toByteArray());
        assertArrayEquals(lOut.toByteArray(), lEntity.getContent().readAllBytes());
    }

    @Test
    public void writeToThrowsWhenAFileIsMissing() {
        // A null listener is accepted, and adding a missing file does not fail; only writing does.
        MultipartEntity lEntity = new MultipartEntity(null);
        lEntity.addFile("photo", new File(_folder.getRoot(), "gone.jpg"), "gone.jpg", "image/jpeg");
        try {
            lEntity.writeTo(new ByteArrayOutputStream());
            fail();
        } catch (Exception pE) {
            assertTrue(pE instanceof FileNotFoundException);
        }
    }

    @Test
    public void closesTheFileAndTheStreamWhenReadingOrWritingFails() throws Exception {
        File lFile = _folder.newFile("photo.jpg");
        Files.write(lFile.toPath(), "FILE-BYTES".getBytes());
        MultipartEntity lEntity = new MultipartEntity(null);
        lEntity.addFile("photo", lFile, "photo.jpg", "image/jpeg");
        // The connection drops inside the file's bytes, which come before the CRLF and end boundary.
        long lDropAt = lEntity.getContentLength() - 50;
        // Counts the bytes written and throws on the first one past lDropAt, like a connection
        // reset partway through the body.
        OutputStream lDropped = new OutputStream() {
            long _count;

            @Override
            public void write(int pByte) throws IOException {
                if (++_count > lDropAt) {
                    throw new IOException("Connection reset");
                }
            }
        };
        try {
            lEntity.writeTo(lDropped);
            fail();
        } catch (Exception pE) {
            assertTrue(pE instanceof IOException);
        }
        // On Linux, /proc/self/fd lists this process's open descriptors as links. If none resolves
        // to the file, writeTo closed it despite the failure.
        for (File lFd : new File("/proc/self/fd").listFiles()) {
            assertFalse(lFd.getCanonicalPath().equals(lFile.getCanonicalPath()));
        }

        // A one-element array lets the anonymous class record the close, since a captured local
        // must be effectively final.
        boolean[] lClosed = new boolean[1];
        InputStream lBroken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Read failed");
            }

            @Override
            public void close() {
                lClosed[0] = true;
            }
        };
        try {
            // addStream reads the stream at once, so the read failure surfaces here, and the
            // stream must still be closed.
            lEntity.addStream("log", "log.txt", lBroken, "text/plain");
            fail();
        } catch (Exception pE) {
            assertTrue(pE instanceof IOException);
        }
        assertTrue(lClosed[0]);
    }
}
