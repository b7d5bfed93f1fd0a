/*
 * Collects app and device details and writes them under fixed keys into the default
 * SharedPreferences. The constructor does this only when registerUrl is empty; otherwise every
 * field stays "" and nothing is stored. The init calls depend on each other's order: initUuid must
 * come before initDeviceId, which seeds the device id from uuid, and initAppVersion must come
 * before initEnvironment, which embeds appVersion. save then writes all fields in one commit at
 * the end.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.Locale;

public class DeviceInfoStore {
	private String appId;
	private String apiKey;
	private String appVersion;
	private String cpuAbi;
	private String fingerprint;
	private String deviceId;
	private String brand;
	private String model;
	private String deviceName;
	private String language;
	private String serialNumber;
	private String environment;
	private String latitude;
	private String longitude;
	private String osName;
	private String screenResolution;
	private String notificationXml;
	private String osVersion;
	private String screenDensity;
	private String userAgent;
	private String uuid;
	/**
	 * This is an activity rather than a plain context because the screen metrics are read from its
	 * window manager.
	 */
	private BaseActivity context;
	private SharedPreferences preferences;
	
	public DeviceInfoStore(BaseActivity context, String registerUrl,
			String postNotificationApiKey, String appVersion, String notificationXml) {
		this.appId = "";
		this.apiKey = "";
		this.appVersion = "";
		this.cpuAbi = "";
		this.fingerprint = "";
		this.deviceId = "";
		this.brand = "";
		this.model = "";
		this.deviceName = "";
		this.language = "";
		this.serialNumber = "";
		this.environment = "";
		this.latitude = "";
		this.longitude = "";
		this.osName = "";
		this.notificationXml = "";
		this.osVersion = "";
		this.screenDensity = "";
		this.screenResolution = "";
		this.userAgent = "";
		this.uuid = "";
		
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// collect and store device data only when no register URL is given
		if (registerUrl.equals("")) {
			setApiKey(postNotificationApiKey);
			initAppId();
			initAppVersion(appVersion);
			initUuid();
			initDeviceId();
			initLanguage();
			initBrand();
			initCpuAbi();
			initSerialNumber();
			initFingerprint();
			initModel();
			initDeviceName();
			initEnvironment();
			initOsName();
			initPlaceholder();
			initOsVersion();
			initScreenDensity();
			initScreenResolution();
			initUserAgent();
			initLocation();
			setNotificationXml(notificationXml);
			save();
		}
	}
	
	/**
	 * Each field is stored under its own key, and commit writes synchronously. s_dispid is written
	 * again with deviceId, which is the value initDeviceId already stored.
	 */
	private void save() {
		SharedPreferences.Editor editor = preferences.edit();
		
    	editor.putString("s_appid", appId);
    	editor.putString("s_appvers", appVersion);
    	editor.putString("s_apikey", apiKey);
    	editor.putString("s_dispcpu", cpuAbi);
    	editor.putString("s_dispfprint", fingerprint);
    	editor.putString("s_dispid", deviceId);
    	editor.putString("s_displingua", language);
    	editor.putString("s_dispmarca", brand);
    	editor.putString("s_dispmodello", model);
    	editor.putString("s_dispnome", deviceName);
    	editor.putString("s_dispserial", serialNumber);
    	editor.putString("s_enviro", environment);
    	editor.putString("s_lat", latitude);
    	editor.putString("s_lon", longitude);
    	editor.putString("s_screen", screenDensity);
    	editor.putString("s_screenres", screenResolution);
    	editor.putString("s_os", osName);
    	editor.putString("s_osvers", osVersion);
    	editor.putString("s_useragent", userAgent);
    	editor.putString("s_uuid", uuid);
    	editor.putString("s_xml_notification", notificationXml);
    	
    	editor.commit();
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void initAppId() {
		appId = context.getApplicationContext().getPackageName();
	}

	public void initAppVersion(String defaultVersion) {
        try {
            // If the package lookup throws, the caller's defaultVersion is used instead.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
        	appVersion = defaultVersion;
        }		
	}

	public void initCpuAbi() {
		try {
			cpuAbi = Build.CPU_ABI;
		} catch (Exception ex) {
			cpuAbi = "";
		}
	}

	public void initFingerprint() {
		try {
			fingerprint = Build.FINGERPRINT;
		} catch (Exception ex) {
			fingerprint = "";
		}	
	}

	/**
	 * The first non-empty uuid stored under s_dispid becomes the lasting device id, and later runs
	 * keep it even if uuid changes. If uuid is "", an empty value is stored and the next run seeds
	 * it again.
	 */
	public void initDeviceId() {
		SharedPreferences.Editor editor;

		if (preferences.getString("s_dispid", "").equals("") ) {
			editor = preferences.edit();
			editor.putString("s_dispid", uuid);
			editor.commit();
		}
		
		deviceId = preferences.getString("s_dispid", uuid);
	}

	public void initLanguage() {
		// The default locale's name is given in Italian, so an Italian-Italy default yields
		// "italiano (Italia)".
		language = Locale.getDefault().getDisplayName(Locale.ITALY);
	}

	public void initSerialNumber() {
		try {
			// Build.SERIAL is read only on Gingerbread or later; older systems get "".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				serialNumber = Build.SERIAL;
			else
				serialNumber = "";
		} catch (Exception ex) {
			serialNumber = "";
		}
	}

	/**
	 * Uses only cached fixes and never requests a new one. The network provider is tried first,
	 * then GPS. If there is no fix, no service, or any exception such as a missing location
	 * permission, both coordinates are "".
	 */
	public void initLocation() {
		Location best = null;
		
		try {
			LocationManager locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if (locMgr != null) {
				best = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (best == null) {
					best = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}
			
			if (best != null) {
				Double lat = best.getLatitude();
				Double lon = best.getLongitude();
				latitude = lat.toString();
				longitude = lon.toString();
			} else {
				latitude = "";
				longitude = "";
			}
		} catch (Exception ex) {
			latitude = "";
			longitude = "";
		}
	}

	public void initEnvironment() {
		// Joins the platform, the build codename, release and SDK level, and the app version. For
		// example, codename "REL", release "9", SDK 28 and version "1.2" give
		// "ANDROID|REL_9_28|1.2".
		environment = "ANDROID|" + Build.VERSION.CODENAME + "_" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + "|" + appVersion;
	}

	public void initOsName() {
		osName = "Android";
	}

	public void initPlaceholder() {
	}

	public void initOsVersion() {
		osVersion = Build.VERSION.RELEASE;
		// URL-encodes the release string, so a space becomes "+".
		osVersion = URLEncoder.encode(osVersion);
	}

	public void initScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stores the density as a decimal string, for example 480 becomes "480".
        screenDensity = ((Integer)metrics.densityDpi).toString();
	}

	public void initScreenResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stores width then height in pixels as reported by the display, for example "1080x1920".
        screenResolution = Integer.toString(metrics.widthPixels) + "x" + Integer.toString(metrics.heightPixels);
	}
	
	public void initUuid() {
		uuid = UuidProvider.getUuid(context);
	}

	public void initUserAgent() {
		userAgent = "mobileapp";
	}
	
	public void initDeviceName() {
		deviceName = "";
	}

	public void initBrand() {
		// Brand and manufacturer are compared ignoring case. If they differ, both are kept as
		// "BRAND - MANUFACTURER", and encoding turns that into "BRAND+-+MANUFACTURER". The
		// removals run on the encoded text. For example, brand "generic" with manufacturer
		// "unknown" becomes "generic+-+unknown", then "generic+-+", then "+-+".
		brand = Build.BRAND.toUpperCase();
		
		if (!brand.equals(Build.MANUFACTURER.toUpperCase())) {
			brand = Build.BRAND + " - " + Build.MANUFACTURER;
		} else {
			brand = Build.BRAND;
		}
        
		brand = URLEncoder.encode(brand);
		brand = brand.replace("-unknown", "");
		brand = brand.replace("unknown", "");
		brand = brand.replace("generic", "");		
	}

	public void initModel() {
		model = Build.MODEL;
		model = URLEncoder.encode(model);
	}

	public void setNotificationXml(String notificationXml) {
		this.notificationXml = notificationXml;
	}
}
