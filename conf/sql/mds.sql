-- Metadata store of the mds connector (MariaDB): one row per resource URI
CREATE TABLE IF NOT EXISTS resource (
  resource_uri VARCHAR(255) PRIMARY KEY,
  metadata_uri TEXT NOT NULL,
  metadata_type VARCHAR(255),
  schema_uri TEXT,
  schema_type VARCHAR(255)
);
