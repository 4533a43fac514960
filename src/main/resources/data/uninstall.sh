#!/bin/sh
# Puts the drone's own wifi start back and removes the scripts and settings. Prints one line when
# every step succeeded.
mv /bin/wifi_setup.sh.bak /bin/wifi_setup.sh \
	&& rm -rf /home/default/ARAutoConnect /data/video/ARAutoConnect \
	&& sync && echo "Uninstall done" || { echo "Uninstall failed" ; exit 1 ; }
