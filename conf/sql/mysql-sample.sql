-- Sample tables for the MYSQL location of the SQL connector (database sqlsample on MariaDB).
DROP TABLE IF EXISTS customers, readings;
CREATE TABLE customers (id INT PRIMARY KEY, name VARCHAR(50) NOT NULL, city VARCHAR(50));
INSERT INTO customers VALUES (1, 'Ada', 'London'), (2, 'Bert', NULL), (3, 'Cleo', 'Cairo');
-- 1500 rows: two range files of up to 1000 entries
CREATE TABLE readings (id INT PRIMARY KEY, reading INT NOT NULL);
INSERT INTO readings WITH RECURSIVE s(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM s WHERE n < 750)
  SELECT n, n * 10 FROM s UNION ALL SELECT n + 750, (n + 750) * 10 FROM s;
