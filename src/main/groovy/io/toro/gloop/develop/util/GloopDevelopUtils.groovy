/*
 * Finds service and extension classes named in META-INF descriptor files on the classpath and
 * builds one GloopServiceGroup per class, with one metadata child for each supported public
 * method. It also turns JSON text, maps or collections into service metadata, service details,
 * debug context and stack trace objects. Both discovery methods read property files and resolve
 * each class name through the resolver's class loader, then hand the class to getServiceGroup. The
 * converters recurse: a String is parsed as JSON and the result is dispatched again, and objects
 * that are already built are returned unchanged.
 */
package io.toro.gloop.develop.util

import groovy.json.JsonSlurper
import groovy.transform.CompileStatic

import io.toro.gloop.develop.model.FluxServiceMetadata
import io.toro.gloop.develop.model.GloopCodeServiceMetadata
import io.toro.gloop.develop.model.GloopServiceDetails
import io.toro.gloop.develop.model.GloopServiceGroup
import io.toro.gloop.develop.model.GloopServiceMetadata
import io.toro.gloop.develop.model.debug.GloopDebugContext
import io.toro.gloop.exception.GloopStackTraceElement
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.resolver.GloopResolverProvider
import io.toro.gloop.service.step.invoke.util.InvokeCodeUtils

import java.lang.reflect.Method
import java.util.function.Predicate

import org.springframework.core.annotation.AnnotationUtils

/**
 * Holds only static helpers and keeps no state, so its methods can be called in any order.
 */
class GloopDevelopUtils {
    @CompileStatic
    static List<GloopServiceGroup> getServiceGroups(boolean loadMethods) {
        List<GloopServiceGroup> groups = []

        // getResources returns one URL for every classpath entry that has this descriptor, so
        // classes listed by several jars are all collected into one list.
        Enumeration gloopServiceUrls = GloopDevelopUtils.class.getClassLoader().getResources("META-INF/services/io.toro.gloop.runtime.GloopService")

        // Groovy truth on an Enumeration is false when it has no elements, so an empty classpath
        // result returns the empty list.
        if (gloopServiceUrls) {
            gloopServiceUrls.each { URL gloopServiceUrl ->
                Properties p = new Properties()
                InputStream is = gloopServiceUrl.openStream()

                try {
                    p.load(is)
                    // A missing serviceClasses key falls back to an empty value rather than null,
                    // so split is never called on null, and empty names are dropped.
                    String[] classes = p.getProperty("serviceClasses", "").split(",").findAll { String name -> name.trim() } as String[]

                    classes.each { String className ->
                        Class clazz = GloopResolverProvider.get().getClassLoader().getClass(className.trim())

                        // loadMethods is passed through, so with false every group comes back
                        // without children and the check below keeps it.
                        GloopServiceGroup gsg = getServiceGroup(clazz, loadMethods)

                        // Groups without methods are skipped only when methods were requested
                        if ((gsg.children()?.size() > 0 && loadMethods) || !loadMethods) {
                            groups << gsg
                        }
                    }
                } finally {
                    // The stream is closed even when loading or class resolution throws. The
                    // exception still propagates and ends the whole scan with no partial list.
                    is.close()
                }
            }
        }

        return groups
    }

    @CompileStatic
    static List<GloopServiceGroup> getExtensionModuleMethods(boolean loadMethods) {
        List<GloopServiceGroup> groups = []

        // Uses the same flow as getServiceGroups, but reads Groovy extension module descriptors
        // and their extensionClasses key.
        Enumeration extensionModuleUrls = GloopDevelopUtils.class.getClassLoader().getResources("META-INF/services/org.codehaus.groovy.runtime.ExtensionModule")

        if (extensionModuleUrls) {
            extensionModuleUrls.each { URL extensionModuleUrl ->
                Properties p = new Properties()
                InputStream is = extensionModuleUrl.openStream()

                try {
                    p.load(is)
                    String[] classes = p.getProperty("extensionClasses", "").split(",").findAll { String name -> name.trim() } as String[]

                    classes.each { String className ->
                        Class clazz = GloopResolverProvider.get().getClassLoader().getClass(className.trim())

                        GloopServiceGroup gsg = getServiceGroup(clazz, loadMethods)

                        // Groups without methods are skipped only when methods were requested
                        if ((gsg.children()?.size() > 0 && loadMethods) || !loadMethods) {
                            groups << gsg
                        }
                    }
                } finally {
                    is.close()
                }
            }
        }

        return groups
    }


    @CompileStatic
    static GloopServiceGroup getServiceGroup(Class clazz, boolean loadMethods = true, Predicate<Method> filter = null) {
        if (filter == null) {
            // The predicate returns true for methods to skip. By default these are synthetic and
            // bridge methods, so each real method appears once.
            filter = { Method method -> method.isSynthetic() || method.isBridge() }
        }

        GloopServiceGroup gsg = null

        try {
            // Any failure here, including comment or icon lookup, is rethrown as
            // IllegalArgumentException naming the class.
            gsg = new GloopServiceGroup(clazz.getSimpleName(), InvokeCodeUtils.getComments(clazz), GloopResolverProvider.get().getClassLoader().getIconName(clazz))
            gsg.setServiceGroupClassName(clazz.getName())
        } catch (Throwable t) {
            throw new IllegalArgumentException("Error building service group from class ${clazz}", t)
        }

        if (loadMethods) {
            // getMethods returns public methods, including inherited ones. isMethodSupported
            // decides which of them become services.
            Method[] methods = clazz.getMethods()
            methods.each { Method method ->
                if (filter.test(method)) return

                if (InvokeCodeUtils.isMethodSupported(method)) {
                    String returnType = method.getReturnType().getName()
                    // Array types are renamed for readability. String[] has the name
                    // "[Ljava.lang.String;" and becomes "java.lang.String[]". Only one level is
                    // unwrapped, so int[][] becomes "[I[]".
                    if (method.getReturnType().isArray()) {
                        returnType = method.getReturnType().getComponentType().getName() + "[]"
                    }

                    String comments = null
                    GloopModel inputModel = null
                    GloopModel outputModel = null

                    // Each lookup is wrapped on its own, so the error message tells which step
                    // failed for which class and method.
                    try {
                        comments = InvokeCodeUtils.getComments(method)
                    } catch (Throwable t) {
                        throw new RuntimeException("Error getting comments for method ${clazz} $method", t)
                    }

                    try {
                        inputModel = InvokeCodeUtils.getInputModel(method)
                    } catch (Throwable t) {
                        throw new RuntimeException("Error getting input model for method ${clazz} $method", t)
                    }

                    try {
                        outputModel = InvokeCodeUtils.getOutputModel(method)
                    } catch (Throwable t) {
                        throw new RuntimeException("Error getting output model for method ${clazz} $method", t)
                    }

                    // The method name serves as both the service name and the invoked method name.
                    // Deprecation is set when either the method or its class carries @Deprecated;
                    // Spring's findAnnotation also looks at meta-annotations.
                    GloopCodeServiceMetadata gloopServiceMetadata =
                            new GloopCodeServiceMetadata(method.getName(), comments, inputModel, outputModel, false,
                                                         InvokeCodeUtils.getParameters(method), clazz.getCanonicalName(),
                                                         method.getName(), returnType,
                                                         GloopResolverProvider.get().getClassLoader().getIconName(clazz),
                                                         -1, InvokeCodeUtils.getExceptions(method),
                                                         AnnotationUtils.findAnnotation(method, Deprecated) != null ||
                                                         AnnotationUtils.findAnnotation(clazz, Deprecated) != null
                                                        )
                    // The child is added with position argument 0.
                    gsg.addChild(gloopServiceMetadata, 0)
                }
            }
        }

        return gsg
    }

    /**
     * Accepts JSON text, a map, a collection of these, or an existing GloopServiceMetadata, and
     * returns one object or a LinkedList that keeps the input order.
     */
    static Object getGloopServiceMetaData(Object input) throws Exception {
        if (input instanceof String) {
            // JsonSlurper yields a Map or a List, which the next call dispatches to the matching
            // branch.
            return getGloopServiceMetaData(new JsonSlurper().parseText(input))
        } else if (input instanceof Collection) {
            // Nested collections produce nested lists, because each element goes back through this
            // method.
            def tempMetas = new LinkedList()
            input.each {
                tempMetas << getGloopServiceMetaData(it)
            }
            return tempMetas
        } else if (input instanceof Map) {
            // The type key is removed from the caller's map before construction, so that map is
            // changed and the constructors never see type.
            String type = input.remove("type")

            if ("service".equals(type)) {
                return new GloopServiceMetadata(input)
            } else if ("code".equals(type)) {
                return new GloopCodeServiceMetadata(input)
            } else if ("flux".equals(type)) {
                return new FluxServiceMetadata(input)
            } else {
                // An unknown or missing type is printed and then falls through to the exception
                // below.
                println(type)
            }
        } else if (input instanceof GloopServiceMetadata) {
            return input
        }

        throw new Exception("Don't know how to parse $input of type ${input.getClass().getName()} to a GloopServiceMetaData object")
    }

    /**
     * Has no Collection branch, so a JSON array reaches the exception instead of producing a list.
     */
    static Object getGloopServiceDetails(Object input) throws Exception {
        if (input instanceof String) {
            return getGloopServiceDetails(new JsonSlurper().parseText(input))
        } else if (input instanceof Map) {
            return new GloopServiceDetails(input)
        } else if (input instanceof GloopServiceDetails) {
            return input
        }

        throw new Exception("Don't know how to parse $input of type ${input.getClass().getName()} to a GloopServiceDetails object")
    }

    /**
     * Accepts only a single object. A map or JSON object builds a new context, and an existing
     * context is returned unchanged.
     */
    static Object getGloopDebugContext(Object input) throws Exception {
        if (input instanceof String) {
            return getGloopDebugContext(new JsonSlurper().parseText(input))
        } else if (input instanceof Map) {
            return new GloopDebugContext(input)
        } else if (input instanceof GloopDebugContext) {
            return input
        }

        throw new Exception("Don't know how to parse $input to a GloopDebugContext object")
    }

    /**
     * Follows the same path as getGloopServiceMetaData, but every map becomes a
     * GloopStackTraceElement, so a JSON array of frames becomes a LinkedList in the same order.
     */
    static Object getGloopStackTraceElement(Object input) throws Exception {
        if (input instanceof String) {
            return getGloopStackTraceElement(new JsonSlurper().parseText(input))
        } else if (input instanceof Collection) {
            def stackTraceElements = new LinkedList()

            input.each { stackTraceElements << getGloopStackTraceElement(it) }

            return stackTraceElements
        } else if (input instanceof Map) {
            return new GloopStackTraceElement(input)
        } else if (input instanceof GloopStackTraceElement) {
            return input
        }

        throw new Exception("Don't know how to parse $input to a GloopServiceMetaData object")
    }
}
