#!/bin/sh
# Runs at the end of the drone's wifi start: joins the network that essid, ip and netmask name.
# While one of them is missing or empty, the drone's own network stays as it is.
SETTINGS=/home/default/ARAutoConnect
ESSID=$(cat $SETTINGS/essid 2>/dev/null)
IP=$(cat $SETTINGS/ip 2>/dev/null)
NETMASK=$(cat $SETTINGS/netmask 2>/dev/null)
[ -n "$ESSID" ] && [ -n "$IP" ] && [ -n "$NETMASK" ] || exit 0
/sbin/ifconfig ath0 down
/sbin/iwconfig ath0 mode managed essid "$ESSID"
/sbin/ifconfig ath0 $IP netmask $NETMASK up
