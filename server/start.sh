#!/usr/bin/env bash
# Starts PostgreSQL and the Parse server that serves the app's promos (port 1337, /parse),
# creating its role and database and installing it when they are missing. Its log is server/parse.log.
set -e
cd "$(dirname "$0")"
health=http://localhost:1337/parse/health
curl -sf $health >/dev/null && exit 0
pg_ctlcluster 15 main start >/dev/null 2>&1 || true
su postgres -c "psql -q -v ON_ERROR_STOP=1 -v name=prank" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'name', :'name') WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = :'name')\gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'name', :'name') WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = :'name')\gexec
SQL
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
nohup node_modules/.bin/parse-server config.json > parse.log 2>&1 &
for i in $(seq 90); do
	curl -sf $health >/dev/null && exit 0
	sleep 1
done
echo "parse-server did not start: see server/parse.log" >&2
exit 1
