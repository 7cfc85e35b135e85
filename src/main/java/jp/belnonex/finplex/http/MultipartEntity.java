/*
 * Builds a multipart body one part at a time into a buffer: each add writes a boundary line, the
 * part headers and the content. getBody returns a copy with the closing delimiter appended, so the
 * buffer stays open for more parts and getBody can be called again.
 */
package jp.belnonex.finplex.http;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * multipart/form-data の本文（文字列パートはテキスト、バイナリパートは application/octet-stream）
 */
public class MultipartEntity {

    /**
     * The random suffix differs per instance, making it unlikely to appear in part data;
     * getContentType and every delimiter must use this same value.
     */
    private final String boundary = "----FinplexBoundary" + UUID.randomUUID().toString().replace("-", "");

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void addStringPart(String name, String value) {
        write("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        // The value is written as UTF-8 text; a null value throws when it is encoded.
        write(value);
        write("\r\n");
    }

    /**
     * The part name is also sent as its filename.
     */
    public void addBinaryPart(String name, byte[] data) {
        write("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n");
        // Binary data is copied in unchanged; a null array throws.
        out.write(data, 0, data.length);
        write("\r\n");
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] parts = out.toByteArray();
        body.write(parts, 0, parts.length);
        // The closing delimiter is added only to the returned copy, never to out.
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        body.write(end, 0, end.length);
        return body.toByteArray();
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
