/*
 * Adds the version and disabled columns that both entity tables share on top of ___Model. All
 * three are non-null columns, with defaults 0, 0 and false.
 */
package ir.zallario.smsbank.jok.db;

import com.j256.ormlite.field.DatabaseField;

abstract class __BaseModel<T, ID> extends ___Model<T, ID>
{
	protected static final String COL_VERSION = "version";
	protected static final String COL_LAST_VERSION = "last_version";
    protected static final String COL_IS_DISABLED = "is_disabled";


    @DatabaseField(canBeNull = false, columnName = COL_VERSION)
	private long version = 0;
	
	@DatabaseField(canBeNull = false, columnName = COL_LAST_VERSION)
	private long lastVersion = 0;

    @DatabaseField(canBeNull = false, columnName = COL_IS_DISABLED)
    private boolean disabled = false;


	public long getVersion() { return version; }
	public void setVersion(long version) { this.version = version; }
	
	public long getLastVersion() { return lastVersion; }
	public void setLastVersion(long lastVersion) { this.lastVersion = lastVersion; }


    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }


	/**
	 * A row is old when it has no version yet or when a newer one is recorded. Example: version 0
	 * is old; version 3 with lastVersion 5 is old; version 5 with lastVersion 5 is current.
	 */
	public boolean isOldVersion() { return ((getVersion() < 1) || (getLastVersion() > getVersion())); }

	public boolean isEnabled() { return !isDisabled(); }
}
