#!/usr/bin/env bash
# Stand-in drone, not a device: a folder that holds the drone's root, BusyBox's telnetd serving a
# chrooted shell on 127.0.0.1:23, and pyftpdlib serving the root's /data/video on 127.0.0.1:21.
# Run as root: drone.sh start | stop. The root persists, so a stop and a start is a restart.
set -e
here=$(cd "$(dirname "$0")" && pwd)
export DRONE_ROOT=$(realpath -m "${DRONE_ROOT:-$here/../../target/drone}")
pids=$DRONE_ROOT.pids

case "$1" in
start)
	dpkg -s busybox-static python3-pyftpdlib >/dev/null 2>&1 \
		|| { apt-get update && apt-get install -y busybox-static python3-pyftpdlib; }
	if [ ! -d "$DRONE_ROOT" ]
	then
		mkdir -p "$DRONE_ROOT"/bin "$DRONE_ROOT"/sbin "$DRONE_ROOT"/dev "$DRONE_ROOT"/data/video "$DRONE_ROOT"/home/default
		mknod -m 666 "$DRONE_ROOT"/dev/null c 1 3
		cp /bin/busybox "$DRONE_ROOT"/bin/
		chroot "$DRONE_ROOT" /bin/busybox --install -s /bin
		# No radio here: these print the command line they were given and touch no network. The
		# shell runs its own applets before anything on PATH, so the scripts call them by path.
		for tool in iwconfig ifconfig
		do
			printf '#!/bin/sh\necho %s "$@"\n' $tool > "$DRONE_ROOT/sbin/$tool"
		done
		# The drone's own wifi start: its own network on ath0.
		printf '#!/bin/sh\n%s\n%s\n' '/sbin/iwconfig ath0 mode master essid drone_standin' \
			'/sbin/ifconfig ath0 192.168.1.1 netmask 255.255.255.0 up' > "$DRONE_ROOT"/bin/wifi_setup.sh
		chmod a+x "$DRONE_ROOT"/sbin/* "$DRONE_ROOT"/bin/wifi_setup.sh
	fi
	# Boot, as a drone does at every start.
	chroot "$DRONE_ROOT" /bin/sh /bin/wifi_setup.sh
	/bin/busybox telnetd -F -b 127.0.0.1:23 -f /dev/null -l "$here/login.sh" >/dev/null 2>&1 &
	echo $! > "$pids"
	/usr/bin/python3 -m pyftpdlib -i 127.0.0.1 -p 21 -w -d "$DRONE_ROOT"/data/video >/dev/null 2>&1 &
	echo $! >> "$pids"
	for port in 23 21
	do
		until ss -ltn | grep -q "127.0.0.1:$port "
		do
			sleep 0.2
		done
	done
	;;
stop)
	kill $(cat "$pids") && rm "$pids"
	;;
*)
	echo "usage: $0 start | stop" >&2
	exit 2
	;;
esac
