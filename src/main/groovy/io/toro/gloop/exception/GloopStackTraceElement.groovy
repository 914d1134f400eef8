/*
 * One frame of a service run's stack trace or execution history: where the step is, which map it
 * belongs to and how long it took. extraLineNumber is -1 and execTime 0 while unset.
 */
package io.toro.gloop.exception

/**
 * Built field by field or from a map by Groovy's named-argument constructor.
 */
class GloopStackTraceElement {
    String key
    int extraLineNumber = -1
    String serviceName
    String filename
    String namespace
    String stepName
    int lineNumber
    String iconName
    String mapType
    String target
    long execTime
    int index
}
