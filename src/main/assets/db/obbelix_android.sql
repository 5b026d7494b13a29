CREATE TABLE IF NOT EXISTS e_remote (third_server TEXT);
INSERT INTO e_remote (third_server) SELECT 'http://localhost:8080' WHERE NOT EXISTS (SELECT 1 FROM e_remote);
