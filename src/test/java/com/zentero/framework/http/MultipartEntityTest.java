package com.zentero.framework.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultipartEntityTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void writesBufferedPartsThenFilesThenEndBoundary() throws Exception {
        File lFile = _folder.newFile("photo.jpg");
        Files.write(lFile.toPath(), "FILE-BYTES".getBytes());
        List<int[]> lProgress = new ArrayList<int[]>();
        MultipartEntity lEntity = new MultipartEntity((pCurrent, pTotal) -> lProgress.add(new int[] {pCurrent, pTotal}));
        lEntity.addFile("photo", lFile, "photo.jpg", "image/jpeg");
        lEntity.addParam("name", "Ash");
        lEntity.addStream("log", "log.txt", new ByteArrayInputStream("STREAM".getBytes()), "text/plain");

        String lType = lEntity.getContentType().getValue();
        assertTrue(lType.startsWith("multipart/form-data; boundary="));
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
        assertEquals(lLength, lEntity.getContentLength());
        assertArrayEquals(new int[] {lLength, lLength}, lProgress.get(lProgress.size() - 1));

        ByteArrayOutputStream lAgain = new ByteArrayOutputStream();
        lEntity.writeTo(lAgain);
        assertArrayEquals(lOut.toByteArray(), lAgain.toByteArray());
        assertArrayEquals(lOut.toByteArray(), lEntity.getContent().readAllBytes());
    }

    @Test
    public void writeToThrowsWhenAFileIsMissing() {
        MultipartEntity lEntity = new MultipartEntity(null);
        lEntity.addFile("photo", new File(_folder.getRoot(), "gone.jpg"), "gone.jpg", "image/jpeg");
        try {
            lEntity.writeTo(new ByteArrayOutputStream());
            fail();
        } catch (Exception pE) {
            assertTrue(pE instanceof FileNotFoundException);
        }
    }
}
