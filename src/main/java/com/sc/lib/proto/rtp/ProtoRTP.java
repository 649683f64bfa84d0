/*
 * Receives RTP for one stream on its own thread and passes each packet's bytes to a
 * ProtoRtpDataIntf. Packets arrive either as UDP datagrams on a port bound by listen, or as
 * interleaved frames read from a stream given to tunnel. Call listen or tunnel, then start; run
 * takes the stream path only when tunnel accepted a mode. close sets a volatile flag that both
 * loops check after each packet, and a loop that ends without close reports broken.
 */
package com.sc.lib.proto.rtp;

import com.sc.lib.ExtendBAOS;
import com.sc.lib.ScLibs;
import com.sc.lib.proto.sdp.SdpMdesc;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class ProtoRTP implements Runnable {

	public static final int TUNNEL_NONE = 0;
	public static final int TUNNEL_RTP_OVER_RTSP = 1;
	public static final int TUNNEL_RTP_OVER_RTSP_OVER_HTTP = 2;
	
	private int m_port = -1;
	private volatile boolean m_exit = false;
	private ProtoRtpDataIntf m_prdinf = null;
	
	private int m_tunnel = TUNNEL_NONE;
	private byte[] m_bufr = null;
	private InputStream m_inps = null;
	
	private DatagramPacket m_pack = null;
	private DatagramSocket m_usock = null;
	
	public ProtoRTP(SdpMdesc smd,ProtoRtpDataIntf prdi) {
		m_prdinf = prdi;
	}

	public void close() {
		m_exit = true;
		if (m_usock != null) {
			m_usock.close(); // gives the port back and ends a receive that waits
		}
	}
	
	public boolean start() {
		try {
			new Thread(this, "ProtoRTP").start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean listen(int port) {
		try {
			m_usock = new DatagramSocket(port);
			m_port = port;
		} catch (Exception e) {
			m_port = -1;
			m_usock = null;
			return false;
		}
		return true;
	}
	
	/**
	 * Only the two tunnel modes are accepted; a null stream still sets the mode but returns false.
	 */
	public boolean tunnel(int tunnel,InputStream is) {
		boolean result;
		
		result = false;
		switch (tunnel) {
		case TUNNEL_RTP_OVER_RTSP:
		case TUNNEL_RTP_OVER_RTSP_OVER_HTTP:
			m_tunnel = tunnel;
			m_inps = is;
			if (m_inps != null) result = true;
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Sends a two-byte datagram from the bound port to the first number after server_port=, so
	 * "server_port=6970-6971;ssrc=1" targets 6970; nothing is sent before listen or when that
	 * value is missing or unparsable.
	 */
	public void traversal(String ipaddr,String transport) {
		if (transport == null || transport.length() <= 0) return;
		
		int i = transport.indexOf("server_port=");
		if (i < 0) return;
		
		String s = transport.substring(i +12);
		i = s.indexOf(';');
		if (i > 0) {
			s = s.substring(0,i);
		}
		String[] ps = s.split("-");
		if(ps == null || ps.length <=0) return;
		
		int server_rtp_port;
		try {
			server_rtp_port = Integer.parseInt(ps[0]);
		} catch (Exception e) {
			return;
		}
		if (server_rtp_port <= 0) return;
		
		if (this.m_usock == null) return;
		try {
			InetAddress ia = InetAddress.getByName(ipaddr); 
			m_usock.send(new DatagramPacket("HI".getBytes(),2,ia, server_rtp_port));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPort() {
		return m_port;
	}
	
	private void runUDP() {
		while (true) {
			try {
				// m_pack and its buffer are reused, so the array passed to recv is overwritten by
				// the next datagram once recv returns.
				m_usock.receive(m_pack);
				if (m_prdinf != null) {
					m_prdinf.recv(m_port, m_pack.getData(), 
							m_pack.getOffset(),m_pack.getLength());
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			if (m_exit) break;
		}
	}
	
	private void runTCP() {
		RtpOverRtsp ror = new RtpOverRtsp();
		ror.Run();
	}
	
	@Override
	public void run() {
		switch (m_tunnel) {
		case TUNNEL_RTP_OVER_RTSP:
		case TUNNEL_RTP_OVER_RTSP_OVER_HTTP:
			m_bufr = new byte[4096];
			runTCP();
			break;
		default:
			m_bufr = new byte[65536];
			m_pack = new DatagramPacket(m_bufr, m_bufr.length);
			runUDP();
			break;
		}
		if (!m_exit && m_prdinf != null) {
			m_prdinf.broken();
		}
		m_exit =true;
		System.out.println("Thread "+Thread.currentThread().getName()+" EXIT !!!");
	}
	
	
	/**
	 * Splits the stream into frames of '$', a channel byte, a two-byte length and that many
	 * payload bytes. offs and used mark the unread window in m_bufr, left counts payload bytes
	 * still due, and baos collects the current frame.
	 */
	class RtpOverRtsp {
		private int err = 0;
		private int cid = 0;
		private int left = 0;
		private int offs = 0;
		private int used = 0;
		private int ntmp = 0;
		private int room = 0;

		private ExtendBAOS baos= new ExtendBAOS(); 

		public RtpOverRtsp() {
		}

		private boolean rcvData() throws Exception {
			boolean result;
			
			result = true;
			
			// When the window already reaches the buffer end, no read is made and the buffered
			// bytes are parsed instead.
			ntmp = offs + used;
			if (ntmp >= m_bufr.length) {
				ntmp = 0;
			} else {
				room = m_bufr.length - ntmp; 
				try {
					// A read is capped at left when the rest of the frame fits, so it stops at the
					// frame's end; 20 empty reads in a row end the loop.
					ntmp = m_inps.read(m_bufr, ntmp, (left > 0 && left <= room)? left:room);
				} catch (SocketTimeoutException e) {
					ntmp = 0;
				}
				if (ntmp <= 0) {
					err++;
					if (ntmp < 0 || err >= 20) {
						return false;
					}
					return result;
				}
				err = 0;
				used += ntmp;
			}

			// A completed frame is delivered on a later call: payload on channels 0 and 2 goes to
			// recv with the channel as the port argument, and other channels are dropped.
			if (left == 0) {
				ntmp = baos.size();
				if (ntmp > 0) {
					switch (cid) {
					case 0:
						if (m_prdinf != null) {
							// flush to sdp channel0
							m_prdinf.recv(cid, baos.toByteArray(false), 0, ntmp);
						}
						break;
					case 2:
						if (m_prdinf != null) {
							// flush to sdp channel1
							m_prdinf.recv(cid, baos.toByteArray(false), 0, ntmp);
						}
						break;
					default:
						break;
					}

					baos.reset();
				}

				if (used < 4) {
					return result;
				}
				// interleaved frame must start with '$'
				if (0x24 != m_bufr[offs]) {
					return false;
				}
				cid = m_bufr[offs + 1];
				left = ScLibs.toInteger(m_bufr, offs+2, 2, true);
				offs += 4;
				used -= 4;
			}

			// Example: a 300-byte frame arriving in reads of 100 takes three calls, with left
			// going 300, 200, 100, 0.
			ntmp = (used < left) ? used : left;
			baos.write(m_bufr, offs, ntmp);
			left -= ntmp;

			if (ntmp >= used) {
				offs = used = 0;
			} else {
				offs += ntmp;
				used -= ntmp;
				// Fewer than four leftover bytes are moved to the buffer start, so the next header
				// is read whole and more room follows it.
				if (used < 4) {
					System.arraycopy(m_bufr, offs, m_bufr, 0, used);
					offs = 0;
				}
			}
			
			return result;

		}//method

		public void Run() {
			err = 0;
			while (true) {
				try {
					if (!rcvData()) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				if (m_exit) {
					break;
				}
			} // while(true)
		}// method Run()
		
	};//class RtpOveRtsp
	
};
