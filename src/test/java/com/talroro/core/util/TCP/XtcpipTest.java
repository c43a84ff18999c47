/*
 * Drives Xtcpip over a loopback socket. A background thread accepts one connection and runs the
 * peer, while the client connects with itcpCall, sends "hello" and reads what comes back, answered
 * as text or as "rc=" plus the negative code.
 */
package com.talroro.core.util.TCP;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class XtcpipTest {

	private interface Peer {
		void serve(Socket socket) throws Exception;
	}

	/** Lets the peer serve the server's first connection and answers a client connected to it. */
	private static Xtcpip connect(ServerSocket server, int version, Peer peer) {
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				peer.serve(socket);
			} catch (Exception e) {
			}
		}).start();
		Xtcpip client = new Xtcpip();
		client.fnPort = server.getLocalPort();
		client.itcpVersion(version);
		// itcpCall answers 0 once it is connected to the loopback address, with timeout 5000.
		assertEquals(0, client.itcpCall("127.0.0.1", 5000));
		return client;
	}

	/** Sends "hello" to the peer and answers what the client receives. */
	private static String exchange(int version, String passwd, Peer peer) throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Xtcpip client = connect(server, version, peer);
			if (passwd != null)
				client.itcpPasswd(passwd);
			assertEquals(0, client.itcpSend("hello", 0));
			byte[] buf = new byte[100];
			int rc = client.itcpRecv(buf, buf.length, 5000);
			return rc < 0 ? "rc=" + rc : new String(buf, 0, rc);
		}
	}

	@ParameterizedTest
	@CsvSource({ "0x00,", "0x02,secret", "0x03,secret", "0x05,", "0x28,", "0x50," })
	void frameComesBackInEachVersion(String version, String passwd) throws Exception {
		int v = Integer.decode(version);
		String reply = exchange(v, passwd, socket -> {
			if (v == 0x03)
				socket.getOutputStream().write(0x06);
			Xtcpip peer = new Xtcpip(socket);
			peer.itcpVersion(v);
			if (passwd != null)
				peer.itcpPasswd(passwd);
			byte[] buf = new byte[100];
			int rc = peer.itcpRecv(buf, buf.length, 5000);
			peer.itcpSend(buf, rc, 0);
		});
		assertEquals("hello", reply);
	}

	@Test
	void wrongChecksumInVersion5GivesMinusOne() throws Exception {
		String reply = exchange(0x05, null, socket -> {
			new Xtcpip(socket).Read(new byte[10], 10, 5000);
			// The peer drains the client's frame, then writes a hand-made frame that the client
			// rejects with -1.
			socket.getOutputStream().write(new byte[] { 0x02, 0x00, 0x02, 'h', 'e', 0x03, 0x0E });
		});
		assertEquals("rc=-1", reply);
	}

	@Test
	void framingHoldsAfterALongFrameAndAfterATimeout() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Xtcpip client = connect(server, 0x28, socket -> {
				// In 0x28 a frame is a four-digit length followed by that many bytes; the trailing
				// "00" starts a frame whose remaining bytes arrive a second later.
				socket.getOutputStream().write("0005hello0002ok00".getBytes());
				Thread.sleep(1000);
				socket.getOutputStream().write("02ok0002hi".getBytes());
				Thread.sleep(1000);
			});
			byte[] buf = new byte[100];
			// A 3-byte buffer gets "hel", the rest of that frame is dropped, and the next read
			// starts at "ok".
			assertEquals(3, client.itcpRecv(buf, 3, 5000));
			assertEquals("hel", new String(buf, 0, 3));
			assertEquals(2, client.itcpRecv(buf, buf.length, 5000));
			assertEquals("ok", new String(buf, 0, 2));
			// The 300 ms read runs out before the remaining bytes arrive and gives -3; the read
			// after it gives -1.
			assertEquals(-3, client.itcpRecv(buf, buf.length, 300));
			assertEquals(-1, client.itcpRecv(buf, buf.length, 5000));
		}
	}
}
