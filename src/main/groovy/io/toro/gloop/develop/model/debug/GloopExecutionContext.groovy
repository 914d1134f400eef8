/*
 * The execution context behind a debug context. The development tools read only its total
 * execution time.
 */
package io.toro.gloop.develop.model.debug

/**
 * Holds the total execution time in milliseconds.
 */
class GloopExecutionContext {
    long totalExecutionTime
}
