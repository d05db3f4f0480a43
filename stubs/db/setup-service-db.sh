#!/bin/sh
# Stand-in for the service (BPS) server's database: makes role build390, database bps390 and the
# tables of stubs/db/service-schema.sql on the local PostgreSQL (started by setup-postgres.sh).
# Safe to run again. Run as root or as the postgres user.
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
if [ "$(id -un)" = postgres ]; then PSQL="psql"; else PSQL="runuser -u postgres -- psql"; fi
$PSQL -v ON_ERROR_STOP=1 -d postgres -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'build390'" | grep -q 1 \
    || $PSQL -v ON_ERROR_STOP=1 -d postgres -c "CREATE ROLE build390 LOGIN PASSWORD 'build390'"
$PSQL -v ON_ERROR_STOP=1 -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'bps390'" | grep -q 1 \
    || $PSQL -v ON_ERROR_STOP=1 -d postgres -c "CREATE DATABASE bps390 OWNER build390"
PGPASSWORD=build390 psql -v ON_ERROR_STOP=1 -q -h localhost -p 5432 -U build390 -d bps390 -f "$DIR/service-schema.sql"
echo "service database bps390 ready"
