/*
 * Reads what a code service needs from a class or method: the runtime groovydoc comments, whether
 * a method can be invoked as a service, the input and output models, and the parameter and
 * exception class names. Comments exist only for classes compiled with runtime groovydoc on.
 */
package io.toro.gloop.service.step.invoke.util

import groovy.transform.CompileStatic

import io.toro.gloop.object.property.GloopModel

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.Parameter

@CompileStatic
class InvokeCodeUtils {

    /**
     * Returns the text of a /**@ comment without its marks, or null when there is none.
     */
    static String getComments(AnnotatedElement element) {
        Groovydoc groovydoc = element.getAnnotation(Groovydoc)
        if (groovydoc == null) {
            return null
        }
        String text = groovydoc.value().replaceFirst('^/\\*\\*@?', '').replaceFirst('\\*/\\s*$', '')
        text.readLines().collect { String line -> line.replaceFirst('^\\s*\\*?', '').trim() }.join('\n').trim()
    }

    /**
     * Only public static methods are services, so instance methods and Object's methods are not.
     */
    static boolean isMethodSupported(Method method) {
        Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())
    }

    static GloopModel getInputModel(Method method) {
        new GloopModel(name: 'input', type: 'object', children: method.getParameters().collect { Parameter parameter ->
            new GloopModel(name: parameter.getName(), type: parameter.getType().getName())
        })
    }

    static GloopModel getOutputModel(Method method) {
        List<GloopModel> children = method.getReturnType() == void ? [] :
                [new GloopModel(name: 'output', type: method.getReturnType().getName())]
        new GloopModel(name: 'output', type: 'object', children: children)
    }

    static List<String> getParameters(Method method) {
        method.getParameterTypes().collect { Class type -> type.getName() }
    }

    static List<String> getExceptions(Method method) {
        method.getExceptionTypes().collect { Class type -> type.getName() }
    }
}
