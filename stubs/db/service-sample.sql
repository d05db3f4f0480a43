-- Stand-in data for the service (BPS) server: sample APARs, closing text, release map and holds for
-- bpsstub.ServiceServer (its optional SQL file). Safe to load again.
INSERT INTO apar (apar_name, family, cmvc_release, defect, abstract, retain_component, integrity_flag, pdt_enabled, submitter_text, test_comments)
VALUES ('OA10001', 'fam1', 'rel1', '1234', 'ABEND0C4 IN MODULE XYZ', '5752SC1XX', 'Y', TRUE, 'Abend 0C4 when the input is empty', 'Tested on system A'),
       ('OA10002', 'fam1', 'rel1', '1300', 'WRONG RC FROM UTILITY', '5752SC1XX', 'N', FALSE, 'RC 8 instead of 4', NULL)
ON CONFLICT DO NOTHING;
INSERT INTO closing_text VALUES ('OA10001', 'All users of XYZ', 'An ABEND0C4 occurs in XYZ when the input data set is empty.', 'Apply the PTF.', 'ABEND0C4 IN XYZ', 'XYZ now checks for empty input.')
ON CONFLICT DO NOTHING;
INSERT INTO release_map VALUES ('fam1', 'rel1', 'R110', '5752SC1XX', 'UQ'), ('fam1', 'rel1', 'R110', '5752SC1YY', NULL)
ON CONFLICT DO NOTHING;
INSERT INTO hold (hold_id, apar_name, category, hold_type, selection, ret_rel_selection, ret_comp, ret_rel, cmvc_release, part_name, class_name)
VALUES (9001, 'OA10001', 'Apar', 'A', 'Specific', '{R110}', '5752SC1XX', '', '', '', ''),
       (9002, 'OA10001', 'Part', 'K', 'Common', '{}', '5752SC1XX', '', 'rel1', 'XYZMOD', 'MOD'),
       (9003, 'OA10001', 'Version', 'D', 'Specific', '{R110}', '5752SC1XX', 'R110', '', '', '')
ON CONFLICT DO NOTHING;
INSERT INTO hold_text VALUES (9001, 1, 'Run the XYZ conversion job after apply.', NULL),
       (9002, 1, 'Relink XYZMOD.', '{"++HOLD(UQ00000) SYSTEM FMID(HBB7790)", "REASON(DOC)"}'),
       (9003, 1, 'Requires release R110 maintenance level 2.', NULL)
ON CONFLICT DO NOTHING;
