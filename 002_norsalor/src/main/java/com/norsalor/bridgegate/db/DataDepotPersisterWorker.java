/*
 * Runs as a queued task that writes report rows for one transaction into data depot tables. Each
 * key of the map is a depot id, and each row maps field ids to values. For each row the worker
 * looks up the depot and its columns through DataDepotPersister, fills in the values, adds the
 * transaction id column and inserts the row through BGSQL. Failures are recorded in shared state
 * on DataDepotPersister: an error flag, and maps that keep each error message once.
 */
package com.norsalor.bridgegate.db;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.threadqueue.IWorker;
import com.norsalor.util.log.Log;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DataDepotPersisterWorker implements IWorker {

	private String transId;
	private Map<String, List<Map<String, String>>> transData;

	public DataDepotPersisterWorker(Map<String, List<Map<String, String>>> _transData, String _transId) {
		this.transData = _transData;
		this.transId = _transId;
	}

	@Override
	public void execute() {

		try {

			for (String ddIdString : transData.keySet()) {

				List<Map<String, String>> list = transData.get(ddIdString);
				for (Map<String, String> ddMap : list) {
					// The one extra slot holds the transaction id column. If a field is skipped,
					// the slots after that column stay null.
					DBColumn [] values = new DBColumn[ddMap.keySet().size() + 1];
					int i = 0;
					// The depot is looked up again for every row, not once for each depot id.
					DataDepot dd = DataDepotPersister.getInstance().getDataDepotByID(ddIdString);
					if (dd != null) {
						Map<String, DBColumn> colMap = DataDepotPersister.getInstance().getDataDepotDBColumnsByID(dd);
						for (String fieldId : ddMap.keySet()) {
							String fieldValue = ddMap.get(fieldId);
							DBColumn col = colMap.get(fieldId);
							if (col!= null) {
								// The value is set on a clone, not on the column held in the map.
								col = (DBColumn)col.clone();
								col.setData(fieldValue);
								values[i] = col;
								i++;

							} else {
								Log.warn(this.getClass(), " runTask() skipping NULL DBColumn at index=" + i + " with fieldId=" + fieldId + "  fieldValue=" + fieldValue + "  DataDepotID=" + ddIdString);
							}
						}
						DBColumn col = BGSQL.getInstance().getTransactionIdColumn();
						col.setData(transId);
						values[i]= col;

						try {
							BGSQL.getInstance().insert(dd.getTableName(), values);
						} catch (Exception e) {
							// Insert errors whose message mentions both ACCOUNT_ID and default
							// value are ignored. No flag is set for them and nothing is logged.
							if (e== null || e.getMessage() == null || e.getMessage().isEmpty() || !(e.getMessage().contains("ACCOUNT_ID") && e.getMessage().contains("default value"))) {
								DataDepotPersister.getInstance().errorSavingReportFields = true;

								// put the persistorError into a map (to avoid duplicate errors in logs and status page...)
								if (!DataDepotPersister.getInstance().persistorError.containsKey(Objects.toString(e.getMessage(), e.toString()))) {
									DataDepotPersister.getInstance().persistorError.put(Objects.toString(e.getMessage(), e.toString()), "");
								}

								try {
									// A FOREIGN KEY error is kept together with the SQL of the
									// failed insert, but only when isAllowReportNullNames is set.
									if (BridgeGateController.isAllowReportNullNames) {
										if (e.getMessage().toUpperCase().contains("FOREIGN KEY")) {
											// save the FOREIGN KEY error together with the failed insert statement
											DataDepotPersister.getInstance().persistorErrorToNotify.put("transId=" + transId + "~" + e.getMessage(), BGSQL.getInstance().getInsertStatement(dd.getTableName(), values).toSQL());
										}
									}

								} catch (Exception ex) {}

								Log.exception(this.getClass(), e);
							}
						}
					} else {
						// When the id is null or is the text "null", a missing depot is skipped
						// without recording an error.
						if ((ddIdString != null) && (!"null".equalsIgnoreCase(ddIdString))) {
							DataDepotPersister.getInstance().errorSavingReportFields = true;
							String msg = LocalizedText.getLocalizedString("ERR_WRITE_TO_NONEXISTENT_DATA_DEPOT") + ddIdString;
							// put the persistorError into a map (to avoid duplicate errors in logs and status page...)
							if (!DataDepotPersister.getInstance().persistorError.containsKey(msg)) {
								DataDepotPersister.getInstance().persistorError.put(msg, "");
							}
							Log.warn(this.getClass(), "[DataDepotPersister] Could not write to nonexistent data depot " + ddIdString + " for transaction " + transId);
						}
					}
				}
			}
		} catch (NullPointerException npe) {
			// A NullPointerException stops all remaining depots and rows for this transaction.
			DataDepotPersister.getInstance().errorSavingReportFields = true;
			Log.exception(this.getClass(), npe);
		}

	}


}
