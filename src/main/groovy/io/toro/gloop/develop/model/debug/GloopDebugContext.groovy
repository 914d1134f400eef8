/*
 * The state of a debugged service run: its id and status, its variables, the current stack trace
 * and the execution history, and the execution context that holds the total execution time. Frames
 * read from JSON arrive as maps and go through GloopDevelopUtils.getGloopStackTraceElement; a
 * totalExecutionTime value read from JSON becomes the execution context.
 */
package io.toro.gloop.develop.model.debug

import io.toro.gloop.develop.util.GloopDevelopUtils
import io.toro.gloop.exception.GloopStackTraceElement

/**
 * The two frame lists and the execution context stay null until they are set.
 */
class GloopDebugContext {
    String contextId
    String status
    Map variableContext
    List<GloopStackTraceElement> stackTraceElements
    List<GloopStackTraceElement> execHistory
    GloopExecutionContext context

    void setStackTraceElements(List stackTraceElements) {
        this.stackTraceElements = toFrames(stackTraceElements)
    }

    void setExecHistory(List execHistory) {
        this.execHistory = toFrames(execHistory)
    }

    void setTotalExecutionTime(long totalExecutionTime) {
        this.context = new GloopExecutionContext(totalExecutionTime: totalExecutionTime)
    }

    private static List toFrames(List frames) {
        frames == null ? null : GloopDevelopUtils.getGloopStackTraceElement(frames) as List
    }
}
