#!/bin/sh
# Printer stand-in (a device): Debian's CUPS with the cups-pdf driver. It installs them if
# missing, starts cupsd on 127.0.0.1 only, and adds the printer "PDF" as the default, so that
# javax.print (the print view's printer list) finds it. A printed page lands as a PDF file in
# $CUPS_PDF_DIR (default /tmp/cups-pdf). Safe to run again. Needs root.
set -e
OUT=${CUPS_PDF_DIR:-/tmp/cups-pdf}

# Java hands a printed page to the printer with lpr (cups-bsd).
if [ ! -x /usr/sbin/cupsd ] || [ ! -x /usr/bin/lpr ] || [ ! -x /usr/lib/cups/backend/cups-pdf ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends \
		cups cups-client cups-bsd printer-driver-cups-pdf >/dev/null
fi

mkdir -p "$OUT"
chmod 1777 "$OUT"
sed -i -e "s|^#\{0,1\}Out .*|Out $OUT|" -e "s|^#\{0,1\}AnonDirName .*|AnonDirName $OUT|" \
	/etc/cups/cups-pdf.conf
sed -i -e 's|^Listen localhost:631|Listen 127.0.0.1:631|' -e 's|^Browsing .*|Browsing No|' \
	/etc/cups/cupsd.conf

if ! lpstat -r 2>/dev/null | grep -q 'is running'; then
	mkdir -p /run/cups
	/usr/sbin/cupsd
	i=0
	until lpstat -r 2>/dev/null | grep -q 'is running'; do
		i=$((i + 1))
		[ $i -lt 50 ] || { echo "cupsd did not start" >&2; exit 1; }
		sleep 0.2
	done
fi

if ! lpstat -p PDF >/dev/null 2>&1; then
	lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd 2>/dev/null
fi
cupsenable PDF
cupsaccept PDF
lpadmin -d PDF
echo "CUPS is running on 127.0.0.1:631; default printer PDF; PDFs land in $OUT"
