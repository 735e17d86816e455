/*
 * Carries a device report: Android version name, app version, device name, connectivity and
 * battery-saver flags, battery level, data usage, a map of notification switches and a Location.
 * Each field is mapped to a snake_case JSON key by @SerializedName for Gson. The only constructor
 * takes all fourteen values in field order and stores them as given, with no checks or copies.
 * Getters and setters read and write the fields directly, so objects such as the notifications map
 * are shared between this instance and whoever passed or fetched them. With no no-argument
 * constructor, Gson builds instances without running any constructor, and fields absent from the
 * JSON stay null.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CourierUserDeviceInfo
{
	@SerializedName("android_version_name") private String androidVersionName;
	@SerializedName("gps_enabled") private Boolean gpsEnabled;
	@SerializedName("network_enabled") private Boolean networkEnabled;
	@SerializedName("network_connected") private Boolean networkConnected;
	@SerializedName("internet_available") private Boolean internetAvailable;
	@SerializedName("battery_saver_enabled") private Boolean batterySaverEnabled;
	@SerializedName("battery_saver_optimization_enabled") private Boolean batterySaverOptimizationEnabled;
	@SerializedName("battery_level_percent") private Integer batteryLevelPercent;
	@SerializedName("network_data_saver_enabled") private Boolean networkDataSaverEnabled;
	/**
	 * Keys are strings and values are boxed Booleans, so get returns null both for an absent key
	 * and for a key stored with a null value.
	 */
	@SerializedName("notifications_enabled") private HashMap<String, Boolean> notificationsEnabled;
	/**
	 * Stored as given, with no conversion or sign check.
	 */
	@SerializedName("network_data_usage_kb") private Long networkDataUsageKb;
	@SerializedName("app_version") private String appVersion;
	@SerializedName("device_name") private String deviceName;
	@SerializedName("location") private Location location;

	/**
	 * Fourteen positional parameters include runs of adjacent Booleans, so passing two of them in
	 * swapped order still compiles and puts each flag in the other's field.
	 */
	public CourierUserDeviceInfo(String androidVersionName, Boolean gpsEnabled, Boolean networkEnabled,
								 Boolean networkConnected, Boolean internetAvailable, Boolean batterySaverEnabled,
								 Boolean batterySaverOptimizationEnabled, Integer batteryLevelPercent,
								 Boolean networkDataSaverEnabled, HashMap<String, Boolean> notificationsEnabled,
								 Long networkDataUsageKb, String appVersion, String deviceName, Location location)
	{
		this.androidVersionName = androidVersionName;
		this.gpsEnabled = gpsEnabled;
		this.networkEnabled = networkEnabled;
		this.networkConnected = networkConnected;
		this.internetAvailable = internetAvailable;
		this.batterySaverEnabled = batterySaverEnabled;
		this.batterySaverOptimizationEnabled = batterySaverOptimizationEnabled;
		this.batteryLevelPercent = batteryLevelPercent;
		this.networkDataSaverEnabled = networkDataSaverEnabled;
		this.notificationsEnabled = notificationsEnabled;
		this.networkDataUsageKb = networkDataUsageKb;
		this.appVersion = appVersion;
		this.deviceName = deviceName;
		this.location = location;
	}

	public String getAndroidVersionName() {
		return androidVersionName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public Integer getBatteryLevelPercent() {
		return batteryLevelPercent;
	}

	public Boolean getBatterySaverEnabled() {
		return batterySaverEnabled;
	}

	public Boolean getBatterySaverOptimizationEnabled() {
		return batterySaverOptimizationEnabled;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public Boolean getGpsEnabled() {
		return gpsEnabled;
	}

	public Boolean getInternetAvailable() {
		return internetAvailable;
	}

	public Location getLocation() {
		return location;
	}

	public Boolean getNetworkConnected() {
		return networkConnected;
	}

	public Boolean getNetworkDataSaverEnabled() {
		return networkDataSaverEnabled;
	}

	public Long getNetworkDataUsageKb() {
		return networkDataUsageKb;
	}

	public Boolean getNetworkEnabled() {
		return networkEnabled;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes the caller makes show up in this
	 * object and in any later serialisation.
	 */
	public HashMap<String, Boolean> getNotificationsEnabled() {
		return notificationsEnabled;
	}

	public void setAndroidVersionName(String androidVersionName) {
		this.androidVersionName = androidVersionName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setBatteryLevelPercent(Integer batteryLevelPercent) {
		this.batteryLevelPercent = batteryLevelPercent;
	}

	public void setBatterySaverEnabled(Boolean batterySaverEnabled) {
		this.batterySaverEnabled = batterySaverEnabled;
	}

	public void setBatterySaverOptimizationEnabled(Boolean batterySaverOptimizationEnabled) {
		this.batterySaverOptimizationEnabled = batterySaverOptimizationEnabled;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setGpsEnabled(Boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}

	public void setInternetAvailable(Boolean internetAvailable) {
		this.internetAvailable = internetAvailable;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setNetworkConnected(Boolean networkConnected) {
		this.networkConnected = networkConnected;
	}

	public void setNetworkDataSaverEnabled(Boolean networkDataSaverEnabled) {
		this.networkDataSaverEnabled = networkDataSaverEnabled;
	}

	public void setNetworkDataUsageKb(Long networkDataUsageKb) {
		this.networkDataUsageKb = networkDataUsageKb;
	}

	public void setNetworkEnabled(Boolean networkEnabled) {
		this.networkEnabled = networkEnabled;
	}

	/**
	 * Keeps the caller's map reference, so the caller's later edits to that map change this object
	 * too; null is accepted.
	 */
	public void setNotificationEnabled(HashMap<String, Boolean> notificationsEnabled) {
		this.notificationsEnabled = notificationsEnabled;
	}

}
