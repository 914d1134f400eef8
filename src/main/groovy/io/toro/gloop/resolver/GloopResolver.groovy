/*
 * Resolves the classes of services through its class loader, whose parent is the loader that
 * loaded this library.
 */
package io.toro.gloop.resolver

import groovy.transform.CompileStatic

@CompileStatic
class GloopResolver {

    private final GloopClassLoader classLoader = new GloopClassLoader(getClass().getClassLoader())

    GloopClassLoader getClassLoader() {
        classLoader
    }
}
