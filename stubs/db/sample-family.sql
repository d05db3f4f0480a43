-- Sample contents for the stand-in library family (see library-schema.sql): two releases, a few
-- defects/features and their tracks, one level, coreqs, a prereq, files with versions and text,
-- a test environment and test/fix records. It empties the library tables first.
-- Users: build390 (password build390, for password authentication; may change the settings and
-- metadata of comp1), tester, and cmvcfam, the family's own user the library server acts as.
TRUNCATE Users, Passwords, Releases, Defects, Tracks, Levels, LevelMembers, Coreqs, Prereqs, Path, Versions,
    Files, Changes, Contents, Environments, Tests, Fixes, Notify, Access;

INSERT INTO Users (id, login, name, address) VALUES
    (1, 'build390', 'Build User', 'build390@localhost'),
    (2, 'tester', 'Test User', 'tester@localhost'),
    (3, 'cmvcfam', 'Family User', 'cmvcfam@localhost');
INSERT INTO Passwords (login, password) VALUES ('build390', 'build390');
INSERT INTO Releases (id, name, relProcess, compName, userId) VALUES
    (1, 'rel1', 'service', 'comp1', 1),
    (2, 'rel2', 'track', 'comp2', 1);
INSERT INTO Defects (id, name, prefix, state, ownerId, compName) VALUES
    (1, 'D100', 'd', 'working', 1, 'comp1'),
    (2, 'D101', 'd', 'working', 1, 'comp1'),
    (3, 'F200', 'f', 'working', 2, 'comp1'),
    (4, 'D102', 'd', 'working', 1, 'comp1');
INSERT INTO Tracks (id, defectId, releaseId, state, userId) VALUES
    (1, 1, 1, 'integrate', 1),
    (2, 2, 1, 'integrate', 1),
    (3, 3, 1, 'fix', 2),
    (4, 4, 1, 'integrate', 1),
    (5, 1, 2, 'complete', 1);
INSERT INTO Levels (id, name, releaseId, state, type, userId) VALUES
    (1, 'L1', 1, 'working', 'other', 1),
    (2, 'L0', 2, 'complete', 'other', 1);
INSERT INTO LevelMembers (levelId, trackId) VALUES (1, 1), (2, 5);
INSERT INTO Coreqs (groupId, trackId) VALUES (1, 1), (1, 2);
INSERT INTO Prereqs (trackId, id) VALUES (1, 4);
INSERT INTO Path (id, name) VALUES (1, 'src/a.c'), (2, 'src/b.h'), (3, 'doc/readme.txt');
INSERT INTO Versions (id, SID, changeDate, userId) VALUES
    (1, '1.1', '2026-01-01 10:00:00', 1),
    (2, '1.2', '2026-01-02 10:00:00', 1),
    (3, '1.1', '2026-01-01 11:00:00', 1),
    (4, '1.1', '2026-01-03 10:00:00', 2);
INSERT INTO Files (id, releaseId, pathId, nuPathId, nuVersionId, compName, type, codePage) VALUES
    (1, 1, 1, 1, 2, 'comp1', 'text', '819'),
    (2, 1, 2, 2, 3, 'comp1', 'text', '819'),
    (3, 1, 3, 3, 4, 'comp1', 'text', '819');
INSERT INTO Changes (fileId, trackId, versionId, addDate) VALUES
    (1, 2, 1, '2026-01-01 10:00:00'),
    (1, 1, 2, '2026-01-02 10:00:00'),
    (2, 4, 3, '2026-01-01 11:00:00'),
    (3, 3, 4, '2026-01-03 10:00:00');
INSERT INTO Contents (versionId, data) VALUES
    (1, convert_to(E'int main() {\n}\n', 'UTF8')),
    (2, convert_to(E'int main() {\n    return 0;\n}\n', 'UTF8')),
    (3, convert_to(E'#define B 1\n', 'UTF8')),
    (4, convert_to(E'read me\n', 'UTF8'));
INSERT INTO Environments (id, name, releaseId, userId) VALUES (1, 'env1', 1, 2);
INSERT INTO Tests (trackId, envId, userId, state) VALUES (1, 1, 2, 'ready');
INSERT INTO Fixes (trackId, compName, state, userId) VALUES (1, 'comp1', 'complete', 1), (3, 'comp1', 'active', 2);
INSERT INTO Notify (defectId, userId) VALUES (1, 2);
INSERT INTO Access (userId, compName, authority) VALUES (1, 'comp1', 'S390Config'), (1, 'comp1', 'S390Metadata');
