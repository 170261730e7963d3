CREATE TABLE IF NOT EXISTS bg_sequence (
  name varchar(100) NOT NULL,
  value bigint(20) NOT NULL DEFAULT '0',
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8
-- 9999: the stored functions of the bridgegate database; SchemaMigratorUtil runs it when one is missing
-- (the procedure updateTransactionStatus comes with 193.sql).
-- get_xref_* return the id of a text and add the text when it is new;
-- get_*_from_xref return the text of an id.
$$
DROP FUNCTION IF EXISTS get_xref_name
$$
CREATE FUNCTION get_xref_name(p_name VARCHAR(200)) RETURNS INT
MODIFIES SQL DATA
BEGIN
  DECLARE v_id INT DEFAULT NULL;
  IF p_name IS NULL THEN RETURN NULL; END IF;
  SELECT ID INTO v_id FROM bg_xref_name WHERE NAME = p_name LIMIT 1;
  IF v_id IS NULL THEN
    INSERT IGNORE INTO bg_xref_name (NAME) VALUES (p_name);
    SELECT ID INTO v_id FROM bg_xref_name WHERE NAME = p_name LIMIT 1;
  END IF;
  RETURN v_id;
END
$$
DROP FUNCTION IF EXISTS get_xref_wf_group
$$
CREATE FUNCTION get_xref_wf_group(p_name VARCHAR(200)) RETURNS INT
MODIFIES SQL DATA
BEGIN
  DECLARE v_id INT DEFAULT NULL;
  IF p_name IS NULL THEN RETURN NULL; END IF;
  SELECT ID INTO v_id FROM bg_xref_wf_group WHERE GROUP_NAME = p_name LIMIT 1;
  IF v_id IS NULL THEN
    INSERT IGNORE INTO bg_xref_wf_group (GROUP_NAME) VALUES (p_name);
    SELECT ID INTO v_id FROM bg_xref_wf_group WHERE GROUP_NAME = p_name LIMIT 1;
  END IF;
  RETURN v_id;
END
$$
DROP FUNCTION IF EXISTS get_xref_status
$$
CREATE FUNCTION get_xref_status(p_name VARCHAR(100)) RETURNS INT
MODIFIES SQL DATA
BEGIN
  DECLARE v_id INT DEFAULT NULL;
  IF p_name IS NULL THEN RETURN NULL; END IF;
  SELECT ID INTO v_id FROM bg_xref_status WHERE STATUS = p_name LIMIT 1;
  IF v_id IS NULL THEN
    INSERT IGNORE INTO bg_xref_status (STATUS) VALUES (p_name);
    SELECT ID INTO v_id FROM bg_xref_status WHERE STATUS = p_name LIMIT 1;
  END IF;
  RETURN v_id;
END
$$
DROP FUNCTION IF EXISTS get_xref_adapter_type
$$
CREATE FUNCTION get_xref_adapter_type(p_name VARCHAR(100)) RETURNS INT
MODIFIES SQL DATA
BEGIN
  DECLARE v_id INT DEFAULT NULL;
  IF p_name IS NULL THEN RETURN NULL; END IF;
  SELECT ID INTO v_id FROM bg_xref_adapter_type WHERE ADAPTER_TYPE = p_name LIMIT 1;
  IF v_id IS NULL THEN
    INSERT IGNORE INTO bg_xref_adapter_type (ADAPTER_TYPE) VALUES (p_name);
    SELECT ID INTO v_id FROM bg_xref_adapter_type WHERE ADAPTER_TYPE = p_name LIMIT 1;
  END IF;
  RETURN v_id;
END
$$
DROP FUNCTION IF EXISTS get_xref_wf_item_type
$$
CREATE FUNCTION get_xref_wf_item_type(p_name VARCHAR(100)) RETURNS INT
MODIFIES SQL DATA
BEGIN
  DECLARE v_id INT DEFAULT NULL;
  IF p_name IS NULL THEN RETURN NULL; END IF;
  SELECT ID INTO v_id FROM bg_xref_wf_item_type WHERE WF_ITEM_TYPE = p_name LIMIT 1;
  IF v_id IS NULL THEN
    INSERT IGNORE INTO bg_xref_wf_item_type (WF_ITEM_TYPE) VALUES (p_name);
    SELECT ID INTO v_id FROM bg_xref_wf_item_type WHERE WF_ITEM_TYPE = p_name LIMIT 1;
  END IF;
  RETURN v_id;
END
$$
DROP FUNCTION IF EXISTS get_xref_account_id
$$
CREATE FUNCTION get_xref_account_id(p_name VARCHAR(100)) RETURNS INT
READS SQL DATA
BEGIN
  DECLARE v_id INT DEFAULT NULL;
  SELECT ACCOUNT_ID INTO v_id FROM bg_accounts WHERE ACCOUNT_NAME = p_name LIMIT 1;
  RETURN v_id;
END
$$
DROP FUNCTION IF EXISTS get_name_from_xref
$$
CREATE FUNCTION get_name_from_xref(p_id INT) RETURNS VARCHAR(200) CHARSET utf8
READS SQL DATA
BEGIN
  DECLARE v_text VARCHAR(200) DEFAULT NULL;
  SELECT NAME INTO v_text FROM bg_xref_name WHERE ID = p_id;
  RETURN v_text;
END
$$
DROP FUNCTION IF EXISTS get_wf_group_from_xref
$$
CREATE FUNCTION get_wf_group_from_xref(p_id INT) RETURNS VARCHAR(200) CHARSET utf8
READS SQL DATA
BEGIN
  DECLARE v_text VARCHAR(200) DEFAULT NULL;
  SELECT GROUP_NAME INTO v_text FROM bg_xref_wf_group WHERE ID = p_id;
  RETURN v_text;
END
$$
DROP FUNCTION IF EXISTS get_status_from_xref
$$
CREATE FUNCTION get_status_from_xref(p_id INT) RETURNS VARCHAR(100) CHARSET utf8
READS SQL DATA
BEGIN
  DECLARE v_text VARCHAR(100) DEFAULT NULL;
  SELECT STATUS INTO v_text FROM bg_xref_status WHERE ID = p_id;
  RETURN v_text;
END
$$
DROP FUNCTION IF EXISTS get_wf_item_type_from_xref
$$
CREATE FUNCTION get_wf_item_type_from_xref(p_id INT) RETURNS VARCHAR(100) CHARSET utf8
READS SQL DATA
BEGIN
  DECLARE v_text VARCHAR(100) DEFAULT NULL;
  SELECT WF_ITEM_TYPE INTO v_text FROM bg_xref_wf_item_type WHERE ID = p_id;
  RETURN v_text;
END
$$
DROP FUNCTION IF EXISTS get_adapter_type_from_xref
$$
CREATE FUNCTION get_adapter_type_from_xref(p_id INT) RETURNS VARCHAR(100) CHARSET utf8
READS SQL DATA
BEGIN
  DECLARE v_text VARCHAR(100) DEFAULT NULL;
  SELECT ADAPTER_TYPE INTO v_text FROM bg_xref_adapter_type WHERE ID = p_id;
  RETURN v_text;
END
$$
DROP FUNCTION IF EXISTS get_account_from_xref
$$
CREATE FUNCTION get_account_from_xref(p_id INT) RETURNS VARCHAR(100) CHARSET utf8
READS SQL DATA
BEGIN
  DECLARE v_text VARCHAR(100) DEFAULT NULL;
  SELECT ACCOUNT_NAME INTO v_text FROM bg_accounts WHERE ACCOUNT_ID = p_id;
  RETURN v_text;
END
$$
DROP FUNCTION IF EXISTS verifyseq
$$
CREATE FUNCTION verifyseq(p_name VARCHAR(100)) RETURNS BIGINT
MODIFIES SQL DATA
BEGIN
  INSERT IGNORE INTO bg_sequence (name, value) VALUES (p_name, 0);
  RETURN (SELECT value FROM bg_sequence WHERE name = p_name);
END
$$
DROP FUNCTION IF EXISTS incr
$$
CREATE FUNCTION incr(p_name VARCHAR(100), p_step BIGINT) RETURNS BIGINT
MODIFIES SQL DATA
BEGIN
  INSERT INTO bg_sequence (name, value) VALUES (p_name, LAST_INSERT_ID(p_step))
    ON DUPLICATE KEY UPDATE value = LAST_INSERT_ID(value + p_step);
  RETURN LAST_INSERT_ID();
END
$$
DROP FUNCTION IF EXISTS nextseq
$$
CREATE FUNCTION nextseq(p_name VARCHAR(100)) RETURNS BIGINT
MODIFIES SQL DATA
BEGIN
  RETURN incr(p_name, 1);
END
$$
DROP FUNCTION IF EXISTS getNextSequence
$$
CREATE FUNCTION getNextSequence(p_name VARCHAR(100)) RETURNS BIGINT
MODIFIES SQL DATA
BEGIN
  RETURN nextseq(p_name);
END
$$
