#!/usr/bin/env bash
# Stand-in directory, not the real one: UnboundID's in-memory LDAP server run by its own tool,
# InMemoryDirectoryServerTool, with stubs/directory.ldif, over LDAPS on localhost:10636.
# The first run makes the localhost certificate under target/stubs (never committed).
# Run it from the project's root; it stays in the foreground.
set -e
dir=target/stubs
jar=$dir/unboundid-ldapsdk-7.0.4.jar
mkdir -p $dir
[ -f $jar ] || mvn -q -B dependency:copy -Dartifact=com.unboundid:unboundid-ldapsdk:7.0.4 -DoutputDirectory=$dir
[ -f $dir/ldap.p12 ] || keytool -genkeypair -alias server -keyalg RSA -dname CN=localhost \
	-ext SAN=dns:localhost,ip:127.0.0.1 -validity 3650 -keystore $dir/ldap.p12 -storetype PKCS12 -storepass changeit
exec java -cp $jar com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
	--baseDN dc=galnovo,dc=com --port 10636 --ldifFile stubs/directory.ldif \
	--useSSL --keyStorePath $dir/ldap.p12 --keyStorePassword changeit
