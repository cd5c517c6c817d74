/*
 * Builds a fixed anatomy tree of regions, subregions and muscles as one flat list of nodes, with
 * each node linked to its parent by string id, and answers lookups over it. The private builders
 * fix each entry's level and parent shape, and `all` holds every node in declaration order. The
 * level getters, `childrenOf`, `descendantsOf` and `musclesForBroadGroup` filter that list again
 * on every call and order their results by `order`. The object's own properties are vals over a
 * read-only list, so queries can be made in any order with no setup call.
 */
package com.torvalia.app.model

/**
 * As a Kotlin object this is a single shared instance, and `all` is built once when the object is
 * first accessed.
 */
object MuscleHierarchyCatalog {
    /**
     * Top-level node: parentId is null and the level is REGION. Because `order` is passed by name
     * and latinName, broadGroup and views are skipped, those three constructor parameters must
     * have defaults, and regions take whatever those defaults are. A region can never be returned
     * by childrenOf, since that method only takes a non-null parent id.
     */
    private fun region(id: String, label: String, englishName: String, order: Int) = MuscleHierarchyNode(
        id,
        null,
        MuscleHierarchyLevel.REGION,
        label,
        englishName,
        order = order,
    )

    /**
     * Same shape as region, but with a parent id. That id must equal the stableId of a region in
     * `all`, or the subregion will never be found by childrenOf or descendantsOf from the top.
     */
    private fun subregion(id: String, parentId: String, label: String, englishName: String, order: Int) = MuscleHierarchyNode(
        id,
        parentId,
        MuscleHierarchyLevel.SUBREGION,
        label,
        englishName,
        order = order,
    )

    /**
     * Passes all nine values positionally, so the argument order here must match
     * MuscleHierarchyNode's constructor order exactly. Swapping label, englishName and latinName
     * would still compile, because all three are Strings.
     */
    private fun muscle(
        id: String,
        parentId: String,
        label: String,
        englishName: String,
        latinName: String,
        broadGroup: MuscleGroup,
        views: Set<MuscleHierarchyView>,
        order: Int,
    ) = MuscleHierarchyNode(
        id,
        parentId,
        MuscleHierarchyLevel.MUSCLE,
        label,
        englishName,
        latinName,
        broadGroup,
        views,
        order,
    )

    /**
     * Every node lives in this list: regions first, then subregions, then muscles. Lookups do not
     * depend on that grouping, because each query filters by level or parentId and sorts. Within
     * one parent, `order` steps by 10 and restarts at 10, so the numbers only rank siblings.
     * Example: extensor_digitorum_longus appears last in the list but has order 20 under
     * anterior_lower_leg, so childrenOf("anterior_lower_leg") still returns tibialis_anterior (10)
     * before it. One broadGroup can span subregions: sartorius sits under other_thigh yet is
     * tagged QUADRICEPS. Views can also combine: many muscles carry DEEP alongside FRONT or BACK,
     * while pelvic_floor carries only DEEP.
     */
    val all: List<MuscleHierarchyNode> = listOf(
        region("neck", "گردن", "Neck", 10),
        region("shoulder_girdle", "کمربند شانه‌ای", "Shoulder girdle", 20),
        region("chest", "قفسه سینه", "Chest", 30),
        region("back", "پشت", "Back", 40),
        region("arms", "بازو و ساعد", "Arms and forearms", 50),
        region("core", "میان‌تنه", "Core", 60),
        region("hips", "لگن و باسن", "Hips and gluteal region", 70),
        region("thighs", "ران", "Thighs", 80),
        region("lower_legs", "ساق و مچ پا", "Lower legs and ankles", 90),

        subregion("neck_superficial", "neck", "عضلات سطحی گردن", "Superficial neck", 10),
        subregion("neck_deep", "neck", "عضلات عمقی گردن", "Deep neck", 20),
        subregion("deltoids", "shoulder_girdle", "دلتوئیدها", "Deltoids", 10),
        subregion("rotator_cuff", "shoulder_girdle", "روتاتورکاف", "Rotator cuff", 20),
        subregion("scapular_stabilisers", "shoulder_girdle", "پایدارکننده‌های کتف", "Scapular stabilisers", 30),
        subregion("pectoral_group", "chest", "گروه سینه‌ای", "Pectoral group", 10),
        subregion("chest_wall", "chest", "دیواره جانبی قفسه سینه", "Chest wall", 20),
        subregion("trapezius", "back", "ذوزنقه‌ای", "Trapezius", 10),
        subregion("rhomboids", "back", "رومبوئیدها", "Rhomboids", 20),
        subregion("lat_and_teres", "back", "لت و عضلات گرد پشت", "Lats and teres muscles", 30),
        subregion("spinal_extensors", "back", "بازکننده‌های ستون فقرات", "Spinal extensors", 40),
        subregion("upper_arm", "arms", "بازوی بالایی", "Upper arm", 10),
        subregion("forearm", "arms", "ساعد", "Forearm", 20),
        subregion("abdominal_wall", "core", "دیواره شکم", "Abdominal wall", 10),
        subregion("deep_core", "core", "میان‌تنه عمقی و پشتی", "Deep core and posterior trunk", 20),
        subregion("gluteal", "hips", "گروه باسن", "Gluteal group", 10),
        subregion("hip_flexors", "hips", "خم‌کننده‌های لگن", "Hip flexors", 20),
        subregion("hip_adductors", "hips", "نزدیک‌کننده‌های ران", "Hip adductors", 30),
        subregion("quadriceps", "thighs", "چهارسر ران", "Quadriceps", 10),
        subregion("hamstrings", "thighs", "همسترینگ", "Hamstrings", 20),
        subregion("other_thigh", "thighs", "عضلات تکمیلی ران", "Other thigh muscles", 30),
        subregion("calf", "lower_legs", "ساق خلفی", "Posterior calf", 10),
        subregion("anterior_lower_leg", "lower_legs", "جلوی ساق", "Anterior lower leg", 20),
        subregion("lateral_deep_lower_leg", "lower_legs", "ساق جانبی و عمقی", "Lateral and deep lower leg", 30),

        muscle("sternocleidomastoid", "neck_superficial", "استرنوکلیدوماستوئید", "Sternocleidomastoid", "Sternocleidomastoideus", MuscleGroup.NECK, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("scalenes", "neck_deep", "اسکالن‌ها", "Scalenes", "Musculi scaleni", MuscleGroup.NECK, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 10),
        muscle("suboccipitals", "neck_deep", "زیرپس‌سری‌ها", "Suboccipital muscles", "Musculi suboccipitales", MuscleGroup.NECK, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 20),
        muscle("anterior_deltoid", "deltoids", "دلتوئید قدامی", "Anterior deltoid", "Deltoideus clavicular part", MuscleGroup.SHOULDERS, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("lateral_deltoid", "deltoids", "دلتوئید میانی", "Lateral deltoid", "Deltoideus acromial part", MuscleGroup.SHOULDERS, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.BACK), 20),
        muscle("posterior_deltoid", "deltoids", "دلتوئید پشتی", "Posterior deltoid", "Deltoideus spinal part", MuscleGroup.REAR_DELTS, setOf(MuscleHierarchyView.BACK), 30),
        muscle("supraspinatus", "rotator_cuff", "فوق‌خاری", "Supraspinatus", "Supraspinatus", MuscleGroup.ROTATOR_CUFF, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 10),
        muscle("infraspinatus", "rotator_cuff", "تحت‌خاری", "Infraspinatus", "Infraspinatus", MuscleGroup.ROTATOR_CUFF, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 20),
        muscle("teres_minor", "rotator_cuff", "گرد کوچک", "Teres minor", "Teres minor", MuscleGroup.ROTATOR_CUFF, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 30),
        muscle("subscapularis", "rotator_cuff", "زیرکتفی", "Subscapularis", "Subscapularis", MuscleGroup.ROTATOR_CUFF, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 40),
        muscle("serratus_anterior", "scapular_stabilisers", "دندانه‌ای قدامی", "Serratus anterior", "Serratus anterior", MuscleGroup.UPPER_BACK, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("levator_scapulae", "scapular_stabilisers", "بالابرنده کتف", "Levator scapulae", "Levator scapulae", MuscleGroup.UPPER_BACK, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 20),
        muscle("pectoralis_major_clavicular", "pectoral_group", "سینه‌ای بزرگ؛ سر ترقوه‌ای", "Pectoralis major, clavicular head", "Pectoralis major clavicular head", MuscleGroup.CHEST, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("pectoralis_major_sternal", "pectoral_group", "سینه‌ای بزرگ؛ سر جناغی", "Pectoralis major, sternal head", "Pectoralis major sternocostal head", MuscleGroup.CHEST, setOf(MuscleHierarchyView.FRONT), 20),
        muscle("pectoralis_minor", "pectoral_group", "سینه‌ای کوچک", "Pectoralis minor", "Pectoralis minor", MuscleGroup.CHEST, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 30),
        muscle("subclavius", "chest_wall", "زیرترقوه‌ای", "Subclavius", "Subclavius", MuscleGroup.CHEST, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 10),
        muscle("upper_trapezius", "trapezius", "ذوزنقه‌ای فوقانی", "Upper trapezius", "Trapezius descending part", MuscleGroup.TRAPS, setOf(MuscleHierarchyView.BACK), 10),
        muscle("middle_trapezius", "trapezius", "ذوزنقه‌ای میانی", "Middle trapezius", "Trapezius transverse part", MuscleGroup.TRAPS, setOf(MuscleHierarchyView.BACK), 20),
        muscle("lower_trapezius", "trapezius", "ذوزنقه‌ای تحتانی", "Lower trapezius", "Trapezius ascending part", MuscleGroup.TRAPS, setOf(MuscleHierarchyView.BACK), 30),
        muscle("rhomboid_major", "rhomboids", "رومبوئید بزرگ", "Rhomboid major", "Rhomboideus major", MuscleGroup.RHOMBOIDS, setOf(MuscleHierarchyView.BACK), 10),
        muscle("rhomboid_minor", "rhomboids", "رومبوئید کوچک", "Rhomboid minor", "Rhomboideus minor", MuscleGroup.RHOMBOIDS, setOf(MuscleHierarchyView.BACK), 20),
        muscle("latissimus_dorsi", "lat_and_teres", "پهن پشتی", "Latissimus dorsi", "Latissimus dorsi", MuscleGroup.LATS, setOf(MuscleHierarchyView.BACK), 10),
        muscle("teres_major", "lat_and_teres", "گرد بزرگ", "Teres major", "Teres major", MuscleGroup.LATS, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 20),
        muscle("iliocostalis", "spinal_extensors", "ایلیوکُستالیس", "Iliocostalis", "Iliocostalis", MuscleGroup.LOWER_BACK, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 10),
        muscle("longissimus", "spinal_extensors", "لانگیسیموس", "Longissimus", "Longissimus", MuscleGroup.LOWER_BACK, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 20),
        muscle("spinalis", "spinal_extensors", "اسپینالیس", "Spinalis", "Spinalis", MuscleGroup.LOWER_BACK, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 30),
        muscle("multifidus", "spinal_extensors", "مولتیفیدوس", "Multifidus", "Multifidus", MuscleGroup.LOWER_BACK, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 40),
        muscle("quadratus_lumborum", "spinal_extensors", "مربعی کمری", "Quadratus lumborum", "Quadratus lumborum", MuscleGroup.LOWER_BACK, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 50),
        muscle("biceps_long_head", "upper_arm", "دوسر بازویی؛ سر بلند", "Biceps brachii, long head", "Biceps brachii long head", MuscleGroup.BICEPS, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("biceps_short_head", "upper_arm", "دوسر بازویی؛ سر کوتاه", "Biceps brachii, short head", "Biceps brachii short head", MuscleGroup.BICEPS, setOf(MuscleHierarchyView.FRONT), 20),
        muscle("brachialis", "upper_arm", "بازویی قدامی", "Brachialis", "Brachialis", MuscleGroup.BRACHIALIS, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 30),
        muscle("triceps_long_head", "upper_arm", "سه‌سر بازویی؛ سر بلند", "Triceps brachii, long head", "Triceps brachii long head", MuscleGroup.TRICEPS, setOf(MuscleHierarchyView.BACK), 40),
        muscle("triceps_lateral_head", "upper_arm", "سه‌سر بازویی؛ سر خارجی", "Triceps brachii, lateral head", "Triceps brachii lateral head", MuscleGroup.TRICEPS, setOf(MuscleHierarchyView.BACK), 50),
        muscle("triceps_medial_head", "upper_arm", "سه‌سر بازویی؛ سر داخلی", "Triceps brachii, medial head", "Triceps brachii medial head", MuscleGroup.TRICEPS, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 60),
        muscle("brachioradialis", "forearm", "بازویی‌زند زیرین", "Brachioradialis", "Brachioradialis", MuscleGroup.FOREARMS, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("forearm_flexor_group", "forearm", "گروه خم‌کننده ساعد و مچ", "Forearm flexor group", "Flexor compartment of forearm", MuscleGroup.FOREARMS, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 20),
        muscle("forearm_extensor_group", "forearm", "گروه بازکننده ساعد و مچ", "Forearm extensor group", "Extensor compartment of forearm", MuscleGroup.FOREARMS, setOf(MuscleHierarchyView.BACK), 30),
        muscle("pronator_teres", "forearm", "پروناتور ترس", "Pronator teres", "Pronator teres", MuscleGroup.FOREARMS, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 40),
        muscle("supinator", "forearm", "سوپیناتور", "Supinator", "Supinator", MuscleGroup.FOREARMS, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 50),
        muscle("rectus_abdominis", "abdominal_wall", "راست شکمی", "Rectus abdominis", "Rectus abdominis", MuscleGroup.RECTUS_ABDOMINIS, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("external_oblique", "abdominal_wall", "مورب خارجی شکم", "External oblique", "Obliquus externus abdominis", MuscleGroup.OBLIQUES, setOf(MuscleHierarchyView.FRONT), 20),
        muscle("internal_oblique", "abdominal_wall", "مورب داخلی شکم", "Internal oblique", "Obliquus internus abdominis", MuscleGroup.OBLIQUES, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 30),
        muscle("transversus_abdominis", "abdominal_wall", "عرضی شکم", "Transversus abdominis", "Transversus abdominis", MuscleGroup.CORE, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 40),
        muscle("pelvic_floor", "deep_core", "کف لگن", "Pelvic floor", "Diaphragma pelvis", MuscleGroup.CORE, setOf(MuscleHierarchyView.DEEP), 10),
        muscle("gluteus_maximus", "gluteal", "باسن بزرگ", "Gluteus maximus", "Gluteus maximus", MuscleGroup.GLUTES, setOf(MuscleHierarchyView.BACK), 10),
        muscle("gluteus_medius", "gluteal", "باسن میانی", "Gluteus medius", "Gluteus medius", MuscleGroup.GLUTE_MEDIUS, setOf(MuscleHierarchyView.BACK), 20),
        muscle("gluteus_minimus", "gluteal", "باسن کوچک", "Gluteus minimus", "Gluteus minimus", MuscleGroup.GLUTE_MEDIUS, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 30),
        muscle("iliopsoas", "hip_flexors", "ایلیوپسواس", "Iliopsoas", "Iliopsoas", MuscleGroup.HIP_FLEXORS, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 10),
        muscle("tensor_fasciae_latae", "hip_flexors", "کشنده نیام پهن", "Tensor fasciae latae", "Tensor fasciae latae", MuscleGroup.HIP_FLEXORS, setOf(MuscleHierarchyView.FRONT), 20),
        muscle("adductor_longus", "hip_adductors", "نزدیک‌کننده بلند", "Adductor longus", "Adductor longus", MuscleGroup.ADDUCTORS, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("adductor_brevis", "hip_adductors", "نزدیک‌کننده کوتاه", "Adductor brevis", "Adductor brevis", MuscleGroup.ADDUCTORS, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 20),
        muscle("adductor_magnus", "hip_adductors", "نزدیک‌کننده بزرگ", "Adductor magnus", "Adductor magnus", MuscleGroup.ADDUCTORS, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 30),
        muscle("gracilis", "hip_adductors", "نازک", "Gracilis", "Gracilis", MuscleGroup.ADDUCTORS, setOf(MuscleHierarchyView.FRONT), 40),
        muscle("pectineus", "hip_adductors", "شانه‌ای", "Pectineus", "Pectineus", MuscleGroup.ADDUCTORS, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 50),
        muscle("rectus_femoris", "quadriceps", "راست رانی", "Rectus femoris", "Rectus femoris", MuscleGroup.QUADRICEPS, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("vastus_lateralis", "quadriceps", "پهن خارجی", "Vastus lateralis", "Vastus lateralis", MuscleGroup.QUADRICEPS, setOf(MuscleHierarchyView.FRONT), 20),
        muscle("vastus_medialis", "quadriceps", "پهن داخلی", "Vastus medialis", "Vastus medialis", MuscleGroup.QUADRICEPS, setOf(MuscleHierarchyView.FRONT), 30),
        muscle("vastus_intermedius", "quadriceps", "پهن میانی", "Vastus intermedius", "Vastus intermedius", MuscleGroup.QUADRICEPS, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 40),
        muscle("biceps_femoris_long_head", "hamstrings", "دوسر رانی؛ سر بلند", "Biceps femoris, long head", "Biceps femoris long head", MuscleGroup.HAMSTRINGS, setOf(MuscleHierarchyView.BACK), 10),
        muscle("biceps_femoris_short_head", "hamstrings", "دوسر رانی؛ سر کوتاه", "Biceps femoris, short head", "Biceps femoris short head", MuscleGroup.HAMSTRINGS, setOf(MuscleHierarchyView.BACK), 20),
        muscle("semitendinosus", "hamstrings", "نیمه‌تاندونی", "Semitendinosus", "Semitendinosus", MuscleGroup.HAMSTRINGS, setOf(MuscleHierarchyView.BACK), 30),
        muscle("semimembranosus", "hamstrings", "نیمه‌غشایی", "Semimembranosus", "Semimembranosus", MuscleGroup.HAMSTRINGS, setOf(MuscleHierarchyView.BACK), 40),
        muscle("sartorius", "other_thigh", "دوخت‌دوز", "Sartorius", "Sartorius", MuscleGroup.QUADRICEPS, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("gastrocnemius_medial", "calf", "دوقلو؛ سر داخلی", "Gastrocnemius, medial head", "Gastrocnemius medial head", MuscleGroup.CALVES, setOf(MuscleHierarchyView.BACK), 10),
        muscle("gastrocnemius_lateral", "calf", "دوقلو؛ سر خارجی", "Gastrocnemius, lateral head", "Gastrocnemius lateral head", MuscleGroup.CALVES, setOf(MuscleHierarchyView.BACK), 20),
        muscle("soleus", "calf", "نعلی", "Soleus", "Soleus", MuscleGroup.SOLEUS, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 30),
        muscle("plantaris", "calf", "پلانتاریس", "Plantaris", "Plantaris", MuscleGroup.CALVES, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 40),
        muscle("tibialis_anterior", "anterior_lower_leg", "درشت‌نی قدامی", "Tibialis anterior", "Tibialis anterior", MuscleGroup.TIBIALIS_ANTERIOR, setOf(MuscleHierarchyView.FRONT), 10),
        muscle("tibialis_posterior", "lateral_deep_lower_leg", "درشت‌نی خلفی", "Tibialis posterior", "Tibialis posterior", MuscleGroup.CALVES, setOf(MuscleHierarchyView.BACK, MuscleHierarchyView.DEEP), 10),
        muscle("fibularis_longus", "lateral_deep_lower_leg", "نازک‌نی بلند", "Fibularis longus", "Fibularis longus", MuscleGroup.CALVES, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 20),
        muscle("fibularis_brevis", "lateral_deep_lower_leg", "نازک‌نی کوتاه", "Fibularis brevis", "Fibularis brevis", MuscleGroup.CALVES, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 30),
        muscle("extensor_digitorum_longus", "anterior_lower_leg", "بازکننده بلند انگشتان", "Extensor digitorum longus", "Extensor digitorum longus", MuscleGroup.TIBIALIS_ANTERIOR, setOf(MuscleHierarchyView.FRONT, MuscleHierarchyView.DEEP), 20),
    )

    /**
     * A custom getter with no backing field, so each access filters and sorts `all` again and
     * returns a new list. All regions have distinct orders (10 to 90), so the sort alone fixes
     * their sequence.
     */
    val regions: List<MuscleHierarchyNode>
        get() = all.filter { it.level == MuscleHierarchyLevel.REGION }.sortedBy { it.order }
    /**
     * Subregion orders restart under each region, so many ties occur, for example
     * neck_superficial, deltoids and pectoral_group all have 10. sortedBy is stable, so tied nodes
     * keep their order in `all`. The result groups subregions by their rank within a parent, not
     * by their parent.
     */
    val subregions: List<MuscleHierarchyNode>
        get() = all.filter { it.level == MuscleHierarchyLevel.SUBREGION }.sortedBy { it.order }
    /**
     * The same tie rule applies across the whole body. The result begins with every order-10
     * muscle, in list order: sternocleidomastoid, scalenes, anterior_deltoid, supraspinatus and so
     * on. Only then come the order-20 muscles. Callers that need muscles grouped by parent should
     * use childrenOf instead.
     */
    val muscles: List<MuscleHierarchyNode>
        get() = all.filter { it.level == MuscleHierarchyLevel.MUSCLE }.sortedBy { it.order }

    /**
     * Scans `all` linearly and returns the first node whose stableId matches. An unknown id makes
     * `first` throw NoSuchElementException rather than return null. If two nodes ever shared an
     * id, the one declared earlier would be returned.
     */
    fun find(stableId: String): MuscleHierarchyNode = all.first { it.stableId == stableId }

    /**
     * Works for any level of parent, and an id with no children, such as a muscle id or an unknown
     * string, gives an empty list. Example: "shoulder_girdle" gives deltoids (10), rotator_cuff
     * (20) and scapular_stabilisers (30), while "deep_core" gives only pelvic_floor.
     */
    fun childrenOf(parentId: String): List<MuscleHierarchyNode> =
        all.filter { it.parentId == parentId }.sortedBy { it.order }

    /**
     * Filters the order-sorted `muscles` list, so ties across subregions keep their list order.
     * Example: CALVES gives gastrocnemius_medial (10), tibialis_posterior (10),
     * gastrocnemius_lateral (20), fibularis_longus (20), fibularis_brevis (30) and plantaris (40).
     * Soleus is left out because it is tagged SOLEUS, not CALVES. A group with no tagged muscle
     * gives an empty list.
     */
    fun musclesForBroadGroup(group: MuscleGroup): List<MuscleHierarchyNode> =
        muscles.filter { it.broadGroup == group }

    /**
     * Returns the parent's direct children first, then each child's own descendants in sibling
     * order. With the current two levels below a region, this reads as all subregions followed by
     * their muscles. Example: "hips" gives gluteal, hip_flexors and hip_adductors, then the 3
     * gluteal muscles, the 2 hip flexors and the 5 adductors, for 13 nodes. The recursion stops at
     * muscles because no node names a muscle as its parent. It relies on parent links never
     * forming a cycle.
     */
    fun descendantsOf(parentId: String): List<MuscleHierarchyNode> {
        // Each call goes through childrenOf, which scans all of `all`, so the whole list is
        // scanned once for every node visited.
        val children = childrenOf(parentId)
        // The children are listed before the flatMap of their subtrees, so deeper nodes never
        // appear ahead of their own parent.
        return children + children.flatMap { descendantsOf(it.stableId) }
    }
}
