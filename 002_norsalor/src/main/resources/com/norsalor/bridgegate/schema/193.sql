DROP PROCEDURE IF EXISTS updateTransactionStatus
-- 193: the procedure that counts a finished transaction into bg_transaction_summary (WorkFlowPersister calls it).
$$
CREATE PROCEDURE updateTransactionStatus(IN p_account INT, IN p_wf_group INT, IN p_wf_name INT, IN p_total_time BIGINT,
    IN p_not_logged INT, IN p_in_size BIGINT, IN p_out_size BIGINT)
MODIFIES SQL DATA
BEGIN
  INSERT INTO bg_transaction_summary (ACCOUNT_ID, WF_GROUP_XREF, WF_NAME_XREF, BG_TIMESTAMP, TRANS_COUNT, trans_count_not_logged,
      TOTAL_TIME, MIN_TIME, MAX_TIME, total_in_record_size, max_in_record_size, total_out_record_size, max_out_record_size)
    VALUES (p_account, p_wf_group, p_wf_name, CURRENT_DATE, 1, p_not_logged, p_total_time, p_total_time, p_total_time,
      p_in_size, p_in_size, p_out_size, p_out_size)
    ON DUPLICATE KEY UPDATE TRANS_COUNT = TRANS_COUNT + 1, trans_count_not_logged = trans_count_not_logged + p_not_logged,
      TOTAL_TIME = TOTAL_TIME + p_total_time, MIN_TIME = LEAST(MIN_TIME, p_total_time), MAX_TIME = GREATEST(MAX_TIME, p_total_time),
      total_in_record_size = total_in_record_size + p_in_size, max_in_record_size = GREATEST(max_in_record_size, p_in_size),
      total_out_record_size = total_out_record_size + p_out_size, max_out_record_size = GREATEST(max_out_record_size, p_out_size);
END
$$
