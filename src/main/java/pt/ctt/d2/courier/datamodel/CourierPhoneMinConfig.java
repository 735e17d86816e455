/*
 * Holds a snapshot of a courier phone's app version, connectivity, battery and notification flags,
 * plus a pair of Long dates. Each field is shaped for Gson and maps to the snake_case JSON key in
 * its @SerializedName annotation. Every field is a boxed type, so a key missing from the JSON, or
 * a field never set, reads back as null rather than false or 0. Callers who unbox a getter result
 * must check it for null first. Instances are filled either by Gson through the empty constructor
 * or in one step by the all-arguments constructor, and the getters and setters only read and write
 * fields, with no checks or conversion.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class CourierPhoneMinConfig
{
    /**
     * The JSON key decides the mapping, so renaming a Java field leaves the wire format alone, but
     * changing an annotation string changes it.
     */
    @SerializedName("id") private Long id;
	@SerializedName("app_version") private String appVersion;
	@SerializedName("battery_saver_enabled") private Boolean batterySaverEnabled;
	@SerializedName("gps_enabled") private Boolean gpsEnabled;
	@SerializedName("internet_available") private Boolean internetAvailable;
	@SerializedName("network_connected") private Boolean networkConnected;
	@SerializedName("network_data_saver_enabled") private Boolean networkDataSaverEnabled;
	@SerializedName("network_enabled") private Boolean networkEnabled;
	@SerializedName("notification_delivery") private Boolean notificationDelivery;
	@SerializedName("notification_channel_locations") private Boolean notificationChannelLocations;
	@SerializedName("notification_message") private Boolean notificationMessage;
	/**
	 * Stored as given with no range check, and null when the key is absent.
	 */
	@SerializedName("battery_level_percent") private Integer batteryLevelPercent;
	/**
	 * iniDate and endDate are plain Long values copied as given; nothing here relates them to each
	 * other or checks their order.
	 */
	@SerializedName("ini_date") private Long iniDate;
	@SerializedName("end_date") private Long endDate;

    /**
     * Leaves every field null; Gson can create the object through it and then set fields by
     * reflection from the matching JSON keys.
     */
    public CourierPhoneMinConfig()
    {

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

	public Long getEndDate() {
		return endDate;
	}

	public Boolean getGpsEnabled() {
		return gpsEnabled;
	}

	public Long getId() {
        return id;
    }

	public Long getIniDate() {
		return iniDate;
	}

	public Boolean getInternetAvailable() {
		return internetAvailable;
	}

	public Boolean getNetworkConnected() {
		return networkConnected;
	}

	public Boolean getNetworkDataSaverEnabled() {
		return networkDataSaverEnabled;
	}

	public Boolean getNetworkEnabled() {
		return networkEnabled;
	}

	public Boolean getNotificationChannelLocations() {
		return notificationChannelLocations;
	}

	public Boolean getNotificationDelivery() {
		return notificationDelivery;
	}

	public Boolean getNotificationMessage() {
		return notificationMessage;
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

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	public void setGpsEnabled(Boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}

	public void setId(Long id) {
        this.id = id;
    }

	public void setIniDate(Long iniDate) {
		this.iniDate = iniDate;
	}

	public void setInternetAvailable(Boolean internetAvailable) {
		this.internetAvailable = internetAvailable;
	}

	public void setNetworkConnected(Boolean networkConnected) {
		this.networkConnected = networkConnected;
	}

	public void setNetworkDataSaverEnabled(Boolean networkDataSaverEnabled) {
		this.networkDataSaverEnabled = networkDataSaverEnabled;
	}

	public void setNetworkEnabled(Boolean networkEnabled) {
		this.networkEnabled = networkEnabled;
	}

	public void setNotificationChannelLocations(Boolean notificationChannelLocations) {
		this.notificationChannelLocations = notificationChannelLocations;
	}

	public void setNotificationDelivery(Boolean notificationDelivery) {
		this.notificationDelivery = notificationDelivery;
	}

	public void setNotificationMessage(Boolean notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	/**
	 * Parameters follow the field declaration order, not the order of the getters. Nine Boolean
	 * parameters sit in a row, so two swapped arguments still compile and silently store each flag
	 * in the other's field.
	 */
	public CourierPhoneMinConfig(Long id, String appVersion, Boolean batterySaverEnabled,
								 Boolean gpsEnabled, Boolean internetAvailable, Boolean networkConnected,
								 Boolean networkDataSaverEnabled, Boolean networkEnabled,
								 Boolean notificationDelivery, Boolean notificationChannelLocations,
								 Boolean notificationMessage, Integer batteryLevelPercent,
								 Long iniDate, Long endDate)
	{
        this.id = id;
		this.appVersion = appVersion;
		this.batterySaverEnabled = batterySaverEnabled;
		this.gpsEnabled = gpsEnabled;
		this.internetAvailable = internetAvailable;
		this.networkConnected = networkConnected;
		this.networkDataSaverEnabled = networkDataSaverEnabled;
		this.networkEnabled = networkEnabled;
		this.notificationDelivery = notificationDelivery;
		this.notificationChannelLocations = notificationChannelLocations;
		this.notificationMessage = notificationMessage;
		this.batteryLevelPercent = batteryLevelPercent;
		this.iniDate = iniDate;
		this.endDate = endDate;
	}
}
