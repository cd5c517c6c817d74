/*
 * Holds a version and an ordered list of intent labels, where a label's position is the logit
 * index it names. The init block rejects a blank version and empty, blank or duplicate labels, so
 * fromJson fails as soon as the parsed data breaks any of these rules.
 */
package com.torvalia.app.data

import org.json.JSONException
import org.json.JSONObject

data class ParsBertLabelMap(
    val version: String,
    val labels: List<String>,
) {
    init {
        require(version.isNotBlank()) { "labels version must not be blank" }
        require(labels.isNotEmpty()) { "labels must not be empty" }
        require(labels.all { it.isNotBlank() }) { "labels must not contain blanks" }
        require(labels.size == labels.toSet().size) { "labels must be unique" }
    }

    fun labelAt(index: Int): String =
        labels.getOrNull(index)
            ?: throw IllegalArgumentException("No label exists for logit index $index")

    companion object {
        @Throws(JSONException::class)
        fun fromJson(raw: String): ParsBertLabelMap {
            val json = JSONObject(raw)
            val array = json.optJSONArray("labels")
                ?: throw IllegalArgumentException("labels.json is missing labels")

            val labels = (0 until array.length()).map { index ->
                array.getString(index).trim()
            }

            // A missing labelsVersion gives a blank version, which the constructor rejects.
            val labelsVersion = json.optString("labelsVersion").trim()
            val labelMap = ParsBertLabelMap(
                version = labelsVersion,
                labels = labels,
            )

            // When an explicit label-to-id mapping is present, it must match the label order
            val labelToId = json.optJSONObject("labelToId")
            if (labelToId != null) {
                // Each label must map to its own index; a label absent from labelToId reads -1 and
                // fails, while extra keys are not checked.
                labels.forEachIndexed { index, label ->
                    val configuredId = labelToId.optInt(label, -1)
                    require(configuredId == index) {
                        "labels.json labelToId disagrees with ordered labels"
                    }
                }
            }

            return labelMap
        }
    }
}
