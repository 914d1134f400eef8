/*
 * Base of every development-time model: the fields that GloopDevelopMarshaller writes first for
 * services and service groups. lastUpdated is 0 while unset, and is then left out of the JSON.
 */
package io.toro.gloop.develop.model

/**
 * Built field by field or from a map by Groovy's named-argument constructor.
 */
class GloopDevelopModel {
    String name
    String comments
    String icon
    long lastUpdated
}
