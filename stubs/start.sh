#!/bin/sh
# Starts one program of the demo with its stand-ins: the database (stubs/db) and the map server
# (stubs/broker) when they aren't running yet, then the browser stand-in (stubs/browser) on an
# applet's page, or a main() program. The server stays up for the next start.
# usage: sh stubs/start.sh GMXMAP|GWSMAP|GMXIDX|GMXPRT|MapViewTest|IndexViewTest|PrintTest|OpenMapServiceTest|StrokeTest
set -e
cd "$(dirname "$0")/.."
server() {
	curl -s -o /dev/null "http://127.0.0.1:$1/" && return
	mvn -q exec:exec -Drun.main=broker.BrokerServer -Drun.args="$1" &
	until curl -s -o /dev/null "http://127.0.0.1:$1/"; do sleep 0.5; done
}
case "$1" in
StrokeTest) mvn -q compile exec:exec -Drun.main=calnovan.view.style.StrokeTest; exit ;;
esac
sh stubs/db/start-db.sh
mvn -q compile
server 8080
case "$1" in
GMXMAP|GWSMAP|GMXIDX|GMXPRT) exec mvn -q exec:exec -Drun.args="http://127.0.0.1:8080/gmx/pelbetro/$1.html" ;;
MapViewTest|OpenMapServiceTest) main=calnovan.view.test.$1 ;;
IndexViewTest) main=calnovan.map.test.$1 ;;
PrintTest) server 9080; main=calnovan.map.test.$1 ;;
*) echo "usage: sh stubs/start.sh GMXMAP|GWSMAP|GMXIDX|GMXPRT|MapViewTest|IndexViewTest|PrintTest|OpenMapServiceTest|StrokeTest" >&2; exit 2 ;;
esac
exec mvn -q exec:exec -Drun.main=$main "-Drun.jvm=-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080"
