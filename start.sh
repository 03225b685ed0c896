#!/bin/bash
# Starts MIA Studio: the Eclipse runtime that `mvn install` gathered in runtime/target/plugins
# (the served Eclipse bundles and the project's bundles), with a fresh workspace.
#   ./start.sh                           the IDE workbench (under Xvfb when DISPLAY is unset)
#   ./start.sh -application ID ARGS...   the headless application ID, given ARGS
# Framework options may come too: -console [127.0.0.1:PORT], -data DIR (else a fresh workspace).
# MIA_RUN=DIR lays the configuration and workspace in DIR (default: a new runtime/target/run.*),
# JAVA_OPTS passes options to the JVM.
set -e
here=$(cd "$(dirname "$0")" && pwd)
plugins=$here/runtime/target/plugins
[ -d "$plugins" ] || { echo "start.sh: $plugins is missing, run 'mvn install' first" >&2; exit 1; }

case $(uname -m) in
	x86_64|amd64) arch=x86_64 ;;
	aarch64|arm64) arch=aarch64 ;;
	*) echo "start.sh: no SWT fragment for $(uname -m)" >&2; exit 1 ;;
esac

app=org.eclipse.ui.ide.workbench
data=
prev=
for a in "$@"; do
	[ "$prev" = -application ] && app=$a
	[ "$prev" = -data ] && data=$a
	prev=$a
done

# Debian packages the workbench needs
if [ "$app" = org.eclipse.ui.ide.workbench ]; then
	need=()
	PATH=$PATH:/sbin ldconfig -p | grep -q 'libgtk-3\.so\.0' || need+=(libgtk-3-0)
	if [ -z "$DISPLAY" ]; then
		command -v xvfb-run >/dev/null || need+=(xvfb)
		command -v xauth >/dev/null || need+=(xauth)
	fi
	if [ ${#need[@]} -gt 0 ]; then
		echo "start.sh: installing ${need[*]}" >&2
		apt-get update -qq >&2 && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${need[@]}" >&2
	fi
fi

run=${MIA_RUN:-$(mkdir -p "$here/runtime/target" && mktemp -d "$here/runtime/target/run.XXXXXX")}
rm -rf "$run/configuration"
mkdir -p "$run/configuration"
osgi=
launcher=
bundles=
for jar in "$plugins"/*.jar; do
	name=$(basename "$jar")
	case $name in
		org.eclipse.osgi-[0-9]*) osgi=$jar; continue ;;
		org.eclipse.equinox.launcher-[0-9]*) launcher=$jar; continue ;;
		org.eclipse.swt.gtk.linux.*) [[ $name == org.eclipse.swt.gtk.linux.$arch-* ]] || continue ;;
	esac
	case $name in
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) level=@2:start ;;
		org.eclipse.core.runtime-*) level=@start ;;
		*) level= ;;
	esac
	bundles+=${bundles:+,}reference:file:$jar$level
done
printf "org.eclipse.urischeme/skipAutoRegistration=true\n" > "$run/configuration/plugin_customization.ini"
cat > "$run/configuration/config.ini" <<EOF
osgi.framework=file:$osgi
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.pluginCustomization=$run/configuration/plugin_customization.ini
EOF

java=${JAVA_HOME:+$JAVA_HOME/bin/}java
cmd=("$java" $JAVA_OPTS -Dosgi.framework="file:$osgi" -jar "$launcher" -install "$run" -configuration "$run/configuration" -consoleLog)
[ -n "$data" ] || cmd+=(-data "$run/workspace")
echo "start.sh: $app in $run" >&2
if [ "$app" = org.eclipse.ui.ide.workbench ] && [ -z "$DISPLAY" ]; then
	exec xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}" "$@"
fi
exec "${cmd[@]}" "$@"
