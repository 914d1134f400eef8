#!/bin/bash
# Builds the library, compiles the example classes with runtime groovydoc and runs example.groovy.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q package -Dmaven.test.skip=true
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
java -Dgroovy.attach.runtime.groovydoc=true -cp "$CP" org.codehaus.groovy.tools.FileSystemCompiler \
    --parameters -d target/example example/ExampleServices.groovy
java -cp "target/example:example:$CP" groovy.ui.GroovyMain example/example.groovy
