/*
 * Turns a GloopModel into an ordered map for JSON: name, type and its children, each converted the
 * same way. Any other value is returned as it is.
 */
package io.toro.gloop.util

import groovy.transform.CompileStatic

import io.toro.gloop.object.property.GloopModel

@CompileStatic
class GloopJsonMarshaller {

    static Object marshall(Object obj) {
        if (!(obj instanceof GloopModel)) {
            return obj
        }
        GloopModel model = (GloopModel) obj
        LinkedHashMap jsonMap = [:]
        jsonMap.name = model.getName()
        jsonMap.type = model.getType()
        jsonMap.children = model.getChildren()?.collect { marshall(it) }
        jsonMap
    }
}
