package com.zentero.framework.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import com.zentero.framework.LogUtil;

/**
 * Text and stream parts are serialized into _buffer when they are added, but file parts are only
 * recorded and read in writeTo. On the wire, every buffered part therefore comes before every file
 * part, whatever order the add calls were made in.
 */
final class MultipartEntity implements HttpEntity {
    /** The Constant CRLF_BYTES. */
    private static final byte[] CRLF_BYTES = "\r\n".getBytes();

    /** The Constant CONTENT_ENCODING_BYTES. */
    private static final byte[] CONTENT_ENCODING_BYTES = "Content-Transfer-Encoding: 8bit\r\n".getBytes();

    /** The _buffer. */
    private ByteArrayOutputStream _buffer = new ByteArrayOutputStream();

    /** The _file params. */
    private List<FileParam> _fileParams = new ArrayList<FileParam>();

    /** The _boundary. */
    private String _boundary = UUID.randomUUID().toString();

    /** The _boundary line. */
    private byte[] _boundaryLine = ("--" + _boundary + "\r\n").getBytes();

    /** The _end boundary line. */
    private byte[] _endBoundaryLine = ("--" + _boundary + "--\r\n").getBytes();

    /** The _progress listener. */
    private ProgressListener _progressListener;

    /** The _current bytes. */
    private int _currentBytes;

    /** The _total bytes. */
    private int _totalBytes;

    /**
     * Instantiates a new multipart entity.
     *
     * @param pProgressListener
     *            the listener
     */
    MultipartEntity(ProgressListener pProgressListener) {
        _progressListener = pProgressListener;
    }

    /**
     * Adds the progress.
     *
     * @param pByteCount
     *            the bytes count
     */
    private void addProgress(int pByteCount) {
        // The count is cumulative across one writeTo call. The total was fixed from
        // getContentLength before any byte was written.
        _currentBytes += pByteCount;
        if (_progressListener != null) {
            _progressListener.sendRequestProgressMessage(_currentBytes, _totalBytes);
        }
    }

    /**
     * Content type header.
     *
     * @param pValue
     *            the value
     * @return the byte[]
     */
    private static byte[] contentTypeHeader(String pValue) {
        return ("Content-Type: " + pValue + "\r\n").getBytes();
    }

    /**
     * Content disposition header.
     *
     * @param pName
     *            the name
     * @param pFilename
     *            the filename
     * @return the byte[]
     */
    private static byte[] contentDispositionHeader(String pName, String pFilename) {
        // Every header line built here ends in CRLF. The caller adds the blank CRLF line that
        // separates the headers from the body.
        return ("Content-Disposition: form-data; name=\"" + pName + "\"; filename=\"" + pFilename + "\"\r\n")
                        .getBytes();
    }

    /**
     * Adds the file.
     *
     * @param pName
     *            the name
     * @param pFile
     *            the file
     * @param pFileName
     *            the file name
     * @param pContentType
     *            the content type
     */
    final void addFile(String pName, File pFile, String pFileName, String pContentType) {
        // Only the File reference is kept. Its length is read in getContentLength and its bytes in
        // writeTo, so the file has to exist and stay unchanged until the entity is written.
        _fileParams.add(new FileParam(pName, pFile, pFileName, pContentType));
    }

    /**
     * Adds a text parameter.
     *
     * @param pName
     *            the name
     * @param pValue
     *            the value
     */
    final void addParam(String pName, String pValue) {
        // Part layout: boundary line, disposition, content type, blank line, value, then CRLF. The
        // next part's boundary line follows directly.
        try {
            _buffer.write(_boundaryLine);
            _buffer.write(("Content-Disposition: form-data; name=\"" + pName + "\"\r\n").getBytes());
            _buffer.write(contentTypeHeader("text/plain; charset=UTF-8"));
            _buffer.write(CRLF_BYTES);
            _buffer.write(pValue.getBytes());
            _buffer.write(CRLF_BYTES);
        } catch (IOException pE) {
            // An IOException is only logged here, and the part may be left half written in
            // _buffer.
            LogUtil.error("HttpMultipartEntity", "addParam to RequestParamBufferStream exception", pE);
        }
    }

    /**
     * Adds the stream.
     *
     * @param pName
     *            the name
     * @param pFileName
     *            the file name
     * @param pInputStream
     *            the input stream
     * @param pContentType
     *            the content type
     */
    final void addStream(String pName, String pFileName, InputStream pInputStream, String pContentType) {
        // The whole stream is copied into memory now, so its bytes count towards _buffer.size()
        // and not towards _fileParams.
        try {
            _buffer.write(_boundaryLine);
            _buffer.write(contentDispositionHeader(pName, pFileName));
            _buffer.write(contentTypeHeader(pContentType));
            _buffer.write(CONTENT_ENCODING_BYTES);
            _buffer.write(CRLF_BYTES);
            int lByteCount;
            byte[] lBytes = new byte[4096];
            while ((lByteCount = pInputStream.read(lBytes)) != -1) {
                _buffer.write(lBytes, 0, lByteCount);
            }
            _buffer.write(CRLF_BYTES);
            _buffer.flush();
        } catch (Throwable pE) {
            // Any failure, including a checked IOException, is rethrown unchanged without being
            // declared.
            throw sneakyThrow(pE);
        } finally {
            try {
                // The stream is closed whether the read succeeded or failed. A close failure is
                // logged and does not fail the add.
                pInputStream.close();
            } catch (IOException pE) {
                LogUtil.warn("HttpMultipartEntity", "Cannot close input stream", pE);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#consumeContent()
     */
    @Override
    public final void consumeContent() {}

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#getContent()
     */
    @Override
    public final InputStream getContent() {
        ByteArrayOutputStream lOS = new ByteArrayOutputStream();
        writeTo(lOS);
        return new ByteArrayInputStream(lOS.toByteArray());
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#getContentEncoding()
     */
    @Override
    public final Header getContentEncoding() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#getContentLength()
     */
    @Override
    public final long getContentLength() {
        // Length = buffered parts + for each file (header + file bytes + CRLF) + end boundary.
        // Example: 300 buffered bytes and one 1000-byte file with a 120-byte header give 300 + 120
        // + 1000 + 2 + 42 = 1464. The end boundary is "--" + 36-char UUID + "--\r\n", which is 42
        // bytes.
        long length = _buffer.size();
        Iterator<FileParam> i = _fileParams.iterator();
        while (i.hasNext()) {
            FileParam lFileParam = i.next();
            long lParamLength = lFileParam.header.length + (lFileParam.file.length() + CRLF_BYTES.length);
            // A negative value returns -1, which HttpEntity treats as an unknown length.
            if (lParamLength < 0L) {
                LogUtil.log("HttpMultipartEntity", "get FileParam length failed.");
                return -1L;
            }
            length += lParamLength;
        }
        return _endBoundaryLine.length + length;
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#getContentType()
     */
    @Override
    public final Header getContentType() {
        // This boundary must be the same one used in _boundaryLine and _endBoundaryLine, or the
        // server cannot split the parts.
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + _boundary);
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#isChunked()
     */
    public final boolean isChunked() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#isRepeatable()
     */
    @Override
    public final boolean isRepeatable() {
        // Writing again is possible because _buffer.writeTo does not consume the buffer and each
        // file is reopened on every writeTo.
        return true;
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#isStreaming()
     */
    public final boolean isStreaming() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.http.HttpEntity#writeTo(java.io.OutputStream)
     */
    @Override
    public final void writeTo(OutputStream pOutputStream) {
        try {
            // The counters are reset so that a repeated write reports progress from zero again.
            _currentBytes = 0;
            _totalBytes = (int) getContentLength();
            // Buffered text and stream parts go first, ahead of all file parts.
            _buffer.writeTo(pOutputStream);
            addProgress(_buffer.size());
            Iterator<FileParam> i = _fileParams.iterator();
            while (i.hasNext()) {
                FileParam lFileParam = i.next();
                pOutputStream.write(lFileParam.header);
                addProgress(lFileParam.header.length);
                // The file is opened only here. If it is missing, the exception is rethrown
                // through sneakyThrow.
                FileInputStream lFileInputStream = new FileInputStream(lFileParam.file);
                try {
                    byte[] lBytes = new byte[4096];
                    while (true) {
                        int lByteCount;
                        // At end of file the part is closed with CRLF and the output is flushed.
                        // The file stream is closed before the next part starts, or when a read or
                        // write fails.
                        if ((lByteCount = lFileInputStream.read(lBytes)) == -1) {
                            pOutputStream.write(CRLF_BYTES);
                            addProgress(CRLF_BYTES.length);
                            pOutputStream.flush();
                            break;
                        }
                        pOutputStream.write(lBytes, 0, lByteCount);
                        addProgress(lByteCount);
                    }
                } finally {
                    try {
                        lFileInputStream.close();
                    } catch (IOException pE) {
                        LogUtil.warn("HttpMultipartEntity", "Cannot close input stream",
                                                    pE);
                    }
                }
            }
            // The end boundary must be written last. It tells the receiver that no more parts
            // follow.
            pOutputStream.write(_endBoundaryLine);
            addProgress(_endBoundaryLine.length);
        } catch (Throwable pE) {
            throw sneakyThrow(pE);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable pThrowable) throws T {
        // The unchecked cast lets checked exceptions escape methods that do not declare them. The
        // method never returns normally. Its return type only allows callers to write "throw
        // sneakyThrow(e)".
        throw (T) pThrowable;
    }

    /**
     * The Class FileParam.
     */
    private final class FileParam {

        /** The header. */
        byte[] header;

        /** The file. */
        File file;

        /**
         * Instantiates a new file param.
         *
         * @param pName
         *            the name
         * @param pFile
         *            the file
         * @param pFileName
         *            the file name
         * @param pContentType
         *            the content type
         */
        public FileParam(String pName, File pFile, String pFileName, String pContentType) {
            // The header is built once when the file is added, so getContentLength and writeTo use
            // exactly the same bytes.
            header = createHeader(pName, pFileName, pContentType);
            file = pFile;
        }

        /**
         * Creates the header.
         *
         * @param pName
         *            the name
         * @param pFileName
         *            the file name
         * @param pContentType
         *            the content type
         * @return the byte[]
         */
        private byte[] createHeader(String pName, String pFileName, String pContentType) {
            ByteArrayOutputStream lOS = new ByteArrayOutputStream();
            try {
                lOS.write(_boundaryLine);
                lOS.write(MultipartEntity.contentDispositionHeader(pName, pFileName));
                lOS.write(MultipartEntity.contentTypeHeader(pContentType));
                lOS.write(CONTENT_ENCODING_BYTES);
                lOS.write(CRLF_BYTES);
                return lOS.toByteArray();
            } catch (IOException pE) {
                LogUtil.error("HttpMultipartEntity", "FileParam createHeader to RequestParamBufferStream exception",
                                        pE);
            }
            // On an IOException the bytes written so far are returned, which may be an incomplete
            // header.
            return lOS.toByteArray();
        }
    }
}
