package com.zentero.framework.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Builds a body from a text parameter, a stream and a file, and prints its content type, its
 * length, the progress it reports and the body. Run it by name: mvn -q test -Dtest=MultipartExample
 */
public class MultipartExample {

    @Test
    public void print() throws Exception {
        File lFile = File.createTempFile("note", ".txt");
        lFile.deleteOnExit();
        Files.write(lFile.toPath(), "a file's text".getBytes());
        MultipartEntity lEntity = new MultipartEntity(
                (pCurrent, pTotal) -> System.out.println("progress " + pCurrent + " / " + pTotal));
        lEntity.addFile("note", lFile, "note.txt", "text/plain");
        lEntity.addParam("user", "Ash");
        lEntity.addStream("data", "data.bin", new ByteArrayInputStream("stream bytes".getBytes()),
                "application/octet-stream");
        System.out.println(lEntity.getContentType());
        System.out.println("Content-Length: " + lEntity.getContentLength());
        ByteArrayOutputStream lBody = new ByteArrayOutputStream();
        lEntity.writeTo(lBody);
        System.out.print(lBody);
    }
}
