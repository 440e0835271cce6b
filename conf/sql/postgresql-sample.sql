-- Sample table for the POSTGRESQL location of the SQL connector (database sqlsample); its
-- mixed-case name must be quoted in queries.
DROP TABLE IF EXISTS "Customers";
CREATE TABLE "Customers" (id INT PRIMARY KEY, name VARCHAR(50) NOT NULL, city VARCHAR(50));
INSERT INTO "Customers" VALUES (1, 'Ada', 'London'), (2, 'Bert', NULL), (3, 'Cleo', 'Cairo');
