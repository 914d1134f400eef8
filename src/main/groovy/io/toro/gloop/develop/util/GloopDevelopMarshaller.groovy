/*
 * Converts development-time model objects (services, service groups, service details, debug
 * contexts and stack trace elements) into ordered maps that can be written as JSON. A static
 * registry maps each supported class to a closure that calls the matching marshaller method. The
 * marshallers build on one another: the base model fields come first, then the service fields,
 * then the code or flux fields, and each later layer overwrites the type key. marshall looks up
 * the object's exact runtime class in the registry, and asJson pretty-prints that result with
 * JsonBuilder.
 */
package io.toro.gloop.develop.util

import groovy.json.JsonBuilder
import groovy.transform.CompileStatic

import io.toro.gloop.develop.model.FluxServiceMetadata
import io.toro.gloop.develop.model.GloopCodeServiceMetadata
import io.toro.gloop.develop.model.GloopDevelopModel
import io.toro.gloop.develop.model.GloopServiceDetails
import io.toro.gloop.develop.model.GloopServiceGroup
import io.toro.gloop.develop.model.GloopServiceMetadata
import io.toro.gloop.develop.model.debug.GloopDebugContext
import io.toro.gloop.exception.GloopStackTraceElement
import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.util.GloopJsonMarshaller

@CompileStatic
class GloopDevelopMarshaller {

    // Maps a model class to the closure that turns its instances into a JSON-ready map
    private static Map marshallers = [:]

    static {
        // Filling the registry in the static initializer means it is complete before any static
        // method can look something up in it.
        registerMarshallers()
    }

    /**
     * Keys are exact classes and lookups use getClass(), so a subclass with no entry of its own
     * does not fall back to its parent's closure. GloopDevelopModel itself has no entry.
     */
    private static registerMarshallers() {
        marshallers[GloopServiceMetadata] =
                { GloopServiceMetadata gloopServiceMetadata -> gloopServiceMetadataMarshaller(gloopServiceMetadata) }
        marshallers[GloopCodeServiceMetadata] =
                { GloopCodeServiceMetadata gloopCodeServiceMetadata -> gloopCodeServiceMetadataMarshaller(gloopCodeServiceMetadata) }
        marshallers[FluxServiceMetadata] =
                { FluxServiceMetadata fluxServiceMetadata -> fluxServiceMetadataMarshaller(fluxServiceMetadata) }
        marshallers[GloopServiceDetails] =
                { GloopServiceDetails gloopServiceDetails -> gloopServiceDetailsMarshaller(gloopServiceDetails) }
        marshallers[GloopDebugContext] =
                { GloopDebugContext gloopDebugContext -> gloopDebugContextMarshaller(gloopDebugContext) }
        marshallers[GloopStackTraceElement] =
                { GloopStackTraceElement gloopStackTraceElement -> gloopStackTraceElementMarshaller(gloopStackTraceElement) }
        marshallers[GloopServiceGroup] =
                { GloopServiceGroup gloopServiceGroup -> gloopServiceGroupMarshaller(gloopServiceGroup) }
    }

    /**
     * Base layer shared by the other model marshallers. name is always written. comments and icon
     * are written only when Groovy-truthy, so null or empty values are left out, and lastUpdated
     * is left out when zero. LinkedHashMap keeps insertion order, so name is always the first JSON
     * key.
     */
    static Map gloopDevelopModelMarshaller(GloopDevelopModel gloopDevelopModel) {
        LinkedHashMap jsonMap = [:]
        jsonMap.name = gloopDevelopModel.getName()
        if (gloopDevelopModel.getComments()) {
            jsonMap.comments = gloopDevelopModel.getComments()
        }
        if (gloopDevelopModel.getIcon()) {
            jsonMap.icon = gloopDevelopModel.getIcon()
        }
        if (gloopDevelopModel.getLastUpdated() != 0) {
            jsonMap.lastUpdated = gloopDevelopModel.getLastUpdated()
        }
        return jsonMap
    }

    /**
     * The type key is set to 'group', and each child is cast to GloopCodeServiceMetadata and
     * marshalled as a code service under the methods key. A group with no children yields an empty
     * methods list.
     */
    static Map gloopServiceGroupMarshaller(GloopServiceGroup gloopServiceGroup) {
        Map jsonMap = gloopDevelopModelMarshaller(gloopServiceGroup)
        jsonMap.type = 'group'
        jsonMap.serviceGroupClassName = gloopServiceGroup.getServiceGroupClassName()
        jsonMap.lineNumber = gloopServiceGroup.getLineNumber()
        LinkedList codeChildren = new LinkedList()
        gloopServiceGroup.children().each {
            codeChildren << gloopCodeServiceMetadataMarshaller(it as GloopCodeServiceMetadata)
        }
        jsonMap.methods = codeChildren
        jsonMap
    }

    static Map gloopServiceMetadataMarshaller(GloopServiceMetadata gloopServiceMetadata) {
        Map jsonMap = gloopDevelopModelMarshaller(gloopServiceMetadata)
        jsonMap.type = 'service'
        jsonMap.editable = gloopServiceMetadata.isEditable()
        // Input and output are delegated to GloopJsonMarshaller and are not built by this class.
        jsonMap.input = GloopJsonMarshaller.marshall(gloopServiceMetadata.getInput())
        jsonMap.output = GloopJsonMarshaller.marshall(gloopServiceMetadata.getOutput())
        jsonMap
    }

    static Map gloopCodeServiceMetadataMarshaller(GloopCodeServiceMetadata gloopCodeServiceMetadata) {
        // This reuses the service layer and then replaces its type 'service' with 'code'. The
        // result keeps editable, input and output and adds the code-specific fields after them.
        Map jsonMap = gloopServiceMetadataMarshaller(gloopCodeServiceMetadata)
        jsonMap.type = 'code'
        jsonMap.parameters = gloopCodeServiceMetadata.getParameters()
        jsonMap.className = gloopCodeServiceMetadata.getClassName()
        jsonMap.methodName = gloopCodeServiceMetadata.getMethodName()
        jsonMap.lineNumber = gloopCodeServiceMetadata.getLineNumber()
        jsonMap.returnType = gloopCodeServiceMetadata.getReturnType()
        jsonMap.exceptions = gloopCodeServiceMetadata.getExceptions()
        jsonMap.deprecated = gloopCodeServiceMetadata.isDeprecated()
        jsonMap
    }

    static Map fluxServiceMetadataMarshaller(FluxServiceMetadata fluxServiceMetadata) {
        // Only the type changes, from 'service' to 'flux'. Flux services have no extra fields.
        Map jsonMap = gloopServiceMetadataMarshaller(fluxServiceMetadata)
        jsonMap.type = 'flux'
        jsonMap
    }

    static gloopServiceDetailsMarshaller(GloopServiceDetails gloopServiceDetails) {
        LinkedHashMap jsonMap = [:]
        jsonMap.service = GloopJsonMarshaller.marshall(gloopServiceDetails.getService())
        List invokeMetas = new LinkedList()
        // Each invoke step is dispatched through the registry by its exact runtime class. That way
        // a code step gets its class and method fields and a flux step gets the type 'flux'.
        gloopServiceDetails.getInvokeStepsMetaData().forEach { GloopServiceMetadata metaData ->
            invokeMetas << (marshallers[metaData.getClass()] as Closure).call(metaData)
        }
        jsonMap.invokeStepsMetaData = invokeMetas
        jsonMap
    }

    static gloopDebugContextMarshaller(GloopDebugContext gloopDebugContext) {
        LinkedHashMap jsonMap = [:]
        jsonMap.contextId = gloopDebugContext.getContextId()
        jsonMap.status = gloopDebugContext.getStatus()
        // The variable context is converted to a plain map in 'json' form by GloopObjectUtils.
        jsonMap.variableContext = GloopObjectUtils.convertGloopObjectToMap(null,
                gloopDebugContext.getVariableContext(), 'json', true, true, [])
        // The stackTraceElements and execHistory keys appear only when their source lists are
        // non-null. An empty list still produces an empty array.
        if (gloopDebugContext.getStackTraceElements() != null) {
            List stackTraceElements = new LinkedList()
            gloopDebugContext.getStackTraceElements().forEach { GloopStackTraceElement it ->
                stackTraceElements << gloopStackTraceElementMarshaller(it)
            }
            jsonMap.stackTraceElements = stackTraceElements
        }
        if (gloopDebugContext.getExecHistory() != null) {
            List execHistory = new LinkedList()
            gloopDebugContext.getExecHistory().each {
                execHistory << gloopStackTraceElementMarshaller(it)
            }
            jsonMap.execHistory = execHistory
        }
        // totalExecutionTime is included only when the debug context has an underlying execution
        // context.
        if (gloopDebugContext != null && gloopDebugContext.getContext() != null) {
            jsonMap.totalExecutionTime = gloopDebugContext.getContext().getTotalExecutionTime()
        }
        jsonMap
    }

    static gloopStackTraceElementMarshaller(GloopStackTraceElement gloopStackTraceElement) {
        LinkedHashMap jsonMap = [:]
        // Optional fields are left out when they hold their empty value. key is left out when
        // falsy, extraLineNumber when -1, mapType and target when null, and execTime when 0. The
        // remaining fields are always written, even when null.
        if (gloopStackTraceElement.getKey()) {
            jsonMap.key = gloopStackTraceElement.getKey()
        }
        if (gloopStackTraceElement.getExtraLineNumber() != -1) {
            jsonMap.extraLineNumber = gloopStackTraceElement.getExtraLineNumber()
        }
        jsonMap.serviceName = gloopStackTraceElement.getServiceName()
        jsonMap.filename = gloopStackTraceElement.getFilename()
        jsonMap.namespace = gloopStackTraceElement.getNamespace()
        jsonMap.stepName = gloopStackTraceElement.getStepName()
        jsonMap.lineNumber = gloopStackTraceElement.getLineNumber()
        jsonMap.iconName = gloopStackTraceElement.getIconName()
        if (gloopStackTraceElement.getMapType() != null) {
            jsonMap.mapType = gloopStackTraceElement.getMapType()
        }
        if (gloopStackTraceElement.getTarget() != null) {
            jsonMap.target = gloopStackTraceElement.getTarget()
        }
        if (gloopStackTraceElement.getExecTime() != 0) {
            jsonMap.execTime = gloopStackTraceElement.getExecTime()
        }
        jsonMap.index = gloopStackTraceElement.getIndex()
        jsonMap
    }

    /**
     * Objects whose class has no registry entry are returned unchanged. For example, a
     * FluxServiceMetadata becomes a map with type 'flux', while a String passes through as is.
     */
    static marshall(Object obj) {
        Closure marshaller = marshallers[obj.getClass()] as Closure
        marshaller ? marshaller.call(obj) : obj
    }

    static String asJson(obj) {
        // The marshalled map becomes indented JSON text, with keys in the order each marshaller
        // inserted them.
        return new JsonBuilder(marshall(obj) as Map).toPrettyString()
    }
}
