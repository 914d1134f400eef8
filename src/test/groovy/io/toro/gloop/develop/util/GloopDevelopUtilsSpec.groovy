/*
 * One test per job: discovery of service and extension classes, one class as a group, and the
 * JSON readers and writer reading back what they write; then the rules those jobs rest on.
 */
package io.toro.gloop.develop.util

import io.toro.gloop.develop.model.FluxServiceMetadata
import io.toro.gloop.develop.model.GloopCodeServiceMetadata
import io.toro.gloop.develop.model.GloopServiceGroup
import io.toro.gloop.develop.model.GloopServiceMetadata
import io.toro.gloop.develop.model.debug.GloopDebugContext
import io.toro.gloop.exception.GloopStackTraceElement
import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.object.property.GloopModel

import java.lang.reflect.Method
import java.util.function.Predicate

import spock.lang.Specification

/**
 * The spec drives GloopDevelopUtils against the SampleServices classes and the descriptors under
 * META-INF/services on the test classpath. Two features rewrite those descriptor files on disk and
 * restore them in cleanup, so later features depend on that restore.
 */
class GloopDevelopUtilsSpec extends Specification {

    def "J1 discovers the service classes named in the descriptor"() {
        expect:
        GloopDevelopUtils.getServiceGroups(true)*.name == ['SampleService']
        // The flag changes the result: SampleNoStatic, whose only method is an instance method, is
        // expected only when false is passed.
        GloopDevelopUtils.getServiceGroups(false)*.name == ['SampleService', 'SampleNoStatic']
    }

    def "J2 discovers the extension classes"() {
        expect:
        GloopDevelopUtils.getExtensionModuleMethods(true).collect { it.children()*.name } == [['shout']]
    }

    def "a descriptor naming an unknown class fails the scan"() {
        given:
        File descriptor = new File(getClass().getResource('/META-INF/services/io.toro.gloop.runtime.GloopService').toURI())
        String text = descriptor.text
        // Appending a comma and a name to the trimmed text adds a class to the descriptor's list.
        // The scan is expected to let ClassNotFoundException through rather than skip the name.
        descriptor.text = text.trim() + ', io.toro.gloop.develop.util.NoSuchService\n'

        when:
        GloopDevelopUtils.getServiceGroups(true)

        then:
        thrown(ClassNotFoundException)

        // Cleanup runs even when the then block fails, so the original descriptor text always
        // comes back.
        cleanup:
        descriptor.text = text
    }

    def "a descriptor without its class key gives no groups"() {
        given:
        File descriptor = new File(getClass().getResource('/META-INF/services/org.codehaus.groovy.runtime.ExtensionModule').toURI())
        File services = new File(getClass().getResource('/META-INF/services/io.toro.gloop.runtime.GloopService').toURI())
        String text = descriptor.text
        String servicesText = services.text
        // Renaming the key leaves the extension descriptor without extensionClasses, and blanking
        // the services descriptor leaves no class names. Both scans are then expected to give
        // empty lists rather than fail.
        descriptor.text = text.replace('extensionClasses', 'staticExtensionClasses')
        services.text = ''

        expect:
        GloopDevelopUtils.getExtensionModuleMethods(true) == []
        GloopDevelopUtils.getServiceGroups(true) == []

        cleanup:
        descriptor.text = text
        services.text = servicesText
    }

    def "J3 builds one class as a group"() {
        when:
        GloopServiceGroup group = GloopDevelopUtils.getServiceGroup(SampleService)
        // Children are keyed by name so that methods.greet works; a duplicated name would keep
        // only its last child.
        Map methods = group.children().collectEntries { [it.name, it] }
        GloopCodeServiceMetadata greet = methods.greet

        then:
        [group.comments, group.icon, group.serviceGroupClassName] == ['Greets people.', 'groovy', SampleService.name]
        // Only SampleService's three public static methods are expected, not instanceGreeting.
        methods.keySet() == ['greet', 'names', 'old'] as Set
        greet.comments == 'Says hello to a name.'
        greet.input.children*.name == ['name', 'times']
        greet.output.children*.type == ['java.lang.String']
        greet.parameters == ['java.lang.String', 'int']
        greet.lineNumber == -1
        methods.names.returnType == 'java.lang.String[]'
        methods.old.exceptions == ['java.io.IOException']
        methods.old.deprecated && !greet.deprecated
        // grid carries no annotation of its own, yet its child is expected deprecated because
        // SampleDeprecated is, so the class-level annotation reaches its methods.
        GloopDevelopUtils.getServiceGroup(SampleDeprecated).children()*.deprecated == [true]
        GloopDevelopUtils.getServiceGroup(SampleExtension).comments == null
        // The predicate names old and every synthetic method, and those are expected to be left
        // out. Sorting makes the check independent of method order.
        GloopDevelopUtils.getServiceGroup(SampleService, true,
                { Method m -> m.name == 'old' || m.synthetic } as Predicate<Method>).children()*.name.sort() == ['greet', 'names']
    }

    def "J3 wraps a failure building the group"() {
        when:
        GloopDevelopUtils.getServiceGroup(null)

        // A null class is expected to surface as IllegalArgumentException, not as whatever failed
        // inside.
        then:
        thrown(IllegalArgumentException)
    }

    def "J4 to J8 read back what asJson writes"() {
        given:
        GloopServiceGroup group = GloopDevelopUtils.getServiceGroup(SampleService)
        // Code metadata from SampleService plus a flux step go in as a map. The readers below must
        // reproduce this exact text.
        String details = GloopDevelopMarshaller.asJson(GloopDevelopUtils.getGloopServiceDetails(
                [service: 'svc', invokeStepsMetaData: group.children() + new FluxServiceMetadata(name: 'f')]))
        String debug = GloopDevelopMarshaller.asJson(new GloopDebugContext(contextId: 'c', status: 'done',
                variableContext: [a: 1, b: null, c: [d: [1, 2]]], totalExecutionTime: 5,
                stackTraceElements: [new GloopStackTraceElement(serviceName: 's', key: 'k', execTime: 3)]))

        expect:
        GloopDevelopUtils.getGloopServiceMetaData('[{"type":"flux","name":"f"},{"type":"service","name":"s"}]')*.class*.simpleName ==
                ['FluxServiceMetadata', 'GloopServiceMetadata']
        GloopDevelopUtils.getGloopServiceDetails(details).invokeStepsMetaData*.class.unique()*.simpleName ==
                ['GloopCodeServiceMetadata', 'FluxServiceMetadata']
        GloopDevelopMarshaller.asJson(GloopDevelopUtils.getGloopServiceDetails(details)) == details
        GloopDevelopMarshaller.asJson(GloopDevelopUtils.getGloopDebugContext(debug)) == debug
        // execHistory was never set, so it stays null and must be absent from the JSON.
        !debug.contains('execHistory')
        GloopDevelopUtils.getGloopStackTraceElement('[{"index":1},{"index":2}]')*.index == [1, 2]
        // The input read back is a map in JSON, and it must come back as a GloopModel.
        GloopDevelopUtils.getGloopServiceDetails(details).invokeStepsMetaData[0].input instanceof GloopModel
        // Any value that is not a model passes through unchanged.
        GloopDevelopMarshaller.marshall('text') == 'text'
    }

    def "readers refuse an unknown type and an array of details"() {
        when:
        reader.call(input)

        then:
        thrown(Exception)

        where:
        reader                                       | input
        // An unknown type name has no metadata class to build, and the test expects that to throw.
        GloopDevelopUtils.&getGloopServiceMetaData   | '{"type":"other"}'
        // Details are read only from a JSON object, so an array must throw.
        GloopDevelopUtils.&getGloopServiceDetails    | '[]'
    }

    /**
     * The filled column records whether the regex finds any optional key in the JSON. For example,
     * GloopServiceMetadata(name: 's') has null comments and icon and lastUpdated 0, so none of
     * them are written and find() gives false. The is() check expects an already built object back
     * as the same instance.
     */
    def "each reader reads back a filled and an empty object, unset keys staying out, and passes built objects through"() {
        given:
        String json = GloopDevelopMarshaller.asJson(built)

        expect:
        GloopDevelopMarshaller.asJson(reader.call(json)) == json
        (json =~ /"(comments|icon|lastUpdated|key|extraLineNumber|mapType|target|execTime|execHistory|totalExecutionTime)"/).find() == filled
        reader.call(built).is(built)

        where:
        reader                                       | built                                                       | filled
        GloopDevelopUtils.&getGloopServiceMetaData   | new GloopServiceMetadata(name: 's', comments: 'c', icon: 'i', lastUpdated: 9,
                input: new GloopModel(name: 'input', type: 'object', children: [new GloopModel(name: 'a', type: 'int')])) | true
        GloopDevelopUtils.&getGloopServiceMetaData   | new GloopServiceMetadata(name: 's')                         | false
        GloopDevelopUtils.&getGloopStackTraceElement | new GloopStackTraceElement(key: 'k', extraLineNumber: 2, mapType: 'm',
                target: 't', execTime: 4, index: 1)                                                            | true
        GloopDevelopUtils.&getGloopStackTraceElement | new GloopStackTraceElement(serviceName: 's')                | false
        // Passing totalExecutionTime creates the execution context, so that key and execHistory
        // both appear in the JSON.
        GloopDevelopUtils.&getGloopDebugContext      | new GloopDebugContext(contextId: 'c', totalExecutionTime: 5,
                execHistory: [new GloopStackTraceElement(stepName: 'x')])                                      | true
        GloopDevelopUtils.&getGloopDebugContext      | new GloopDebugContext(contextId: 'c')                       | false
    }

    def "the variable context keeps a model's children, leaves out excluded names and nulls, goes deep and takes only json"() {
        given:
        GloopModel model = new GloopModel(children: ['a', 'b', 'n'].collect { new GloopModel(name: it) })
        Map variables = [a: [new GloopModel(name: 'm', type: 'int')], b: 2, c: 3, n: null]

        expect:
        GloopObjectUtils.convertGloopObjectToMap(model, variables, 'json', false, true, ['b']) ==
                [a: [[name: 'm', type: 'int', children: []]]]
        // With no model every key is kept, nulls included, and without deep the values stay as
        // they are, so the result equals the input.
        GloopObjectUtils.convertGloopObjectToMap(null, variables, 'json', true, false, []) == variables
        // A null object gives an empty map even with deep and includeNulls set.
        GloopObjectUtils.convertGloopObjectToMap(null, null, 'json', true, true, []) == [:]

        // The format is checked first, so xml fails before any key is read.
        when:
        GloopObjectUtils.convertGloopObjectToMap(null, variables, 'xml', true, true, [])

        then:
        thrown(IllegalArgumentException)
    }
}
