/*
 * One class seen as a group of services: its class name, its line and the service metadata of its
 * supported methods as children.
 */
package io.toro.gloop.develop.model

/**
 * Children are kept in a list and inserted at the index the caller gives.
 */
class GloopServiceGroup extends GloopDevelopModel {
    String serviceGroupClassName
    int lineNumber
    private List<GloopDevelopModel> children = []

    GloopServiceGroup(String name, String comments, String icon) {
        this.name = name
        this.comments = comments
        this.icon = icon
    }

    List<GloopDevelopModel> children() {
        children
    }

    void addChild(GloopDevelopModel child, int index) {
        children.add(index, child)
    }
}
