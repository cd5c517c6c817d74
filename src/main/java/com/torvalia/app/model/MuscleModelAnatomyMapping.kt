/*
 * Turns every anatomy-model group name in MuscleModelSourceCatalog.all into a MuscleModelEntry
 * that holds its side, a display name, one broad MuscleGroup and links to detailed profile ids
 * from MuscleHierarchyCatalog. The entries are built lazily on first access, and building throws
 * IllegalStateException if any name lacks a broad group or a known profile link, so a catalog name
 * that no rule covers fails on first use. Lookups normalize names by trimming, lowercasing and
 * stripping an r_/l_ prefix, so both side copies of a muscle share one set of rules. The weight
 * helpers turn exercise targets, or per-group values, into floats from 0 to 1 keyed by source
 * group.
 */
package com.torvalia.app.model

import java.util.Locale

object MuscleModelAnatomyMapping {
    /**
     * Built once, in catalog order, by running each name through buildEntry, so any failed check
     * there throws from the first read of this list or of any lazy value derived from it.
     */
    val entries: List<MuscleModelEntry> by lazy {
        MuscleModelSourceCatalog.all.map(::buildEntry)
    }

    /**
     * The linked set keeps catalog order and drops repeated names.
     */
    val allSourceGroups: Set<String> by lazy {
        entries.mapTo(linkedSetOf()) { it.sourceGroup }
    }

    /**
     * If two entries share a source group name, associateBy keeps the last one.
     */
    private val entriesBySourceGroup: Map<String, MuscleModelEntry> by lazy {
        entries.associateBy { it.sourceGroup }
    }

    /**
     * Profiles are keyed by stableId, and a repeated id keeps the last profile. Only ids present
     * here can become links.
     */
    private val canonicalProfiles: Map<String, MuscleHierarchyNode> by lazy {
        MuscleHierarchyCatalog.muscles.associateBy { it.stableId }
    }

    /**
     * An exact key lookup comes first. The fallback scans the entries in order and compares
     * normalized names, which ignore the side prefix, so "L_masseter" can return the first side
     * variant in the catalog if no exact name matches.
     */
    fun entryFor(sourceGroup: String): MuscleModelEntry? =
        entriesBySourceGroup[sourceGroup] ?: entries.firstOrNull { normalize(it.sourceGroup) == normalize(sourceGroup) }

    /**
     * The first matching branch wins, so order matters. For example, "rectus_abdominis" is caught
     * by the exact test before the "abdom" test, and "external_oblique_01" becomes OBLIQUES before
     * "abdom" is checked. An empty or blank name, or one that matches no rule, gives null.
     */
    fun broadGroupFor(sourceGroup: String): MuscleGroup? {
        val key = normalize(sourceGroup)
        return when {
            key.isBlank() -> null
            // Face, jaw, hyoid and deep neck muscles all count as NECK. "frontalis" and
            // "nose_muscle" need an exact match, while the others match as substrings.
            key == "nose_muscle"
                || key.contains("auricularis")
                || key.contains("buccinator")
                || key.contains("corrugator")
                || key.contains("depressor")
                || key.contains("digastric")
                || key.contains("hyoglossus")
                || key.contains("levator_anguli_oris")
                || key.contains("levator_labii")
                || key.contains("masseter")
                || key.contains("mentalis")
                || key.contains("mylohyoid")
                || key.contains("nasalis")
                || key.contains("procerus")
                || key.contains("risorius")
                || key.contains("orbicularis")
                || key == "frontalis"
                || key.contains("platysma")
                || key.contains("temporalis")
                || key.contains("stylohyoid")
                || key.contains("zygomaticus")
                || key.contains("sternothyroid")
                || key.contains("thyrohyoid")
                || key.contains("sternohyoid")
                || key.contains("omohyoid")
                || key.contains("sternocleidomastoid")
                || key.contains("semispinalis_capitis")
                || key.contains("scalene")
                || key.contains("splenius_capitis") -> MuscleGroup.NECK
            key == "rectus_abdominis" -> MuscleGroup.RECTUS_ABDOMINIS
            key.contains("oblique") -> MuscleGroup.OBLIQUES
            // Anything containing "abdom" that got past the two rules above falls into CORE, for
            // example "transverse_abdominis".
            key.contains("abdom")
                || key == "diaphragm"
                || key.contains("puborectalis")
                || key.contains("pubococcygeus")
                || key.contains("coccygeus")
                || key.contains("levator_ani")
                || key.contains("bulbospongiosus")
                || key.contains("ischiocavernosus") -> MuscleGroup.CORE
            key.contains("pectoralis") -> MuscleGroup.CHEST
            key.contains("subclavius")
                || key.contains("intercostal") -> MuscleGroup.CHEST
            key.contains("trapezius") -> MuscleGroup.TRAPS
            key.contains("rhomboid") -> MuscleGroup.RHOMBOIDS
            // "teres_major" must match exactly, so it cannot be confused with "teres_minor", which
            // is rotator cuff.
            key.contains("latissimus") || key == "teres_major" -> MuscleGroup.LATS
            key.contains("levator_scapularis") || key.contains("serratus_anterior") -> MuscleGroup.UPPER_BACK
            key.contains("infraspinatus")
                || key.contains("supraspinatus")
                || key.contains("subscapularis")
                || key == "teres_minor" -> MuscleGroup.ROTATOR_CUFF
            // Both the "deltoid" spelling and the "deltoit" spelling map here.
            key.contains("deltoid") || key.contains("deltoit") -> MuscleGroup.SHOULDERS
            key.contains("iliocostalis")
                || key.contains("longissimus")
                || key == "spinalis"
                || key.contains("multifidus")
                || key.contains("quadratus_lumborum") -> MuscleGroup.LOWER_BACK
            key.contains("triceps") -> MuscleGroup.TRICEPS
            // This is checked before the brachii and brachialis rules, and it matches both
            // "biceps_" and "bicep_" spellings, so "bicep_femoris_longus" becomes HAMSTRINGS.
            key.contains("biceps_femoris") || key.contains("bicep_femoris") -> MuscleGroup.HAMSTRINGS
            key.contains("bicep_brachii")
                || key.contains("biceps_brachii")
                || key.contains("bicipital_aponeurosis") -> MuscleGroup.BICEPS
            key.contains("brachialis") -> MuscleGroup.BRACHIALIS
            key.contains("gluteus_maximus") || key.contains("sacrotuberous_ligament") -> MuscleGroup.GLUTES
            key.contains("gluteus_medius") || key.contains("gluteus_minimus") -> MuscleGroup.GLUTE_MEDIUS
            key.contains("psoas") || key.contains("iliacus") || key.contains("tensor_fasciae_latae") -> MuscleGroup.HIP_FLEXORS
            // Excluding "pollicis" lets "adductor_pollicis" fall through to the forearm rule
            // further down.
            key.contains("adductor") && !key.contains("pollicis") -> MuscleGroup.ADDUCTORS
            key == "gracilis" || key == "pectineus" -> MuscleGroup.ADDUCTORS
            key.contains("piriformis")
                || key.contains("obturator")
                || key.contains("gemellus")
                || key.contains("quadratus_femoris") -> MuscleGroup.GLUTES
            key.contains("rectus_femoris") || key.contains("vastus") || key == "sartorius" -> MuscleGroup.QUADRICEPS
            key.contains("semitendinosus") || key.contains("semimembranosus") -> MuscleGroup.HAMSTRINGS
            key == "soleus" -> MuscleGroup.SOLEUS
            // Foot flexors and abductors count as calves. These rules sit above the forearm rule,
            // so their "flexor_" names never reach FOREARMS, and "abductor_digiti_minimi_foot" is
            // separated from the exact hand name.
            key.contains("gastrocnemius")
                || key.contains("plantaris")
                || key.contains("tibialis_posterior")
                || key.contains("peroneus")
                || key.contains("fibularis")
                || key.contains("calcaneofibular")
                || key.contains("achilles")
                || key == "flexor_digitorum_brevis"
                || key.contains("flexor_digitorum_longus")
                || key.contains("flexor_hallucis")
                || key.contains("abductor_digiti_minimi_foot")
                || key.contains("abductor_hallucis") -> MuscleGroup.CALVES
            // Lower-leg extensors are claimed here before the generic "extensor_" match below.
            key.contains("tibialis_anterior")
                || key.contains("extensor_digitorum_brevis")
                || key.contains("extensor_digitorum_longus")
                || key.contains("extensor_hallucis") -> MuscleGroup.TIBIALIS_ANTERIOR
            // This is the catch-all for forearm and hand muscles. Generic "extensor_" and
            // "flexor_" names land here only if no leg rule above took them.
            key.contains("forearm")
                || key.contains("brachioradialis")
                || key.contains("anconeus")
                || key.contains("interossei")
                || key.contains("lumbrical")
                || key.contains("pollicis")
                || key.contains("opponens")
                || key.contains("pronator")
                || key.contains("supinator")
                || key.contains("retinaculum")
                || key.contains("palmaris")
                || key.contains("extensor_")
                || key.contains("flexor_")
                || key == "abductor_digiti_minimi" -> MuscleGroup.FOREARMS
            else -> null
        }
    }

    /**
     * Throws IllegalStateException naming the unmapped group. buildEntry relies on this, so
     * catalog loading fails on the first such name.
     */
    fun requireBroadGroupFor(sourceGroup: String): MuscleGroup =
        checkNotNull(broadGroupFor(sourceGroup)) {
            "No broad MuscleGroup mapping for imported anatomy group: $sourceGroup"
        }

    /**
     * Gives an empty set when no entry matches, exactly or after normalizing.
     */
    fun detailIdsFor(sourceGroup: String): Set<String> = entryFor(sourceGroup)?.profileIds.orEmpty()

    fun detailIdFor(sourceGroup: String): String? = entryFor(sourceGroup)?.preferredProfileId

    /**
     * A linear scan over all entries on every call. Every side variant linked to the profile is
     * included, in catalog order.
     */
    fun sourceGroupsForDetailId(detailId: String): Set<String> =
        entries
            .filter { entry -> entry.profileLinks.any { it.profileId == detailId } }
            .mapTo(linkedSetOf()) { it.sourceGroup }

    fun entriesForDetailId(detailId: String): List<MuscleModelEntry> =
        entries.filter { entry -> entry.profileLinks.any { it.profileId == detailId } }

    /**
     * Sorts by the lower MuscleModelLinkKind ordinal first, then right before left before midline,
     * then by name. For example, if "R_trapezius" and "L_trapezius" link with the same kind,
     * "R_trapezius" wins. Calling first{} cannot fail, because every candidate was filtered to
     * hold that id.
     */
    fun preferredSourceGroupForDetailId(detailId: String): String? =
        entriesForDetailId(detailId)
            .sortedWith(
                compareBy<MuscleModelEntry> { entry ->
                    val link = entry.profileLinks.first { it.profileId == detailId }
                    link.kind.ordinal
                }.thenBy { entry ->
                    when (entry.side) {
                        MuscleModelSide.RIGHT -> 0
                        MuscleModelSide.LEFT -> 1
                        MuscleModelSide.MIDLINE -> 2
                    }
                }.thenBy { it.sourceGroup }
            )
            .firstOrNull()
            ?.sourceGroup

    /**
     * Weights combine by maximum, not by sum. A group that is primary for one target and a
     * stabilizer for another ends at 1.0, and groups that no target reaches are absent from the
     * map.
     */
    fun sourceWeightsForTargets(targets: Iterable<ExerciseTarget>): Map<String, Float> {
        val weights = linkedMapOf<String, Float>()
        targets.forEach { target ->
            val profileIds = target.muscleProfileId?.let(::sourceGroupsForDetailId).orEmpty()
                .takeIf { it.isNotEmpty() }
                ?: entries.filter { it.broadGroup == target.muscle }.map { it.sourceGroup }.toSet()
            val sourceValue = when (target.role) {
                ExerciseTargetRole.PRIMARY -> 1f
                ExerciseTargetRole.SECONDARY -> 0.70f
                ExerciseTargetRole.STABILIZER -> 0.42f
            }
            profileIds.forEach { sourceGroup ->
                weights[sourceGroup] = maxOf(weights[sourceGroup] ?: 0f, sourceValue)
            }
        }
        return weights
    }

    /**
     * Every entry gets a value, and groups missing from values give 0.
     */
    fun sourceWeightsForBroadGroups(
        values: Map<MuscleGroup, Double>,
        maximum: Double,
    ): Map<String, Float> {
        // The divisor is at least 1, which avoids dividing by zero or a negative number. For
        // example, with 30 for CHEST and a maximum of 60 the result is 0.5, but with a maximum of
        // 0.5 the scale is 1 and 30 clips to 1.0.
        val scale = maximum.coerceAtLeast(1.0)
        return entries.associate { entry ->
            entry.sourceGroup to ((values[entry.broadGroup].orZero() / scale)
                .coerceIn(0.0, 1.0)
                .toFloat())
        }
    }

    private fun Double?.orZero(): Double = this ?: 0.0

    /**
     * The normalized key drives the rules, while the raw name is kept for side detection and as
     * the entry's identity.
     */
    private fun buildEntry(sourceGroup: String): MuscleModelEntry {
        val key = normalize(sourceGroup)
        val broadGroup = requireBroadGroupFor(sourceGroup)
        val links = profileLinksFor(key, broadGroup)
        // This check fails when no rule produced a link and the fallback representative is also
        // missing from canonicalProfiles.
        check(links.isNotEmpty()) { "No detailed profile mapping for $sourceGroup" }
        check(links.all { canonicalProfiles.containsKey(it.profileId) }) {
            "Unknown profile mapping for $sourceGroup: ${links.map { it.profileId }}"
        }

        return MuscleModelEntry(
            sourceGroup = sourceGroup,
            side = sideFor(sourceGroup),
            englishName = key.humanize(),
            broadGroup = broadGroup,
            profileLinks = links,
        )
    }

    /**
     * Links keep insertion order, and putIfAbsent means the first kind given to an id sticks. Ids
     * unknown to canonicalProfiles are dropped silently. The passes run in order: direct or alias
     * match, then per-name extras, then muscle-family rules, then the representative fallback.
     */
    private fun profileLinksFor(key: String, broadGroup: MuscleGroup): List<MuscleModelProfileLink> {
        val links = linkedMapOf<String, MuscleModelLinkKind>()
        fun add(profileId: String, kind: MuscleModelLinkKind) {
            if (canonicalProfiles.containsKey(profileId)) {
                links.putIfAbsent(profileId, kind)
            }
        }
        fun addAll(profileIds: Iterable<String>, kind: MuscleModelLinkKind) {
            profileIds.forEach { add(it, kind) }
        }

        // Aliases translate source spellings to profile ids. An aliased match is recorded as
        // PART_OF_PROFILE, because EXACT requires the key itself to be the id; for example,
        // "peroneus_brevis" links to "fibularis_brevis" as PART_OF_PROFILE.
        val normalizedSourceToProfile = when (key) {
            "levator_scapularis" -> "levator_scapulae"
            "transverse_abdominis" -> "transversus_abdominis"
            "triceps_tendon_medial_head" -> "triceps_medial_head"
            "gastrocnemius_medial_head" -> "gastrocnemius_medial"
            "peroneus_brevis" -> "fibularis_brevis"
            "peroneus_longus" -> "fibularis_longus"
            "bicep_brachii_long_head" -> "biceps_long_head"
            "bicep_brachii_short_head" -> "biceps_short_head"
            "gastrocnemius_lateral_head" -> "gastrocnemius_lateral"
            "longissimus_thoracis" -> "longissimus"
            "bicep_femoris_longus" -> "biceps_femoris_long_head"
            else -> key
        }
        if (canonicalProfiles.containsKey(normalizedSourceToProfile)) {
            add(normalizedSourceToProfile, if (normalizedSourceToProfile == key) MuscleModelLinkKind.EXACT else MuscleModelLinkKind.PART_OF_PROFILE)
        }

        // These extras are added after the direct link, so for "bicep_femoris_longus" the long
        // head comes first and the short head is only a visible representative. Names starting
        // with "scalene_" all link to "scalenes".
        when (key) {
            "deltoit" -> addAll(listOf("lateral_deltoid", "anterior_deltoid", "posterior_deltoid"), MuscleModelLinkKind.COMBINED_MESH)
            "pectoralis_major" -> addAll(listOf("pectoralis_major_sternal", "pectoralis_major_clavicular"), MuscleModelLinkKind.COMBINED_MESH)
            "trapezius" -> addAll(listOf("upper_trapezius", "middle_trapezius", "lower_trapezius"), MuscleModelLinkKind.COMBINED_MESH)
            "spinalis" -> add("multifidus", MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
            "semispinalis_capitis",
            "splenius_capitis" -> add("suboccipitals", MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
            "psoas_major",
            "psoas_minor",
            "iliacus" -> add("iliopsoas", MuscleModelLinkKind.PART_OF_PROFILE)
            "adductor_longus" -> add("adductor_brevis", MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
            "external_oblique_01",
            "external_oblique_02" -> add("external_oblique", MuscleModelLinkKind.PART_OF_PROFILE)
            "bicep_femoris_longus" -> add("biceps_femoris_short_head", MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
            "coccygeus",
            "levator_ani",
            "pubococcygeus",
            "puborectalis",
            "bulbospongiosus",
            "ischiocavernosus" -> add("pelvic_floor", MuscleModelLinkKind.PART_OF_PROFILE)
            "gastrocnemius_medial_head" -> add("plantaris", MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
            else -> if (key.startsWith("scalene_")) add("scalenes", MuscleModelLinkKind.PART_OF_PROFILE)
        }

        // At most one branch of this chain adds a link. Because "pronator_" would pass the flexor
        // test, "pronator_quadratus" is excluded there so that it links to "pronator_teres"
        // instead.
        if (broadGroup == MuscleGroup.FOREARMS && isForearmExtensor(key)) {
            add("forearm_extensor_group", MuscleModelLinkKind.PART_OF_PROFILE)
        } else if (broadGroup == MuscleGroup.FOREARMS && isForearmFlexorOrHandIntrinsic(key) && key != "pronator_quadratus") {
            add("forearm_flexor_group", MuscleModelLinkKind.PART_OF_PROFILE)
        } else if (key == "pronator_quadratus") {
            add("pronator_teres", MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
        } else if (broadGroup == MuscleGroup.TIBIALIS_ANTERIOR) {
            if (key.contains("extensor_digitorum")) {
                add("extensor_digitorum_longus", MuscleModelLinkKind.PART_OF_PROFILE)
            } else {
                add("tibialis_anterior", MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
            }
        } else if (broadGroup == MuscleGroup.CALVES && (key.contains("flexor_") || key.contains("abductor_") || key.contains("achilles"))) {
            add("tibialis_posterior", MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
        } else if (key.contains("piriformis") || key.contains("obturator") || key.contains("gemellus") || key == "quadratus_femoris") {
            add("gluteus_minimus", MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
        }

        // The fallback runs only when every pass above added nothing.
        if (links.isEmpty()) {
            add(representativeProfileFor(broadGroup), MuscleModelLinkKind.VISIBLE_REPRESENTATIVE)
        }
        return links.map { (profileId, kind) -> MuscleModelProfileLink(profileId, kind) }
    }

    /**
     * The when covers every MuscleGroup case with no else branch, so adding a group to the enum
     * forces a new case here.
     */
    private fun representativeProfileFor(group: MuscleGroup): String =
        when (group) {
            MuscleGroup.NECK -> "sternocleidomastoid"
            MuscleGroup.CHEST -> "pectoralis_major_sternal"
            MuscleGroup.SHOULDERS -> "lateral_deltoid"
            MuscleGroup.REAR_DELTS -> "posterior_deltoid"
            MuscleGroup.ROTATOR_CUFF -> "infraspinatus"
            MuscleGroup.TRAPS -> "upper_trapezius"
            MuscleGroup.RHOMBOIDS -> "rhomboid_major"
            MuscleGroup.TRICEPS -> "triceps_lateral_head"
            MuscleGroup.BICEPS -> "biceps_long_head"
            MuscleGroup.BRACHIALIS -> "brachialis"
            MuscleGroup.FOREARMS -> "forearm_flexor_group"
            MuscleGroup.UPPER_BACK -> "serratus_anterior"
            MuscleGroup.LATS -> "latissimus_dorsi"
            MuscleGroup.LOWER_BACK -> "iliocostalis"
            MuscleGroup.RECTUS_ABDOMINIS -> "rectus_abdominis"
            MuscleGroup.QUADRICEPS -> "rectus_femoris"
            MuscleGroup.HIP_FLEXORS -> "iliopsoas"
            MuscleGroup.ADDUCTORS -> "adductor_longus"
            MuscleGroup.HAMSTRINGS -> "biceps_femoris_long_head"
            MuscleGroup.GLUTES -> "gluteus_maximus"
            MuscleGroup.GLUTE_MEDIUS -> "gluteus_medius"
            MuscleGroup.CALVES -> "gastrocnemius_medial"
            MuscleGroup.SOLEUS -> "soleus"
            MuscleGroup.TIBIALIS_ANTERIOR -> "tibialis_anterior"
            MuscleGroup.CORE -> "transversus_abdominis"
            MuscleGroup.OBLIQUES -> "external_oblique"
        }

    /**
     * Uses prefix tests, which are stricter than the substring tests in broadGroupFor.
     * "abductor_pollicis_longus" counts as an extensor, while "abductor_pollicis_brevis" goes to
     * the flexor side.
     */
    private fun isForearmExtensor(key: String): Boolean =
        key.startsWith("extensor_")
            || key.startsWith("dorsal_interossei")
            || key == "anconeus"
            || key == "supinator"
            || key == "abductor_pollicis_longus"

    private fun isForearmFlexorOrHandIntrinsic(key: String): Boolean =
        key.startsWith("flexor_")
            || key.startsWith("palmar")
            || key.startsWith("lumbrical")
            || key.startsWith("opponens")
            || key == "adductor_pollicis"
            || key == "abductor_digiti_minimi"
            || key == "abductor_pollicis_brevis"
            || key.startsWith("pronator_")
            || key == "retinaculum"

    /**
     * Reads the raw, case-sensitive name, so "r_soleus" comes out MIDLINE even though normalize
     * still strips its prefix.
     */
    private fun sideFor(sourceGroup: String): MuscleModelSide =
        when {
            sourceGroup.startsWith("L_") -> MuscleModelSide.LEFT
            sourceGroup.startsWith("R_") -> MuscleModelSide.RIGHT
            else -> MuscleModelSide.MIDLINE
        }

    /**
     * Trims and lowercases, removes at most one "r_" and then one "l_", then strips leading and
     * trailing underscores. For example, "  R_Deltoit_ " becomes "deltoit".
     */
    internal fun normalize(sourceGroup: String): String =
        sourceGroup.trim()
            .lowercase()
            .removePrefix("r_")
            .removePrefix("l_")
            .trim('_')

    /**
     * Fixed overrides correct some spellings; other names swap underscores for spaces. Each word
     * is then capitalized with Locale.ROOT, so "levator_scapularis" becomes "Levator Scapulae" and
     * "external_oblique_01" becomes "External Oblique 01". Splitting on whitespace also collapses
     * the gaps left by doubled underscores.
     */
    private fun String.humanize(): String {
        val displayText = when (this) {
            "transverse_abdominis" -> "transversus abdominis"
            "corrugator_cupercilii" -> "corrugator supercilii"
            "bicep_brachii_long_head" -> "biceps brachii long head"
            "bicep_brachii_short_head" -> "biceps brachii short head"
            "deltoit" -> "deltoid"
            "bicep_femoris_longus" -> "biceps femoris long head"
            "levator_scapularis" -> "levator scapulae"
            else -> this.replace('_', ' ')
        }
        return displayText
            .trim()
            .split(Regex("\\s+"))
            .joinToString(" ") { word ->
                word.replaceFirstChar { first -> if (first.isLowerCase()) first.titlecase(Locale.ROOT) else first.toString() }
            }
    }
}
