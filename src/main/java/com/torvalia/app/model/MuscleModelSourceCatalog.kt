/*
 * Holds the fixed set of source group names for the muscle model, built once from four private
 * name lists. Bilateral names get both an L_ and an R_ prefix, and one-sided names get only their
 * own prefix. Midline names are added as written. The combined list is sorted and exposed as all,
 * which is the only public member, so the private lists are read only while the object
 * initializes.
 */
package com.torvalia.app.model

object MuscleModelSourceCatalog {
    /**
     * Base names without a side prefix, each yielding two entries in all. Spellings, including
     * trailing underscores, are used exactly as written, so any edit here changes the strings in
     * all.
     */
    private val bilateralBaseNames: List<String> = listOf(
        "abductor_digiti_minimi",
        "abductor_digiti_minimi_foot",
        "abductor_hallucis",
        "abductor_pollicis_brevis",
        "abductor_pollicis_longus",
        "adductor_longus",
        "adductor_magnus",
        "adductor_pollicis",
        "anconeus",
        "auricularis_anterior",
        "auricularis_posterior",
        "auricularis_superior",
        "bicep_brachii_long_head",
        "bicep_brachii_short_head",
        "bicep_femoris_longus",
        "bicipital_aponeurosis",
        "brachialis",
        "brachioradialis",
        "buccinator_",
        "bulbospongiosus",
        "calcaneofibular_achilles_tendon",
        "deltoit",
        "depressor_anguli_oris",
        "depressor_labii_inferioris",
        "depressor_supercilii",
        "digastric_",
        "dorsal_interossei",
        "dorsal_interossei_2a",
        "dorsal_interossei_2b",
        "dorsal_interossei_3a",
        "dorsal_interossei_4a",
        "dorsal_interossei_4b",
        "extensor_carpi_radialis_brevis",
        "extensor_carpi_radialis_longus",
        "extensor_carpi_ulnaris",
        "extensor_digitorum",
        "extensor_digitorum_brevis",
        "extensor_digitorum_longus",
        "extensor_hallucis_brevis",
        "extensor_hallucis_longus",
        "extensor_indicis",
        "extensor_pollicis_brevis",
        "extensor_pollicis_longus",
        "flexor_carpi_radialis",
        "flexor_carpi_ulnaris",
        "flexor_digiti_minimi_brevis",
        "flexor_digitorum_brevis",
        "flexor_digitorum_longus",
        "flexor_digitorum_profundus",
        "flexor_digitorum_superficialis",
        "flexor_hallucis_longus",
        "flexor_pollicis_brevis",
        "flexor_pollicis_longus",
        "flexor_retinaculum",
        "gastrocnemius_lateral_head",
        "gastrocnemius_medial_head",
        "gluteus_maximus",
        "gluteus_medius",
        "gluteus_minimus",
        "gracilis",
        "hyoglossus",
        "iliacus",
        "iliocostalis",
        "inferior_gemellus",
        "infraspinatus",
        "internal_oblique",
        "internal_obturator",
        "ischiocavernosus",
        "latissimus_dorsi",
        "levator_anguli_oris_",
        "levator_labii_superioris",
        "levator_labii_superioris_alaeque_nasi_muscle",
        "levator_scapularis",
        "longissimus_thoracis",
        "lumbrical_1",
        "lumbrical_2",
        "lumbrical_3",
        "lumbrical_4",
        "masseter_deep",
        "masseter_superior",
        "mentalis",
        "mylohyoid_",
        "nasalis_alar",
        "obturator_externus",
        "omohyoid_",
        "opponens_digiti_minimi",
        "opponens_pollicis",
        "orbicularis_oculi",
        "palmar_interossei_1",
        "palmar_interossei_2",
        "palmar_interossei_3",
        "palmar_interossei_4",
        "palmaris_longus",
        "pectineus",
        "pectoralis_major",
        "pectoralis_minor",
        "peroneus_brevis",
        "peroneus_longus",
        "piriformis",
        "platysma_",
        "procerus",
        "pronator_quadratus",
        "pronator_teres",
        "psoas_major",
        "psoas_minor",
        "quadratus_lumborum",
        "rectus_femoris",
        "retinaculum_",
        "rhomboid_major",
        "rhomboid_minor",
        "risorius",
        "sacrotuberous_ligament_muscle",
        "sartorius",
        "scalene_anterior",
        "scalene_middle",
        "scalene_posterior",
        "semimembranosus_",
        "semitendinosus_",
        "serratus_anterior",
        "soleus_",
        "splenius_capitis",
        "sternocleidomastoid",
        "sternohyoid",
        "sternothyroid",
        "subclavius",
        "subscapularis",
        "superior_gemellus",
        "supinator",
        "supraspinatus",
        "temporalis",
        "tensor_fasciae_latae",
        "teres_major",
        "teres_minor",
        "thyrohyoid_",
        "tibialis_anterior",
        "tibialis_posterior",
        "trapezius_",
        "triceps_lateral_head",
        "triceps_medial_head",
        "triceps_tendon_medial_head",
        "vastus_intermedius",
        "vastus_lateralis",
        "vastus_medialis",
        "zygomaticus_major",
        "zygomaticus_minor",
    )

    /**
     * Base names that exist only on the left, each yielding a single L_ entry.
     */
    private val leftOnlyBaseNames: List<String> = listOf(
        "corrugator_supercilii",
        "dorsal_interossei_3b",
        "intercostal_muscles",
        "semispinalis_capitis",
        "stylohyoid",
    )

    /**
     * Base names that exist only on the right, each yielding a single R_ entry.
     */
    private val rightOnlyBaseNames: List<String> = listOf(
        "corrugator_cupercilii",
        "quadratus_femoris",
        "triceps_long_head",
    )

    /**
     * Names added with no prefix, for muscles not split by side.
     */
    private val midlineNames: List<String> = listOf(
        "coccygeus",
        "diaphragm",
        "external_oblique_01",
        "external_oblique_02",
        "frontalis",
        "levator_ani",
        "nasalis_transverse",
        "nose_muscle",
        "orbicularis_oris",
        "pubococcygeus",
        "puborectalis",
        "rectus_abdominis",
        "spinalis",
        "transverse_abdominis",
    )

    /**
     * Object properties initialize in declaration order, so these lists must stay above this line;
     * otherwise they would still be null when the builder reads them. buildList keeps duplicates,
     * so a name listed twice, or in two lists for the same side, appears twice. sorted() compares
     * by character code, so every uppercase-prefixed L_ and R_ entry comes before the lowercase
     * midline names, and every L_ entry precedes every R_ entry.
     */
    val all: List<String> = buildList {
        // For example, "brachialis" adds "L_brachialis" and then "R_brachialis".
        bilateralBaseNames.forEach { baseName ->
            add("L_$baseName")
            add("R_$baseName")
        }
        leftOnlyBaseNames.forEach { baseName -> add("L_$baseName") }
        rightOnlyBaseNames.forEach { baseName -> add("R_$baseName") }
        addAll(midlineNames)
    }.sorted()
}
