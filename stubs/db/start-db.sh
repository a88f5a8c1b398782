#!/bin/sh
# Stand-in database of the map server (stubs/broker/BrokerServer): Debian's PostgreSQL 15 with
# PostGIS. Installs the packages when missing, starts the cluster (it listens on localhost only),
# creates the role and database gmx (password gmx) and loads demo.sql beside this file, which
# resets the demo tables. Run as root; safe to run again.
set -e
cd "$(dirname "$0")"
if ! dpkg -s postgresql-15-postgis-3 >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=600 install -y -qq --no-install-recommends \
		postgresql-15 postgresql-15-postgis-3 >/dev/null
fi
pg_lsclusters -h | grep -q '^15 main ' || pg_createcluster 15 main >/dev/null
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
export PGOPTIONS="-c client_min_messages=warning" PGCLIENTENCODING=UTF8
pg() { runuser -u postgres -- psql -qAtX -v ON_ERROR_STOP=1 "$@"; }
[ "$(pg -c "SELECT 1 FROM pg_roles WHERE rolname = 'gmx'")" = 1 ] || pg -c "CREATE ROLE gmx LOGIN PASSWORD 'gmx'"
[ "$(pg -c "SELECT 1 FROM pg_database WHERE datname = 'gmx'")" = 1 ] \
	|| pg -c "CREATE DATABASE gmx OWNER gmx ENCODING 'UTF8' TEMPLATE template0 LC_COLLATE 'C' LC_CTYPE 'C'"
pg -d gmx -c "CREATE EXTENSION IF NOT EXISTS postgis"
PGPASSWORD=gmx psql -qX -v ON_ERROR_STOP=1 -1 -h 127.0.0.1 -U gmx -d gmx -f demo.sql
echo "database gmx ready on 127.0.0.1:5432"
