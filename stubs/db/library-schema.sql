-- Stand-in for the data model of the version-control library (CMVC family database): the base
-- tables and views that the client API stand-in (com.ibm.sdwb.cmvc.client.api) and the project's
-- library server (Build390.LibraryRMI) read. Everything is created unquoted, so the mixed-case
-- names in the callers' SQL fold to lowercase. Views read by column position (ReportView -raw)
-- keep that order, and their positional columns are never NULL or empty ('-' instead).
-- The project's own tables (Build390Config, Build390Metadata, Build390TrackMD, Build390MigPTFs,
-- B390CMVCRELMAP) are made by the code that owns them, not here. Loading twice is harmless.

CREATE TABLE IF NOT EXISTS Users (id INT PRIMARY KEY, login VARCHAR(64) NOT NULL UNIQUE,
    name VARCHAR(128) NOT NULL DEFAULT '-', address VARCHAR(254));
-- password authentication of the library users (kept out of Users, which reports read whole)
CREATE TABLE IF NOT EXISTS Passwords (login VARCHAR(64) PRIMARY KEY, password VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS Releases (id INT PRIMARY KEY, name VARCHAR(64) NOT NULL UNIQUE,
    relProcess VARCHAR(32), compName VARCHAR(64), userId INT);
CREATE TABLE IF NOT EXISTS Defects (id INT PRIMARY KEY, name VARCHAR(64) NOT NULL UNIQUE,
    prefix CHAR(1) NOT NULL DEFAULT 'd', state VARCHAR(16), ownerId INT, compName VARCHAR(64));
CREATE TABLE IF NOT EXISTS Tracks (id INT PRIMARY KEY, defectId INT NOT NULL, releaseId INT NOT NULL,
    state VARCHAR(16) NOT NULL, userId INT, UNIQUE (defectId, releaseId));
CREATE TABLE IF NOT EXISTS Levels (id INT PRIMARY KEY, name VARCHAR(64) NOT NULL, releaseId INT NOT NULL,
    state VARCHAR(16) NOT NULL, type VARCHAR(16), userId INT, UNIQUE (name, releaseId));
CREATE TABLE IF NOT EXISTS LevelMembers (levelId INT NOT NULL, trackId INT NOT NULL, PRIMARY KEY (levelId, trackId));
CREATE TABLE IF NOT EXISTS Coreqs (groupId INT NOT NULL, trackId INT NOT NULL);
-- Prereqs.id is the id of the prerequisite track
CREATE TABLE IF NOT EXISTS Prereqs (trackId INT NOT NULL, id INT NOT NULL);
CREATE TABLE IF NOT EXISTS Path (id INT PRIMARY KEY, name VARCHAR(254) NOT NULL);
CREATE TABLE IF NOT EXISTS Versions (id INT PRIMARY KEY, SID VARCHAR(32) NOT NULL,
    changeDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, userId INT);
CREATE TABLE IF NOT EXISTS Files (id INT PRIMARY KEY, releaseId INT NOT NULL, pathId INT NOT NULL,
    nuPathId INT NOT NULL, nuVersionId INT, compName VARCHAR(64), type VARCHAR(16), codePage VARCHAR(16));
CREATE TABLE IF NOT EXISTS Changes (fileId INT NOT NULL, trackId INT NOT NULL, versionId INT NOT NULL,
    addDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);
-- the text of each version (FileExtract sends it); not part of the library's SQL model
CREATE TABLE IF NOT EXISTS Contents (versionId INT PRIMARY KEY, data BYTEA NOT NULL);
CREATE TABLE IF NOT EXISTS Environments (id INT PRIMARY KEY, name VARCHAR(64) NOT NULL, releaseId INT NOT NULL,
    userId INT, UNIQUE (name, releaseId));
CREATE TABLE IF NOT EXISTS Tests (trackId INT NOT NULL, envId INT NOT NULL, userId INT,
    state VARCHAR(16) NOT NULL, PRIMARY KEY (trackId, envId));
CREATE TABLE IF NOT EXISTS Fixes (trackId INT NOT NULL, compName VARCHAR(64) NOT NULL, state VARCHAR(16) NOT NULL,
    userId INT);
CREATE TABLE IF NOT EXISTS Notify (defectId INT NOT NULL, userId INT NOT NULL);
-- the authorities users hold on components (the library server checks S390Config and S390Metadata)
CREATE TABLE IF NOT EXISTS Access (userId INT NOT NULL, compName VARCHAR(64) NOT NULL, authority VARCHAR(32) NOT NULL);

-- 1 id, 2 defectName, 3 releaseName, 4 state, 5 defectId, 6 releaseId, 7 userId, 8 userLogin,
-- 9 defectState, 10 compName, 11 relProcess, 12 prefix
CREATE OR REPLACE VIEW TrackView AS
    SELECT t.id, d.name AS defectName, r.name AS releaseName, t.state, t.defectId, t.releaseId,
        COALESCE(t.userId, 0) AS userId, COALESCE(u.login, '-') AS userLogin,
        COALESCE(d.state, '-') AS defectState, COALESCE(d.compName, '-') AS compName,
        COALESCE(r.relProcess, '-') AS relProcess, d.prefix
    FROM Tracks t JOIN Defects d ON d.id = t.defectId JOIN Releases r ON r.id = t.releaseId
        LEFT JOIN Users u ON u.id = t.userId;

-- 1 name, 2 releaseName, 3 id, 4 releaseId, 5 userId, 6 type, 7 userLogin, 8 compName,
-- 9 relProcess, 10 state
CREATE OR REPLACE VIEW LevelView AS
    SELECT l.name, r.name AS releaseName, l.id, l.releaseId, COALESCE(l.userId, 0) AS userId,
        COALESCE(l.type, '-') AS type, COALESCE(u.login, '-') AS userLogin,
        COALESCE(r.compName, '-') AS compName, COALESCE(r.relProcess, '-') AS relProcess, l.state
    FROM Levels l JOIN Releases r ON r.id = l.releaseId LEFT JOIN Users u ON u.id = l.userId;

-- 1 levelName, 2 releaseName, 3 defectName, 4 levelId, 5 trackId, 6 releaseId, 7 defectId, 8 prefix
CREATE OR REPLACE VIEW LevelMemberView AS
    SELECT l.name AS levelName, r.name AS releaseName, d.name AS defectName, lm.levelId, lm.trackId,
        l.releaseId, d.id AS defectId, d.prefix
    FROM LevelMembers lm JOIN Levels l ON l.id = lm.levelId JOIN Releases r ON r.id = l.releaseId
        JOIN Tracks t ON t.id = lm.trackId JOIN Defects d ON d.id = t.defectId;

-- 1 groupId, 2 releaseName (of the coreq), 3 coreqName, 4 defectName (the asking track)
CREATE OR REPLACE VIEW coReqView AS
    SELECT c2.groupId, r2.name AS releaseName, d2.name AS coreqName, d1.name AS defectName
    FROM Coreqs c1 JOIN Tracks t1 ON t1.id = c1.trackId JOIN Defects d1 ON d1.id = t1.defectId
        JOIN Coreqs c2 ON c2.groupId = c1.groupId JOIN Tracks t2 ON t2.id = c2.trackId
        JOIN Defects d2 ON d2.id = t2.defectId JOIN Releases r2 ON r2.id = t2.releaseId;

-- 1 name (the asking track), 2 releaseName, 3 prereqName, 4 prereqState
CREATE OR REPLACE VIEW PreReqView AS
    SELECT d1.name, r.name AS releaseName, d2.name AS prereqName, t2.state AS prereqState
    FROM Prereqs p JOIN Tracks t1 ON t1.id = p.trackId JOIN Defects d1 ON d1.id = t1.defectId
        JOIN Tracks t2 ON t2.id = p.id JOIN Defects d2 ON d2.id = t2.defectId
        JOIN Releases r ON r.id = t2.releaseId;

-- 1 name, 2 releaseName, 3 userLogin (the tester), 4 id, 5 releaseId, 6 userId
CREATE OR REPLACE VIEW EnvView AS
    SELECT e.name, r.name AS releaseName, COALESCE(u.login, '-') AS userLogin, e.id, e.releaseId,
        COALESCE(e.userId, 0) AS userId
    FROM Environments e JOIN Releases r ON r.id = e.releaseId LEFT JOIN Users u ON u.id = e.userId;

CREATE OR REPLACE VIEW ReleaseView AS
    SELECT r.id, r.name, COALESCE(r.relProcess, '-') AS relProcess, COALESCE(r.compName, '-') AS compName,
        COALESCE(r.userId, 0) AS userId
    FROM Releases r;

CREATE OR REPLACE VIEW FileView AS
    SELECT r.name AS releaseName, p.name AS pathName, np.name AS nuPathName, f.nuVersionId,
        COALESCE(f.compName, '-') AS compName, f.id, f.releaseId, f.pathId, f.nuPathId,
        COALESCE(f.type, '-') AS type, COALESCE(f.codePage, '-') AS codePage
    FROM Files f JOIN Releases r ON r.id = f.releaseId JOIN Path p ON p.id = f.pathId
        JOIN Path np ON np.id = f.nuPathId;

CREATE OR REPLACE VIEW ChangeView AS
    SELECT p.name AS pathName, r.name AS releaseName, c.versionId, v.SID AS versionSID, v.userId,
        d.name AS defectName, c.addDate, c.fileId, c.trackId, f.releaseId, v.changeDate,
        COALESCE(f.compName, '-') AS compName
    FROM Changes c JOIN Files f ON f.id = c.fileId JOIN Path p ON p.id = f.nuPathId
        JOIN Releases r ON r.id = f.releaseId JOIN Versions v ON v.id = c.versionId
        JOIN Tracks t ON t.id = c.trackId JOIN Defects d ON d.id = t.defectId;

-- no column named id here: QueryUnassigned's subquery refers to the outer TrackView's id
CREATE OR REPLACE VIEW FixView AS
    SELECT d.name AS defectName, x.trackId, x.state, x.compName, r.name AS releaseName
    FROM Fixes x JOIN Tracks t ON t.id = x.trackId JOIN Defects d ON d.id = t.defectId
        JOIN Releases r ON r.id = t.releaseId;

CREATE OR REPLACE VIEW TestView AS
    SELECT s.trackId, d.name AS defectName, r.name AS releaseName, e.name AS envName, s.state,
        COALESCE(u.login, '-') AS userLogin, COALESCE(s.userId, 0) AS userId
    FROM Tests s JOIN Tracks t ON t.id = s.trackId JOIN Defects d ON d.id = t.defectId
        JOIN Releases r ON r.id = t.releaseId JOIN Environments e ON e.id = s.envId
        LEFT JOIN Users u ON u.id = s.userId;

CREATE OR REPLACE VIEW defectView AS
    SELECT d.name, COALESCE(d.compName, '-') AS compName, d.id, d.prefix, COALESCE(d.state, '-') AS state,
        COALESCE(d.ownerId, 0) AS ownerId, COALESCE(u.login, '-') AS ownerLogin
    FROM Defects d LEFT JOIN Users u ON u.id = d.ownerId;

CREATE OR REPLACE VIEW NotifySpecificView AS
    SELECT d.name AS defectName, COALESCE(u.address, '-') AS userAddress, u.login AS userLogin
    FROM Notify n JOIN Defects d ON d.id = n.defectId JOIN Users u ON u.id = n.userId;
