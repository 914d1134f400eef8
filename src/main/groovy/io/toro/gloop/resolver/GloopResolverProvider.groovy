/*
 * Hands out the one resolver that the development tools share.
 */
package io.toro.gloop.resolver

import groovy.transform.CompileStatic

@CompileStatic
class GloopResolverProvider {

    private static final GloopResolver resolver = new GloopResolver()

    static GloopResolver get() {
        resolver
    }
}
