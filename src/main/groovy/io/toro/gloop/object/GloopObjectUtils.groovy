/*
 * Turns a Gloop object, such as the variables of a debug context, into a plain map for JSON. With
 * a model only the names of its children are kept, else every key of the object. Nested maps,
 * lists and models are converted too when deep is set.
 */
package io.toro.gloop.object

import groovy.transform.CompileStatic

import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.util.GloopJsonMarshaller

@CompileStatic
class GloopObjectUtils {

    /**
     * A null object gives an empty map. Null values are kept only with includeNulls, and names in
     * excludedNames are left out. 'json' is the only format.
     */
    static Map convertGloopObjectToMap(GloopModel model, Map object, String format, boolean includeNulls,
                                       boolean deep, List<String> excludedNames) {
        if (format != 'json') {
            throw new IllegalArgumentException("Unsupported format $format")
        }
        LinkedHashMap map = [:]
        if (object == null) {
            return map
        }
        Collection names = model != null ? model.getChildren()*.getName() : object.keySet()
        names.each { name ->
            Object value = object[name]
            if (excludedNames?.contains(name) || (value == null && !includeNulls)) {
                return
            }
            GloopModel childModel = model?.getChildren()?.find { GloopModel child -> child.getName() == name }
            map[name] = deep ? convertValue(childModel, value, format, includeNulls, excludedNames) : value
        }
        map
    }

    private static Object convertValue(GloopModel model, Object value, String format, boolean includeNulls,
                                       List<String> excludedNames) {
        if (value instanceof Map) {
            return convertGloopObjectToMap(model, (Map) value, format, includeNulls, true, excludedNames)
        } else if (value instanceof Collection) {
            return ((Collection) value).collect { convertValue(model, it, format, includeNulls, excludedNames) }
        }
        GloopJsonMarshaller.marshall(value)
    }
}
