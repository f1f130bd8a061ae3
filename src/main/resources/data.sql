-- Reference rows; MERGE keeps this idempotent across restarts.
MERGE INTO care_type (id, code, name) KEY(id) VALUES
  (1, '1', 'PRIMARY CARE'),
  (4, '4', 'MENTAL HEALTH');
MERGE INTO team_role (id, code, name) KEY(id) VALUES
  (1, 'CARE_MANAGER', 'CARE MANAGER'),
  (2, 'PRIMARY_CARE_PROVIDER', 'PRIMARY CARE PROVIDER'),
  (3, 'WH_PRIMARY_CARE_PROVIDER', 'WOMEN''S HEALTH PRIMARY CARE PROVIDER'),
  (4, 'PHYSICIAN_ATTENDING', 'PHYSICIAN-ATTENDING');
MERGE INTO patient_assignment_status (id, code, name) KEY(id) VALUES
  (1, 'ACTIVE', 'ACTIVE');
MERGE INTO multipcp_status (id, code, name) KEY(id) VALUES
  (1, 'PENDING', 'PENDING'),
  (2, 'APPROVED', 'APPROVED'),
  (3, 'DENIED', 'DENIED'),
  (4, 'CANCELED', 'CANCELED');
MERGE INTO multipcp_status_reason (id, code, name, status_id, manually_assignable, sort_order) KEY(id) VALUES
  (1, 'SEASONAL_RESIDENCE', 'Seasonal residence', 1, TRUE, 1),
  (2, 'TRAVEL', 'Extended travel', 1, TRUE, 2),
  (3, 'MIGRATED', 'Migrated request', 1, FALSE, 3),
  (4, 'WITHDRAWN', 'Withdrawn by the requesting station', 4, TRUE, 1),
  (5, 'PATIENT_DECEASED', 'Patient deceased', 4, FALSE, 2);
MERGE INTO role (id, name) KEY(id) VALUES
  (1, 'MultiPACT Clinical Approver'),
  (2, 'Traveling Veteran Coordinator'),
  (3, 'Traveling Veteran Coordinator Backup');
