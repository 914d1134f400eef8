/*
 * Discovers the example's service and extension groups and prints them as JSON, then reads a
 * service details JSON and a debug context JSON back and prints them again.
 */
import io.toro.gloop.develop.util.GloopDevelopMarshaller
import io.toro.gloop.develop.util.GloopDevelopUtils

(GloopDevelopUtils.getServiceGroups(true) + GloopDevelopUtils.getExtensionModuleMethods(true)).each {
    println GloopDevelopMarshaller.asJson(it)
}

println GloopDevelopMarshaller.asJson(GloopDevelopUtils.getGloopServiceDetails('''
{"service": "weather", "invokeStepsMetaData": [{"type": "flux", "name": "report", "editable": true}]}'''))

println GloopDevelopMarshaller.asJson(GloopDevelopUtils.getGloopDebugContext('''
{"contextId": "42", "status": "done", "variableContext": {"city": "Cebu"}, "totalExecutionTime": 7,
 "stackTraceElements": [{"serviceName": "report", "lineNumber": 3, "index": 0}]}'''))
