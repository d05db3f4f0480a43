/*
 * Holds thirteen optional String values, filled one at a time through setters and read back
 * through the matching getters. Nothing here validates or converts them, so cylinder counts stay
 * text and a value such as "abc" is stored as given. The class only carries values; it never
 * contacts the host and has no effect until some caller passes it on.
 */
package Build390.Mainframe;

import java.io.Serializable;

/**
 * Storage and naming values for creating a release or a driver on the host; each is a String,
 * null when unset (then the host's site defaults apply).
 */
public class ReleaseAndDriverParameters implements Serializable
{
	/**
	 * A fixed serialVersionUID lets a serialized instance still deserialize after recompiling, as
	 * long as field changes stay compatible.
	 */
	static final long serialVersionUID = 1111111111111111L;

	/**
	 * Both bulk maximum values are kept as text; nothing checks that they are numbers or that they
	 * relate to each other.
	 */
	private String bulkDatasetMaximumExtentsInCylinders = null;
	private String bulkDatasetMaximumSizeInCylinders = null;
	private String dasdVolumeIdentifier = null;
	private String smsStorageClass = null;
	private String smsManagementClass = null;
	/**
	 * The shadow and driver values come in parallel sets of bulk primary, bulk secondary and
	 * unibank primary; neither set has a unibank secondary.
	 */
	private String shadowBulkDatasetPrimarySpaceInCylinders = null;
	private String shadowBulkDatasetSecondarySpaceInCylinders = null;
	private String shadowUnibankDatasetPrimarySpaceInCylinders = null;
	private String driverBulkDatasetPrimarySpaceInCylinders = null;
	private String driverBulkDatasetSecondarySpaceInCylinders = null;
	private String driverUnibankDatasetPrimarySpaceInCylinders = null;
	/**
	 * The two header values are free text like the rest; no length or format is enforced here.
	 */
	private String pdtHeader = null;
	private String componentIDHeader = null;

	/**
	 * Each getter returns exactly the reference its setter last stored, or null if that setter was
	 * never called.
	 */
	public String getBulkDatasetMaximumExtentsInCylinders()
	{
		return bulkDatasetMaximumExtentsInCylinders;
	}

	/**
	 * Every setter stores its argument as given, so passing null returns a value to the unset
	 * state.
	 */
	public void setBulkDatasetMaximumExtentsInCylinders(String temp)
	{
		bulkDatasetMaximumExtentsInCylinders = temp;
	}

	public String getBulkDatasetMaximumSizeInCylinders()
	{
		return bulkDatasetMaximumSizeInCylinders;
	}

	public void setBulkDatasetMaximumSizeInCylinders(String temp)
	{
		bulkDatasetMaximumSizeInCylinders = temp;
	}

	public String getDASDVolumeIdentifier()
	{
		return dasdVolumeIdentifier;
	}

	public void setDASDVolumeIdentifier(String temp)
	{
		dasdVolumeIdentifier = temp;
	}

	public String getSMSStorageClass()
	{
		return smsStorageClass;
	}

	public void setSMSStorageClass(String temp)
	{
		smsStorageClass = temp;
	}

	public String getSMSManagementClass()
	{
		return smsManagementClass;
	}

	public void setSMSManagementClass(String temp)
	{
		smsManagementClass = temp;
	}

	public String getShadowBulkDatasetPrimarySpaceInCylinders()
	{
		return shadowBulkDatasetPrimarySpaceInCylinders;
	}

	public void setShadowBulkDatasetPrimarySpaceInCylinders(String temp)
	{
		shadowBulkDatasetPrimarySpaceInCylinders = temp;
	}

	public String getShadowBulkDatasetSecondarySpaceInCylinders()
	{
		return shadowBulkDatasetSecondarySpaceInCylinders;
	}

	public void setShadowBulkDatasetSecondarySpaceInCylinders(String temp)
	{
		shadowBulkDatasetSecondarySpaceInCylinders = temp;
	}

	public String getShadowUnibankDatasetPrimarySpaceInCylinders()
	{
		return shadowUnibankDatasetPrimarySpaceInCylinders;
	}

	public void setShadowUnibankDatasetPrimarySpaceInCylinders(String temp)
	{
		shadowUnibankDatasetPrimarySpaceInCylinders = temp;
	}

	public String getDriverBulkDatasetPrimarySpaceInCylinders()
	{
		return driverBulkDatasetPrimarySpaceInCylinders;
	}

	public void setDriverBulkDatasetPrimarySpaceInCylinders(String temp)
	{
		driverBulkDatasetPrimarySpaceInCylinders = temp;
	}

	public String getDriverBulkDatasetSecondarySpaceInCylinders()
	{
		return driverBulkDatasetSecondarySpaceInCylinders;
	}

	public void setDriverBulkDatasetSecondarySpaceInCylinders(String temp)
	{
		driverBulkDatasetSecondarySpaceInCylinders = temp;
	}

	public String getDriverUnibankDatasetPrimarySpaceInCylinders()
	{
		return driverUnibankDatasetPrimarySpaceInCylinders;
	}

	public void setDriverUnibankDatasetPrimarySpaceInCylinders(String temp)
	{
		driverUnibankDatasetPrimarySpaceInCylinders = temp;
	}

	public String getPDTHeader()
	{
		return pdtHeader;
	}

	public void setPDTHeader(String temp)
	{
		pdtHeader = temp;
	}

	public String getComponentIDHeader()
	{
		return componentIDHeader;
	}

	public void setComponentIDHeader(String temp)
	{
		componentIDHeader = temp;
	}
}
