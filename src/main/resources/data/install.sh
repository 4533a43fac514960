#!/bin/sh
# Runs from /data/video/ARAutoConnect after the upload: copies the scripts to
# /home/default/ARAutoConnect and makes the drone's wifi start run ARAutoConnect.sh at its end,
# keeping the drone's own as /bin/wifi_setup.sh.bak. Prints one line when every step succeeded.
INSTALL_PATH=/home/default/ARAutoConnect
mkdir -p $INSTALL_PATH && cp ARAutoConnect.sh uninstall.sh $INSTALL_PATH \
	&& { [ -f /bin/wifi_setup.sh.bak ] || cp /bin/wifi_setup.sh /bin/wifi_setup.sh.bak ; } \
	&& cp /bin/wifi_setup.sh.bak /bin/wifi_setup.sh \
	&& echo $INSTALL_PATH/ARAutoConnect.sh >> /bin/wifi_setup.sh \
	&& sync && echo "Install done" || { echo "Install failed" ; exit 1 ; }
