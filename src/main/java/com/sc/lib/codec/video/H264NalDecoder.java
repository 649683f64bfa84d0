/*
 * Takes H.264 video that arrives either as RTP payloads or as a start-code-prefixed byte stream.
 * It rebuilds whole NAL units, each behind a 00 00 00 01 start code, and feeds them to a native
 * decoder that draws into a bitmap handed to the player. decode splits single, aggregated (STAP)
 * and fragmented (FU) payloads and runs each unit through NALFilterAttributes, whose SPS, PPS and
 * slice-header parsers record the picture size and the slice kind in frameAttr. Accepted units go
 * to addNALUnit, which assembles them in nal_buf_stream, appends finished ones to m_vdata under
 * this object's monitor and notifies the decode thread started by render. The bit parsers share
 * the cursor currentOperatedOffset, and stop sets stopThread to end both worker loops.
 */
package com.sc.lib.codec.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.sc.lib.ExtendBAOS;
import com.sc.lib.proto.rtsp.PlayerIntf;
import com.sc.netvisionpro.compact.utils.Utils;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Serves as the VideoDecoder and also as the Runnable of its own decode thread, which consumes
 * m_vdata.
 */
public class H264NalDecoder extends VideoDecoder implements Runnable {
	/**
	 * FIFO of finished units, guarded by this object's monitor; addNALUnit and decodeRawNal
	 * append, run removes from the head.
	 */
	private LinkedList<AvpktBean> m_vdata = new LinkedList<AvpktBean>();
	/**
	 * Queue polled by th_put_img; each entry holds an int pixel buffer together with its width and
	 * height.
	 */
	private LinkedList<ImageInfo> m_yuv_vdata = new LinkedList<ImageInfo>();
	/**
	 * Assembly buffer for the unit in progress; it is reset when a unit starts, after each enqueue
	 * and whenever a unit is dropped.
	 */
	private ExtendBAOS nal_buf_stream = new ExtendBAOS();
	private PlayerIntf m_pif = null;
	/**
	 * Passed to native init in render and to every decodeData call; stays 0 until setResolution
	 * supplies a positive value.
	 */
	int resWidth = 0;
	int resHeight = 0;

	/**
	 * Set only by setH264SPSData and setH264PPSData; once set, NALFilterAttributes stops passing
	 * in-band SPS or PPS units of that kind.
	 */
	boolean decoderInitializationdSPSDone = false;
	boolean decoderInitializationdPPSDone = false;
	/**
	 * After put the buffer position sits at its end, so a reader has to flip or rewind it before
	 * reading.
	 */
	ByteBuffer array_SPS = null;
	ByteBuffer array_PPS = null;
	/**
	 * Stays true until decode hands on its first unit, so format detection repeats on every packet
	 * until then; it is also passed to addNALUnit as beFirstNAL.
	 */
	boolean veryFirstPacket = true;
	/**
	 * Decided while veryFirstPacket is true; in byte-stream mode each decode call strips exactly
	 * one leading start code.
	 */
	boolean m_bByteStreamFormat = false; // false: rtp based stream; true: bit-stream based stream
	/**
	 * Luma size in pixels taken from the SPS, or for field-coded streams the height from the first
	 * slice header; 0 until known.
	 */
	public int m_picWidthSampleLuma = 0;
	public int m_picHeightSampleLuma = 0;
	public String packetizationMode = null; //Field of SDP: a=fmtp:packetization-mode=1
	public String profileLevelID = null; //Field of SDP: profile-level-id=
	/**
	 * Bit cursor shared by every parser: each parser sets it to 0 before starting and nextBits
	 * advances it, so two parses must never interleave.
	 */
	public int currentOperatedOffset = 0;
	public int frameAttr = 1;
	boolean mustBeIFrame = true;

	private Thread th = null;
	
	static {
		// Loads the native library behind init and decodeData; a static block makes it available
		// before any instance can call them.
		System.loadLibrary("ffmpegutils");
	}

	public H264NalDecoder() {
		// Drawing target for decodeData; decodeByJNI copies it at this size for every frame.
		bm = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
	}

	public H264NalDecoder(PlayerIntf render) {
		bm = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// Wires the player and starts the worker threads immediately.
		render(render);
	}

	/**
	 * Calls init with the current resolution, so setResolution must come first to affect it. Call
	 * this once per instance, because th_put_img is a single Thread and a Java Thread can be
	 * started only once.
	 */
	public void render(PlayerIntf render) {
		m_pif = render;
		init(resWidth, resHeight);
		th = new Thread(this);
		th.start();
		th_put_img.start();
	}

	public static String getName() {
		return "H264";
	}

	public static float getVersion() {
		return 0;
	}

	/**
	 * Matches the rtpmap value after its first space, e.g. "96 H264/90000" gives "H264/90000",
	 * whose first four characters match. pt does not affect the result.
	 */
	public static boolean isSupport(int pt, String rtpmap) {
		boolean got = false;
		int posSpace = -1;
		String rmap = null;

		do {
			//a=rtpmap:96 H264/90000
			if (rtpmap != null) {
				posSpace = rtpmap.indexOf(' ');
				if (posSpace > 0) {
					rmap = rtpmap.substring(posSpace + 1);
					// The text after the space must hold at least four characters, since
					// substring(0, 4) is taken without a length check.
					if (rmap.substring(0, 4).equalsIgnoreCase("H264")) {
						got = true;
						break;
					}
				}
			}
		} while (false);

		return got;
	}

	/**
	 * A non-positive width or height is ignored and the previous value is kept.
	 */
	public void setResolution(int w, int h) {
		if (w > 0) {
			resWidth = w;
		}
		if (h > 0) {
			resHeight = h;			
		}
	}
	
	boolean flag = true;
	private Bitmap bm = null;
	
	public boolean checkNALAcceptable() {
		boolean ret = true;
		
		if (m_vdata.size() > numNAL_storage_max) {
			nal_buf_stream.reset();
			mustBeIFrame = true;
			System.out.println("drop NAL due to space not available...");
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Decode loop: it waits for a unit, takes the oldest one and decodes it, until stop sets
	 * stopThread.
	 */
	public void run() {
		while (!stopThread) {
			AvpktBean avpkt_temp;
			// The monitor is held only to take a packet, so addNALUnit is not kept waiting while
			// one decodes.
			synchronized (this) {
				// A single wait rather than a loop; the emptiness check after waking covers a
				// notify from stop as well as from a producer.
				if (m_vdata.size() <= 0) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			
				long time_st = System.currentTimeMillis();
			
				// Woken by stop with nothing queued: the loop checks stopThread again.
				if (m_vdata.size() <= 0)
					continue;
				// Removing from index 0 keeps units in arrival order.
				avpkt_temp = m_vdata.remove(0);
			}
			
			System.out.println(avpkt_temp.name);
			
			
			
			// Runs after the synchronized block, so decoding never holds the lock the producers
			// need.
			decodeByJNI(avpkt_temp);
			long time_end = System.currentTimeMillis();
		}
	}
	
	 /**
	  * Volatile so the write in stop is seen by both worker threads, which read it without a lock.
	  */
	 volatile boolean stopThread=false;
	 
	 /** Ends both threads once the playback session ends (ProtoRTSP.stop). */
	 public synchronized void stop() {
		 stopThread = true;
		 // Wakes the decode thread if it is blocked in wait with an empty queue; th_put_img never
		 // waits and sees the flag on its next pass.
		 notify();
	 }
	 int got_picture[]=new int [1];
	 /**
	  * Output thread. It polls m_yuv_vdata without waiting and turns each entry into an RGB_565
	  * bitmap for the player.
	  */
	 private Thread th_put_img=new Thread(new Runnable() {
	
		@Override
		public synchronized void run() {
			// This run is synchronized on the anonymous Runnable, not on the decoder, so it never
			// contends with addNALUnit.
			while(!stopThread){
					if(m_yuv_vdata.size()>0){
						ImageInfo picture_temp =m_yuv_vdata.remove(0);
						Bitmap bitmap=Bitmap.createBitmap(picture_temp.getBuf(), picture_temp.getWidth(), picture_temp.getHeight(), Bitmap.Config.RGB_565);
						// Crops from (16,16) to the width rounded down to a multiple of 160 and
						// the height to a multiple of 120, e.g. 704x576 becomes 640x480.
						bitmap = Bitmap.createBitmap(bitmap, 16, 16, (picture_temp.getWidth()/160)*160, (picture_temp.getHeight()/120)*120);
						if(bitmap!=null){
							m_pif.putImage(bitmap);
						}
					}
			}
		}
	});
	 /**
	  * Draws putBitmap into a new bitmap of the requested size and config through a scaling matrix
	  * with dithering.
	  */
	 public Bitmap convertBitmap(Bitmap putBitmap, int dstW, int dstH, Bitmap.Config dstConfig){
		 long time_st = System.currentTimeMillis();
		 Bitmap bitmap = null;
		 bitmap = Bitmap.createBitmap(dstW, dstH, dstConfig);
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setDither(true);
			Matrix matrix = new Matrix();
			// Scale factors are target over source per axis, e.g. 320 to 640 gives 2.0;
			// decodeByJNI passes the source size, so the factor is 1.0 and only the config
			// changes.
			matrix.postScale((float)dstW / (float)putBitmap.getWidth(), (float)dstH / (float)putBitmap.getHeight());
			c.drawBitmap(putBitmap, matrix, p);
		 long time_end = System.currentTimeMillis();
		 System.out.println("convert time====>" + (time_end - time_st));
		 return bitmap;
	 }
	/**
	 * Decodes one queued unit into bm, then passes the player a fresh RGB_565 copy, so the next
	 * decode can reuse bm.
	 */
	public void decodeByJNI(AvpktBean avpkt){
		 long time_st = System.currentTimeMillis();
		 // The native call receives the unit as produced by toIntArray, its byte count from the
		 // assembly buffer, and the configured resolution.
		 decodeData(bm, avpkt.getData_base(), avpkt.getSize(), resWidth, resHeight);
		 long time_end = System.currentTimeMillis();
		 System.out.println("decode time====>" + (time_end - time_st));
		 m_pif.putImage(convertBitmap(bm, bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565));
	}
	/**
	 * One queued unit; the decode path reads only getData_base and getSize, and prints name in
	 * run.
	 */
	class AvpktBean{
		int data_offset = 0;
		int []data_base;
		byte[] data_base_byte;
		int size;
		String name = null;
		public int getData_offset() {
			return data_offset;
		}
		public void setData_offset(int data_offset) {
			this.data_offset = data_offset;
		}
		public int[] getData_base() {
			return data_base;
		}
		public byte[] getData_byteArray() {
			return data_base_byte;
		}
		public void setData_base(int [] data_base) {
			this.data_base = data_base;
		}
		public void setData_base_byte(byte [] data_base) {
			this.data_base_byte = data_base;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Appends one piece of a NAL unit and queues the unit once it is complete. type is a tag: 0x00
	 * or 0x20 for a whole unit, or NALU_FRAGMENT_FIRST, MIDDLE or LAST for FU pieces. Synchronized
	 * because run removes from m_vdata and waits on the same monitor.
	 */
	public synchronized void addNALUnit(byte [] data, int off, int len, boolean lastFragment, boolean beFirstNAL, boolean alsoTheLast, int type) {
		byte[] startcode = { 0x00, 0x00, 0x00, 0x01 };
		startcode[3] = 0x01;
		// On older API levels only a first fragment or a whole unit resets the buffer and writes
		// the start code; from Jelly Bean on, beFirstNAL also does.
		if (!Utils.apiLevelJellyBeanAndAbove()) {
			if (type == NALU_FRAGMENT_FIRST || type == 0x00 || type == 0x20) {
				nal_buf_stream.reset();
				nal_buf_stream.write(startcode, 0, 4);
			}
		} else {
			// Every NAL unit starts with a start code, not only the session's first one.
			if (beFirstNAL || type == NALU_FRAGMENT_FIRST || type == 0x00 || type == 0x20) {
				nal_buf_stream.reset();
				nal_buf_stream.write(startcode, 0, 4);
			}
		}


		// Fragment path: the piece is appended, and the unit is queued only at the last fragment
		// or when the first fragment also carries the end bit.
		if (type != 0x00 && type != 0x20) {
			nal_buf_stream.write(data, off, len);

			if (type == NALU_FRAGMENT_LAST || alsoTheLast) {
				
				if (checkNALAcceptable()) {
					boolean getIFrame = true;
					if (mustBeIFrame) {
						getIFrame = (frameAttr & 2) != 0;
						if (!getIFrame) {
							System.out.println("add NAL..need I-Frame but not. drop the NAL...2..." + "attr: " + String.valueOf(frameAttr));
							nal_buf_stream.reset();
							return;
						} else {
							mustBeIFrame = false;
						}
					}
					AvpktBean packet = new AvpktBean();
					packet.setData_offset(0);
					packet.setData_base(nal_buf_stream.toIntArray());
					packet.setSize(nal_buf_stream.size());
					packet.setName("Whole NAL done");
					index++;
					
					m_vdata.add(packet);
					
					nal_buf_stream.reset();
					// Resetting to 1 keeps the slice kind of this unit from leaking into the gate
					// decision for the next one.
					frameAttr = 1;
					// Wakes the decode thread if it is waiting on an empty queue.
					notify();
				}
			}
		} else {
			// Whole-unit path: the start code is already in the buffer, so the payload is written
			// only after the queue and I-frame checks pass.
			if (checkNALAcceptable()) {
				boolean getIFrame = true;
				// Tag 0x20 skips the I-frame gate; tag 0x00, the tag used by decode, is subject to
				// it.
				if (type != 0x20 && mustBeIFrame) {
					getIFrame = (frameAttr & 2) != 0;
					if (!getIFrame) {
						System.out.println("add NAL..need I-Frame but not. drop the NAL...2..." + "attr: " + String.valueOf(frameAttr));
						nal_buf_stream.reset();
						return;
					} else {
						mustBeIFrame = false;
					}
				}
				nal_buf_stream.write(data, off, len);
	
				AvpktBean packet = new AvpktBean();
				packet.setData_offset(0);
				packet.setData_base(nal_buf_stream.toIntArray());
				packet.setSize(nal_buf_stream.size());
				packet.setName("Whole NAL done");
				index++;
				
				m_vdata.add(packet);
	
				nal_buf_stream.reset();
				frameAttr = 1;
				notify();
			}
		}
	}
	
	/**
	 * Entry for one received payload. It always returns null; decoded pictures reach the player
	 * through the decode thread.
	 */
	public Bitmap decode(boolean mark, byte[] data, int off, int len) {
		byte NAL_header;
		int attr = 1;
		int ofst_BSF_startCode = -1;
			
		try {
		// On the first packet a leading zero byte triggers a start-code search; a hit switches to
		// byte-stream mode and skips the bytes that come before the start code.
		if (veryFirstPacket) {
			if (data[off + 0] == 0x00) {
				// E.g. 00 00 00 00 01 65 gives 1, so off moves past one zero and the four-byte
				// code that follows is stripped below.
				ofst_BSF_startCode = CheckPrefixStartCode(data, off, len);
				if (ofst_BSF_startCode != -1) {
					m_bByteStreamFormat = true;
					off += ofst_BSF_startCode;
					len -= ofst_BSF_startCode;
				} else {
					m_bByteStreamFormat = false;
				}
			} else {
				m_bByteStreamFormat = false;
			}
		}
		
		if (m_bByteStreamFormat) {
			int len_prefix = RemovePrefixStartCode(data, off, len);
			off += len_prefix;
			len -= len_prefix;
		}
		short nalRefIdc = (short)((data[off + 0] & NALU_HEADER_NRI_MASK) >> NALU_HEADER_NRI_SHIFT);
		
		// The low five bits of the first byte select single units (1 to 23) or the RTP
		// payload-format packet kinds 24 to 29.
		short nal_unit_type = (short)(data[off + 0] & NALU_HEADER_TYPE_MASK);
		boolean cond;
		// SEI and partitions B and C are not listed here and reach the default, so decode does not
		// pass them on; types 9 to 13 are ignored explicitly.
		switch(nal_unit_type) {
			case NALU_TYPE_SLICE_NON_IDR:
			case NALU_TYPE_SLICE_IDR:
			case NALU_TYPE_SLICE_PARTITION_A:
			case NALU_TYPE_SEQUENCE_PARAMETER_SET:
			case NALU_TYPE_PICTURE_PARAMETER_SET:
			case NALU_TYPE_SLICE_AUXILIARY_WOP:
				//filter
				cond = NALFilterAttributes(data, off, len, attr);
				if (cond) {
					//decode
					addNALUnit(data, off, len, mark, veryFirstPacket, false, 0x00);
					if (veryFirstPacket) {
						veryFirstPacket = false;
					}
				}
			break;
	
			case NALU_TYPE_ACCESS_UNIT_DELIMITER:
				//access_unit_delimiter_rbsp()
			break;
	
			case NALU_TYPE_END_SEQUENCE:
				//end_of_seq_rbsp()
			break;
	
			case NALU_TYPE_END_STREAM:
				//end_of_stream_rbsp()
			break;
	
			case NALU_TYPE_FILLER_DATA:
				//filler_data_rbsp()
			break;
	
			case NALU_TYPE_SEQUENCE_PARAMETER_SET_EX:
				//seq_parameter_set_extension_rbsp()
			break;
	
			// Aggregation packet: each unit follows a 16-bit big-endian size.
			case NALU_TYPE_STAP_A:
			case NALU_TYPE_STAP_B:
				int offsetNALU_len;
				int nal_size;
				boolean s1, s2;
				// Skips the one-byte STAP header; STAP-B also carries a two-byte decoding order
				// number.
				offsetNALU_len = 1;
				if (nal_unit_type == NALU_TYPE_STAP_B) {
					offsetNALU_len += 2;
				}
				
				// cnt counts bytes left; the loop continues only while more than a size field
				// remains.
				for (int cnt = len - offsetNALU_len; cnt > 2;) {
					// E.g. bytes 0x00 0x1A give a size of 26.
					nal_size = (((data[off + offsetNALU_len + 0] & 0xFF) << 8) + (data[off + offsetNALU_len + 1] & 0xFF));
					offsetNALU_len += 2;
					cnt -= 2;

					// A size larger than the remaining bytes is clamped, so reads stay inside the
					// packet.
					if (nal_size > cnt) {
						nal_size = cnt;
					}
					
					s1 = NALFilterAttributes(data, off + offsetNALU_len, nal_size, attr);
					if (s1) {
						addNALUnit(data, off + offsetNALU_len, nal_size, mark, veryFirstPacket, false, 0x00);
					}
					
					offsetNALU_len += nal_size;
					cnt -= nal_size;
	
					if (veryFirstPacket) {
						veryFirstPacket = false;
					}
	
				}
				// Returns here rather than breaking; the result is null either way.
				return null;
	
			case NALU_TYPE_MTAP16:
			case NALU_TYPE_MTAP24:
			break;
	
			// Fragmentation unit: data[off] is the FU indicator and data[off + 1] the FU header,
			// carrying the start (0x80) and end (0x40) bits.
			case NALU_TYPE_FU_A:
			case NALU_TYPE_FU_B:
				int fragFlag = NALU_FRAGMENT_FIRST;
				boolean alsoTheLast = false;
				if ((data[off + 1] & NALU_FRAGMENT_HEADER_START) != 0) {
					fragFlag = NALU_FRAGMENT_FIRST;
				} else {
					fragFlag = NALU_FRAGMENT_MIDDLE;
				}
				if (fragFlag == NALU_FRAGMENT_FIRST) {
					if ((data[off + 1] & NALU_FRAGMENT_HEADER_END) != 0) {
						alsoTheLast = true;
					} else {
						alsoTheLast = false;
					}
				}
				if (fragFlag != NALU_FRAGMENT_FIRST) {
					if ((data[off + 1] & NALU_FRAGMENT_HEADER_END) != 0) {
						fragFlag = NALU_FRAGMENT_LAST;
					} else {
						fragFlag = NALU_FRAGMENT_MIDDLE;
					}
				}
	
				if (fragFlag == NALU_FRAGMENT_FIRST) {
					//assemble
					NAL_header = (byte) ((data[off + 0] & 0xE0) | (data[off + 1] & 0x1F)); 
					// Writes into the caller's array so that off + 1 begins an ordinary NAL unit
					// for filtering and assembly.
					data[off + 1] = NAL_header;
					
					//filter
					s2 = NALFilterAttributes(data, off + 1, len - 1, attr);
					
					//decode
					if (s2) {
						addNALUnit(data, off + 1, len - 1, mark, veryFirstPacket, alsoTheLast, fragFlag);
						if ((veryFirstPacket)) {
							veryFirstPacket = false;
						}
					}
				} else { // middle and last packets
					// Middle and last fragments skip both header bytes and are appended without
					// filtering.
					addNALUnit(data, off + 2, len - 2, mark, veryFirstPacket, alsoTheLast, fragFlag);
					if (veryFirstPacket) {
						veryFirstPacket = false;
					}
				}
			break;
	
			case NALU_TYPE_UNSPECIFIED:
			break;
			
			default:
				break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the index of a 3- or 4-byte start code reached through leading zeros only, or -1 at
	 * the first non-zero byte or for fewer than 5 bytes; e.g. 00 00 01 67 ... gives 0.
	 */
	public int CheckPrefixStartCode(byte[] data, int off, int len) {
		if (len < 5) {
			return -1;
		}
		
		for (int i = 0; i < len - 4; i++) {
			if ((data[off + i + 0] == 0 && data[off + i + 1] == 0 && data[off + i + 2] == 1) ||
					(data[off + i + 0] == 0 && data[off + i + 1] == 0 && data[off + i + 2] == 0 && data[off + i + 3] == 1)) {
				return i;
			} else if (data[off + i + 0] != 0) {
				return -1;
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns how many start-code bytes sit at off: 3 for 00 00 01, 4 for 00 00 00 01, otherwise
	 * 0.
	 */
	public int RemovePrefixStartCode(byte[] data, int off, int dataLen) {
		if (data[off + 0] == 0 && data[off + 1] == 0 && data[off + 2] == 1) {
			return 3;
		} else if (data[off + 0] == 0 && data[off + 1] == 0 && data[off + 2] == 0 && data[off + 3] == 1) {
			return 4;
		}
		return 0;
	}
	
	/**
	 * Queues the bytes as given, with no start code, filter, queue limit or I-frame gate.
	 */
	public synchronized Bitmap decodeRawNal(boolean mark, byte[] data, int off, int len) {
		AvpktBean packet = new AvpktBean();
	
		// This reset discards any partly assembled fragmented unit.
		nal_buf_stream.reset();
		nal_buf_stream.write(data, off, len);
		
		packet.setData_offset(0);
		packet.setData_base(nal_buf_stream.toIntArray());
		packet.setSize(nal_buf_stream.size());
		packet.setName("My name is decodeRawNal");
		index++;
		
		m_vdata.add(packet);
		
		nal_buf_stream.reset();
		notify();
	
		return null;
	}
	
	/**
	 * Keeps only the first SPS given; later calls are ignored because the flag stays set.
	 */
	public void setH264SPSData(boolean mark, byte[] data, int off, int len) {
		if (decoderInitializationdSPSDone == false) {
			array_SPS = ByteBuffer.allocate(len);
			array_SPS.put(data, off, len);
			decoderInitializationdSPSDone = true;
		}
	}
	
	public void setH264PPSData(boolean mark, byte[] data, int off, int len) {
		if (decoderInitializationdPPSDone == false) {
			array_PPS = ByteBuffer.allocate(len);
			array_PPS.put(data, off, len);
			decoderInitializationdPPSDone = true;
		}
	}
	
	private boolean Have_SPS_PPS_Done() {
		if (decoderInitializationdSPSDone && decoderInitializationdPPSDone) {
			return true;
		}
		return false;
	}
	
	/**
	 * Decides whether a unit is passed on and, for SPS, PPS and slices, parses it along the way;
	 * offset points at the NAL header byte.
	 */
	private boolean NALFilterAttributes(byte [] data, int offset, int len, int attr) {
		byte[] pData = data;
		int dataLen = len;
		int nal_type = pData[offset + 0] & NALU_HEADER_TYPE_MASK;
		boolean cond = false;
		
		switch (nal_type) {
			case NALU_TYPE_SEQUENCE_PARAMETER_SET:
				// An in-band SPS is parsed and passed only while no SPS has come through
				// setH264SPSData.
				if (Have_SPS_PPS_Done() == false)
					if (decoderInitializationdSPSDone == false)
					cond = NAL_retrieveFrameDimension(pData, offset, dataLen);
			break;
	
			case NALU_TYPE_PICTURE_PARAMETER_SET:
				// Likewise, an in-band PPS passes only while setH264PPSData has not been called.
				if (Have_SPS_PPS_Done() == false) {
					if (decoderInitializationdPPSDone == false)
					cond = nal_retrievePicParameterSetID(pData, dataLen);
				}
			break;
	
			case NALU_TYPE_SEI:
				cond = true;
			break;
	
			case NALU_TYPE_SLICE_IDR:
				cond = nal_FilterSliceType(pData, offset, dataLen, attr);
			break;
	
			case NALU_TYPE_SLICE_NON_IDR:
			case NALU_TYPE_SLICE_PARTITION_A:
				cond = nal_FilterSliceType(pData, offset, dataLen, attr);
			break;
	
			case NALU_TYPE_SLICE_PARTITION_B:
				cond = true;
			break;
	
			case NALU_TYPE_SLICE_PARTITION_C:
				cond = true;
			break;
	
			case NALU_TYPE_ACCESS_UNIT_DELIMITER:
				cond = true;
			break;
	
			case NALU_TYPE_END_SEQUENCE:
				cond = true;
			break;
	
			case NALU_TYPE_END_STREAM:
				cond = true;
			break;
	
			case NALU_TYPE_FILLER_DATA:
				cond = true;
			break;
	
			case NALU_TYPE_SEQUENCE_PARAMETER_SET_EX:
				cond = true;
				break;
	
			case NALU_TYPE_SLICE_AUXILIARY_WOP:
				cond = nal_FilterSliceType(pData, offset, dataLen, attr);
				break;
	
			case NALU_TYPE_FU_A:
			case NALU_TYPE_FU_B:
				cond = true;
			break;
	
			case NALU_TYPE_UNSPECIFIED:
				cond = false;
			break;
	
			default:
				// Types 14 to 18 and 20 to 23 pass; 24 to 27 fall here as well and are rejected.
				if (((nal_type >= 14) && (nal_type <= 18)) || ((nal_type >= 20) && (nal_type <= 23))) {
					cond = true;
				}
				break;
	
		}
	
		return cond;
	}
	
	/**
	 * Parses an SPS for profile, level, ids and picture size. It always returns true.
	 */
	public boolean NAL_retrieveFrameDimension(byte[] data, int offset, int len) {
		byte[] pData = new byte[len];
		System.arraycopy(data, offset, pData, 0, len);
		int dataLen = len;
	
		byte[] rbspBuf = new byte[SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH];
		//Data[0]=NALUNITHeader: 5bits type, 2 bits NRI, 1 bit for forbidden_zero_bit
		int rbspByteNum = 0;
		// Copies the payload after the header byte, dropping the 03 of every 00 00 03, e.g. 00 00
		// 03 01 becomes 00 00 01; at most 768 bytes are kept.
		for (int i = 1; i < dataLen; i++) {
			//copy the payload, dropping the emulation prevention byte of each 0x00 0x00 0x03
			if ((i + 2 < dataLen) && (pData[i + 0] == 0) && (pData[i + 1] == 0) && (pData[i + 2] == 3)) {
				if (rbspByteNum < SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) {
					rbspBuf[rbspByteNum++] = pData[i + 0];
				}
				if (rbspByteNum < SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) {
					rbspBuf[rbspByteNum++] = pData[i + 1];
				}
				i += 2;
			} else {
				if (rbspByteNum < SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) {
					rbspBuf[rbspByteNum++] = pData[i + 0];
				}
			}
			if (rbspByteNum >= SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) {
				break;
			}
		}
		
		/*sequence_parameter_set_rbsp()*/
		//Step-2: read & interpret data
		int leadingZeroBits = 0;
		int level_idc = 0;
		currentOperatedOffset = 0;
	
	
		m_profileID = (short) nextBits(rbspBuf, currentOperatedOffset, 8, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH); // u(8) : profile_idc
		// nextBits has already advanced 8 bits, so this skips the byte of constraint flags between
		// profile_idc and level_idc.
		currentOperatedOffset += 8;
	
		level_idc = (short) nextBits(rbspBuf, currentOperatedOffset, 8, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH); // u(8) : level_idc
		m_levelID = level_idc;

		// Exp-Golomb ue(v): the loop consumes the zeros and the terminating 1, then value = 2^n -
		// 1 + next n bits, e.g. 00111 gives 3 + 3 = 6. The cap of 32 ends the loop when nextBits
		// returns 0 past the buffer end without moving the cursor.
		while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
			leadingZeroBits++;
		}
		m_seqParamSetID = (short) (((1 << leadingZeroBits) - 1) + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH));
	
		// These profile ids carry chroma format, bit depth and scaling fields that must be stepped
		// over.
		if (m_profileID == H264_PROFILE_ID_HIGH || m_profileID == H264_PROFILE_ID_HIGH10 || m_profileID == H264_PROFILE_ID_HIGH422
				|| m_profileID == H264_PROFILE_ID_HIGH444) {
			//chroma_format_idc
			leadingZeroBits = 0;
			while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
				leadingZeroBits++;
			}
			// chroma_format_idc 3 is followed by a one-bit flag.
			if (((1 << leadingZeroBits) - 1 + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH)) == 3) {
				currentOperatedOffset++; //u(1) separate_colour_plane_flag
			}
	
			//bit_depth_luma_minus8
			leadingZeroBits = 0;
			while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
				leadingZeroBits++;
			}
			nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH);
	
			//bit_depth_chroma_minus8
			leadingZeroBits = 0;
			while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
				leadingZeroBits++;
			}
			nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH);
	
			currentOperatedOffset++; //qpprime_y_zero_transform_bypass_flag
			//read_scaling_list() ...... Skip
			//seq_scaling_matrix_present_flag
	
			{
				//read_scaling_list
				boolean seq_scaling_matrix_present_flag;
				if (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) != 0) {
					seq_scaling_matrix_present_flag = true;
				} else {
					seq_scaling_matrix_present_flag = false;
				}
				if (seq_scaling_matrix_present_flag == true) {
					boolean seq_scaling_list_present_flag;
					for (int i = 0; i < 8; i++) {
						if (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) != 0) {
							seq_scaling_list_present_flag = true;
						} else {
							seq_scaling_list_present_flag = false;
						}
						if (seq_scaling_list_present_flag == true) {
							// Lists 0 to 5 hold 16 entries and lists 6 and 7 hold 64.
							if (i < 6) {
								SkipScalingList(16, rbspBuf, currentOperatedOffset);
							} else {
								SkipScalingList(64, rbspBuf, currentOperatedOffset);
							}
						}
					}
				}
			}
		}
	
		leadingZeroBits = 0;
		while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
			leadingZeroBits++;
		}
		// Kept because the slice-header parser needs the frame_num length.
		m_log2_max_frame_num_minus4 = (1 << leadingZeroBits) - 1 + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH);
				
		{
			int pic_order_cnt_type;
			
			leadingZeroBits = 0;
			while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
				leadingZeroBits++;
			}
			
			pic_order_cnt_type = ((1 << leadingZeroBits) - 1 + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH));
	
			// Type 0 has one more ue(v); type 1 has the fields below; type 2 adds nothing.
			if (pic_order_cnt_type == 0) {
				leadingZeroBits = 0;
				while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
					leadingZeroBits++;
				}
				nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH);
			} else if (pic_order_cnt_type == 1) {
				currentOperatedOffset++;//u(1) delta_pic_order_always_zero_flag
	
				leadingZeroBits = 0;
				while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
					leadingZeroBits++;
				}
				nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH); //offset_for_non_ref_pic
	
				leadingZeroBits = 0;
				while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
					leadingZeroBits++;
				}
				nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH); //offset_for_top_to_bottom_field
	
				leadingZeroBits = 0;
				while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
					leadingZeroBits++;
				}
				int num_ref_frames_in_pic_order_cnt_cycle = (1 << leadingZeroBits) - 1 + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH);
				
				int limitBit = SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH << 3;
				// The bit limit stops a corrupt cycle count from looping past the buffer.
				for (int i = 0; i < num_ref_frames_in_pic_order_cnt_cycle && currentOperatedOffset < limitBit; i++) {
					leadingZeroBits = 0;
					while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
						leadingZeroBits++;
					}
					nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH); //offset_for_ref_frame[i]
				}
			}
		}
	
		leadingZeroBits = 0;
		while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
			leadingZeroBits++;
		}
		nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH); //num_ref_frames
	
		currentOperatedOffset++; //u(1) gaps_in_frame_num_value_allowed_flag
	
		leadingZeroBits = 0;
		while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
			leadingZeroBits++;
		}
		// Width in macroblocks times 16, e.g. a coded 39 gives 40 × 16 = 640.
		m_picWidthSampleLuma = (short) ((((((1 << leadingZeroBits) - 1) + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH)) + 1)) << 4);
	
		int pic_height_in_map_units_minus1;
		leadingZeroBits = 0;
		while (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
			leadingZeroBits++;
		}
		pic_height_in_map_units_minus1 = (1 << leadingZeroBits) - 1 + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH); //pic_height_in_map_units_minus1
	
		m_bFrameMbsOnlyFlag = (nextBits(rbspBuf, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) != 0);
		if (m_bFrameMbsOnlyFlag == true) {
			short MapUnitsInSlice = (short) ((pic_height_in_map_units_minus1 + 1) * (1));
			m_frameHeightInMbs = MapUnitsInSlice;
			MapUnitsInSlice = (short) (MapUnitsInSlice / (1));
			// E.g. 29 map units minus one gives 30 × 16 = 480; 8 units give 128, which becomes
			// 120.
			m_picHeightSampleLuma = (short) (MapUnitsInSlice << 4);
			if (m_picHeightSampleLuma == 128) {
				m_picHeightSampleLuma = 120;
			}
			// Packs width into the high 16 bits and height into the low ones, e.g. 640x480 gives
			// 0x028001E0.
			m_dimensionPixel = ((m_picWidthSampleLuma << 16) | m_picHeightSampleLuma);
		} else {
			//height is taken from the first slice header once field_pic_flag is known
			pic_height_in_map_units_minus1 = ((pic_height_in_map_units_minus1 + 1) * (2));
			m_frameHeightInMbs = (short) pic_height_in_map_units_minus1;
			if (m_picHeightSampleLuma == 128) {
				m_picHeightSampleLuma = 120;
			}
			m_dimensionPixel = ((m_picWidthSampleLuma << 16) | m_picHeightSampleLuma);
		}
	
		return true;
	}
	/**
	 * Steps over one scaling list using the shared cursor; bitOffset is not read.
	 */
	private void SkipScalingList(int size, byte[] data, int bitOffset) {
		int lastScale = 8;
		int nextScale = 8;
		for (int i = 0; i < size; i++) {
			if (nextScale != 0) {
				int leadingZeroBits = 0;
	
				while (nextBits(data, currentOperatedOffset, 1, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
					leadingZeroBits++;
				}
				int deltaScale = ((1 << leadingZeroBits) - 1) + nextBits(data, currentOperatedOffset, leadingZeroBits, SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH);
	
				int multi;
				// Signed Exp-Golomb mapping: odd k gives +(k+1)/2 and even k gives -k/2, e.g. 3
				// gives +2 and 4 gives -2.
				if (deltaScale % 2 != 0) {
					multi = 1;
				} else {
					multi = -1;
				}
				int left = deltaScale % 2;
				if (left == 0) {
					deltaScale = (deltaScale >> 1);
				} else {
					deltaScale = ((deltaScale / 2) + 1);
				}
	
				deltaScale *= multi;
				// Wraps into 0..255, e.g. last 8 with delta -10 gives 254.
				nextScale = (lastScale + deltaScale + 256) % 256;
			}
			// Once nextScale is 0 no more bits are read, and the remaining entries repeat
			// lastScale.
			lastScale = (nextScale == 0) ? lastScale : nextScale;
		}
	}
	
	/**
	 * Reads pic_parameter_set_id, the first ue(v) after the header, taking data[0] as the header
	 * byte and unescaping at most 6 bytes. It always returns true.
	 */
	private boolean nal_retrievePicParameterSetID(byte[] data, int len) {
		byte[] pData = data;
		int dataLen = len;
		int i;
	
		byte[] rbspBuf = new byte[PICTURE_PARAMETER_SET_TEMP_BUF_LENGTH];
		//Data[0]=NALUNITHeader: 5bits type, 2 bits NRI, 1 bit for forbidden_zero_bit
		int rbspByteNum = 0;
		for (i = 1; i < dataLen; i++) {
			//copy the payload, dropping the emulation prevention byte of each 0x00 0x00 0x03
			if ((i + 2 < dataLen) && (pData[i + 0] == 0) && (pData[i + 1] == 0) && (pData[i + 2] == 3)) {
				if (rbspByteNum < PICTURE_PARAMETER_SET_TEMP_BUF_LENGTH) {
					rbspBuf[rbspByteNum++] = pData[i + 0];
				}
				if (rbspByteNum < PICTURE_PARAMETER_SET_TEMP_BUF_LENGTH) {
					rbspBuf[rbspByteNum++] = pData[i + 1];
				}
				i += 2;
			} else {
				if (rbspByteNum < PICTURE_PARAMETER_SET_TEMP_BUF_LENGTH) {
					rbspBuf[rbspByteNum++] = pData[i + 0];
				}
			}
			if (rbspByteNum >= PICTURE_PARAMETER_SET_TEMP_BUF_LENGTH) {
				break;
			}
		}
	
		/***Step-2: read & interpret data*/
		int leadingZeroBits = 0;
	
		currentOperatedOffset = 0;
	
		while (nextBits(rbspBuf, currentOperatedOffset, 1, PICTURE_PARAMETER_SET_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
			leadingZeroBits++;
		}
		m_picParamSetID = (short) (((1 << leadingZeroBits) - 1) + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, PICTURE_PARAMETER_SET_TEMP_BUF_LENGTH));
		
		return true;
	}
	
	/**
	 * Reads the start of a slice header to classify the slice into frameAttr and, for field-coded
	 * streams, to settle the height. It always returns true.
	 */
	private boolean nal_FilterSliceType(byte[] data, int offset, int len, int attr) {
		byte[] pData = new byte[len];
		System.arraycopy(data, offset, pData, 0, len);
		int dataLen = len;
	
		/*Step-1*/
		//collect 0x0000[00]03 and decrease to 0x0000[00] (skip Emulation_Prevention_3-byte)
	
		byte[] rbspBuf = new byte[SLICE_HEADER_TEMP_BUF_LENGTH];
		//Data[0]=NALUNITHeader: 5bits type, 2 bits NRI, 1 bit for forbidden_zero_bit
		int rbspByteNum = 0;
		for (int i = 1; i < dataLen; i++) {
			if ((i + 2 < dataLen) && (pData[i + 0] == 0) && (pData[i + 1] == 0) && (pData[i + 2] == 3)) {
				if (rbspByteNum < SLICE_HEADER_TEMP_BUF_LENGTH) {
					rbspBuf[rbspByteNum++] = pData[i + 0];
				}
				if (rbspByteNum < SLICE_HEADER_TEMP_BUF_LENGTH) {
					rbspBuf[rbspByteNum++] = pData[i + 1];
				}
				i += 2;
			} else {
				if (rbspByteNum < SLICE_HEADER_TEMP_BUF_LENGTH) {
					rbspBuf[rbspByteNum++] = pData[i + 0];
				}
			}
			if (rbspByteNum >= SLICE_HEADER_TEMP_BUF_LENGTH) {
				break;
			}
		}
	
		
		/*Step-2*/
		int leadingZeroBits = 0;
		//u, leadingZeroBits ... first_Mb_in_Slice
			currentOperatedOffset = 0;
			while (nextBits(rbspBuf, currentOperatedOffset, 1, SLICE_HEADER_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
				leadingZeroBits++;
	}
	// Decoded only to move the cursor to slice_type.
	int first_mb_in_slice = (1 << leadingZeroBits) - 1 + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SLICE_HEADER_TEMP_BUF_LENGTH);
	
	leadingZeroBits = 0;
			while (nextBits(rbspBuf, currentOperatedOffset, 1,SLICE_HEADER_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
				leadingZeroBits++;
	}
	int sliceType = ((1 << leadingZeroBits) - 1) + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SLICE_HEADER_TEMP_BUF_LENGTH);
	
		// SP types 3 and 8 count as P, and SI types 4 and 9 as I; e.g. type 7 with attr 1 gives 3,
		// which passes the I-frame gate.
		switch (sliceType) {
		case 0: // P
		case 3: // P
		case 5: // P
		case 8: // P
			attr |= 4;
			System.out.println("P-frame received...");
			break;
			
		case 6: // B
		case 1: // B
			attr |= 8;
			System.out.println("B-frame received...");
			break;
			
		case 7: // I
		case 2: // I
		case 4: // I
		case 9: // I
			attr |= 2;
			System.out.println("I-frame received...");
			break;
	
		default:
			break;
		}
		
		{
			frameAttr = attr;		
			System.out.println("frame attr: " + String.valueOf(frameAttr));
		}
	
		// Runs only for field-coded streams whose height is still 0, so later slices skip it.
		if (m_bFrameMbsOnlyFlag == false) {
			if (m_picHeightSampleLuma == 0) {
				//Step-2.2: parse necessary data and filter
				{
					leadingZeroBits = 0;
					while (nextBits(rbspBuf, currentOperatedOffset, 1, SLICE_HEADER_TEMP_BUF_LENGTH) == 0 && leadingZeroBits < 32) {
						leadingZeroBits++;
					}
					int pic_param_set_id = ((1 << leadingZeroBits) - 1) + nextBits(rbspBuf, currentOperatedOffset, leadingZeroBits, SLICE_HEADER_TEMP_BUF_LENGTH);
					
					// frame_num is u(v) of log2_max_frame_num bits, e.g. a stored 0 skips 4 bits.
					currentOperatedOffset += m_log2_max_frame_num_minus4 + 4; //frame_num
					
					m_bFieldPicFlag = (nextBits(rbspBuf, currentOperatedOffset, 1, SLICE_HEADER_TEMP_BUF_LENGTH) != 0);
					
					if (this.m_frameHeightInMbs != 0) {
						// E.g. 36 macroblock rows with field_pic_flag set give 18 × 16 = 288.
						short MapUnitsInSlice = (short) ((this.m_frameHeightInMbs / (1 + ((m_bFieldPicFlag) ? 1 : 0))));
						m_picHeightSampleLuma = (short) (MapUnitsInSlice << 4);
						
						if (m_picHeightSampleLuma == 128) {
							m_picHeightSampleLuma = 120;
						}
						m_dimensionPixel = ((m_picWidthSampleLuma << 16) | m_picHeightSampleLuma);
					}
				}
	
			}
		}
	
		return true;
	}
	
	/**
	 * Reads bitNum bits most-significant first, starting at bitOffset, and advances
	 * currentOperatedOffset by bitNum. A request of 0 bits, or one outside 0..32 bits or past the
	 * limit, returns 0 and leaves the cursor unchanged.
	 */
	private int nextBits(byte[] data, int bitOffset, int bitNum, int limitInBytes) {
		int limitBit = limitInBytes << 3;
		int result = 0;
	
		if (bitNum == 0) {
			return result;
		}
	
		if (bitNum < 0 || bitNum > 32 || bitOffset > (limitBit) || (bitOffset + bitNum) > (limitBit)) {
			return result;
		}
	
		int skipByteNum = bitOffset >> 3;
		int skipBits = bitOffset % 8;
		// E.g. byte 10110000 at offset 2 shifts to 11000000, and reading 3 bits gives 110 = 6.
		byte src = (byte) (data[skipByteNum] << skipBits);
		int leftBits = 8 - skipBits;
	
		for (int i = 0; i < bitNum; i++) {
			result <<= 1;
			if ((src & 0x80) != 0) {
				result |= 1;
			}
			src <<= 1;
			if ((--leftBits) == 0) {
				skipByteNum++;
				src = data[skipByteNum];
				leftBits = 8;
			}
		}
	
		//advance the shared bit position past the bits just read
		currentOperatedOffset += bitNum;
		return result;
	}

	/**
	 * Queue limit checked by checkNALAcceptable; a new unit is rejected once more than this many
	 * are waiting.
	 */
	public static final int numNAL_storage_max = 6;
	/**
	 * Entry of m_yuv_vdata; buf is the color array handed to Bitmap.createBitmap and must hold
	 * width × height values.
	 */
	class ImageInfo {
		int buf[] = null;
		int width = 0;
		int height = 0;
		/**
		 * @return the buf
		 */
		public int[] getBuf() {
			return buf;
		}
		/**
		 * @param buf the buf to set
		 */
		public void setBuf(int[] buf) {
			this.buf = buf;
		}
		/**
		 * @return the width
		 */
		public int getWidth() {
			return width;
		}
		/**
		 * @param width the width to set
		 */
		public void setWidth(int width) {
			this.width = width;
		}
		/**
		 * @return the height
		 */
		public int getHeight() {
			return height;
		}
		/**
		 * @param height the height to set
		 */
		public void setHeight(int height) {
			this.height = height;
		}
	}

	/**
	 * NAL unit type codes; 24 to 29 are the aggregation and fragmentation types of the RTP payload
	 * format.
	 */
	private final short NALU_TYPE_UNSPECIFIED = 0;
	private final short NALU_TYPE_SLICE_NON_IDR = 1;
	private final short NALU_TYPE_SLICE_PARTITION_A = 2;
	private final short NALU_TYPE_SLICE_PARTITION_B = 3;
	private final short NALU_TYPE_SLICE_PARTITION_C = 4;
	private final short NALU_TYPE_SLICE_IDR = 5;
	private final short NALU_TYPE_SEI = 6;
	private final short NALU_TYPE_SEQUENCE_PARAMETER_SET = 7;
	private final short NALU_TYPE_PICTURE_PARAMETER_SET = 8;
	private final short NALU_TYPE_ACCESS_UNIT_DELIMITER = 9;
	private final short NALU_TYPE_END_SEQUENCE = 10;
	private final short NALU_TYPE_END_STREAM = 11;
	private final short NALU_TYPE_FILLER_DATA = 12;
	private final short NALU_TYPE_SEQUENCE_PARAMETER_SET_EX = 13;
	private final short NALU_TYPE_SLICE_AUXILIARY_WOP = 19;
	private final short NALU_TYPE_STAP_A = 24;
	private final short NALU_TYPE_STAP_B = 25;
	private final short NALU_TYPE_MTAP16 = 26;
	private final short NALU_TYPE_MTAP24 = 27;
	private final short NALU_TYPE_FU_A = 28;
	private final short NALU_TYPE_FU_B = 29;
	
	//Fragmentationunit headers
	private short NALU_FRAGMENT_HEADER_START = 0x80;
	/**
	 * Start and end bits of the FU header byte.
	 */
	private short NALU_FRAGMENT_HEADER_END = 0x40;
	/**
	 * Internal tags passed to addNALUnit as type; they differ from the whole-unit tags 0x00 and
	 * 0x20.
	 */
	private short NALU_FRAGMENT_FIRST = 0x01;
	private short NALU_FRAGMENT_LAST = 0x02;
	private short NALU_FRAGMENT_MIDDLE = 0x03;
	
	//NALU header
	private short NALU_HEADER_FORBIDDEN_ZERO_BIT_MASK = 0x80;
	/**
	 * NRI occupies bits 5 and 6 of the header byte; the type occupies the low five.
	 */
	private short NALU_HEADER_NRI_MASK = 0x60;
	private short NALU_HEADER_TYPE_MASK= 0x1F;
	private short NALU_HEADER_FNRI_FIELD_MASK= 0xE0;
	
	private short NALU_HEADER_NRI_SHIFT = 5;
	
	private int index = 0;
	/**
	 * Byte caps on how much of a PPS, slice header or SPS is unescaped before parsing.
	 */
	private int PICTURE_PARAMETER_SET_TEMP_BUF_LENGTH = 6;
	private int SLICE_HEADER_TEMP_BUF_LENGTH = 12*4;
	private int SEQUENCE_PARAMETER_SET_TEMP_BUF_LENGTH = 256*3;
	
	private int H264_PROFILE_ID_HIGH = 100;
	private int H264_PROFILE_ID_HIGH10 = 110;
	private int H264_PROFILE_ID_HIGH422 = 122;
	private int H264_PROFILE_ID_HIGH444 = 144;
	private int m_profileID = 0;
	private int  m_levelID = 0;
	private boolean m_bFieldPicFlag = false;
	private boolean m_bFrameMbsOnlyFlag = false;
	private int m_log2_max_frame_num_minus4 = 0;
	private int m_seqParamSetID = 0;
	private int m_picParamSetID = 0;
	private int m_frameHeightInMbs = 0;
	/**
	 * Width in the high 16 bits and height in the low 16, rewritten whenever either is derived.
	 */
	private int m_dimensionPixel = 0;
	
	/**
	 * Called once from render with the resolution set so far.
	 */
	private native static void init(int width, int height);
	/**
	 * Receives the target bitmap, the unit data with its byte count, and the configured
	 * resolution.
	 */
	private native static void decodeData(Bitmap bitmap, int[] in, int inByte, int width, int height);


	@Override
	public String getVedioDecoderType() {
		// Same codec name as getName.
		return "H264";
	} 
}
