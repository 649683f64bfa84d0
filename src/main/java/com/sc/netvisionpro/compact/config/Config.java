/*
 * Keeps the app's settings in the Android SharedPreferences file named by CONFIG, reached through
 * Utils.g_context, which must be set before any read or write. Small read/write pairs cover the
 * run mode, the remember flag, the PIN-change flag, the PIN code and the language, and every write
 * commits synchronously. Relay server settings travel as a ConfigInfo: readServerSetting fills one
 * from stored values or defaults and decodes the Base64 password, and save encodes the password
 * and writes the same keys back. The PIN methods also keep MainActivity.OP_APP_PIN_CODE in step
 * with the stored value. Static tables of device types and their models back the case-insensitive
 * model lookups by type value.
 */
package com.sc.netvisionpro.compact.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.sc.lib.Base64;
import com.sc.netvision.compact.ConstantDef;
import com.sc.netvisionpro.compact.MainActivity;
import com.sc.netvisionpro.compact.utils.Utils;

public class Config {
	final static String CFGFILE = "Devices.ini";
	final static String CONFIG = "Config";
	final static String APP_RUNNING_MODE = "app_run_mode";
	final static String LANGUAGE_MODE = "language_mode";
	final static String PIN_CODE_INFO = "pincode_info";
	final static String REALYMODE_STREAMTYPE = "rmd_streamtype";
	final static String LINEEND = "\r\n";
	final static String MAIN_COUNT = "count";
	final static String DEV_NAME = "name";
	final static String DEV_TYPE = "type";
	final static String DEV_MODL = "model";
	final static String DEV_HOST = "host";
	final static String DEV_USER = "user";
	final static String DEV_PORT = "port";
	final static String DEV_PSWD = "pswd";
	final static String DEV_CHNL = "chnl";
	final static String DEV_STREAM = "stream";
	final static String DEV_HTTPPORT = "httpport";
	final static String DEV_HTTPSPORT = "httpsport";
	final static String DEV_HTTPSSTAUTS = "httpsStauts";

	final static String SECT_MAIN = "MAIN";

	final static String SECT_DEV = "DEV_";
	/**
	 * The relay keys, together with REALYMODE_STREAMTYPE, form the set that readServerSetting
	 * reads and save writes; a key renamed in one place must match in both.
	 */
	final static String RELAYMODE_SERV = "rmd_serv";
	final static String RELAYMODE_ALL_SERV = "rmd_all_serv";
	final static String RELAYMODE_AFTER_SERV = "rmd_after_serv";

	final static String RELAYMODE_PORT = "rmd_port";
	final static String RELAYMODE_USER = "rmd_user";
	final static String RELAYMODE_PSWD = "rmd_pswd";
	final static String RELAYMODE_HTTPS_STAUTS = "rmd_httpsStauts";
	final static String RELAYMODE_HTTP_PORT = "rmd_httpport";
	final static String RELAYMODE_HTTPS_PORT = "rmd_httpsport";

	// DropBox Account Settings
	final static String  DROPBOXMODE_ACCOUNTINFO = "rmd_dropboxAccountInfo";
	/**
	 * CAM_MODELS and HMG_MODELS are linked into DEV_TYPES below, so their order decides which
	 * model getDropBoxModel falls back to.
	 */
	static final CameraModel[] CAM_MODELS = { new CameraModel("RC8021", false) /* 0 */
			, new CameraModel("RC8221", false) /* 1 */
			, new CameraModel("RC8025", false) /* 2 */
			, new CameraModel("RC8261", false) /* 3 */
			, new CameraModel("RC8061", true) /* 4 */
			, new CameraModel("RC8230", false) /* 5 */
			, new CameraModel("OC810", false) /* 6 */
			, new CameraModel("OC821", false) /* 7 */
			, new CameraModel("DC402", false) /* 8 */
			, new CameraModel("DC421", false) /* 9 */
			, new CameraModel("NV812D", false) /* 10 */
			, new CameraModel("NV412A", false) /* 11 */
			, new CameraModel("NV842", false) /* 12 */
			, new CameraModel("iCam", false) /* 13 */
			, new CameraModel("RC8120", false) /* 14 */
			, new CameraModel("Neutral", true) /* 15 */
	};
	static final HMGModel[] HMG_MODELS = { new HMGModel("NA910"),
			new HMGModel("NA925"), new HMGModel("NA975") };

	/**
	 * Capability flags for a camera model, fixed once in the constructor.
	 */
	static public class CameraModel extends Model {
		public boolean bPT = false;
		public boolean bRS_485 = false;
		public boolean bWLed = false;
		public boolean bIRLed = false;
		public boolean bDNSwit = false;
		public boolean bIO = false;

		/**
		 * The flags are picked by matching the name against the literals below. A name with no
		 * branch, such as RC8025, RC8261 or RC8230, keeps every flag at its false initializer.
		 */
		public CameraModel(String name, boolean bPT) {
			super(name);
			if (name == "RC8021") { // 0
				this.bPT = false;
				this.bRS_485 = false;
				this.bWLed = false;
				this.bIRLed = false;
				this.bDNSwit = false;
				this.bIO = false;
			} else if (name == "RC8221") {// 1
				this.bPT = false;
				this.bRS_485 = false;
				this.bWLed = false;
				this.bIRLed = true;
				this.bDNSwit = true;
				this.bIO = true;
			}
			else if (name == "RC8061") { // 4
				this.bPT = true;
				this.bRS_485 = false;
				this.bWLed = true;
				this.bIRLed = false;
				this.bDNSwit = false;
				this.bIO = true;
			}
			else if (name == "OC810") { // 6
				this.bPT = false;
				this.bRS_485 = false;
				this.bWLed = false;
				this.bIRLed = true;
				this.bDNSwit = true;
				this.bIO = false;
			} else if (name == "OC810") { // 6
				this.bPT = false;
				this.bRS_485 = false;
				this.bWLed = false;
				this.bIRLed = true;
				this.bDNSwit = true;
				this.bIO = false;
			} else if (name == "OC821") { // 7
				this.bPT = false;
				this.bRS_485 = false;
				this.bWLed = false;
				this.bIRLed = true;
				this.bDNSwit = true;
				this.bIO = false;
			} else if (name == "iCam") { // 13
				this.bPT = false;
				this.bRS_485 = false;
				this.bWLed = false;
				this.bIRLed = true;
				this.bDNSwit = false;
				this.bIO = false;
			} else if (name == "DC402") { // 8
				this.bPT = false;
				this.bRS_485 = false;
				this.bWLed = false;
				this.bIRLed = true;
				this.bDNSwit = true;
				this.bIO = true;
			} else if (name == "DC421") { // 9
				this.bPT = false;
				this.bRS_485 = false;
				this.bWLed = false;
				this.bIRLed = false;
				this.bDNSwit = false;
				this.bIO = true;
			} else if (name == "NV812D") { // 10
				this.bPT = false;
				this.bRS_485 = true;
				this.bWLed = false;
				this.bIRLed = false;
				this.bDNSwit = false;
				this.bIO = true;
			} else if (name == "NV412A") { // 11
				this.bPT = false;
				this.bRS_485 = true;
				this.bWLed = false;
				this.bIRLed = false;
				this.bDNSwit = false;
				this.bIO = true;
			} else if (name == "NV842") { // 12
				this.bPT = false;
				this.bRS_485 = true;
				this.bWLed = false;
				this.bIRLed = false;
				this.bDNSwit = false;
				this.bIO = true;
			} else if (name == "RC8120") { // 14
				this.bPT = false;
				this.bRS_485 = false;
				this.bWLed = false;
				this.bIRLed = false;
				this.bDNSwit = false;
				this.bIO = false;
			} else if (name == "Neutral") { // Neutral
				this.bPT = true;
				this.bRS_485 = false;
				this.bWLed = true;
				this.bIRLed = false;
				this.bDNSwit = false;
				this.bIO = false;
			}
		}
	};

	static public class HMGModel extends Model {
		public HMGModel(String name) {
			super(name);
		}
	};

	/**
	 * Pairs a display name and a numeric type value with its list of models; get and
	 * getDropBoxModel match on value, not name.
	 */
	static public class Type {
		public String name = null;
		public int value = 0;
		public Model models[] = null;

		public Type(String name, int value, Model[] models) {
			this.name = name;
			this.value = value;
			this.models = models;
		}

		public String toString() {
			return name;
		}
	};

	static public class Model {
		public String name = null;

		public Model(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	};

	// device type values: 0 = camera, 2 = home gateway
	static final Type[] DEV_TYPES = { new Type("Camera", 0,
			CAM_MODELS), new Type("Home Gateway", 2, HMG_MODELS) };

	/**
	 * Relay server settings in one object; these field initializers apply only when the object is
	 * built directly, since readServerSetting overwrites each field with a stored value or its own
	 * default.
	 */
	static public class ConfigInfo {
		public String rmd_serv = null;
		public String rmd_all_serv = null;
		public String rmd_after_serv = null;
		public int rmd_port = 80;
		public String rmd_user = null;
		public String rmd_pswd = null;
		public String rmd_streamtype = null;
		
		public int rmd_httpsStauts = Utils.HTTPS_CLOSE;
		public int rmd_httpport = 80;
		public int rmd_httpsport =443;
	};
	// whether the app pin code may be changed
	private final static String  APPPINCHECKABLE = "AppPinCheckable";
	
	/**
	 * Falls back to OP_APP_RUN_MODE_SERVER both when nothing is stored and when the stored int is
	 * neither the local nor the server constant, so callers only ever see one of those two.
	 */
	public static int readAppRunningMode() {
		int mode = Context.MODE_PRIVATE;
		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,mode);
		mode = sp.getInt(APP_RUNNING_MODE, ConstantDef.OP_APP_RUN_MODE_SERVER);
		if (mode != ConstantDef.OP_APP_RUN_MODE_LOCAL && mode != ConstantDef.OP_APP_RUN_MODE_SERVER)
			mode = ConstantDef.OP_APP_RUN_MODE_SERVER;
		return mode;
	}

	/**
	 * Persists the current MainActivity.opMode rather than a passed-in value, so set that field
	 * first; the result is always true whatever commit reports.
	 */
	public static boolean writeAppRunningMode() {
		int mode = Context.MODE_PRIVATE;
		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,
				mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(APP_RUNNING_MODE, MainActivity.opMode);
		editor.commit();
		return true;
	}
	private final static String REMEMBER = "remember";

	/**
	 * A missing key reads as true.
	 */
	public static boolean readRemember() {
		return Utils.g_context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE).getBoolean(REMEMBER, true);
	}

	public static void writeRemember(boolean value) {
		int mode = Context.MODE_PRIVATE;
		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,
				mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(REMEMBER, value);
		editor.commit();
	}

	public static void writeAppPinChangeable(boolean isCheck) {
		int mode = Context.MODE_PRIVATE;
		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,
				mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(APPPINCHECKABLE, isCheck);
		editor.commit();
	}
	
	/**
	 * A missing key reads as false.
	 */
	public static boolean readAppPinChangeable() {
		return Utils.g_context.getSharedPreferences(CONFIG,Context.MODE_PRIVATE).getBoolean(APPPINCHECKABLE, false);
	}

	/**
	 * Also copies the stored PIN, or the default when none is stored, into
	 * MainActivity.OP_APP_PIN_CODE, so calling this refreshes that field as a side effect.
	 */
	public static String readPincodeInfo() {

		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);

		MainActivity.OP_APP_PIN_CODE = sp.getString(PIN_CODE_INFO, "9999");
		return sp.getString(PIN_CODE_INFO, "9999");
		
	}


	/**
	 * The static field is set before the write, so it holds the new PIN even if commit fails.
	 */
	public static void writePincodeInfo(String pincode) {
		int mode = Context.MODE_PRIVATE;
		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,
				mode);
		SharedPreferences.Editor editor = sp.edit();
		MainActivity.OP_APP_PIN_CODE = pincode;
		editor.putString(PIN_CODE_INFO, MainActivity.OP_APP_PIN_CODE);
		editor.commit();

	}
	/**
	 * Returns -1 when no language has been stored.
	 */
	public static int readLanguageMode() {
		int mode = Context.MODE_PRIVATE;
		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,mode);
		mode = sp.getInt(LANGUAGE_MODE, -1);
		 
		return mode;
	}
	public static void writeLanguageMode(int mode) {
		int prefsMode = Context.MODE_PRIVATE;
		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,
				prefsMode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(LANGUAGE_MODE, mode);
		editor.commit();
	}

	/**
	 * Each field comes from its key or a default. The password default is stored in encoded form,
	 * so it goes through the same decode step as a saved value.
	 */
	static public ConfigInfo readServerSetting() {
		ConfigInfo ci = new ConfigInfo();
		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);

		ci.rmd_all_serv = sp.getString(RELAYMODE_ALL_SERV, "portal.relay.example");
		ci.rmd_serv = sp.getString(RELAYMODE_SERV, "portal.relay.example");
		ci.rmd_after_serv = sp.getString(RELAYMODE_AFTER_SERV, "");
		ci.rmd_port = sp.getInt(RELAYMODE_PORT, 80);
		ci.rmd_user = sp.getString(RELAYMODE_USER, "test");
		ci.rmd_pswd = sp.getString(RELAYMODE_PSWD,
				Base64.encode("1234"));
		ci.rmd_httpsStauts = sp.getInt(RELAYMODE_HTTPS_STAUTS,  Utils.HTTPS_CLOSE);
		ci.rmd_httpport = sp.getInt(RELAYMODE_HTTP_PORT, 80);
		ci.rmd_httpsport = sp.getInt(RELAYMODE_HTTPS_PORT, 443);
		// An empty stored password is kept as an empty string and is not passed to Base64.decode.
		if (!ci.rmd_pswd.equals(""))
			ci.rmd_pswd = Base64.decode(ci.rmd_pswd);
		ci.rmd_streamtype = sp.getString(REALYMODE_STREAMTYPE, "MJPEG");
		return ci;
	}

	/**
	 * A null cfg writes nothing and returns false; otherwise all ten relay keys go out in one
	 * commit and the result is true.
	 */
	static public boolean save(ConfigInfo cfg) {
		if (cfg == null)
			return false;
		SharedPreferences sp = Utils.g_context.getSharedPreferences(CONFIG,
		Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(RELAYMODE_SERV, cfg.rmd_serv);
		editor.putString(RELAYMODE_ALL_SERV, cfg.rmd_all_serv);
		editor.putString(RELAYMODE_AFTER_SERV, cfg.rmd_after_serv);
		editor.putInt(RELAYMODE_PORT, cfg.rmd_port);
		editor.putString(RELAYMODE_USER, cfg.rmd_user);
		// Encoded here so that readServerSetting's decode returns the plain text.
		editor.putString(RELAYMODE_PSWD, Base64.encode(cfg.rmd_pswd));
		editor.putInt(RELAYMODE_HTTPS_STAUTS, cfg.rmd_httpsStauts);
		editor.putInt(RELAYMODE_HTTP_PORT, cfg.rmd_httpport);
		editor.putString(REALYMODE_STREAMTYPE, cfg.rmd_streamtype);
		editor.putInt(RELAYMODE_HTTPS_PORT, cfg.rmd_httpsport);
		editor.commit();
		return true;
	}

	/**
	 * Yields 80 for null, empty or non-numeric text, for example "8o" gives 80 after the stack
	 * trace is printed.
	 */
	private int getPort(String port) {
		if (port != null && !port.equals(""))
			try {
				return Integer.parseInt(port);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		return 80;
	}

	/**
	 * Yields 0 for null, empty or unparsable text; "12" gives 12, "12a" gives 0.
	 */
	static int get(String text) {
		if (text != null && text.length() > 0)
			try {
				return Integer.parseInt(text);
			} catch (Exception ex) {
			}
		return 0;
	}

	/**
	 * Scans DEV_TYPES for the first entry whose value equals type, then compares model names
	 * case-insensitively. For example get(0, "rc8061") returns CAM_MODELS[4]. A null modelName, or
	 * a type value with no entry such as 1, gives null.
	 */
	static Model get(int type, String modelName) {
		if (modelName != null)
			for (int i = 0; i < DEV_TYPES.length; i++) {
				if (DEV_TYPES[i] != null && DEV_TYPES[i].value == type) {
					if (DEV_TYPES[i].models != null) {
						for (int j = 0; j < DEV_TYPES[i].models.length; j++) {
							if (DEV_TYPES[i].models[j].name != null
									&& DEV_TYPES[i].models[j].name
											.toLowerCase().equals(
													modelName.toLowerCase()))
								return DEV_TYPES[i].models[j];
						}
						// No match in this type's list, so the scan moves on to any later type
						// with the same value.
						continue;
					}
					// A matching type without a model list ends the search with null.
					break;
				}
			}
		return null;
	}

	/**
	 * Same lookup as get, but when the type is found and no name matches it returns that type's
	 * first model. For example (2, "XYZ") gives NA910, while a null modelName gives null because
	 * indexType stays -1.
	 */
	static Model getDropBoxModel(int type, String modelName) {
		int indexType = -1;
		if (modelName != null)
			for (int i = 0; i < DEV_TYPES.length; i++) {
				if (DEV_TYPES[i] != null && DEV_TYPES[i].value == type) {
					if (DEV_TYPES[i].models != null) {
						// Always true here, since the enclosing test already checked the value.
						if(DEV_TYPES[i].value == type)
							indexType = i; 
						for (int j = 0; j < DEV_TYPES[i].models.length; j++) {
							if (DEV_TYPES[i].models[j].name != null
									&& DEV_TYPES[i].models[j].name
											.toLowerCase().equals(
													modelName.toLowerCase()))
								return DEV_TYPES[i].models[j];
						}
						continue;
					}
					break;
				}
			}
		
		// fall back to the first model of the matching type
		if(indexType!=-1){
			return DEV_TYPES[indexType].models[0];
		}
		
		return null;
	}

	/**
	 * Maps "nvr" to 1, "hmg" to 2, "hmg-storage" to 3 and any other text to 0; a null argument
	 * throws NullPointerException at the first equals call. DEV_TYPES has no entry for 1 or 3, so
	 * get returns null for those values.
	 */
	private int changetoType(String type) {
		return type.equals("nvr") ? 1
				: type.equals("hmg") ? 2
						: type.equals("hmg-storage") ? 3
								: 0;
	}

	/**
	 * Passes null to Utils.setDev for every value of appRunMode.
	 */
	static public void cleanDeviceList(int appRunMode){
		Utils.setDev(null);
	}
}
