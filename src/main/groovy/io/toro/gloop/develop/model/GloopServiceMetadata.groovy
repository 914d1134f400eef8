/*
 * A service as the development tools list it: whether it can be edited, and the models of its
 * input and output. The JSON reader builds it from a map, where Groovy turns the input and output
 * maps into GloopModel objects.
 */
package io.toro.gloop.develop.model

import io.toro.gloop.object.property.GloopModel

/**
 * Marshalled with the type 'service'; subclasses replace that type with their own.
 */
class GloopServiceMetadata extends GloopDevelopModel {
    boolean editable
    GloopModel input
    GloopModel output
}
