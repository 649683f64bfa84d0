/*
 * Drives ProtoRTP on loopback. traversal must send a packet to the server RTP port that a
 * Transport header names. close must stop the receiver thread that start launches and give back
 * the bound port.
 */
package com.sc.lib.proto.rtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Set;

import org.junit.Test;

public class ProtoRTPTest {

    @Test
    public void traversalSendsToServerRtpPort() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(2000);
            ProtoRTP rtp = new ProtoRTP(null, null);
            assertTrue(rtp.listen(0));
            int sp = server.getLocalPort();
            // The packet must reach sp, the first port of the server_port range, not a port from
            // client_port.
            rtp.traversal("127.0.0.1", "RTP/AVP;unicast;client_port=1026-1027;server_port=" + sp + "-" + (sp + 1));
            DatagramPacket p = new DatagramPacket(new byte[16], 16);
            server.receive(p);
            // Compares only the received length, because the 16-byte buffer is larger than the
            // packet.
            assertEquals("HI", new String(p.getData(), 0, p.getLength(), "US-ASCII"));
            rtp.close();
        }
    }

    @Test
    public void closeEndsReceiverAndFreesPort() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a free port number that listen can take and
        // the last step can bind again.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        ProtoRTP rtp = new ProtoRTP(null, null);
        assertTrue(rtp.listen(port));
        // Threads that already exist before start, so the new receiver can be told apart from
        // them.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertTrue(rtp.start());
        Thread receiver = null;
        long end = System.currentTimeMillis() + 2000;
        // Polls for up to 2 seconds for a new thread named ProtoRTP, since start may return before
        // that thread shows up.
        while (receiver == null && System.currentTimeMillis() < end) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("ProtoRTP".equals(t.getName()) && !before.contains(t)) {
                    receiver = t;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull(receiver);
        rtp.close();
        receiver.join(2000);
        assertFalse(receiver.isAlive());
        new DatagramSocket(port).close(); // bound again: the port was given back
    }
}
