/*
 * Immutable result of one executed device command: the command id, its DeviceCommand type, whether
 * it succeeded and an optional error message that is null when there is none. equals and hashCode
 * use all four fields, so two results for the same id that differ in outcome or error text are not
 * equal.
 */
package app.securityaction;

import java.util.Objects;

import app.model.DeviceCommand;

/**
 * executed security action.
 *
 */
public class ExecutedSecurityAction
{
	private final long mId;

	private final DeviceCommand mType;
	
	private final boolean mSuccess;
	
	private final String mError;
	
	public ExecutedSecurityAction(long aId, DeviceCommand aType, final boolean aSuccess, String aError)
	{
		this.mId = aId;
		this.mType = aType;
		this.mSuccess = aSuccess;
		this.mError = aError;
	}

	public String getErrorMessage()
	{
		return mError;
	}
	
	/**
	 * Get id.
	 */
	public long getId()
	{
		return mId;
	}

	/**
	 * Get type.
	 */
	public DeviceCommand getType()
	{
		return mType;
	}
	
	/**
	 * get success.
	 */
	public boolean isSuccess()
	{
		return this.mSuccess;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ExecutedSecurityAction that = (ExecutedSecurityAction) o;
		return mId == that.mId &&
				mSuccess == that.mSuccess &&
				mType == that.mType &&
				Objects.equals(mError, that.mError);
	}

	@Override
	public int hashCode() {

		// Hashes the same four fields that equals compares, so equal instances always hash alike.
		return Objects.hash(mId, mType, mError, mSuccess);
	}
}
