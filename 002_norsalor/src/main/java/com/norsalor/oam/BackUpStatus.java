package com.norsalor.oam;

/**
 * Status texts recorded in bg_backup_history for transaction backups and restores.
 */
public enum BackUpStatus {
	ACTIVE_TRANSACTION_BACKUP("Active Transaction Backup"),
	HISTORICAL_TRANSACTION("Historical Transaction Backup"),
	RESTORE_SUCCESSFUL("Restore Successful"),
	ERROR("Error");

	/**
	 * The text kept in the status column of bg_backup_history; getStatus returns it unchanged.
	 */
	private final String status;

	BackUpStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
