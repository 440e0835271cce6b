-- Accounting records of the adapter's requests (MariaDB)
CREATE TABLE IF NOT EXISTS records (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  timestamp BIGINT,
  name VARCHAR(255),
  description TEXT,
  wng_username VARCHAR(255),
  location VARCHAR(255),
  credentials TEXT,
  wng_authorised BOOLEAN,
  local_authorised BOOLEAN,
  factorisation DECIMAL(30,10),
  quantity DECIMAL(30,10),
  cost_per_unit DECIMAL(30,10),
  currency VARCHAR(16),
  success BOOLEAN,
  error TEXT
);
