INSERT INTO institution (id, station_number, name, active) VALUES
  (500, '500', 'Alpha VAMC', TRUE), (501, '500A5', 'Alpha Clinic', TRUE), (600, '600', 'Beta VAMC', TRUE),
  (700, '700', 'Gamma VAMC', FALSE), (800, '800', 'Delta VAMC', TRUE);
INSERT INTO vista_station_data (id, sta3n, ehr_facility) VALUES (1, '800', TRUE), (2, '500', FALSE);
INSERT INTO ciss_user (id, user_name, given_name, family_name, disabled, time_zone_id) VALUES
  (1, 'tvc500', 'Tina', 'Cole', FALSE, 'America/New_York'), (2, 'tvc600', 'Ben', 'Ames', FALSE, NULL),
  (3, 'bak600', 'Bo', 'Kent', FALSE, NULL), (4, 'off600', 'Old', 'Gone', TRUE, NULL);
INSERT INTO user_role (id, user_id, role_id) VALUES (1, 1, 2), (2, 1, 1), (3, 2, 2), (4, 3, 3), (5, 4, 2);
INSERT INTO admin_station (id, user_id, facility_id) VALUES (1, 1, 500), (2, 2, 600), (3, 3, 600), (4, 4, 600);
INSERT INTO job_execution_type (id, code, name) VALUES (1, 'MVI', 'MVI Processing'), (2, 'TV', 'Team Validation');
INSERT INTO job_execution_result (id, job_execution_type_id, initiator_id, reference_institution_id, start_date, result) VALUES
  (1, 1, 1, NULL, DATEADD('MINUTE', -10, LOCALTIMESTAMP), 'stationless'),
  (2, 2, 1, 500, DATEADD('MINUTE', -20, LOCALTIMESTAMP), 'at 500'),
  (3, 1, 2, 600, DATEADD('MINUTE', -30, LOCALTIMESTAMP), 'at 600'),
  (4, 1, 1, 500, DATEADD('HOUR', -3, LOCALTIMESTAMP), 'old at 500');
INSERT INTO patient (id, icn, base_icn, last_name, first_name, ssn, date_of_birth, date_of_death) VALUES
  (1000, '1000000001V111111', '1000000001', 'Smith', 'John', '111223333', '1950-01-02', NULL),
  (1001, 'QABCDEFGHIJ1000000001V111111', 'QABCDEFGHIJ1000000001', 'Smith', 'Jack', '111224444', NULL, NULL),
  (1002, '1000000002V222222', '1000000002', 'Smythe', 'Jane', '555667777', NULL, '2020-05-05'),
  (1010, '1000000010V1', '1000000010', 'Old', 'Name', NULL, NULL, NULL),
  (1011, '1000000011V1', '1000000011', 'Link', 'Target', NULL, NULL, NULL),
  (1012, '1000000012V1', '1000000012', 'Move', 'Source', NULL, NULL, NULL),
  (1013, '1000000013V1', '1000000013', 'Queue', 'Rules', NULL, NULL, NULL);
INSERT INTO vista_patient (id, patient_id, institution_id, dfn) VALUES
  (900, 1000, 500, '11'), (901, 1000, 600, '21'), (902, 1001, 501, '12'), (903, 1002, 500, '13'),
  (904, 1011, 500, '31'), (905, 1012, 600, '41'), (906, 1012, 800, '42');
INSERT INTO staff (id, first_name, last_name) VALUES (1, 'Pat', 'Provider');
INSERT INTO team (id, version, name, institution_id, care_type_id, sync_needed_after_validation, last_vista_sync_date, record_modified_by) VALUES
  (100, 0, 'PC Alpha', 500, 1, TRUE, NULL, 'tvc500'), (101, 0, 'PC Beta', 600, 1, TRUE, LOCALTIMESTAMP, 'x'),
  (110, 0, 'PC Alpha 2', 500, 1, TRUE, LOCALTIMESTAMP, 'x'), (111, 0, 'MH Alpha', 500, 4, TRUE, LOCALTIMESTAMP, 'x'),
  (112, 0, 'PC Delta', 800, 1, TRUE, NULL, 'x'), (113, 0, 'PC Gamma', 700, 1, TRUE, NULL, 'x');
INSERT INTO staff_assignment (id, staff_id, team_id, team_role_id, start_date) VALUES
  (1, 1, 110, 2, '2020-01-01 00:00:00'), (2, 1, 101, 2, '2020-01-01 00:00:00');
INSERT INTO patient_assignment (id, patient_id, team_id, status_id, start_date) VALUES
  (1, 1000, 101, 1, '2020-01-01 00:00:00'), (2, 1000, 100, 1, '2020-01-01 00:00:00');
INSERT INTO multipcp (id, patient_id, source_institution_id, destination_institution_id, status_id, status_reason_id, requested_by) VALUES
  (900, 1000, 500, 600, 1, 1, 'tvc500');
INSERT INTO multipcpapproval (id, multipcp_id, approving_station_id) VALUES (950, 900, 600);
