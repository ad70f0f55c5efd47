/*
 * Streams a file into an OkHttp request in reads of up to 8192 bytes. It flushes after each read
 * and passes the running count and the file length to the observer.
 */
package com.obvatro.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file part that reports to its observer how much of it has been written.
 */
public class UploadFileRequestBody extends RequestBody {

    private final File file;
    private final FileUploadObserver<ResponseBody> observer;

    public UploadFileRequestBody(File file, FileUploadObserver<ResponseBody> observer) {
        this.file = file;
        this.observer = observer;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        // try-with-resources closes the file source even when a write throws.
        try (Source source = Okio.source(file)) {
            long read;
            while ((read = source.read(sink.getBuffer(), 8192)) != -1) {
                written += read;
                sink.flush();
                // An empty file reports no progress because total is 0. For example, a 20,000-byte
                // file reports 8192, 16384 and then 20000, each out of 20000.
                if (total > 0) {
                    observer.onProgressChange(written, total);
                }
            }
        }
    }
}
