/*
 * A flux service. It holds nothing beyond GloopServiceMetadata; only its JSON type differs.
 */
package io.toro.gloop.develop.model

/**
 * Marshalled with the type 'flux'.
 */
class FluxServiceMetadata extends GloopServiceMetadata {
}
