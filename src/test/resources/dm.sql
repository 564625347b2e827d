-- A document management database for the delegation tree: its document types
CREATE TABLE IF NOT EXISTS DOCUMENT_TYPE (ID VARCHAR(40) PRIMARY KEY, LABEL VARCHAR(200));
MERGE INTO DOCUMENT_TYPE KEY (ID) VALUES ('INV', 'Invoice'), ('CTR', 'Contract');
