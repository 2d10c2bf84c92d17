#!/usr/bin/env bash
# Installs what is missing (MariaDB, memcached), starts both on 127.0.0.1 and loads the schema.
# Run as root on Debian. The MongoDB stand-in is started apart (README), or by the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
missing=""
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || missing="$missing mariadb-server"
command -v memcached >/dev/null 2>&1 || missing="$missing memcached"
if [ -n "$missing" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y $missing
fi
mysqladmin ping >/dev/null 2>&1 || /etc/init.d/mariadb start
pgrep -x memcached >/dev/null || memcached -u root -l 127.0.0.1 -p 11211 -d
mysql -uroot < src/main/sql/schema.sql
