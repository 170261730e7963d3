RENAME TABLE bg_transaction TO bg_transaction_8, bg_workflow TO bg_workflow_8, bg_transaction_com TO bg_transaction_com_8,
  bg_schedule_history TO bg_schedule_history_8, bg_service_history TO bg_service_history_8, bg_udt_admin_adapter TO bg_udt_admin_adapter_8
-- 160: the 8.x to 9.0 layout. The 8.x history tables keep their rows as bg_*_8 (names in plain text); the new tables
-- hold ids of the bg_xref_* tables instead. SchemaMigratorUtil then fills the xref tables, runs the migrate* procedures
-- below in the background (each records its progress in bg_migration_status) and drops the bg_*_8 tables.
$$
CREATE TABLE bg_migration_status (table_name varchar(100) NOT NULL, rows_migrated bigint(20) NOT NULL DEFAULT '0',
  total_rows bigint(20) NOT NULL DEFAULT '0', start_time datetime DEFAULT NULL, run_time bigint(20) DEFAULT NULL,
  PRIMARY KEY (table_name)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
CREATE TABLE IF NOT EXISTS bg_xref_wf_group (ID int(10) NOT NULL AUTO_INCREMENT, GROUP_NAME varchar(200) NOT NULL UNIQUE, PRIMARY KEY (ID)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
CREATE TABLE IF NOT EXISTS bg_xref_status (ID int(10) NOT NULL AUTO_INCREMENT, STATUS varchar(100) NOT NULL UNIQUE, PRIMARY KEY (ID)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
INSERT IGNORE INTO bg_xref_status (ID, STATUS) VALUES (1,'SUCCESS'),(2,'NOT_EXECUTED'),(3,'DISABLED'),(4,'SUCCESS_NO_DATA'),(5,'PROCESSING'),
  (6,'QUEUED'),(7,'ERROR'),(8,'ERROR_INPROGRESS'),(9,'RESOLVED'),(10,'TRANSLATION_ERRORS'),(11,'VALIDATION_ERRORS'),(12,'COMPLETE'),
  (13,'REMOVED_FROM_QUEUE'),(14,'USER_CANCELLED'),(15,'PAUSED'),(16,'BREAKPOINT'),(17,'STOPPED'),(18,'CONCURRENCY_EXCEEDED'),(19,'QUEUED_FOR_REPROCESS')
$$
CREATE TABLE IF NOT EXISTS bg_xref_adapter_type (ID int(10) NOT NULL AUTO_INCREMENT, ADAPTER_TYPE varchar(100) NOT NULL UNIQUE, PRIMARY KEY (ID)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
CREATE TABLE IF NOT EXISTS bg_xref_wf_item_type (ID int(10) NOT NULL AUTO_INCREMENT, WF_ITEM_TYPE varchar(100) NOT NULL UNIQUE, PRIMARY KEY (ID)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
CREATE TABLE bg_transaction (TRANS_ID bigint(20) NOT NULL AUTO_INCREMENT, ACCOUNT_ID int(11), DAY_OF_MONTH int(2), WORKFLOW_GROUP_XREF int(11),
  WORKFLOW_NAME_XREF int(11), START_TIME timestamp NULL DEFAULT NULL, TRANS_TIME bigint(20), HOSTNAME varchar(200), STATUS_XREF int(11), STATUS_MSG text,
  COMMENTS text, NEXT_QUE_TIME timestamp NULL DEFAULT NULL, WF_XML_ID bigint(20), BG_TIMESTAMP timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (TRANS_ID), KEY ACCOUNT_IDX (ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF), KEY DAY_OF_MONTH_IDX (DAY_OF_MONTH),
  KEY BG_TIMESTAMP_IDX (BG_TIMESTAMP)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
CREATE TABLE bg_workflow_item (WF_ITEM_ID bigint(20) NOT NULL AUTO_INCREMENT, TRANS_ID bigint(20), DAY_OF_MONTH int(2), XML_ID bigint(20), NAME_XREF int(11),
  WF_ITEM_TYPE_XREF int(11), PARENT_ID bigint(20), STATUS_XREF int(11), START_TIME timestamp NULL DEFAULT NULL, END_TIME timestamp NULL DEFAULT NULL,
  ELAPSE_TIME bigint(20), RECORD_SIZE bigint(20), ADAPTER_TYPE_XREF int(11), ADAPTER_PARAMS blob, FILENAME_LIST blob, SESSION_VARS blob, WFITEM_VARS blob,
  ERROR_MSG blob, STATUS_MSG blob, TRANS_ERROR_MSG blob, VALIDATION_ERROR_MSG blob, FILE_PROPERTIES blob,
  BG_TIMESTAMP timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (WF_ITEM_ID), KEY TRANS_ID_IDX (TRANS_ID), KEY PARENT_ID_IDX (PARENT_ID),
  KEY BG_TIMESTAMP_IDX (BG_TIMESTAMP)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
CREATE TABLE bg_schedule_history (DATE_TIME datetime, ACCOUNT_ID int(11), WORKFLOW_GROUP_XREF int(11), WORKFLOW_NAME_XREF int(11),
  SCHEDULE_WF_GROUP_XREF int(11), SCHEDULE_NAME_XREF int(11), SCHEDULE_INTERVAL varchar(200), STATUS varchar(100), TRANSACTION_IDS text,
  NEXT_RUN_TIME datetime, LAST_RUN_TIME datetime, TYPE varchar(20), BG_TIMESTAMP timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  KEY SCHEDULE_IDX (ACCOUNT_ID, SCHEDULE_WF_GROUP_XREF, SCHEDULE_NAME_XREF), KEY BG_TIMESTAMP_IDX (BG_TIMESTAMP)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
CREATE TABLE bg_service_history (DATE_TIME datetime, ACCOUNT_ID int(11), WORKFLOW_GROUP_XREF int(11), WORKFLOW_NAME_XREF int(11), SERVICE_NAME_XREF int(11),
  ADAPTER_TYPE_XREF int(11), STATUS varchar(100), TRANSACTION_IDS text, BG_TIMESTAMP timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  KEY SERVICE_IDX (ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SERVICE_NAME_XREF), KEY BG_TIMESTAMP_IDX (BG_TIMESTAMP)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
CREATE TABLE bg_udt_admin_adapter (ADAPTER_TYPE_XREF int(11), ACCOUNT_ID int(11), WORKFLOW_GROUP_XREF int(11), WORKFLOW_NAME_XREF int(11), NAME_XREF int(11),
  DIRECTION varchar(20), RETRIES int(11), TRANSFERTIME bigint(20), SUCCESS varchar(10), DATASIZE bigint(20), TRANS_ID bigint(15),
  BG_TIMESTAMP timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, KEY bg_udt_admin_adapter_TRANS_ID_IDX (TRANS_ID),
  KEY bg_udt_admin_adapter_BG_TIMESTAMP_IDX (BG_TIMESTAMP)) ENGINE=InnoDB DEFAULT CHARSET=utf8
$$
DROP PROCEDURE IF EXISTS migrationStatus
$$
CREATE PROCEDURE migrationStatus(IN p_table VARCHAR(100), IN p_total BIGINT, IN p_migrated BIGINT, IN p_start DATETIME)
BEGIN
  INSERT INTO bg_migration_status (table_name, rows_migrated, total_rows, start_time, run_time)
    VALUES (p_table, p_migrated, p_total, p_start, TIMESTAMPDIFF(SECOND, p_start, NOW()))
    ON DUPLICATE KEY UPDATE rows_migrated = p_migrated, total_rows = p_total, run_time = TIMESTAMPDIFF(SECOND, p_start, NOW());
END
$$
DROP PROCEDURE IF EXISTS migrateSchedule_history
$$
CREATE PROCEDURE migrateSchedule_history()
BEGIN
  DECLARE v_start DATETIME DEFAULT NOW();
  INSERT INTO bg_schedule_history (DATE_TIME, ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SCHEDULE_WF_GROUP_XREF, SCHEDULE_NAME_XREF,
      SCHEDULE_INTERVAL, STATUS, TRANSACTION_IDS, NEXT_RUN_TIME, LAST_RUN_TIME, TYPE, BG_TIMESTAMP)
    SELECT DATE_TIME, get_xref_account_id(ACCOUNT), get_xref_wf_group(COM_GROUP), get_xref_name(COM_NAME), get_xref_wf_group(SCHEDULE_GROUP),
      get_xref_name(SCHEDULE_NAME), SCHEDULE_INTERVAL, STATUS, TRANSACTION_IDS, NEXT_RUN_TIME, LAST_RUN_TIME, TYPE, BG_TIMESTAMP
    FROM bg_schedule_history_8;
  CALL migrationStatus('bg_schedule_history', (SELECT count(*) FROM bg_schedule_history_8), ROW_COUNT(), v_start);
END
$$
DROP PROCEDURE IF EXISTS migrateService_history
$$
CREATE PROCEDURE migrateService_history()
BEGIN
  DECLARE v_start DATETIME DEFAULT NOW();
  INSERT INTO bg_service_history (DATE_TIME, ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, SERVICE_NAME_XREF, ADAPTER_TYPE_XREF, STATUS,
      TRANSACTION_IDS, BG_TIMESTAMP)
    SELECT DATE_TIME, get_xref_account_id(ACCOUNT), get_xref_wf_group(COM_GROUP), get_xref_name(COM_NAME), get_xref_name(SERVICE_NAME),
      get_xref_adapter_type(ADAPTER_TYPE), STATUS, TRANSACTION_IDS, BG_TIMESTAMP
    FROM bg_service_history_8;
  CALL migrationStatus('bg_service_history', (SELECT count(*) FROM bg_service_history_8), ROW_COUNT(), v_start);
END
$$
DROP PROCEDURE IF EXISTS migrateUDT_admin_adapter
$$
CREATE PROCEDURE migrateUDT_admin_adapter()
BEGIN
  DECLARE v_start DATETIME DEFAULT NOW();
  INSERT INTO bg_udt_admin_adapter (ADAPTER_TYPE_XREF, ACCOUNT_ID, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, NAME_XREF, DIRECTION, RETRIES,
      TRANSFERTIME, SUCCESS, DATASIZE, TRANS_ID, BG_TIMESTAMP)
    SELECT get_xref_adapter_type(ADAPTER_TYPE), get_xref_account_id(ACCOUNT_NAME), get_xref_wf_group(WORKFLOW_GROUP), get_xref_name(WORKFLOW_NAME),
      get_xref_name(NAME), DIRECTION, RETRIES, TRANSFERTIME, SUCCESS, DATASIZE, BG_TRANS_ID, BG_TIMESTAMP
    FROM bg_udt_admin_adapter_8;
  CALL migrationStatus('bg_udt_admin_adapter', (SELECT count(*) FROM bg_udt_admin_adapter_8), ROW_COUNT(), v_start);
END
$$
DROP PROCEDURE IF EXISTS migrateTransactions
$$
CREATE PROCEDURE migrateTransactions(IN p_max BIGINT, IN p_min BIGINT)
BEGIN
  DECLARE v_start DATETIME DEFAULT NOW();
  INSERT IGNORE INTO bg_transaction (TRANS_ID, ACCOUNT_ID, DAY_OF_MONTH, WORKFLOW_GROUP_XREF, WORKFLOW_NAME_XREF, START_TIME, TRANS_TIME, HOSTNAME,
      STATUS_XREF, STATUS_MSG, COMMENTS, WF_XML_ID, BG_TIMESTAMP)
    SELECT t.TRANS_ID, get_xref_account_id(t.ACCOUNT), DAYOFMONTH(t.START_TIME), get_xref_wf_group(t.COM_GROUP), get_xref_name(t.COM_NAME),
      t.START_TIME, t.TRANS_TIME, t.HOSTNAME, get_xref_status(t.STATUS), t.STATUS_MSG, t.COMMENTS,
      (SELECT w.ID FROM bg_workflow_8 w WHERE w.WF_ID = t.WF_ID), t.BG_TIMESTAMP
    FROM bg_transaction_8 t WHERE t.TRANS_ID BETWEEN p_min AND p_max;
  CALL migrationStatus('bg_transaction', (SELECT count(*) FROM bg_transaction_8), (SELECT count(*) FROM bg_transaction), v_start);
END
$$
DROP PROCEDURE IF EXISTS migrateWorkflows
$$
CREATE PROCEDURE migrateWorkflows(IN p_max BIGINT, IN p_min BIGINT)
BEGIN
  DECLARE v_start DATETIME DEFAULT NOW();
  INSERT IGNORE INTO bg_workflow_item (WF_ITEM_ID, TRANS_ID, DAY_OF_MONTH, XML_ID, NAME_XREF, WF_ITEM_TYPE_XREF, PARENT_ID, STATUS_XREF, START_TIME,
      END_TIME, ELAPSE_TIME, RECORD_SIZE, SESSION_VARS, FILENAME_LIST, WFITEM_VARS, ERROR_MSG, STATUS_MSG, TRANS_ERROR_MSG, VALIDATION_ERROR_MSG, BG_TIMESTAMP)
    SELECT WF_ID, TRANS_ID, DAYOFMONTH(START_TIME), ID, get_xref_name(NAME), get_xref_wf_item_type(WF_TYPE), PARENT_ID, get_xref_status(STATUS),
      START_TIME, END_TIME, ELAPSE_TIME, RECORD_SIZE, COMPRESS(SESSION_VARS), COMPRESS(FILENAME_LIST), COMPRESS(WFITEM_VARS), COMPRESS(ERROR_MSG),
      COMPRESS(STATUS_MSG), COMPRESS(TRANS_ERROR_MSG), COMPRESS(VALIDATION_ERROR_MSG), BG_TIMESTAMP
    FROM bg_workflow_8 WHERE WF_TYPE <> 'WORK_FLOW' AND WF_ID BETWEEN p_min AND p_max;
  CALL migrationStatus('bg_workflow_item', (SELECT count(*) FROM bg_workflow_8 WHERE WF_TYPE <> 'WORK_FLOW'), (SELECT count(*) FROM bg_workflow_item), v_start);
END
$$
DROP PROCEDURE IF EXISTS migrateUpdateParentID
$$
CREATE PROCEDURE migrateUpdateParentID(IN p_max BIGINT, IN p_min BIGINT, IN p_count BIGINT)
BEGIN
  DECLARE v_start DATETIME DEFAULT NOW();
  -- items under the 8.x WORK_FLOW row are the top level of their 9.0 transaction
  UPDATE bg_workflow_item SET PARENT_ID = 0 WHERE WF_ITEM_ID BETWEEN p_min AND p_max
    AND PARENT_ID IN (SELECT WF_ID FROM bg_workflow_8 WHERE WF_TYPE = 'WORK_FLOW');
  CALL migrationStatus('parent_id', p_count, p_count, v_start);
END
$$
