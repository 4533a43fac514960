#!/bin/sh
# Stand-in drone's telnet login: an interactive shell inside the drone's root, prompt "# ".
exec chroot "$DRONE_ROOT" /bin/env -i PATH=/bin:/sbin HOME=/ PS1='# ' /bin/sh -i
