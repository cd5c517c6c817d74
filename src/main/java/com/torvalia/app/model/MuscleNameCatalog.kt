/*
 * Builds, once and on first use, a lookup from each muscle's stable id to its names in Persian,
 * English and Latin. The muscle list comes from MuscleHierarchyCatalog. For every node, the
 * catalog's own label, English name and Latin name come first, followed by extra aliases from a
 * private hand-written table keyed by the same ids. Each alias string is split on pipes, trimmed
 * and stripped of blanks before the three lists are merged and de-duplicated. Callers read either
 * the whole map or a single entry by id, and never reach the alias table directly.
 */
package com.torvalia.app.model

/**
 * Being a Kotlin object, its alias table and variants map exist once per process and are shared by
 * every caller. The alias table is filled when the object is first touched, but the variants map
 * is built only when it is first read.
 */
object MuscleNameCatalog {
    /**
     * The lazy delegate is required here, not just an optimisation. Object properties initialise
     * top to bottom, and aliasByMuscleId is declared below this one, so an eager initializer would
     * call variantsFor before the table was assigned. The default lazy mode is synchronized, so
     * concurrent first reads build the map only once. If the build throws, for example from a
     * require in variantsFor, no value is stored and the next read tries again.
     */
    val all: Map<String, MuscleNameVariants> by lazy {
        // associate keeps the order of MuscleHierarchyCatalog.muscles in the resulting map. If two
        // nodes share a stableId, the later node's variants replace the earlier ones.
        MuscleHierarchyCatalog.muscles.associate { it.stableId to variantsFor(it) }
    }

    /**
     * Reading all here triggers the lazy build on the first call. getValue throws
     * NoSuchElementException for any id not produced by MuscleHierarchyCatalog.muscles, rather
     * than returning null, so callers must pass a known muscle id.
     */
    fun forMuscle(muscleId: String): MuscleNameVariants = all.getValue(muscleId)

    /**
     * Each language defaults to an empty string, which splitAliases turns into an empty list, so
     * an entry may name only the languages it has. For example, aliases(english = "A|B") gives an
     * empty Persian list, English ["A", "B"] and an empty Latin list.
     */
    private fun aliases(
        persian: String = "",
        english: String = "",
        latin: String = "",
    ): MuscleNameAliases = MuscleNameAliases(
        persian.splitAliases(),
        english.splitAliases(),
        latin.splitAliases(),
    )

    // Aliases are separated by "|"; entries are trimmed and blank ones dropped.
    private fun String.splitAliases(): List<String> {
        // Blank input, whether empty or whitespace only, returns at once. Without this check,
        // split would yield a single blank piece that the filter below would drop anyway, so the
        // result is the same and only the work is skipped.
        if (isBlank()) {
            return emptyList()
        }
        // This split takes a plain string delimiter, not a regex, so the pipe needs no escaping.
        // Source order is kept and duplicates are not removed here; that happens later in
        // variantsFor. For example, " SCM | |Sternomastoid" yields ["SCM", "Sternomastoid"],
        // because the middle piece trims to empty and is filtered out.
        return split("|").map { it.trim() }.filter { it.isNotBlank() }
    }

    /**
     * Produces the three name lists for one muscle by putting the catalog's own name at the head
     * of each list and appending that language's aliases. It runs only inside the lazy initializer
     * of all, once per node.
     */
    private fun variantsFor(node: MuscleHierarchyNode): MuscleNameVariants {
        // Only muscle-level nodes are accepted. Any other level throws IllegalArgumentException,
        // which surfaces on the first read of all or forMuscle.
        require(node.level == MuscleHierarchyLevel.MUSCLE)
        // A muscle with no entry in the table still gets a result, built from a no-argument
        // MuscleNameAliases(), so its lists hold whatever the catalog names and that default
        // supply.
        val aliases = aliasByMuscleId[node.stableId] ?: MuscleNameAliases()
        // The catalog name always sits at index 0. distinct keeps the first occurrence of each
        // value, so an alias identical to the catalog name is dropped rather than the name itself,
        // and the remaining aliases keep their table order. For example, if englishName were
        // "Supraspinatus", the alias "Supraspinatus muscle" would survive as a second entry, but
        // an alias of exactly "Supraspinatus" would collapse into the first. Matching is exact and
        // case-sensitive. requireNotNull throws IllegalArgumentException when a muscle node has no
        // Latin name, so every muscle node must carry one.
        return MuscleNameVariants(
            listOf(node.label).plus(aliases.persian).distinct(),
            listOf(node.englishName).plus(aliases.english).distinct(),
            listOf(requireNotNull(node.latinName)).plus(aliases.latin).distinct(),
        )
    }

    /**
     * Keys must match MuscleHierarchyNode.stableId exactly. A key with no matching muscle is
     * simply never read, and a misspelt key silently leaves its muscle with only the catalog
     * names. Each value holds pipe-separated alias strings per language, listed in the order they
     * should follow the catalog name; a few entries carry more than one Latin alias. This table is
     * declared after all and is safe to read there only because that map is lazy.
     */
    private val aliasByMuscleId = mapOf(
        "sternocleidomastoid" to aliases(
            persian = "عضله جناغی‌چنبری‌پستانی|SCM",
            english = "SCM|Sternomastoid",
            latin = "Musculus sternocleidomastoideus",
        ),
        "scalenes" to aliases(
            persian = "عضلات نردبانی|اسکالن",
            english = "Scalene muscles|Scalene group",
            latin = "Musculi scaleni|Musculi scaleni cervicales",
        ),
        "suboccipitals" to aliases(
            persian = "عضلات زیرپس‌سری|زیرسری",
            english = "Suboccipital group|Deep posterior neck muscles",
            latin = "Musculi suboccipitales|Musculi recti et obliqui capitis",
        ),
        "anterior_deltoid" to aliases(
            persian = "دلتوئید جلویی|سر ترقوه‌ای دلتوئید",
            english = "Front deltoid|Clavicular deltoid",
            latin = "Pars clavicularis musculi deltoidei",
        ),
        "lateral_deltoid" to aliases(
            persian = "دلتوئید جانبی|سر آکرومیال",
            english = "Side deltoid|Middle deltoid",
            latin = "Pars acromialis musculi deltoidei",
        ),
        "posterior_deltoid" to aliases(
            persian = "دلتوئید خلفی|دلتوئید پشتی|سر نخاعی",
            english = "Rear deltoid|Back deltoid",
            latin = "Pars spinalis musculi deltoidei",
        ),
        "supraspinatus" to aliases(
            persian = "فوق‌خاری|فوق خاری شانه",
            english = "Supraspinatus muscle",
            latin = "Musculus supraspinatus",
        ),
        "infraspinatus" to aliases(
            persian = "تحت‌خاری|زیرخاری شانه",
            english = "Infraspinatus muscle",
            latin = "Musculus infraspinatus",
        ),
        "teres_minor" to aliases(
            persian = "گرد کوچک شانه",
            english = "Teres minor muscle",
            latin = "Musculus teres minor",
        ),
        "subscapularis" to aliases(
            persian = "زیرکتفی شانه",
            english = "Subscapularis muscle",
            latin = "Musculus subscapularis",
        ),
        "serratus_anterior" to aliases(
            persian = "دنده‌ای جلویی|عضله دنده‌ای قدامی",
            english = "Anterior serratus|Serratus anterior muscle",
            latin = "Musculus serratus anterior",
        ),
        "levator_scapulae" to aliases(
            persian = "بالاکشنده کتف|بالابرنده کتف",
            english = "Levator of scapula|Scapular elevator",
            latin = "Musculus levator scapulae",
        ),
        "pectoralis_major_clavicular" to aliases(
            persian = "سینه‌ای بزرگ؛ سر ترقوه‌ای|بالاسینه",
            english = "Upper chest|Clavicular head of pectoralis major",
            latin = "Pars clavicularis musculi pectoralis majoris",
        ),
        "pectoralis_major_sternal" to aliases(
            persian = "سینه‌ای بزرگ؛ سر جناغی|پایین‌سینه",
            english = "Lower chest|Sternocostal head of pectoralis major",
            latin = "Pars sternocostalis musculi pectoralis majoris",
        ),
        "pectoralis_minor" to aliases(
            persian = "سینه‌ای کوچک|سینه‌ای عمقی",
            english = "Small pectoral muscle|Deep pectoral muscle",
            latin = "Musculus pectoralis minor",
        ),
        "subclavius" to aliases(
            persian = "زیرترقوه‌ای|عضله زیر ترقوه",
            english = "Subclavian muscle",
            latin = "Musculus subclavius",
        ),
        "upper_trapezius" to aliases(
            persian = "ذوزنقه‌ای بالایی|کول بالایی",
            english = "Upper traps|Descending trapezius",
            latin = "Pars descendens musculi trapezii",
        ),
        "middle_trapezius" to aliases(
            persian = "ذوزنقه‌ای میانی|کول میانی",
            english = "Mid traps|Transverse trapezius",
            latin = "Pars transversa musculi trapezii",
        ),
        "lower_trapezius" to aliases(
            persian = "ذوزنقه‌ای پایینی|کول پایینی",
            english = "Lower traps|Ascending trapezius",
            latin = "Pars ascendens musculi trapezii",
        ),
        "rhomboid_major" to aliases(
            persian = "رومبوئید بزرگ|لوزی بزرگ",
            english = "Rhomboid major muscle",
            latin = "Musculus rhomboideus major",
        ),
        "rhomboid_minor" to aliases(
            persian = "رومبوئید کوچک|لوزی کوچک",
            english = "Rhomboid minor muscle",
            latin = "Musculus rhomboideus minor",
        ),
        "latissimus_dorsi" to aliases(
            persian = "پهن پشتی|عضله پشتی بزرگ|لت",
            english = "Lats|Lat muscle|Broad back muscle",
            latin = "Musculus latissimus dorsi",
        ),
        "teres_major" to aliases(
            persian = "گرد بزرگ پشت",
            english = "Teres major muscle",
            latin = "Musculus teres major",
        ),
        "iliocostalis" to aliases(
            persian = "ایلیوکاستالیس|ایلیوکُستالیس",
            english = "Iliocostalis muscle",
            latin = "Musculus iliocostalis",
        ),
        "longissimus" to aliases(
            persian = "لانگیسیموس|طویل‌ترین عضله",
            english = "Longissimus thoracis|Longissimus muscle",
            latin = "Musculus longissimus",
        ),
        "spinalis" to aliases(
            persian = "اسپینالیس|عضله شوکی",
            english = "Spinalis muscle|Spinalis dorsi",
            latin = "Musculus spinalis",
        ),
        "multifidus" to aliases(
            persian = "مولتیفیدوس|عضله چندپاره",
            english = "Multifidus muscle",
            latin = "Musculi multifidi",
        ),
        "quadratus_lumborum" to aliases(
            persian = "مربعی کمری|کواتراتوس لومبوروم",
            english = "Quadratus lumborum muscle|QL",
            latin = "Musculus quadratus lumborum",
        ),
        "biceps_long_head" to aliases(
            persian = "دوسر بازویی؛ سر بلند|سر بلند جلو بازو",
            english = "Long-head biceps|Long head of biceps",
            latin = "Caput longum musculi bicipitis brachii",
        ),
        "biceps_short_head" to aliases(
            persian = "دوسر بازویی؛ سر کوتاه|سر کوتاه جلو بازو",
            english = "Short-head biceps|Short head of biceps",
            latin = "Caput breve musculi bicipitis brachii",
        ),
        "brachialis" to aliases(
            persian = "بازویی قدامی|عضله بازویی",
            english = "Brachialis muscle|Deep biceps",
            latin = "Musculus brachialis",
        ),
        "triceps_long_head" to aliases(
            persian = "سه‌سر بازویی؛ سر بلند|سر بلند پشت بازو",
            english = "Long-head triceps|Long head of triceps",
            latin = "Caput longum musculi tricipitis brachii",
        ),
        "triceps_lateral_head" to aliases(
            persian = "سه‌سر بازویی؛ سر خارجی|سر بیرونی پشت بازو",
            english = "Lateral-head triceps|Outer triceps",
            latin = "Caput laterale musculi tricipitis brachii",
        ),
        "triceps_medial_head" to aliases(
            persian = "سه‌سر بازویی؛ سر داخلی|سر درونی پشت بازو",
            english = "Medial-head triceps|Inner triceps",
            latin = "Caput mediale musculi tricipitis brachii",
        ),
        "brachioradialis" to aliases(
            persian = "بازویی‌زند زیرین|براکیورادیالیس",
            english = "Brachioradialis muscle|Forearm flexor",
            latin = "Musculus brachioradialis",
        ),
        "forearm_flexor_group" to aliases(
            persian = "گروه خم‌کننده ساعد و مچ|خم‌کننده‌های ساعد",
            english = "Forearm flexors|Wrist flexor group",
            latin = "Compartimentum flexorum antebrachii",
        ),
        "forearm_extensor_group" to aliases(
            persian = "گروه بازکننده ساعد و مچ|بازکننده‌های ساعد",
            english = "Forearm extensors|Wrist extensor group",
            latin = "Compartimentum extensorum antebrachii",
        ),
        "pronator_teres" to aliases(
            persian = "پروناتور ترس|چرخاننده گرداننده ساعد",
            english = "Pronator teres muscle|Forearm pronator",
            latin = "Musculus pronator teres",
        ),
        "supinator" to aliases(
            persian = "سوپیناتور|عضله برون‌گردان ساعد",
            english = "Supinator muscle|Forearm supinator",
            latin = "Musculus supinator",
        ),
        "rectus_abdominis" to aliases(
            persian = "راست شکمی|عضله شش\u200cتکه",
            english = "Six-pack muscle|Abdominals",
            latin = "Musculus rectus abdominis",
        ),
        "external_oblique" to aliases(
            persian = "مورب خارجی شکم|مایل خارجی شکم",
            english = "External oblique muscle|Outer oblique",
            latin = "Musculus obliquus externus abdominis",
        ),
        "internal_oblique" to aliases(
            persian = "مورب داخلی شکم|مایل داخلی شکم",
            english = "Internal oblique muscle|Inner oblique",
            latin = "Musculus obliquus internus abdominis",
        ),
        "transversus_abdominis" to aliases(
            persian = "عرضی شکم|عضله عرضی شکم",
            english = "Transverse abdominal muscle|TVA|Deep abdominal muscle",
            latin = "Musculus transversus abdominis",
        ),
        "pelvic_floor" to aliases(
            persian = "کف لگن|دیافراگم لگنی",
            english = "Pelvic diaphragm|Pelvic floor muscles",
            latin = "Diaphragma pelvis|Musculi diaphragmatis pelvis",
        ),
        "gluteus_maximus" to aliases(
            persian = "باسن بزرگ|سرینی بزرگ",
            english = "Glute max|Largest gluteal muscle",
            latin = "Musculus gluteus maximus",
        ),
        "gluteus_medius" to aliases(
            persian = "باسن میانی|سرینی میانی",
            english = "Glute med|Middle gluteal muscle",
            latin = "Musculus gluteus medius",
        ),
        "gluteus_minimus" to aliases(
            persian = "باسن کوچک|سرینی کوچک",
            english = "Glute min|Small gluteal muscle",
            latin = "Musculus gluteus minimus",
        ),
        "iliopsoas" to aliases(
            persian = "ایلیوپسواس|عضله سوئز و خاصره‌ای",
            english = "Psoas-iliacus|Iliopsoas complex",
            latin = "Musculus iliopsoas",
        ),
        "tensor_fasciae_latae" to aliases(
            persian = "کشنده نیام پهن|کشنده فاسیای پهن",
            english = "TFL|Tensor fascia lata muscle",
            latin = "Musculus tensor fasciae latae",
        ),
        "adductor_longus" to aliases(
            persian = "نزدیک‌کننده بلند|اداکتور بلند",
            english = "Adductor long muscle|Long adductor",
            latin = "Musculus adductor longus",
        ),
        "adductor_brevis" to aliases(
            persian = "نزدیک‌کننده کوتاه|اداکتور کوتاه",
            english = "Adductor brevis muscle|Short adductor",
            latin = "Musculus adductor brevis",
        ),
        "adductor_magnus" to aliases(
            persian = "نزدیک‌کننده بزرگ|اداکتور بزرگ",
            english = "Adductor magnus muscle|Great adductor",
            latin = "Musculus adductor magnus",
        ),
        "gracilis" to aliases(
            persian = "نازک|عضله ظریف ران",
            english = "Gracilis muscle|Slim thigh muscle",
            latin = "Musculus gracilis",
        ),
        "pectineus" to aliases(
            persian = "شانه‌ای|عضله پکتینه",
            english = "Pectineus muscle|Pectineal muscle",
            latin = "Musculus pectineus",
        ),
        "rectus_femoris" to aliases(
            persian = "راست رانی|مستقیم رانی",
            english = "Rectus femoris muscle|Central quadriceps",
            latin = "Musculus rectus femoris",
        ),
        "vastus_lateralis" to aliases(
            persian = "پهن خارجی|پهن جانبی ران",
            english = "Outer quad|Lateral quadriceps",
            latin = "Musculus vastus lateralis",
        ),
        "vastus_medialis" to aliases(
            persian = "پهن داخلی|پهن میانی ران",
            english = "Inner quad|Medial quadriceps|VMO",
            latin = "Musculus vastus medialis",
        ),
        "vastus_intermedius" to aliases(
            persian = "پهن میانی|پهن عمقی ران",
            english = "Deep quad|Intermediate quadriceps",
            latin = "Musculus vastus intermedius",
        ),
        "biceps_femoris_long_head" to aliases(
            persian = "دوسر رانی؛ سر بلند|سر بلند همسترینگ خارجی",
            english = "Long-head hamstring|Long head of biceps femoris",
            latin = "Caput longum musculi bicipitis femoris",
        ),
        "biceps_femoris_short_head" to aliases(
            persian = "دوسر رانی؛ سر کوتاه|سر کوتاه همسترینگ خارجی",
            english = "Short-head hamstring|Short head of biceps femoris",
            latin = "Caput breve musculi bicipitis femoris",
        ),
        "semitendinosus" to aliases(
            persian = "نیمه‌تاندونی|سمی‌تندینوسوس",
            english = "Semitendinosus muscle|Rope-like hamstring",
            latin = "Musculus semitendinosus",
        ),
        "semimembranosus" to aliases(
            persian = "نیمه‌غشایی|سمی‌ممبرانوسوس",
            english = "Semimembranosus muscle|Flat hamstring",
            latin = "Musculus semimembranosus",
        ),
        "sartorius" to aliases(
            persian = "دوخت‌دوز|خیاطه",
            english = "Sartorius muscle|Tailor muscle",
            latin = "Musculus sartorius",
        ),
        "gastrocnemius_medial" to aliases(
            persian = "دوقلو؛ سر داخلی|ساق دوقلو داخلی",
            english = "Medial calf|Inner gastrocnemius",
            latin = "Caput mediale musculi gastrocnemii",
        ),
        "gastrocnemius_lateral" to aliases(
            persian = "دوقلو؛ سر خارجی|ساق دوقلو خارجی",
            english = "Lateral calf|Outer gastrocnemius",
            latin = "Caput laterale musculi gastrocnemii",
        ),
        "soleus" to aliases(
            persian = "نعلی|عضله نعلی ساق",
            english = "Soleus muscle|Deep calf",
            latin = "Musculus soleus",
        ),
        "plantaris" to aliases(
            persian = "پلانتاریس|عضله کف‌پایی",
            english = "Plantaris muscle|Plantaris tendon muscle",
            latin = "Musculus plantaris",
        ),
        "tibialis_anterior" to aliases(
            persian = "درشت‌نی قدامی|جلوی ساق",
            english = "Tibialis anterior muscle|Front shin muscle",
            latin = "Musculus tibialis anterior",
        ),
        "tibialis_posterior" to aliases(
            persian = "درشت‌نی خلفی|عضله عمقی پشت ساق",
            english = "Tibialis posterior muscle|Deep posterior shin muscle",
            latin = "Musculus tibialis posterior",
        ),
        "fibularis_longus" to aliases(
            persian = "نازک‌نی بلند|پرونئوس بلند",
            english = "Peroneus longus|Long fibular muscle",
            latin = "Musculus fibularis longus",
        ),
        "fibularis_brevis" to aliases(
            persian = "نازک‌نی کوتاه|پرونئوس کوتاه",
            english = "Peroneus brevis|Short fibular muscle",
            latin = "Musculus fibularis brevis",
        ),
        "extensor_digitorum_longus" to aliases(
            persian = "بازکننده بلند انگشتان|اکستنسور بلند انگشتان پا",
            english = "Long toe extensor|Extensor digitorum longus muscle",
            latin = "Musculus extensor digitorum longus",
        ),
    )
}
