package com.sc.lib.proto.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ProtoHTTPTest {

    @Test
    public void parsesRtspReply() {
        ParseHTTP p = new ParseHTTP();
        assertTrue(p.parse("RTSP/1.0 200 OK\r\nCSeq: 3\r\nsession: 1234;timeout=60\r\nContent-Length: 12\r\n\r\n"));
        assertEquals(200, p.getRespCode());
        assertEquals("1234;timeout=60", p.getParameter("Session"));
        assertEquals(12, p.getLength());
    }

    /** Serves one reply on a local socket, runs the client's GET, returns what rcvResponse read. */
    private static String fetch(String reply, String after) throws Exception {
        try (ServerSocket ss = new ServerSocket(0)) {
            Thread srv = new Thread(() -> {
                try (Socket s = ss.accept()) {
                    InputStream in = s.getInputStream();
                    int state = 0;
                    while (state < 4) { // request up to its empty line
                        int c = in.read();
                        state = (c == ((state % 2 == 0) ? '\r' : '\n')) ? state + 1 : 0;
                    }
                    OutputStream out = s.getOutputStream();
                    out.write((reply + after).getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    while (in.read() >= 0) { // open until the client closes
                    }
                } catch (Exception e) {
                }
            });
            srv.setDaemon(true);
            srv.start();
            ProtoHTTP http = new ProtoHTTP("127.0.0.1", ss.getLocalPort(), "/x");
            assertTrue(http.connect(2000, false, false));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            assertTrue(http.rcvResponse(2000, 0, baos));
            // whatever follows the reply is still unread on the stream
            byte[] rest = http.getSocket().getInputStream().readNBytes(after.length());
            assertEquals(after, new String(rest, StandardCharsets.ISO_8859_1));
            http.close();
            return baos.toString("ISO-8859-1");
        }
    }

    @Test
    public void readsContentLengthBodyAndNoMore() throws Exception {
        assertEquals("v=0\r\nm=video",
                fetch("HTTP/1.0 200 OK\r\nContent-Length: 12\r\n\r\nv=0\r\nm=video", "$\u0002\u0000\u0004abcd"));
    }

    @Test
    public void readsChunkedBody() throws Exception {
        assertEquals("<status>ok</status>", fetch("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                + "8\r\n<status>\r\nb;x=1\r\nok</status>\r\n0\r\n\r\n", "END"));
    }
}
