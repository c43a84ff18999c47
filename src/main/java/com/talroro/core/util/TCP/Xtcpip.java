/*
 * Frames messages over a plain TCP socket in one of several wire formats chosen by the version
 * field: 0x02/0x03 (scrambled 4-byte header), 0x05 (STX, packed length, ETX, XOR checksum), 0x28
 * and 0x50 (4- or 8-digit ASCII length prefix) and a default 0x03 0x00 two-byte-length header.
 * itcpCall opens the connection, itcpSend and itcpRecv add and strip the frame, and Write and Read
 * move the raw bytes. All of them share one socket and its two streams. Any hard failure calls
 * itcpClear, which nulls the socket, so later calls return -1 until itcpCall runs again.
 */
package com.talroro.core.util.TCP;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Random;

public class Xtcpip {
	private Socket sock;
	/**
	 * Last value passed to setSoTimeout. -1 means no limit, 0 means 100 ms, and a positive value
	 * is that many milliseconds.
	 */
	private int timeout;// -1:无限等待 0:等待0.1秒 >0:等待一定时长
	private byte[] passwd;
	/**
	 * Selects the frame format used by itcpSend and itcpRecv, and the 0x06 handshake in itcpCall.
	 */
	private int version;
	/**
	 * Port for itcpCall, which must be set before it is called.
	 */
	public int fnPort;
	private OutputStream sendStream;
	private InputStream recvStream;

	public Xtcpip() {
		init();
	}

	public Xtcpip(Socket socket) {
		init();
		sock = socket;
		try {
			sendStream = sock.getOutputStream();
			recvStream = sock.getInputStream();
			// This records "no limit" without calling setSoTimeout, so a later Read with timeout
			// -1 leaves the accepted socket's own timeout as it is.
			timeout = -1;
		} catch (Exception e) {
			itcpClear();
		}
	}

	private void init() {
		sock = null;
		sendStream = null;
		recvStream = null;
		passwd = null;
		version = 0x28;
		timeout = 20000;// 超时时间为20秒
	}

	public Socket getSocket()
	{
		return sock;
	}
	public void itcpPasswd(byte[] passwd) {
		this.passwd = new byte[passwd.length];
		System.arraycopy(passwd, 0, this.passwd, 0, passwd.length);
	}

	public void itcpPasswd(String passwd) {
		itcpPasswd(passwd.getBytes());
	}

	/**
	 * Only 0x00, 0x02, 0x03, 0x05, 0x28 and 0x50 are accepted. Any other value leaves the version
	 * unchanged, and the previous version is returned either way.
	 */
	public int itcpVersion(int newVersion) {
		int oldVersion = version;
		switch (newVersion) {
		case 0x00:
			version = 0x00;
			break;
		case 0x02:
			version = 0x02;
			break;
		case 0x03:
			version = 0x03;
			break;
		case 0x05:
			version = 0x05;
			break;
		case 0x28:
			version = 0x28;
			break;
		case 0x50:
			version = 0x50;
			break;
		}
		return oldVersion;
	}

	public int itcpCall(String addr, int timeout) {
		if (sock != null)
			itcpClear();
		try {
			SocketAddress sa = new InetSocketAddress(addr, fnPort);
			sock = new Socket();
			sock.connect(sa, timeout);
			sendStream = sock.getOutputStream();
			recvStream = sock.getInputStream();
			// Only version 0x03 expects the peer to send a single 0x06 byte within 10 s after
			// connecting. Anything else read there closes the socket and returns -2.
			if (version != 0x03) // 非远程风格
				return 0;
			StartTimeout();
			byte[] buf = new byte[1];
			if ((Read(buf, 1, 10000) == 1) && (buf[0] == 0x06))
				return 0;
			itcpClear();
			return -2;
		} catch (UnknownHostException e2) {
			itcpClear();
			return -1;// 地址或名称无效
		} catch (Exception e2) {
			itcpClear();
			return -2;// 建立连接失败
		}
	}

	public void StartTimeout() {
	}

	private void setTimeout(int newTimeout) {
		// If the socket has no setting yet, nothing is done, and setSoTimeout is not called again
		// when the value is unchanged. A failed setSoTimeout is ignored and leaves the field
		// unchanged.
		if ((timeout == newTimeout) || (sock == null))
			return;
		try {
			switch (newTimeout) {
			case -1:
				sock.setSoTimeout(0);
				timeout = -1;
				break;
			case 0:
				sock.setSoTimeout(100);
				timeout = 0;
				break;
			default:
				sock.setSoTimeout(newTimeout);
				timeout = newTimeout;
				break;
			}
		} catch (Exception e) {
		}
	}

	public static final String bytesToHexString(byte[] bArray) {
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;

		for (int i = 0; i < bArray.length; i++) {
			// Each byte becomes two uppercase hex digits, with zero padding, so 0x0A gives "0A".
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	public int Write(byte[] sour, int len, int timeout) {
		if (sock== null)
			return -1;
		// A negative len is taken as its absolute value, and the timeout argument is not used. Any
		// failure closes the socket.
		if (len < 0)
			len = -len;
		int rc = 0;
		try {
			System.out.println(sour);
			System.out.println(bytesToHexString(sour));
			sendStream.write(sour, 0, len);
			rc = len;
		} catch (Exception e) {
			rc = -1;
		} finally {
			if (rc <= 0)
				itcpClear();
		}
		return rc;
	}

	public int Write(String sour, int timeout) {
		byte[] bts = sour.getBytes();
		return Write(bts, bts.length, timeout);
	}

	public int Read(byte[] dest, int len, int timeout) {
		boolean retatonce = false;
		// A negative len means return after the first chunk that arrives, instead of waiting for
		// the whole count.
		if (len < 0) {
			len = -len;
			retatonce = true;
		}

		if (sock == null)
			return -1;
		setTimeout(timeout);
		int lenleft = len;
		int idx0 = 0;
		int rc = 0;
		try {
			while (lenleft > 0) {
				rc = recvStream.read(dest, idx0, lenleft);
				if (rc <= 0)
					break;
				lenleft = lenleft - rc;
				idx0 += rc;
				if (retatonce)
					break;
			}
		} catch (SocketTimeoutException e) {
			// -3 marks a timeout. The socket stays open only if the timeout came before any byte
			// arrived, since a partial read would leave the stream out of step. End of stream
			// gives read() = -1, which closes the socket.
			rc = -3;
		} catch (Exception e) {
			rc = -1;
		} finally {
			if (rc < 0) {
				if (rc != -3 || idx0 > 0)
					itcpClear();
				return rc;
			}
		}
		// Bytes actually read. This can be fewer than len only in the return-at-once mode.
		return len - lenleft;
	}

	/**
	 * 对缓冲区buf中从idx开始的len个字节与ch异或，
	 * dx为负时在异或前加dx，为正时在异或后加dx
	 */
	private void do_xor(byte[] buf, int idx, int len, byte ch, int dx) {
		for (int i = idx; i < idx + len; i++) {
			if (dx < 0)
				buf[i] += dx;
			buf[i] = (byte) (buf[i] ^ ch);
			if (dx > 0)
				buf[i] += dx;
		}
	}

	/**
	 * XOR of buf[start..start+len), for example 0x01 ^ 0x03 = 0x02.
	 */
	private byte do_calcChecksum(byte[] buf, int start, int len) {
		byte sum = 0;
		len += start;
		for (int i = start; i < len; i++)
			sum ^= buf[i];
		return sum;
	}

	public int itcpSend(byte[] buf, int len, int maxtime) {
		byte[] t_buf = null;
		int rc = 0;
		if (maxtime > 0)
			StartTimeout();
		switch (version) {
		case 0x02: // 通讯协议2版
		case 0x03: // 远程协议3版
			// The header holds 0x02, the high and low length bytes (300 gives 1, 44) and a random
			// key. The first three bytes are XORed with the key and then raised by 25, and the
			// payload is passed through x_StrCryptUN with passwd, then XORed with the key and
			// raised by 53. itcpRecv undoes these steps in reverse order.
			t_buf = new byte[len + 4];
			t_buf[0] = 0x02;
			t_buf[1] = (byte) (len / 256);
			t_buf[2] = (byte) (len % 256);
			t_buf[3] = (byte) ((new Random()).nextInt() % 256);
			do_xor(t_buf, 0, 3, t_buf[3], 25);

			System.arraycopy(buf, 0, t_buf, 4, len);
			Xcrypt.x_StrCryptUN(t_buf, 4, len, passwd);
			do_xor(t_buf, 4, len, t_buf[3], 53);
			rc = Write(t_buf, len + 4, maxtime);
			break;
		case 0x05:
			t_buf = new byte[len + 5];
			t_buf[0] = 0x02;
			// The decimal length as four digits, for example "0037", is turned by x_BCDToHex into
			// two bytes. The checksum covers those two bytes and the payload but not the 0x03 end
			// byte.
			byte [] tb = Xstr.x_BCDToHex(Xformat.x_printf("%04d", len));
			t_buf[1] = tb[0];
			t_buf[2] = tb[1];
			System.arraycopy(buf, 0, t_buf, 3, len);
			t_buf[len + 3] = 0x03;
			t_buf[len + 4] = do_calcChecksum(t_buf, 1, len + 2);
			rc = Write(t_buf, len + 5, maxtime);
			break;
		case 0x28: // 4位长度协议
		{
			t_buf = new byte[len + 4];
			// The length is sent as ASCII digits, so 37 gives "0037" followed by the payload.
			String s = Xformat.x_printf("%04d", len);
            int i;
            for (i = 0; i < 4; i++) {
                t_buf[i] = (byte)s.charAt(i);
            }
			System.arraycopy(buf, 0, t_buf, 4, len);
			rc = Write(t_buf, len + 4, maxtime);
		}
		break;
		case 0x50: // 8位长度协议
		{
			t_buf = new byte[len + 8];
			String s = Xformat.x_printf("%08d", len);
            int i;
            for (i = 0; i < 8; i++) {
                t_buf[i] = (byte)s.charAt(i);
            }
			System.arraycopy(buf, 0, t_buf, 8, len);
			rc = Write(t_buf, len + 8, maxtime);
		}
		break;
		default: // 包括0x00版本
			t_buf = new byte[len + 4];
			t_buf[0] = 0x03;
			t_buf[1] = 0x00;
			t_buf[2] = (byte) (len / 256);
			t_buf[3] = (byte) (len % 256);
			System.arraycopy(buf, 0, t_buf, 4, len);
			rc = Write(t_buf, len + 4, maxtime);
			break;
		}
		// 0 on success, or the negative code from Write.
		return (rc > 0) ? 0 : rc;
	}

	public int itcpSend(String str, int maxtime) {
		byte[] bts = str.getBytes();
		return itcpSend(bts, bts.length, maxtime);
	}

	public int itcpRecv(byte[] buf, int maxlen, int maxtime) {
		if (maxtime > 0)
			StartTimeout();
		// The header is 8 bytes for 0x50, 3 for 0x05 and 4 for every other version. A short header
		// returns -3 (timeout or early end), and a read error returns its negative code.
		byte[] head = new byte[(version == 0x50) ? 8 : ((version == 0x05) ? 3
				: 4)];
		int rc;
		if ((rc = Read(head, head.length, maxtime)) != head.length)
			return (rc >= 0) ? -3 : rc;

		int n;
		switch (version) {
		case 0x02: // 通讯协议2版
		case 0x03: // 远程协议3版
			do_xor(head, 0, 3, head[3], -25);
			n = 256 * (head[1] & 0xFF) + (head[2] & 0xFF);
			break;
		case 0x28:
		case 0x50: {
			String s = new String(head);
			n = Xstr.x_Atoi(s);
		}
			break;
		default:
			if (version == 0x05) {
				if (head[0] != 0x02) {
					itcpClear();
					return -1;
				}
				// The two length bytes are moved to head[0..1] so the checksum test below can XOR
				// them in. The +2 counts the 0x03 end byte and the checksum byte that follow the
				// payload.
				head[0] = head[1];
				head[1] = head[2];
				n = Xstr.x_Atoi(Xstr.x_HexToBCD(head, 2)) + 2;
			} else {
				if (head[1] != 0) {
					itcpClear();
					return -1;
				}
				n = 256 * (head[2] & 0xFF) + (head[3] & 0xFF);
			}
			break;
		}
		// Bytes beyond maxlen are read and discarded after the payload so the stream stays
		// aligned. For example, n = 120 with maxlen = 100 keeps 100 bytes and skips 20.
		int skip = (n > maxlen) ? n - maxlen : 0;

		switch (version) {
		case 0x02: // 通讯协议2版
		case 0x03: // 远程协议3版
			if (head[0] != 0x02)
				rc = -1;
			else {
				if (n > maxlen)
					n = maxlen;
				rc = Read(buf, n, maxtime);
				if (rc == n) {
					do_xor(buf, 0, n, head[3], -53);
					Xcrypt.x_StrCryptUN(buf, 0, n, passwd);
				} else {
					if (rc >= 0)
						rc = -1;
				}
			}
			break;
		default:
			if (n > maxlen)
				n = maxlen;
			rc = Read(buf, n, maxtime);
			if ((rc >= 0) && (rc != n))
				rc = -1;
			// 增补对协议5的校验验证
			if (version == 0x05) {
				if (rc > 0) {
					// rc becomes the payload length. The byte after the payload must be 0x03, and
					// the next one must equal the XOR of the payload and both length bytes.
					rc = rc - 2;
					if ((buf[rc] != 0x03)
							|| ((do_calcChecksum(buf, 0, rc) ^ head[0] ^ head[1]) != buf[rc + 1]))
						rc = -1;
				}
			}
			break;
		}
		if ((rc >= 0) && (skip > 0) && (Read(new byte[skip], skip, maxtime) != skip))
			rc = -1;
		// Every error except a timeout closes the socket, and the return value is the payload
		// length, -1 or -3.
		if ((rc < 0) && (rc != -3))
			itcpClear();
		return rc;
	}

	public void itcpClear() {
		if (sock != null) {
			try {
				sock.close();
			} catch (Exception e) {
			}
			sock = null;
			sendStream = null;
			recvStream = null;
		}
	}

	/**
	 * Connects with version 0x05 to the given host, or a default one, sends "he" and prints the
	 * reply.
	 */
	public static void main(String[] argv) {
		Xtcpip tcp = new Xtcpip();
		tcp.fnPort = 6080;
		tcp.itcpVersion(0x05);
		System.out.println("Begin call...");
		int rc = tcp.itcpCall(argv.length > 0 ? argv[0] : "192.168.61.99", 8000);
		System.out.println("call result=" + rc);
		if (rc == 0) {
			tcp.itcpSend("he", 100);
			byte[] b = new byte[100];
			rc = tcp.itcpRecv(b, 100, 60000);
			System.out.println("rc=" + rc);
			if (rc > 0) {
				String s = new String(b, 0, rc);
				System.out.println("str=[" + s + "]");
			}

		}

	}
}
