-- Sample tables for the POSTGRESQL location of the SQL connector (database sqlsample); the
-- mixed-case name "Customers" must be quoted in queries.
DROP TABLE IF EXISTS "Customers", events;
CREATE TABLE "Customers" (id INT PRIMARY KEY, name VARCHAR(50) NOT NULL, city VARCHAR(50));
INSERT INTO "Customers" VALUES (1, 'Ada', 'London'), (2, 'Bert', NULL), (3, 'Cleo', 'Cairo');
-- 2500 rows with no key, whose first column repeats: its range files share out the rows
CREATE TABLE events (kind INT NOT NULL, id INT NOT NULL);
INSERT INTO events SELECT n % 2, n FROM generate_series(1, 2500) n;
