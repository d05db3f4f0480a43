#!/bin/sh
# Stand-in for the library (CMVC family) database server: installs PostgreSQL 15 from Debian's
# packages, starts the cluster, makes the role build390 (password build390; it may create
# databases, as the tests do) and the family's database (default cmvcfam, owned by build390) and
# loads library-schema.sql into it.
# Run as root on a Debian machine. Running it again changes nothing.
# Usage: setup-postgres.sh [database]
set -e
DB=${1:-cmvcfam}
HERE=$(cd "$(dirname "$0")" && pwd)

if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
pg_lsclusters -h | grep -q '^15 *main' || pg_createcluster 15 main
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start

cd /tmp
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'EOF'
DO $$ BEGIN
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'build390') THEN
        CREATE ROLE build390 LOGIN PASSWORD 'build390';
    END IF;
END $$;
ALTER ROLE build390 CREATEDB;
EOF
if [ -z "$(su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='$DB'\"")" ]; then
    su postgres -c "createdb -O build390 $DB"
fi
PGPASSWORD=build390 PGOPTIONS="-c client_min_messages=warning" psql -q -v ON_ERROR_STOP=1 -h localhost -U build390 -d "$DB" -f "$HERE/library-schema.sql"
echo "database $DB ready on localhost:5432 (user build390)"
