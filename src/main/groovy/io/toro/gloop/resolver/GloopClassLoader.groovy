/*
 * Loads service classes by name through its parent loader and names the icon of a service class:
 * 'groovy' for a Groovy class, 'java' otherwise.
 */
package io.toro.gloop.resolver

import groovy.transform.CompileStatic

@CompileStatic
class GloopClassLoader extends ClassLoader {

    GloopClassLoader(ClassLoader parent) {
        super(parent)
    }

    /**
     * An unknown name fails with the loader's ClassNotFoundException.
     */
    Class getClass(String name) {
        loadClass(name)
    }

    String getIconName(Class clazz) {
        GroovyObject.isAssignableFrom(clazz) ? 'groovy' : 'java'
    }
}
