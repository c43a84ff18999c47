/*
 * Stand-in for the remote peer that Xtcpip.main dials on port 6080, a server that can't be had
 * here. It is not the real server: it listens on 6080, takes one frame in the given protocol
 * version (0x05 by default, as main uses), sends that frame's content back in the same version
 * and closes. For 0x03 it first sends the 0x06 greeting that itcpCall waits for; 0x02 and 0x03
 * take the password as a second argument.
 *
 * Run: java -cp target/classes stubs/RemotePeer.java [version, e.g. 0x05] [password]
 */
import com.talroro.core.util.TCP.Xtcpip;

import java.net.ServerSocket;
import java.net.Socket;

public class RemotePeer {
	public static void main(String[] argv) throws Exception {
		int version = argv.length > 0 ? Integer.decode(argv[0]) : 0x05;
		try (ServerSocket server = new ServerSocket(6080)) {
			System.out.println("listening on 6080, version 0x" + Integer.toHexString(version));
			Socket socket = server.accept();
			if (version == 0x03)
				socket.getOutputStream().write(0x06);
			Xtcpip tcp = new Xtcpip(socket);
			tcp.itcpVersion(version);
			if (argv.length > 1)
				tcp.itcpPasswd(argv[1]);
			byte[] buf = new byte[4096];
			int rc = tcp.itcpRecv(buf, buf.length, 60000);
			System.out.println("received rc=" + rc);
			if (rc > 0)
				tcp.itcpSend(buf, rc, 0);
			tcp.itcpClear();
		}
	}
}
