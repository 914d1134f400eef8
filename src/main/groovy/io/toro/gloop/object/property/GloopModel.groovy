/*
 * The data model of a service's input or output: a name, a type and child models. Children read
 * back from the map that GloopJsonMarshaller writes are turned into GloopModel objects again.
 */
package io.toro.gloop.object.property

/**
 * Built field by field or from a map by Groovy's named-argument constructor.
 */
class GloopModel {
    String name
    String type
    List<GloopModel> children = []

    void setChildren(List children) {
        this.children = children?.collect { it instanceof Map ? new GloopModel(it as Map) : it as GloopModel }
    }
}
