/*
 * Holds shared constants: bit masks and flags for reading video stream headers and frame types,
 * mode numbers compared against the app's operating mode, command strings for live view, home
 * control and security actions, and two button text colours. Only the two colour fields are
 * non-final, so their values can be changed at run time for every reader.
 */
package com.sc.netvision.compact;

public final class ConstantDef {
	public static final int KEY_NAL_TYPE = 0x20;
	
	/**
	 * Static but not final, so assigning these changes the colour seen by all later readers.
	 */
	public static int BUTTON_TXT_BACKGROUND_COLOR = android.graphics.Color.BLACK; 
	public static int BUTTON_TXT_CHOOSE_CHCOLOR = android.graphics.Color.BLUE; 
		
	/**
	 * Single-bit flags (0x80 and 0x40) can be tested with a bitwise AND, whereas FIRST, LAST and
	 * MIDDLE are plain values 1, 2 and 3.
	 */
	public final static int NALU_FRAGMENT_HEADER_START = 0x80;
	public final static int NALU_FRAGMENT_FIRST = 0x01;
	public final static int NALU_FRAGMENT_HEADER_END = 0x40;
	public final static int NALU_FRAGMENT_LAST = 0x02;
	public final static int NALU_FRAGMENT_MIDDLE = 0x03;
	
	/**
	 * Frame types are distinct powers of two (2, 4, 8, 16), so several can be combined with OR and
	 * tested with AND.
	 */
	public final  static int VIDEO_I_FRAME = 2;

	public final  static int VIDEO_P_FRAME = 4;
	
	public final  static int VIDEO_B_FRAME = 8;

	public final  static int VIDEO_S_FRAME = 16;
	
	public final  static int FRAME_TYPE_VIDEO = 1;
	public final  static int FRAME_TYPE_AUDIO = 0;
	
	/**
	 * Bit 24, well above the frame-type bits, so it can be ORed onto a frame-type value without
	 * colliding with them.
	 */
	public final static int FIRST_VIDEO_FRAME_AFTER_RECONNECTION = 0x01000000;
	
	public final static int NALU_HEADER_FORBIDDEN_ZERO_BIT_MASK = 0x080;
	public final static int NALU_HEADER_FNRI_FIELD_MASK = 0xE0;
	/**
	 * A header byte yields its fields by masking and shifting, for example 0x65: (0x65 & 0x60) >>
	 * 5 = 3 and 0x65 & 0x1F = 5.
	 */
	public final static int NALU_HEADER_NRI_MASK = 0x60;
	public final static int NALU_HEADER_NRI_SHIFT = 5;
	public final static int NALU_HEADER_TYPE_MASK = 0x1F;

	public static final int SLICE_P	=   0;
	public static final int SLICE_B	=   1;
	public static final int SLICE_I	=   2;
	public static final int SLICE_SP =  3;
	public static final int SLICE_SI =  4;
	/**
	 * The underscored slice values repeat 0 to 4 offset by five, so value % 5 maps both sets onto
	 * the same kind.
	 */
	public static final int SLICE_P_ =  5;
	public static final int SLICE_B_ =  6;
	public static final int SLICE_I_ =  7;
	public static final int SLICE_SP_=  8;
	public static final int SLICE_SI_=  9;
	
	public static final int OP_MODE_NORMAL = 0;
	public static final int OP_MODE_EMBEDDED_LV = 1;
	public static final int OP_MODE_SENSOR_ONLY= 2;
	/**
	 * These click values reuse 1 and 2 from the modes above, so a bare number does not tell which
	 * group it belongs to.
	 */
	public static final int OP_MODE_CLICK_HUMG_BUTTON= 1;
	public static final int OP_MODE_CLICK_CAM_BUTTON= 2;
	
	public static final int OP_APP_RUN_MODE_LOCAL  = 0;
	/**
	 * NetVisionFull compares MainActivity.opMode with the server value to choose its menu items
	 * and worker message.
	 */
	public static final int OP_APP_RUN_MODE_SERVER = 2;
	
	    			 
	public static final String HOMECONTROL_POWER = "1";
	public static final String LIVEVIEW_AUDIO_ON = "audioon";
	public static final String LIVEVIEW_AUDIO_OFF = "audiooff";
	public static final String LIVEVIEW_AUDIO_UPLOAD_ON = "audiouploadon";
	public static final String LIVEVIEW_AUDIO_UPLOAD_OFF = "audiouploadoff";
	public static final String LIVEVIEW_LED_ON = "ledon";
	public static final String LIVEVIEW_LED_OFF = "ledoff";
	public static final String LIVEVIEW_RECORD_ON = "recordon";
	public static final String LIVEVIEW_RECORD_OFF = "recordoff";
	public static final String LIVEVIEW_SNAPSHOT = "snapshot";
	public static final String LIVEVIEW_INFO = "info";
	public static final String LIVEVIEW_POWER = "0";
	public static final String SECURITY_ARM = "away_arm";
	public static final String SECURITY_DISYARM = "disyarm";
	public static final String SECURITY_STAYARM = "stay_arm";
	public static final String SECURITY_EXIT_DELAI = "exit_delay";
	public static final String SECURITY_ENTER_DELAY = "enter_delay";
	public static final String SECURITY_QUICK_EXIT = "quick_exit";
	
	public static final int LABEL_SPACE = 10;
}
