/*
 * A service together with the metadata of the services its invoke steps call. Steps read from JSON
 * arrive as maps and are turned into metadata objects of their own type by
 * GloopDevelopUtils.getGloopServiceMetaData.
 */
package io.toro.gloop.develop.model

import io.toro.gloop.develop.util.GloopDevelopUtils

/**
 * The service is kept as it is given and written by GloopJsonMarshaller.
 */
class GloopServiceDetails {
    Object service
    List<GloopServiceMetadata> invokeStepsMetaData = []

    void setInvokeStepsMetaData(List invokeStepsMetaData) {
        this.invokeStepsMetaData = invokeStepsMetaData == null ? null :
                GloopDevelopUtils.getGloopServiceMetaData(invokeStepsMetaData) as List
    }
}
