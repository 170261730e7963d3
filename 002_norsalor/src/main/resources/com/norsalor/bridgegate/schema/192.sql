CREATE TABLE IF NOT EXISTS bg_transaction_summary (
  ACCOUNT_ID int(11) NOT NULL,
  WF_GROUP_XREF int(11) NOT NULL,
  WF_NAME_XREF int(11) NOT NULL,
  TRANS_COUNT bigint(20) NOT NULL DEFAULT '0',
  trans_count_not_logged bigint(20) NOT NULL DEFAULT '0',
  TOTAL_TIME bigint(20) NOT NULL DEFAULT '0',
  MIN_TIME bigint(20) DEFAULT NULL,
  MAX_TIME bigint(20) DEFAULT NULL,
  total_in_record_size bigint(20) NOT NULL DEFAULT '0',
  max_in_record_size bigint(20) NOT NULL DEFAULT '0',
  total_out_record_size bigint(20) NOT NULL DEFAULT '0',
  max_out_record_size bigint(20) NOT NULL DEFAULT '0',
  BG_TIMESTAMP date NOT NULL,
  UNIQUE KEY SUMMARY_IDX (ACCOUNT_ID, WF_GROUP_XREF, WF_NAME_XREF, BG_TIMESTAMP),
  KEY BG_TIMESTAMP_IDX (BG_TIMESTAMP)
) ENGINE=InnoDB DEFAULT CHARSET=utf8
-- 192: the daily transaction summary (one row per account, workflow group, workflow and day; filled by
-- updateTransactionStatus and by the 192 back-fill) and the workflow item view.
$$
CREATE OR REPLACE VIEW bg_workflow_item_view AS
  SELECT wi.WF_ITEM_ID, wi.TRANS_ID, wi.PARENT_ID, get_name_from_xref(wi.NAME_XREF) AS NAME,
    get_wf_item_type_from_xref(wi.WF_ITEM_TYPE_XREF) AS WF_ITEM_TYPE, get_status_from_xref(wi.STATUS_XREF) AS STATUS,
    get_adapter_type_from_xref(wi.ADAPTER_TYPE_XREF) AS ADAPTER_TYPE, wi.START_TIME, wi.END_TIME, wi.ELAPSE_TIME,
    wi.RECORD_SIZE, wi.FILENAME, wi.IDENTIFIER, wi.BG_TIMESTAMP
  FROM bg_workflow_item wi
$$
