/*
 * A service backed by a public static method of a class: the parameter and exception class names,
 * the class and method that are invoked, the return type, the line and whether it is deprecated.
 * GloopDevelopUtils.getServiceGroup builds it with the full constructor, and the JSON reader builds
 * it from a map through the no-argument one.
 */
package io.toro.gloop.develop.model

import io.toro.gloop.object.property.GloopModel

/**
 * Marshalled with the type 'code'.
 */
class GloopCodeServiceMetadata extends GloopServiceMetadata {
    List<String> parameters
    String className
    String methodName
    String returnType
    int lineNumber
    List<String> exceptions
    boolean deprecated

    GloopCodeServiceMetadata() {
    }

    GloopCodeServiceMetadata(String name, String comments, GloopModel input, GloopModel output, boolean editable,
                             List<String> parameters, String className, String methodName, String returnType,
                             String icon, int lineNumber, List<String> exceptions, boolean deprecated) {
        this.name = name
        this.comments = comments
        this.input = input
        this.output = output
        this.editable = editable
        this.parameters = parameters
        this.className = className
        this.methodName = methodName
        this.returnType = returnType
        this.icon = icon
        this.lineNumber = lineNumber
        this.exceptions = exceptions
        this.deprecated = deprecated
    }
}
