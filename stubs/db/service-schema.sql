-- Stand-in for the service (BPS/RETAIN) server's data: the tables of bpsstub.ServiceServer, the
-- service stand-in server that Service390 reaches over RMI. Database bps390, owner build390.
-- Safe to load again: every object is created only if it is missing.
SET client_min_messages = warning;

-- One row per APAR; the APAR answers for (family, CMVC release, defect).
CREATE TABLE IF NOT EXISTS apar (
    apar_name        VARCHAR(16)  PRIMARY KEY,
    family           VARCHAR(64)  NOT NULL,
    cmvc_release     VARCHAR(64)  NOT NULL,
    defect           VARCHAR(64)  NOT NULL,
    abstract         TEXT,
    retain_component VARCHAR(16)  NOT NULL DEFAULT '',
    integrity_flag   CHAR(1)      NOT NULL DEFAULT 'N',
    pdt_enabled      BOOLEAN      NOT NULL DEFAULT FALSE,
    submitter_text   TEXT         NOT NULL DEFAULT '',
    test_comments    TEXT,
    status           VARCHAR(32)  NOT NULL DEFAULT '',
    UNIQUE (family, cmvc_release, defect)
);

-- Closing text of an APAR; no row means the APAR has no closing text yet.
CREATE TABLE IF NOT EXISTS closing_text (
    apar_name        VARCHAR(16)  PRIMARY KEY REFERENCES apar ON DELETE CASCADE,
    users_affected   TEXT         NOT NULL DEFAULT '',
    prob_description TEXT         NOT NULL DEFAULT '',
    recommendation   TEXT         NOT NULL DEFAULT '',
    prob_summary     TEXT         NOT NULL DEFAULT '',
    prob_conclusion  TEXT         NOT NULL DEFAULT ''
);

-- Which RETAIN release/component serves a CMVC release of a family, and the PTF name prefix there.
CREATE TABLE IF NOT EXISTS release_map (
    family           VARCHAR(64)  NOT NULL,
    cmvc_release     VARCHAR(64)  NOT NULL,
    retain_release   VARCHAR(16)  NOT NULL,
    retain_component VARCHAR(16)  NOT NULL,
    ptf_prefix       VARCHAR(3),
    PRIMARY KEY (family, cmvc_release, retain_release, retain_component)
);

-- Hold data of an APAR. Part holds name a part and the CMVC release; version holds a RETAIN release.
CREATE TABLE IF NOT EXISTS hold (
    hold_id           SERIAL       PRIMARY KEY,
    apar_name         VARCHAR(16)  NOT NULL REFERENCES apar ON DELETE CASCADE,
    category          VARCHAR(8)   NOT NULL CHECK (category IN ('Apar', 'Part', 'Version')),
    hold_type         CHAR(1)      NOT NULL,
    selection         VARCHAR(8)   NOT NULL DEFAULT 'Specific' CHECK (selection IN ('Specific', 'Common')),
    ret_rel_selection TEXT[]       NOT NULL DEFAULT '{}',
    ret_comp          VARCHAR(16)  NOT NULL DEFAULT '',
    ret_rel           VARCHAR(16)  NOT NULL DEFAULT '',
    cmvc_release      VARCHAR(64)  NOT NULL DEFAULT '',
    part_name         VARCHAR(64)  NOT NULL DEFAULT '',
    class_name        VARCHAR(64)  NOT NULL DEFAULT ''
);

-- The text pieces of a hold, in order; smpe_statements may be null.
CREATE TABLE IF NOT EXISTS hold_text (
    hold_id          INTEGER      NOT NULL REFERENCES hold ON DELETE CASCADE,
    seq              INTEGER      NOT NULL,
    text             TEXT         NOT NULL,
    smpe_statements  TEXT[],
    PRIMARY KEY (hold_id, seq)
);

-- PTFs handed out by getRealPTF; status OPEN, COPYSENT or CANCELED.
CREATE SEQUENCE IF NOT EXISTS ptf_number START 10001;
CREATE TABLE IF NOT EXISTS ptf (
    ptf_name         VARCHAR(7)   PRIMARY KEY,
    apar_name        VARCHAR(16)  NOT NULL REFERENCES apar,
    retain_release   VARCHAR(16)  NOT NULL,
    builder          VARCHAR(64)  NOT NULL,
    family           VARCHAR(64)  NOT NULL,
    status           VARCHAR(10)  NOT NULL DEFAULT 'OPEN',
    status_comment   TEXT
);

-- COPYSENT requests: one row per APAR and PTF.
CREATE TABLE IF NOT EXISTS copy_sent (
    ptf_name         VARCHAR(7)   NOT NULL,
    apar_name        VARCHAR(16)  NOT NULL REFERENCES apar ON DELETE CASCADE,
    retain_release   VARCHAR(16)  NOT NULL,
    requested        TIMESTAMP    NOT NULL DEFAULT now()
);

-- Mod/mac part lists (aparName may be a driver name).
CREATE TABLE IF NOT EXISTS mod_macs (
    apar_name        VARCHAR(64)  NOT NULL,
    unique_key       VARCHAR(64)  NOT NULL,
    family           VARCHAR(64)  NOT NULL,
    mod_macs         TEXT         NOT NULL,
    PRIMARY KEY (apar_name, unique_key, family)
);

CREATE TABLE IF NOT EXISTS logical_dependency (
    apar_name        VARCHAR(16)  NOT NULL,
    dependent_apar   VARCHAR(16)  NOT NULL,
    PRIMARY KEY (apar_name, dependent_apar)
);

-- Shipped parts: apar_name '' is the part list of the release, else the list of that APAR.
-- action: 0 uninitialized, 1 new, 2 delete.
CREATE TABLE IF NOT EXISTS shipped_part (
    family           VARCHAR(64)  NOT NULL,
    cmvc_release     VARCHAR(64)  NOT NULL,
    apar_name        VARCHAR(16)  NOT NULL DEFAULT '',
    part_name        VARCHAR(64)  NOT NULL,
    class_name       VARCHAR(64)  NOT NULL,
    action           INTEGER      NOT NULL,
    PRIMARY KEY (family, cmvc_release, apar_name, part_name, class_name)
);

-- APARs pulled by pullSpecificApars, per target.
CREATE TABLE IF NOT EXISTS apar_pull (
    apar_name        VARCHAR(16)  NOT NULL REFERENCES apar ON DELETE CASCADE,
    target           VARCHAR(64)  NOT NULL,
    pulled           TIMESTAMP    NOT NULL DEFAULT now(),
    PRIMARY KEY (apar_name, target)
);
