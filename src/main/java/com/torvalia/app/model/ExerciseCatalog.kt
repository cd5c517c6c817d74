/*
 * Builds a fixed, in-memory catalog with three tables keyed by exercise type: camera and
 * movement-tracking definitions, weighted training credits per muscle group, and muscle target
 * roles. Each table is a read-only map filled once, when the object is first initialized. Private
 * factory helpers build every entry and fill in calibration and orientation defaults when an entry
 * does not pass them. Public queries filter ExerciseType.entries against these maps. A definition
 * lookup fails loudly for a type with no entry, while credit and target lookups fall back to empty
 * lists. Initializers run top to bottom, so the shared joint lists must stay above the maps that
 * read them.
 */
package com.torvalia.app.model

import com.torvalia.app.model.ExerciseType.*
import com.torvalia.app.model.PoseJoint.*

object ExerciseCatalog {
    // The working-side arm chain, in shoulder, elbow, wrist order, all on the left. The same list
    // is the required-joint base of most side-view arm exercises. It is also the joint set of
    // several metrics, such as "Elbow angle" in CHEST_PRESS, PUSH_UP and BICEP_CURL, so editing
    // its contents or order changes every one of those entries at once. It must stay declared
    // above definitions, because object properties are initialized in textual order and
    // definitions reads this list while it is being built.
    private val sameSideArm = listOf(LEFT_SHOULDER, LEFT_ELBOW, LEFT_WRIST)
    // The working-side leg chain: hip, knee and ankle on the left. It is used alone as the joints
    // of WALL_SIT's "Knee angle" and CRUNCH's "Knee position" metrics. With a shoulder, nose, heel
    // or toe added, it forms the required joints of STEP_UP, SIT_UP, WALL_SIT, GLUTE_BRIDGE,
    // HIP_THRUST and CRUNCH. It has no right-side joint, so defaultCalibration would rate a list
    // built only from it as SINGLE_SIDE. Each of those six entries passes singleSideCalibration
    // explicitly anyway.
    private val sameSideLeg = listOf(LEFT_HIP, LEFT_KNEE, LEFT_ANKLE)
    // Both arms, paired left and right joint by joint. LATERAL_RAISE, FRONT_RAISE,
    // MOUNTAIN_CLIMBER and BURPEE build their joint lists from it. LATERAL_RAISE and FRONT_RAISE
    // also reuse it unchanged as the joints of their "Elbow control" and "Elbow extension"
    // metrics. It contains RIGHT_ joints, so an entry relying on defaultCalibration is judged
    // BILATERAL; of these four, only BURPEE relies on that default. MOUNTAIN_CLIMBER lists these
    // right-side joints but passes singleSideCalibration, so it stays SINGLE_SIDE.
    private val bilateralUpper = listOf(
        LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_ELBOW, RIGHT_ELBOW, LEFT_WRIST, RIGHT_WRIST,
    )
    // Both legs, paired left and right from hip to ankle. Squats, hinges, lunges, deadlifts,
    // MOUNTAIN_CLIMBER and BURPEE concatenate extra joints onto it. SQUAT and SUMO_SQUAT also use
    // it as the joints of their knee metrics. The extras added in this file do not repeat any of
    // these six joints. If one ever did, definition() would still apply distinct(), so the
    // repeated joint would appear once, at its first position.
    private val bilateralLower = listOf(
        LEFT_HIP, RIGHT_HIP, LEFT_KNEE, RIGHT_KNEE, LEFT_ANKLE, RIGHT_ANKLE,
    )

    // This is a getter with no backing field, so every read walks ExerciseType.entries in
    // declaration order and builds a new list of the entries whose definition is LIVE_COUNTING. It
    // calls definition() for every enum constant. One constant without a definitions entry
    // therefore makes this whole property throw IllegalStateException rather than skipping that
    // constant. Among the entries shown, BURPEE and every manualDefinition entry are left out.
    val liveExercises: List<ExerciseType>
        get() = ExerciseType.entries.filter { definition(it).availability == ExerciseAvailability.LIVE_COUNTING }

    // This is the mirror of liveExercises: it keeps the entries marked MANUAL_LOGGING, in enum
    // order. That means BURPEE, which is built with the full definition helper, plus LEG_PRESS,
    // LEG_EXTENSION, LEG_CURL, LAT_PULLDOWN, SEATED_CABLE_ROW, HANGING_KNEE_RAISE and CUSTOM. Both
    // filters compare against one exact availability value. An entry with any other
    // ExerciseAvailability value would land in neither list. It throws in the same way when an
    // enum constant has no definition.
    val manualExercises: List<ExerciseType>
        get() = ExerciseType.entries.filter { definition(it).availability == ExerciseAvailability.MANUAL_LOGGING }

    // Returns a non-null definition or throws IllegalStateException through error(), with the
    // type's stableId in the message. Callers never see null. The private definition overload
    // shares this name but takes a different parameter list. Kotlin resolves between them by
    // arguments, so a call with a single ExerciseType always reaches this lookup.
    fun definition(exercise: ExerciseType): ExerciseDefinition = definitions[exercise]
        ?: error("No movement data for ${exercise.stableId}")

    // Never throws. orEmpty turns a missing key into an empty list. JUMPING_JACK, HIGH_KNEES,
    // MOUNTAIN_CLIMBER, PLANK_HOLD, WALL_SIT, BURPEE and CUSTOM have no credits entry, so each of
    // them returns an empty list here. All of them except CUSTOM still return muscles from
    // exerciseTargets. The list keeps the order written in contributions(...) and is not sorted by
    // weight; DIPS, for example, yields CHEST 0.75 before TRICEPS 1.0.
    fun trainingCredits(exercise: ExerciseType): List<TrainingCredit> =
        trainingCreditsByExercise[exercise].orEmpty()

    // Returns the muscle and role pairs for an exercise, or an empty list when the type has no
    // key. Of the types defined in this catalog, only CUSTOM lacks a targets entry, so it alone
    // returns an empty list here. One exercise can hold several PRIMARY muscles: SUMO_SQUAT marks
    // both QUADRICEPS and GLUTES as PRIMARY. Order follows the targets(...) call.
    fun exerciseTargets(exercise: ExerciseType): List<ExerciseTarget> =
        exerciseTargetsByExercise[exercise].orEmpty()

    // Scans every enum entry and keeps those whose target list names the muscle in any role:
    // PRIMARY, SECONDARY or STABILIZER. It reads only the targets table. Training credits play no
    // part, and definition() is never called, so this query cannot throw for a type without a
    // definition. Example: GLUTE_MEDIUS returns SQUAT, REVERSE_LUNGE and STEP_UP in enum order,
    // all as STABILIZER, although none of them credits GLUTE_MEDIUS. A muscle that appears in no
    // target list returns an empty list.
    fun exercisesForMuscle(muscle: MuscleGroup): List<ExerciseType> =
        ExerciseType.entries.filter { exercise ->
            exerciseTargets(exercise).any { it.muscle == muscle }
        }

    // Built once, at object initialization, with one definition call per exercise. With mapOf, a
    // repeated key silently keeps the later pair, so adding an existing type a second time
    // replaces the first entry without an error. Positional arguments run: category, availability,
    // view, joints, metrics, repetition pattern, cues, then an optional calibration and
    // orientation. When a calibration is passed, its scope comes from the helper called, not from
    // the joints. HIP_HINGE and DEADLIFT, for instance, list RIGHT_ joints but are SINGLE_SIDE.
    // Metric joint lists are stored as written, not merged into the required joints.
    private val definitions: Map<ExerciseType, ExerciseDefinition> = mapOf(
        SQUAT to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.FRONT_OR_45,
            bilateralLower + listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX),
            listOf(
            metric("Knee tracking", bilateralLower, "Knees over toes"),
            metric("Foot contact", listOf(LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Heel and toe stability"),
            metric("Stance and toe angle", listOf(LEFT_ANKLE, RIGHT_ANKLE, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Foot setup"),
            metric("Hip and pelvis symmetry", listOf(LEFT_HIP, RIGHT_HIP), "Left/right control"),
            metric("Hip angle and drop", listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HIP, RIGHT_HIP), "Depth and pelvic control"),
            metric("Tempo and control", listOf(LEFT_HIP, RIGHT_HIP), "Controlled descent and return"),
            metric("Bar position and load", emptyList(), "User setup and load check"),
            ),
            "Stand → depth → stand",
            listOf("Keep knees tracking over the toes", "Keep the whole foot stable on the floor", "Use a bar position and load you can control"),
            bilateralCalibration(
                CameraFraming.FULL_BODY,
                0.46f,
                "Use a front or gentle 45 degree view for knee and foot alignment.",
                "Keep both shoulders, hips, knees, ankles, heels, and toes visible.",
                "If using a barbell, place it across the upper back rather than the neck and keep it level.",
                "Enter the actual load after the set and use only a weight you can control through the full range.",
            ),
        ),
        SUMO_SQUAT to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.FRONT_OR_45,
            bilateralLower + listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX),
            listOf(
                metric("Wide-stance alignment", bilateralLower, "Knees and hips over the feet"),
                metric("Knee tracking", bilateralLower, "Knees over toes"),
                metric("Foot pressure", listOf(LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Stable heel and toe contact"),
                metric("Hip symmetry", listOf(LEFT_HIP, RIGHT_HIP), "Equal left/right control"),
                metric("Pelvis and depth", listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HIP, RIGHT_HIP), "Controlled depth"),
                metric("Tempo consistency", listOf(LEFT_HIP, RIGHT_HIP), "Repeatable descent and return"),
            ),
            "Wide stance → depth → wide stance",
            listOf(
                "Keep the knees tracking over the toes",
                "Press evenly through the whole foot",
                "Turn the toes out only as far as you can keep the knees aligned",
                "Use the same controlled depth each repetition",
            ),
            bilateralCalibration(
                CameraFraming.FULL_BODY,
                0.46f,
                "Use a front or gentle 45 degree view for wide-stance alignment.",
                "Keep both shoulders, hips, knees, ankles, heels, and toes visible.",
                "Use a wide stance that you can control without forcing the knees or hips.",
                "Turn both toes out comfortably and keep the knee direction consistent with the toe direction.",
            ),
        ),
        HIP_HINGE to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            bilateralLower + listOf(NOSE, LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_WRIST, RIGHT_WRIST, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX),
            listOf(
                metric("Back rounding", listOf(NOSE, LEFT_SHOULDER, LEFT_HIP), "Neutral spine proxy"),
                metric("Neck position", listOf(NOSE, LEFT_SHOULDER, RIGHT_SHOULDER), "Head and neck alignment"),
                metric("Hip shift", listOf(LEFT_HIP, RIGHT_HIP, LEFT_ANKLE, RIGHT_ANKLE), "Centered hips"),
                metric("Knee tracking", listOf(LEFT_KNEE, RIGHT_KNEE, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Knees over feet"),
                metric("Weight path", listOf(LEFT_WRIST, RIGHT_WRIST, LEFT_ANKLE, RIGHT_ANKLE), "Weight close to the body"),
                metric("Left/right balance", listOf(LEFT_HIP, RIGHT_HIP, LEFT_KNEE, RIGHT_KNEE), "Symmetry and balance"),
                metric("Tempo and control", listOf(LEFT_HIP, RIGHT_HIP), "Controlled hinge and return"),
            ),
            "Tall → hinge → tall",
            listOf(
                "Hinge at the hips", "Use a side or gentle 45 degree view", "Keep the back and neck long",
                "Push the hips back without shifting sideways", "Keep knees over the toes and the weight close",
                "Return tall with both sides balanced",
            ),
            singleSideCalibration(
                CameraFraming.FULL_BODY, 0.46f,
                "Use a side or gentle 45 degree view so the back, neck, hips, knees, and weight path are visible.",
                "Keep the working-side shoulder, hip, knee, ankle, toe, wrist, and nose visible; the far side may be hidden.",
                "Use a load you can control; the camera cannot measure the actual weight.",
            ),
        ),
        GOOD_MORNING to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            bilateralLower + listOf(NOSE, LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_WRIST, RIGHT_WRIST, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX),
            listOf(
                metric("Spine neutrality", listOf(NOSE, LEFT_SHOULDER, LEFT_HIP), "Neutral spine proxy"),
                metric("Lumbar extension", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE), "Controlled top position"),
                metric("Hip versus knee movement", listOf(LEFT_HIP, LEFT_KNEE, LEFT_ANKLE), "Hinge contribution"),
                metric("Knee alignment", listOf(LEFT_KNEE, RIGHT_KNEE, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Knees over feet"),
                metric("Neck position", listOf(NOSE, LEFT_SHOULDER, RIGHT_SHOULDER), "Head and neck alignment"),
                metric("Working-side control", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE, LEFT_ANKLE), "Repeatable hinge"),
                metric("Range control", listOf(LEFT_HIP, RIGHT_HIP), "Repeatable hinge depth"),
            ),
            "Tall → hinge → tall",
            listOf(
                "Keep the spine long", "Use a side or gentle 45 degree view", "Move from the hips with only a soft knee bend",
                "Keep the neck long and the visible working side controlled",
                "Use a repeatable range without arching the lower back",
            ),
            singleSideCalibration(
                CameraFraming.FULL_BODY, 0.46f,
                "Use a side or gentle 45 degree view so the spine, neck, hips, knees, and feet are visible.",
                "Keep the working-side shoulder, hip, knee, ankle, toe, wrist, and nose visible; the far side may be hidden.",
                "Keep the hands or bar close to the body and do not force the range.",
                "Use a load you can control; the camera cannot measure actual lumbar load or spine forces.",
            ),
        ),
        REVERSE_LUNGE to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.FRONT_OR_45,
            bilateralLower + listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX),
            listOf(
                metric("Lead-knee angle", listOf(LEFT_HIP, LEFT_KNEE, LEFT_ANKLE), "Depth"),
                metric("Rear-leg angle", listOf(RIGHT_HIP, RIGHT_KNEE, RIGHT_ANKLE), "Step-back control"),
                metric("Hip level", listOf(LEFT_HIP, RIGHT_HIP), "Balance"),
                metric("Knee-to-toe path", listOf(LEFT_KNEE, RIGHT_KNEE, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Front-knee alignment"),
                metric("Foot stability", listOf(LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Whole-foot control"),
            ),
            "Stand → step back → lower → return",
            listOf("Track the front knee over the toes", "Keep hips level and torso tall", "Keep the front foot stable", "Alternate sides intentionally"),
            bilateralCalibration(
                CameraFraming.FULL_BODY, 0.46f,
                "Use a front or gentle 45 degree view.",
                "Keep both hips, knees, ankles, heels, toes, and shoulders visible.",
                "Leave enough floor space behind you for a controlled step back.",
            ),
        ),
        STEP_UP to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            listOf(LEFT_SHOULDER) + sameSideLeg + listOf(LEFT_HEEL, LEFT_FOOT_INDEX),
            listOf(
                metric("Lead-knee angle", listOf(LEFT_HIP, LEFT_KNEE, LEFT_ANKLE), "Drive phase"),
                metric("Hip height", listOf(LEFT_SHOULDER, LEFT_HIP), "Step elevation"),
                metric("Knee-to-toe path", listOf(LEFT_KNEE, LEFT_FOOT_INDEX), "Knee alignment"),
                metric("Foot contact", listOf(LEFT_HEEL, LEFT_FOOT_INDEX), "Platform reference"),
            ),
            "Floor → platform → tall → floor",
            listOf("Use a stable platform", "Place the whole working foot on the step", "Drive through the working leg", "Keep the knee aligned", "Control the descent"),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.44f,
                "Place the phone at hip height in a side view.",
                "Keep the working shoulder, hip, knee, ankle, heel, and toe visible.",
                "Use a stable, fully visible platform and leave floor space for the step-down.",
            ),
            CameraOrientation.PORTRAIT,
        ),
        CHEST_PRESS to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            sameSideArm + listOf(LEFT_HIP),
            listOf(
                metric("Elbow angle", sameSideArm, "Press extension"),
                metric("Wrist reach", listOf(LEFT_SHOULDER, LEFT_WRIST, LEFT_HIP), "Press range"),
                metric("Elbow path", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW), "Chest-level alignment"),
                metric("Wrist height", listOf(LEFT_SHOULDER, LEFT_WRIST), "Hand position"),
                metric("Torso tilt", listOf(LEFT_SHOULDER, LEFT_HIP), "No rocking"),
            ),
            "Chest position → full press → return",
            listOf("Use a stable seated or standing base", "Keep wrists at chest height", "Keep elbows on a controlled chest-level path", "Finish the press without rocking", "Return smoothly"),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.24f,
                "Place the phone beside you at chest height.",
                "Keep the working shoulder, elbow, wrist, and hip visible.",
                "Use a stable machine, bench, or stance and leave the full press path in frame.",
            ),
        ),
        PUSH_UP to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            sameSideArm + listOf(LEFT_HIP, LEFT_ANKLE),
            listOf(
                metric("Elbow angle", sameSideArm, "Lower and lockout"),
                metric("Body-line angle", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_ANKLE), "Plank alignment"),
                metric("Wrist stack", listOf(LEFT_SHOULDER, LEFT_WRIST), "Hands close to shoulder projection"),
            ),
            "Locked-out plank → lower → lockout",
            listOf("Keep a straight plank", "Keep wrists under the shoulders", "Lower with control", "Finish the lockout"),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.42f,
                "Place the phone low at a side view.",
                "Keep shoulder, elbow, wrist, hip, and ankle visible.",
                "Leave enough room to see the hand position and the full body line during the whole rep.",
            ),
        ),
        INCLINE_PUSH_UP to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            sameSideArm + listOf(LEFT_HIP, LEFT_ANKLE),
            listOf(
                metric("Elbow angle", sameSideArm, "Lower and lockout"),
                metric("Body-line angle", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_ANKLE), "Incline alignment"),
                metric("Wrist stack", listOf(LEFT_SHOULDER, LEFT_WRIST), "Hands close to shoulder projection"),
                metric("Support height", listOf(LEFT_WRIST, LEFT_ANKLE), "Raised hand support proxy"),
            ),
            "Inclined plank → lower → lockout",
            listOf("Use a stable raised surface", "Keep the hands clearly above the feet", "Keep wrists under the shoulders", "Keep a straight body line", "Finish the lockout"),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.42f,
                "Place the phone low at a side view.",
                "Keep shoulder, elbow, wrist, hip, and ankle visible.",
                "Leave enough room to see the hand position and the full body line during the whole rep.",
                "Use a stable raised surface and keep the wrist-to-ankle height difference visible in profile.",
            ),
        ),
        SHOULDER_PRESS to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.FRONT_OR_45,
            sameSideArm + listOf(LEFT_HIP),
            listOf(
                metric("Elbow angle", sameSideArm, "Overhead lockout"),
                metric("Wrist lift", listOf(LEFT_SHOULDER, LEFT_WRIST, LEFT_HIP), "Hands overhead"),
                metric("Torso tilt", listOf(LEFT_SHOULDER, LEFT_HIP), "No lean"),
                metric("Wrist stack", listOf(LEFT_SHOULDER, LEFT_WRIST), "Wrist over shoulder"),
                metric("Arm symmetry", listOf(LEFT_ELBOW, RIGHT_ELBOW, LEFT_WRIST, RIGHT_WRIST), "Both arms move evenly"),
            ),
            "Shoulder level → overhead → shoulder level",
            listOf("Keep ribs stacked", "Keep wrists over the shoulders", "Press both arms evenly", "Finish the lockout"),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.28f,
                "Face the phone or stand at a gentle 45 degree angle.",
                "Keep both shoulders, elbows, wrists, and hips visible.",
                "Leave headroom above the highest wrist and enough width to compare both arms.",
            ),
        ),
        BICEP_CURL to definition(
            ExerciseCategory.PULL, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            sameSideArm + listOf(LEFT_HIP),
            listOf(
                metric("Elbow angle", sameSideArm, "Curl range"),
                metric("Upper-arm drift", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW), "Keep elbow near ribs"),
                metric("Torso tilt", listOf(LEFT_SHOULDER, LEFT_HIP), "Avoid swinging"),
                metric("Arm symmetry", listOf(LEFT_ELBOW, RIGHT_ELBOW, LEFT_SHOULDER, RIGHT_SHOULDER), "Curl both arms evenly"),
            ),
            "Arm long → curl → arm long",
            listOf("Keep elbow close", "Curl both arms evenly", "Avoid torso swing", "Lower with control"),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.24f,
                "Use a side or gentle 45 degree view.",
                "Keep the working shoulder, elbow, wrist, and hip visible.",
                "When curling with both arms, keep both sides visible so the camera can compare them.",
                "Leave enough room to see the elbow open and the hand return without cutting off the wrist.",
            ),
        ),
        LATERAL_RAISE to definition(
            ExerciseCategory.PULL, ExerciseAvailability.LIVE_COUNTING, CameraView.FRONT_OR_45,
            bilateralUpper + listOf(LEFT_HIP, RIGHT_HIP),
            listOf(
                metric("Arm elevation", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW, LEFT_WRIST, RIGHT_HIP, RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST), "Bilateral shoulder-height range"),
                metric("Wrist lift", listOf(LEFT_SHOULDER, LEFT_WRIST, RIGHT_SHOULDER, RIGHT_WRIST), "Raise to shoulder height"),
                metric("Elbow control", bilateralUpper, "Keep elbows open"),
                metric("Arm symmetry", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW, LEFT_WRIST, RIGHT_HIP, RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST), "Match left and right"),
            ),
            "Arms down → shoulder height → arms down",
            listOf("Lead with the elbows", "Keep elbows open", "Match both arms", "Stop near shoulder height"),
            bilateralCalibration(
                CameraFraming.UPPER_BODY, 0.30f,
                "Face the phone or stand at a gentle 45 degree angle.",
                "Keep both shoulders, elbows, wrists, and hips visible.",
                "Leave headroom and width for both wrists, and keep the camera level.",
            ),
        ),
        JUMPING_JACK to definition(
            ExerciseCategory.CONDITIONING, ExerciseAvailability.LIVE_COUNTING, CameraView.FRONT,
            listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_WRIST, RIGHT_WRIST, LEFT_HIP, RIGHT_HIP, LEFT_ANKLE, RIGHT_ANKLE),
            listOf(
                metric("Arm opening", listOf(LEFT_SHOULDER, LEFT_WRIST, RIGHT_SHOULDER, RIGHT_WRIST), "Both wrists overhead"),
                metric("Foot opening", listOf(LEFT_ANKLE, RIGHT_ANKLE, LEFT_SHOULDER, RIGHT_SHOULDER), "Ankles wider than shoulders"),
                metric("Arm/foot timing", listOf(LEFT_WRIST, RIGHT_WRIST, LEFT_ANKLE, RIGHT_ANKLE), "Open together"),
                metric("Torso and landing", listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HIP, RIGHT_HIP), "Stay tall and land softly"),
            ),
            "Closed → open → closed",
            listOf("Lift both arms", "Open both feet", "Move arms and feet together", "Land softly and stay tall"),
            bilateralCalibration(
                CameraFraming.FULL_BODY, 0.50f,
                "Face the phone and leave space above the hands.",
                "Keep both shoulders, wrists, hips, and ankles visible.",
                "Keep the camera level and leave floor space for the landing.",
            ),
        ),
        HIGH_KNEES to definition(
            ExerciseCategory.CONDITIONING, ExerciseAvailability.LIVE_COUNTING, CameraView.FRONT_OR_45,
            listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HIP, RIGHT_HIP, LEFT_KNEE, RIGHT_KNEE, LEFT_ANKLE, RIGHT_ANKLE),
            listOf(
                metric("Left/right knee drive", listOf(LEFT_SHOULDER, LEFT_KNEE, LEFT_ANKLE, RIGHT_SHOULDER, RIGHT_KNEE, RIGHT_ANKLE), "Alternating height"),
                metric("Torso angle", listOf(LEFT_SHOULDER, LEFT_HIP, RIGHT_SHOULDER, RIGHT_HIP), "Upright control"),
            ),
            "Stand tall → one knee high → reset → alternate",
            listOf("Stay tall", "Lift one knee at a time", "Land softly and keep control"),
            bilateralCalibration(
                CameraFraming.FULL_BODY, 0.48f,
                "Face the phone or use a gentle 45 degree view.",
                "Keep both shoulders, hips, knees, and ankles visible.",
            ),
        ),
        MOUNTAIN_CLIMBER to definition(
            ExerciseCategory.CONDITIONING, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            bilateralUpper + bilateralLower,
            listOf(
                metric("Body-line angle", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_ANKLE), "Plank alignment"),
                metric("Left/right knee drive", listOf(LEFT_HIP, LEFT_KNEE, RIGHT_HIP, RIGHT_KNEE), "Alternating knee travel"),
                metric("Torso angle", listOf(LEFT_SHOULDER, LEFT_HIP, RIGHT_SHOULDER, RIGHT_HIP), "Hip and trunk stability"),
                metric("Knee return", listOf(LEFT_KNEE, LEFT_ANKLE, RIGHT_KNEE, RIGHT_ANKLE), "Reset before the next side"),
                metric("Wrist support", listOf(LEFT_WRIST, RIGHT_WRIST), "Starting position"),
            ),
            "Plank → one knee drives toward the chest → full return → alternate",
            listOf("Keep shoulders over wrists", "Drive one knee at a time", "Return fully before switching"),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.46f,
                "Use a side or gentle 45 degree view close to floor level.",
                "Keep the near shoulder, wrist, hip, knee, and ankle visible; the far side may be hidden.",
            ),
        ),
        SIT_UP to definition(
            ExerciseCategory.CORE, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            listOf(NOSE, LEFT_SHOULDER) + sameSideLeg,
            listOf(
                metric("Torso angle", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE), "Curl range"),
                metric("Knee position", listOf(LEFT_HIP, LEFT_KNEE, LEFT_ANKLE), "Comfortable bend"),
                metric("Neck position", listOf(NOSE, LEFT_SHOULDER, LEFT_HIP), "No neck pull"),
                metric("Shoulder return", listOf(LEFT_SHOULDER, LEFT_HIP), "Full floor reset"),
            ),
            "Knees bent on the floor → curl the torso toward the knees → shoulders return fully to the floor",
            listOf("Keep the knees comfortably bent", "Move from the torso without pulling the neck", "Return the shoulders fully and keep the feet stable"),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.44f,
                "Place the phone at hip height in a side view.",
                "Keep the nose, near shoulder, hip, knee, and ankle visible from the floor; the far side may be hidden.",
            ),
        ),
        PLANK_HOLD to definition(
            ExerciseCategory.CORE, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            listOf(NOSE, LEFT_SHOULDER, LEFT_WRIST, LEFT_HIP, LEFT_ANKLE),
            listOf(
                metric("Body-line angle", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_ANKLE), "Straight body"),
                metric("Hip stability", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_ANKLE), "No hip sag or pike"),
                metric("Wrist stack", listOf(LEFT_SHOULDER, LEFT_WRIST), "Hands under shoulders"),
                metric("Neck position", listOf(NOSE, LEFT_SHOULDER, LEFT_HIP), "Neutral neck"),
                metric("Elapsed time", emptyList(), "Hold duration"),
            ),
            "Hands under shoulders → straight body line → steady breathing for the planned time",
            listOf("Keep shoulders, hips, and ankles aligned", "Keep wrists under shoulders and neck neutral", "Breathe steadily and stop before form breaks down"),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.44f,
                "Place the phone low in a side view.",
                "Keep the nose, near shoulder, wrist, hip, and ankle visible with the floor in frame; the far side may be hidden.",
            ),
        ),
        WALL_SIT to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            listOf(LEFT_SHOULDER) + sameSideLeg,
            listOf(
                metric("Knee angle", sameSideLeg, "Seated depth"),
                metric("Torso angle", listOf(LEFT_SHOULDER, LEFT_HIP), "Back position"),
                metric("Hold duration", emptyList(), "Isometric time"),
            ),
            "Stand → wall sit → hold 2 seconds",
            listOf("Keep knees around a right angle", "Keep your torso tall", "Hold only while controlled"),
            singleSideCalibration(CameraFraming.FULL_BODY, 0.44f, "Use a side view with a clear wall behind you.", "Keep shoulder, hip, knee, and ankle visible."),
        ),
        BURPEE to definition(
            ExerciseCategory.CONDITIONING, ExerciseAvailability.MANUAL_LOGGING, CameraView.SIDE_OR_45,
            bilateralUpper + bilateralLower,
            listOf(
                metric("Body height", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_ANKLE), "Floor/standing transition"),
                metric("Elbow angle", sameSideArm, "Floor press phase"),
                metric("Foot spread", listOf(LEFT_ANKLE, RIGHT_ANKLE), "Landing stance"),
            ),
            "Stand → floor → stand → jump",
            listOf("Use a clear floor area", "Control transitions", "Land softly"),
        ),
        CALF_RAISE to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE, LEFT_ANKLE, LEFT_HEEL, LEFT_FOOT_INDEX),
            listOf(
                metric("Knee extension", listOf(LEFT_HIP, LEFT_KNEE, LEFT_ANKLE), "Keep the working knee long"),
                metric("Ankle range", listOf(LEFT_KNEE, LEFT_ANKLE, LEFT_FOOT_INDEX), "Measure the rise through the ankle"),
                metric("Heel rise", listOf(LEFT_HEEL, LEFT_ANKLE, LEFT_FOOT_INDEX), "Compare the raised heel with the flat-foot start"),
                metric("Torso stability", listOf(LEFT_SHOULDER, LEFT_HIP), "Detect leaning or momentum"),
                metric("Return control", listOf(LEFT_HEEL, LEFT_FOOT_INDEX), "Confirm the heel returns to the start"),
            ),
            "Flat heel setup → rise through the toes → controlled heel return",
            listOf("Use support if needed", "Keep the knee long and torso still", "Reach a full heel rise", "Lower slowly to the start"),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.42f,
                "Place the phone at ankle-to-hip height for a side view.",
                "Keep shoulder, hip, knee, ankle, heel, and toe visible.",
            ),
            CameraOrientation.PORTRAIT,
        ),
        GLUTE_BRIDGE to definition(
            ExerciseCategory.CORE, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            listOf(LEFT_SHOULDER) + sameSideLeg + listOf(LEFT_HEEL, LEFT_FOOT_INDEX),
            listOf(
                metric("Hip extension", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE), "Reach a controlled top line"),
                metric("Hip lift", listOf(LEFT_SHOULDER, LEFT_HIP), "Normalize lift by torso length"),
                metric("Knee angle", listOf(LEFT_HIP, LEFT_KNEE, LEFT_ANKLE), "Keep a comfortable bend"),
                metric("Knee tracking", listOf(LEFT_KNEE, LEFT_ANKLE), "Keep the knee over the ankle"),
                metric("Return control", listOf(LEFT_HIP, LEFT_KNEE), "Lower the hips to the setup"),
            ),
            "Hips down → drive through the feet → pause at the top → controlled return",
            listOf("Place the feet so the knees stay comfortable", "Press evenly through the feet", "Lift until the shoulder-hip-knee line is controlled", "Lower slowly without letting the knees drift"),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.38f,
                "Place the phone low at a side view.",
                "Keep shoulder, hip, knee, ankle, heel, and toe visible.",
            ),
        ),
        DEADLIFT to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            bilateralLower + listOf(NOSE, LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_WRIST, RIGHT_WRIST, LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX),
            listOf(
                metric("Hinge range", listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HIP, RIGHT_HIP, LEFT_KNEE, RIGHT_KNEE), "Controlled hip range"),
                metric("Bar path", listOf(LEFT_WRIST, RIGHT_WRIST, LEFT_ANKLE, RIGHT_ANKLE), "Bar close to the legs"),
                metric("Hip and shoulder timing", listOf(LEFT_HIP, RIGHT_HIP, LEFT_SHOULDER, RIGHT_SHOULDER), "Avoid hips rising first"),
                metric("Shoulder over bar", listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_WRIST, RIGHT_WRIST), "Start position"),
                metric("Back position", listOf(NOSE, LEFT_SHOULDER, LEFT_HIP), "Neutral back proxy"),
                metric("Knee path", listOf(LEFT_KNEE, RIGHT_KNEE, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Knee alignment"),
                metric("Grip and stance", listOf(LEFT_WRIST, RIGHT_WRIST, LEFT_ANKLE, RIGHT_ANKLE), "Setup width"),
                metric("Foot pressure", listOf(LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Whole-foot stability"),
                metric("Lockout", listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HIP, RIGHT_HIP), "No hyperextension"),
                metric("Left/right symmetry", listOf(LEFT_HIP, RIGHT_HIP, LEFT_KNEE, RIGHT_KNEE), "Equal control"),
                metric("Tempo", listOf(LEFT_HIP, RIGHT_HIP, LEFT_WRIST, RIGHT_WRIST), "Controlled speed"),
            ),
            "Stable setup -> hinge with the load close -> stand tall -> controlled return",
            listOf(
                "Keep the load close",
                "Keep a neutral back and neck",
                "Start with shoulders over the bar",
                "Drive the floor away and keep hips and shoulders together",
                "Finish tall without leaning back",
                "Use the same setup and tempo on every repetition",
            ),
            singleSideCalibration(
                CameraFraming.FULL_BODY, 0.46f,
                "Use a side or gentle 45 degree view so the bar path and full body are visible.",
                "Keep the working-side shoulder, hip, knee, ankle, heel, toe, wrist, and nose visible; the far side may be hidden.",
                "Use a load and stance you can control; the camera cannot measure the actual bar weight.",
            ),
        ),
        ROMANIAN_DEADLIFT to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            bilateralLower + listOf(NOSE, LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_WRIST, RIGHT_WRIST, LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX),
            listOf(
                metric("Back rounding", listOf(NOSE, LEFT_SHOULDER, LEFT_HIP), "Neutral spine proxy"),
                metric("Bar or weight path", listOf(LEFT_WRIST, RIGHT_WRIST, LEFT_ANKLE, RIGHT_ANKLE), "Weight close to legs"),
                metric("Knee movement", listOf(LEFT_HIP, RIGHT_HIP, LEFT_KNEE, RIGHT_KNEE), "Small, consistent knee bend"),
                metric("Hip shift", listOf(LEFT_HIP, RIGHT_HIP, LEFT_ANKLE, RIGHT_ANKLE), "Centered hips"),
                metric("Hamstring range", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE), "Controlled hinge depth"),
                metric("Neck position", listOf(NOSE, LEFT_SHOULDER, RIGHT_SHOULDER), "Head and neck alignment"),
                metric("Foot pressure", listOf(LEFT_HEEL, RIGHT_HEEL, LEFT_FOOT_INDEX, RIGHT_FOOT_INDEX), "Whole-foot pressure"),
                metric("Symmetry and tempo", listOf(LEFT_HIP, RIGHT_HIP, LEFT_KNEE, RIGHT_KNEE), "Repeatable control"),
            ),
            "Tall -> hips back through hamstring range -> tall",
            listOf(
                "Keep the weight close",
                "Hinge at the hips with only a soft knee bend",
                "Stop when the hamstring range is controlled",
                "Keep the back and neck long",
                "Keep pressure through the whole foot",
                "Do not snap the knees or lean back at the top",
                "Return with both sides and a steady tempo",
            ),
            singleSideCalibration(
                CameraFraming.FULL_BODY, 0.46f,
                "Use a side or gentle 45 degree view so the hinge and weight path are visible.",
                "Keep the working-side shoulder, hip, knee, ankle, heel, toe, wrist, and nose visible; the far side may be hidden.",
                "Use a range and load you can control; a camera cannot measure hamstring force or spinal load.",
            ),
        ),
        LEG_PRESS to manualDefinition(ExerciseCategory.LEGS, "Lower -> press -> return", "Use a stable machine setup"),
        LEG_EXTENSION to manualDefinition(ExerciseCategory.LEGS, "Bend -> extend -> return", "Control the return"),
        LEG_CURL to manualDefinition(ExerciseCategory.LEGS, "Extend -> curl -> return", "Control the return"),
        HIP_THRUST to definition(
            ExerciseCategory.LEGS, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            listOf(LEFT_SHOULDER) + sameSideLeg + listOf(LEFT_HEEL, LEFT_FOOT_INDEX),
            listOf(
                metric("Hip lift", listOf(LEFT_SHOULDER, LEFT_HIP), "Normalize thrust height by torso length"),
                metric("Hip lockout", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE), "Reach extension without over-arching"),
                metric("Knee angle", listOf(LEFT_HIP, LEFT_KNEE, LEFT_ANKLE), "Keep the foot position consistent"),
                metric("Knee tracking", listOf(LEFT_KNEE, LEFT_ANKLE), "Keep the knee over the ankle"),
                metric("Foot pressure", listOf(LEFT_ANKLE, LEFT_HEEL, LEFT_FOOT_INDEX), "Press through the whole foot"),
                metric("Torso stability", listOf(LEFT_SHOULDER, LEFT_HIP), "Keep the ribs and back controlled"),
                metric("Tempo and return", listOf(LEFT_HIP, LEFT_KNEE), "Pause at the top and reset fully"),
            ),
            "Stable bottom -> drive hips up -> controlled lockout -> reset",
            listOf(
                "Use a stable bench or floor setup",
                "Press through the whole foot",
                "Tuck the ribs and squeeze the glutes at the top",
                "Reach hip extension without arching the low back",
                "Pause briefly, then lower and reset fully",
            ),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.38f,
                "Place the phone low at a side view.",
                "Keep shoulder, hip, knee, ankle, heel, and toe visible; include the bench edge if used.",
                "Use a stable bench and a load you can control; the camera cannot measure the actual weight or spinal load.",
            ),
        ),
        BENCH_PRESS to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            sameSideArm + listOf(LEFT_HIP, RIGHT_SHOULDER, RIGHT_WRIST),
            listOf(
                metric("Elbow angle and lockout", sameSideArm, "Chest depth and controlled press finish"),
                metric("Bar path proxy", listOf(LEFT_WRIST, RIGHT_WRIST, LEFT_SHOULDER, RIGHT_SHOULDER), "Use the wrist midpoint as a visible bar-path proxy"),
                metric("Wrist symmetry", listOf(LEFT_WRIST, RIGHT_WRIST), "Keep both wrists level"),
                metric("Elbow path", listOf(LEFT_SHOULDER, LEFT_ELBOW, LEFT_WRIST), "Controlled elbow flare"),
                metric("Torso stability", listOf(LEFT_SHOULDER, LEFT_HIP), "Stable shoulders and hips on the bench"),
                metric("Tempo and return", listOf(LEFT_ELBOW, LEFT_WRIST), "Controlled lowering and repeatable depth"),
            ),
            "Stable bench setup -> lower to controlled chest depth -> press -> return",
            listOf(
                "Use a stable rack and bench",
                "Keep shoulders and hips supported",
                "Lower the bar toward the mid-chest with control",
                "Keep wrists level and elbows on a controlled path",
                "Press without bouncing or snapping the elbows",
                "Use a spotter or safeties for challenging loads",
            ),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.28f,
                "Use a side view that includes the bench, bar path, and both wrists if possible.",
                "Keep the near shoulder, elbow, wrist, hip, and the far wrist/shoulder visible when possible; the wrist midpoint is only a bar-path proxy.",
                "Use a rack, safeties, and a load you can control; the camera cannot measure the actual barbell weight, grip load, or spotter safety.",
            ),
        ),
        INCLINE_DUMBBELL_PRESS to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            sameSideArm + listOf(LEFT_HIP, RIGHT_SHOULDER, RIGHT_WRIST),
            listOf(
                metric("Elbow angle and lockout", sameSideArm, "Incline press range and controlled finish"),
                metric("Dumbbell path proxy", listOf(LEFT_WRIST, RIGHT_WRIST, LEFT_SHOULDER, RIGHT_SHOULDER), "Use the wrist midpoint as a visible load-path proxy"),
                metric("Wrist symmetry", listOf(LEFT_WRIST, RIGHT_WRIST), "Keep both dumbbells level"),
                metric("Elbow path", listOf(LEFT_SHOULDER, LEFT_ELBOW, LEFT_WRIST), "Controlled elbow flare"),
                metric("Torso stability", listOf(LEFT_SHOULDER, LEFT_HIP), "Stable shoulders and hips on the incline bench"),
                metric("Tempo and return", listOf(LEFT_ELBOW, LEFT_WRIST), "Controlled lowering and repeatable depth"),
            ),
            "Stable incline bench setup -> lower both dumbbells -> press evenly -> return",
            listOf(
                "Use a stable incline bench",
                "Keep shoulders and hips supported",
                "Keep both wrists neutral and level",
                "Lower the dumbbells toward the upper chest with control",
                "Press evenly without the dumbbells drifting or colliding",
                "Use a load you can control without forcing the shoulder range",
            ),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.28f,
                "Use a side or gentle 45 degree view that includes the incline bench and both wrists.",
                "Keep the near shoulder, elbow, wrist, hip, and the far wrist/shoulder visible when possible; the wrist midpoint is only a dumbbell-path proxy.",
                "Use a stable bench and a load you can control; the camera cannot measure dumbbell weight, grip force, or shoulder safety.",
            ),
        ),
        DUMBBELL_FLY to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            sameSideArm + listOf(LEFT_HIP, RIGHT_SHOULDER, RIGHT_WRIST),
            listOf(
                metric("Elbow softness", sameSideArm, "Keep a soft bend without locking"),
                metric("Fly reach and depth", listOf(LEFT_SHOULDER, LEFT_WRIST), "Comfortable opening range"),
                metric("Dumbbell separation", listOf(LEFT_WRIST, RIGHT_WRIST, LEFT_SHOULDER, RIGHT_SHOULDER), "Track the projected spread of both dumbbells"),
                metric("Dumbbell path proxy", listOf(LEFT_WRIST, RIGHT_WRIST, LEFT_SHOULDER, RIGHT_SHOULDER), "Use the wrist midpoint as a visible load-path proxy"),
                metric("Wrist symmetry", listOf(LEFT_WRIST, RIGHT_WRIST), "Keep both dumbbells level"),
                metric("Elbow path", listOf(LEFT_SHOULDER, LEFT_ELBOW, LEFT_WRIST), "Controlled elbow arc"),
                metric("Torso stability", listOf(LEFT_SHOULDER, LEFT_HIP), "Stable shoulders and hips on the bench"),
                metric("Tempo and return", listOf(LEFT_ELBOW, LEFT_WRIST), "Slow opening and complete return"),
            ),
            "Stable bench setup -> open both arms through a comfortable arc -> bring the dumbbells together -> reset",
            listOf(
                "Use a stable bench",
                "Keep the shoulders and hips supported",
                "Keep a soft bend in both elbows",
                "Open through a comfortable stretch without forcing the shoulder",
                "Keep both dumbbells level and the midpoint path controlled",
                "Bring the dumbbells together without clanking or locking the elbows",
            ),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.28f,
                "Use a side or gentle 45 degree view that includes the bench and both wrists.",
                "Keep the near shoulder, elbow, wrist, hip, and the far wrist/shoulder visible when possible; the wrist midpoint is only a dumbbell-path proxy.",
                "Use a stable bench and a load you can control; the camera cannot measure dumbbell weight, grip force, or shoulder safety.",
            ),
        ),
        TRICEP_PUSHDOWN to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            sameSideArm + listOf(LEFT_HIP, RIGHT_SHOULDER, RIGHT_WRIST),
            listOf(
                metric("Elbow extension and lockout", sameSideArm, "Press to extension without an aggressive lockout"),
                metric("Upper-arm stability", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW), "Keep the elbow near the ribs"),
                metric("Wrist and handle path", listOf(LEFT_SHOULDER, LEFT_WRIST, LEFT_ELBOW), "Keep the wrist below the elbow"),
                metric("Torso stability", listOf(LEFT_SHOULDER, LEFT_HIP), "Do not swing the torso"),
                metric("Bilateral arm symmetry", listOf(LEFT_ELBOW, RIGHT_ELBOW, LEFT_WRIST, RIGHT_WRIST), "Move both arms evenly when visible"),
                metric("Tempo and return", sameSideArm, "Press smoothly and return under control"),
            ),
            "Stable cable setup -> bend elbows with upper arms still -> press down -> controlled return",
            listOf(
                "Use a stable cable station and controllable attachment",
                "Keep the upper arms close to the ribs",
                "Keep the wrists below the elbows",
                "Do not swing the torso",
                "Return slowly without aggressively locking the elbows",
            ),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.28f,
                "Use a side or gentle 45 degree view that includes the cable path and both wrists when possible.",
                "Keep the working shoulder, elbow, wrist, hip, and the opposite arm visible when possible.",
                "The camera can estimate body and wrist motion, but cannot measure cable load, resistance, or tendon force.",
            ),
        ),
        DIPS to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            sameSideArm + listOf(LEFT_HIP, RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST),
            listOf(
                metric("Elbow depth and lockout", sameSideArm, "Dip range"),
                metric("Shoulder-elbow path", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW), "Shoulder path"),
                metric("Torso stability", listOf(LEFT_SHOULDER, LEFT_HIP), "No swinging"),
                metric("Wrist/support stack", listOf(LEFT_SHOULDER, LEFT_WRIST), "Support alignment"),
                metric("Bilateral arm symmetry", listOf(LEFT_ELBOW, RIGHT_ELBOW), "Side-to-side control"),
                metric("Tempo and return", listOf(LEFT_SHOULDER, LEFT_ELBOW), "Controlled reset"),
            ),
            "Stable support -> arms straight -> controlled lower -> press up -> controlled reset",
            listOf(
                "Use stable bars or a controllable assisted version",
                "Keep the shoulders from rolling forward",
                "Choose a comfortable depth",
                "Keep the torso quiet and do not swing",
                "Return without an aggressive elbow snap",
            ),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.28f,
                "Use a side or gentle 45 degree view that includes the support bars when possible.",
                "Keep shoulder, elbow, wrist, hip, and the opposite arm visible when possible.",
                "The camera estimates body and arm motion only; it cannot measure bodyweight, assistance, support force, or load.",
            ),
        ),
        LAT_PULLDOWN to manualDefinition(ExerciseCategory.PULL, "Reach -> pull down -> return", "Avoid swinging the torso"),
        SEATED_CABLE_ROW to manualDefinition(ExerciseCategory.PULL, "Reach -> row -> return", "Keep the movement controlled"),
        DUMBBELL_ROW to definition(
            ExerciseCategory.PULL, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            sameSideArm + listOf(LEFT_HIP, LEFT_KNEE, RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST),
            listOf(
                metric("Elbow pull and extension", sameSideArm, "Row range"),
                metric("Torso hinge", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE), "Stable back"),
                metric("Elbow path", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW), "Pull toward ribs"),
                metric("Wrist lift and stack", listOf(LEFT_SHOULDER, LEFT_WRIST), "Dumbbell path proxy"),
                metric("Bilateral symmetry", listOf(LEFT_ELBOW, RIGHT_ELBOW), "Two-arm control when visible"),
                metric("Tempo and return", listOf(LEFT_WRIST, LEFT_ELBOW), "Controlled lowering"),
            ),
            "Stable hinge -> arm long -> pull elbow toward ribs -> controlled reach",
            listOf(
                "Use a stable support when needed",
                "Keep the spine and hips quiet",
                "Pull the elbow toward the ribs instead of shrugging",
                "Keep the wrist close to the forearm path",
                "Lower the dumbbell without dropping it",
            ),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.28f,
                "Use a side or gentle 45 degree view that shows the bench or support when possible.",
                "Keep shoulder, elbow, wrist, hip, and knee visible; show the opposite arm when using two dumbbells.",
                "The camera estimates body and wrist motion only; it cannot measure dumbbell mass, resistance, or support quality.",
            ),
        ),
        PULL_UP to definition(
            ExerciseCategory.PULL, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            sameSideArm + listOf(LEFT_HIP, NOSE, RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST),
            listOf(
                metric("Elbow angle and pull range", sameSideArm, "Controlled vertical pull"),
                metric("Head clearance", listOf(NOSE, LEFT_WRIST), "Nose-to-hands top proxy"),
                metric("Body rise", listOf(LEFT_SHOULDER, LEFT_HIP), "Shoulder rise from the hang"),
                metric("Elbow path", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW), "Elbows travel down without shrugging"),
                metric("Body line and swing", listOf(LEFT_SHOULDER, LEFT_HIP), "Quiet torso"),
                metric("Bilateral control", listOf(LEFT_ELBOW, RIGHT_ELBOW), "Optional two-arm symmetry"),
                metric("Tempo and return", listOf(LEFT_SHOULDER, LEFT_WRIST), "Controlled lowering to a hang"),
            ),
            "Dead hang -> elbows down -> nose toward hands -> controlled lower",
            listOf(
                "Start from a controlled hang",
                "Pull elbows down instead of shrugging",
                "Keep the ribs and legs quiet",
                "Reach the top without craning the neck",
                "Lower to a controlled hang",
            ),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.30f,
                "Use a side or gentle 45 degree view with the full pull-up bar area visible.",
                "Keep the nose, shoulder, elbow, wrist, and hip visible; show the opposite arm when possible.",
                "The camera estimates body and head-to-hand motion only; it cannot identify the bar, bodyweight, or assistance level.",
            ),
        ),
        FACE_PULL to definition(
            ExerciseCategory.PULL, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            sameSideArm + listOf(LEFT_HIP, NOSE, RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST),
            listOf(
                metric("Elbow angle and pull range", sameSideArm, "Controlled face-pull range"),
                metric("Face height", listOf(NOSE, LEFT_WRIST), "Wrist-to-face proxy"),
                metric("Elbow path and rotation", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW), "Open elbows without shrugging"),
                metric("Hands opening", listOf(LEFT_WRIST, RIGHT_WRIST), "Rope-opening proxy"),
                metric("Torso and tempo", listOf(LEFT_SHOULDER, LEFT_HIP), "Stable body and slow return"),
                metric("Bilateral control", listOf(LEFT_ELBOW, RIGHT_ELBOW), "Optional two-arm symmetry"),
            ),
            "Arms long -> elbows open to face level -> hands separate -> slow return",
            listOf("Keep the torso stable", "Lead with the elbows", "Bring the hands toward face level", "Open the hands without shrugging", "Return with control"),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.28f,
                "Use a side or gentle 45 degree view with the cable path visible if possible.",
                "Keep the nose, shoulder, elbow, wrist, and hip visible; show both arms for symmetry.",
                "The camera estimates wrist-to-face height, elbow path, hand opening, torso stability, and tempo; it cannot measure cable load, handle tension, or true shoulder rotation.",
            ),
        ),
        HAMMER_CURL to definition(
            ExerciseCategory.PULL, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            sameSideArm + listOf(LEFT_HIP, RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST),
            listOf(
                metric("Elbow angle", sameSideArm, "Curl range"),
                metric("Upper-arm drift", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW), "Keep elbow near ribs"),
                metric("Torso tilt", listOf(LEFT_SHOULDER, LEFT_HIP), "Avoid swinging"),
                metric("Wrist path", sameSideArm, "Keep the hand close to the body"),
                metric("Neutral-grip path proxy", sameSideArm, "Palm orientation is not visible to Pose"),
                metric("Bilateral control", sameSideArm + listOf(RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST), "Match both arms when visible"),
                metric("Tempo", sameSideArm, "Avoid fast swinging"),
            ),
            "Arms long -> neutral-grip curl close to the ribs -> slow return",
            listOf("Keep the neutral grip steady", "Keep wrists and elbows close", "Do not swing the torso", "Lower with control"),
            singleSideCalibration(
                CameraFraming.UPPER_BODY, 0.26f,
                "Use a side or gentle 45 degree view with the dumbbell path visible.",
                "Keep shoulder, elbow, wrist, and hip visible; show both arms for symmetry.",
                "The camera estimates curl range, elbow drift, wrist path, torso stability, bilateral control, and tempo.",
                "It cannot see palm orientation or measure dumbbell weight; neutral-grip quality is only a hand-path proxy.",
            ),
        ),
        BENT_OVER_ROW to definition(
            ExerciseCategory.PULL, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE_OR_45,
            sameSideArm + listOf(LEFT_HIP, LEFT_KNEE, NOSE, RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST),
            listOf(
                metric("Elbow angle", sameSideArm, "Row range"),
                metric("Torso hinge", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE), "Stable hip hinge"),
                metric("Back and neck", listOf(NOSE, LEFT_SHOULDER, LEFT_HIP), "Neutral spine proxy"),
                metric("Elbow path", listOf(LEFT_HIP, LEFT_SHOULDER, LEFT_ELBOW), "Pull toward ribs"),
                metric("Wrist/load path", listOf(LEFT_HIP, LEFT_WRIST), "Keep the load close"),
                metric("Hip stability", listOf(LEFT_HIP, LEFT_KNEE), "Avoid standing up"),
                metric("Bilateral control", sameSideArm + listOf(RIGHT_SHOULDER, RIGHT_ELBOW, RIGHT_WRIST), "Match both arms when visible"),
                metric("Tempo", sameSideArm, "Control the return"),
            ),
            "Stable hip hinge -> pull elbows toward ribs -> controlled reach",
            listOf("Keep the back and neck long", "Keep the hips stable", "Pull elbows toward the ribs", "Return the load slowly"),
            singleSideCalibration(
                CameraFraming.FULL_BODY, 0.28f,
                "Use a side or gentle 45 degree view with the whole hinge and arm path visible.",
                "Keep the nose, shoulder, elbow, wrist, hip, and knee visible; show the opposite arm when possible for symmetry.",
                "The camera estimates hinge, back/neck, hip stability, elbow/wrist path, bilateral control, and tempo; it cannot measure barbell/dumbbell load or true spinal safety.",
            ),
        ),
        FRONT_RAISE to definition(
            ExerciseCategory.PUSH, ExerciseAvailability.LIVE_COUNTING, CameraView.FRONT_OR_45,
            bilateralUpper + listOf(LEFT_HIP, RIGHT_HIP),
            listOf(
                metric("Wrist lift", listOf(LEFT_SHOULDER, LEFT_WRIST, RIGHT_SHOULDER, RIGHT_WRIST), "Front raise height"),
                metric("Elbow extension", bilateralUpper, "Controlled arm path"),
                metric("Torso stability", listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_HIP, RIGHT_HIP), "No swing"),
                metric("Wrist path", listOf(LEFT_SHOULDER, LEFT_WRIST, RIGHT_SHOULDER, RIGHT_WRIST), "Keep the path forward"),
                metric("Arm symmetry", listOf(LEFT_SHOULDER, RIGHT_SHOULDER, LEFT_WRIST, RIGHT_WRIST), "Match both arms"),
            ),
            "Arms down → shoulder height → arms down",
            listOf("Keep the torso still", "Keep a soft elbow", "Raise both arms forward together", "Stop near shoulder height", "The camera estimates form, not load or shoulder safety"),
            bilateralCalibration(
                CameraFraming.UPPER_BODY, 0.30f,
                "Face the phone or stand at a gentle 45 degree angle.",
                "Keep both shoulders, elbows, wrists, and hips visible; weights and sets remain manual inputs.",
            ),
        ),
        CRUNCH to definition(
            ExerciseCategory.CORE, ExerciseAvailability.LIVE_COUNTING, CameraView.SIDE,
            listOf(LEFT_SHOULDER) + sameSideLeg,
            listOf(
                metric("Torso angle", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE), "Curl range"),
                metric("Knee position", sameSideLeg, "Stable setup"),
                metric("Neck position", listOf(NOSE, LEFT_SHOULDER, LEFT_HIP), "Neutral neck proxy"),
                metric("Hip stability", listOf(LEFT_SHOULDER, LEFT_HIP, LEFT_KNEE), "Keep hips grounded"),
                metric("Tempo", listOf(LEFT_SHOULDER, LEFT_HIP), "Controlled speed"),
            ),
            "Back down -> ribs toward hips -> controlled return",
            listOf("Move the ribs toward the hips", "Keep the chin relaxed and hips grounded", "Return fully and with control"),
            singleSideCalibration(
                CameraFraming.FLOOR_TO_FEET, 0.40f,
                "Place the phone at hip height in a side view.",
                "Keep nose, shoulder, hip, knee, and ankle visible from the floor; weight, pain, and safety remain outside camera measurement.",
            ),
        ),
        HANGING_KNEE_RAISE to manualDefinition(ExerciseCategory.CORE, "Hang -> raise knees -> lower", "Keep the movement controlled"),
        CUSTOM to manualDefinition(ExerciseCategory.CORE, "User-counted repetitions", "Use a controlled range and count each completed repetition."),
    )

    // These are weighted credits per muscle. The values in this file are 0.25, 0.5, 0.75 or 1.0,
    // and nothing normalizes them: DEADLIFT sums to 2.25, and SEATED_CABLE_ROW and BENT_OVER_ROW
    // have no 1.0 weight at all. The key set is narrower than the definitions map, and a missing
    // key reads as an empty list through trainingCredits. This map is initialized after
    // definitions but does not read it. A duplicate key keeps the later pair.
    private val trainingCreditsByExercise: Map<ExerciseType, List<TrainingCredit>> = mapOf(
        SQUAT to contributions(MuscleGroup.QUADRICEPS to 1.0, MuscleGroup.GLUTES to 0.5),
        SUMO_SQUAT to contributions(MuscleGroup.QUADRICEPS to 1.0, MuscleGroup.GLUTES to 0.75),
        HIP_HINGE to contributions(MuscleGroup.HAMSTRINGS to 1.0, MuscleGroup.GLUTES to 0.5, MuscleGroup.LOWER_BACK to 0.25),
        GOOD_MORNING to contributions(MuscleGroup.HAMSTRINGS to 1.0, MuscleGroup.GLUTES to 0.5, MuscleGroup.LOWER_BACK to 0.25),
        REVERSE_LUNGE to contributions(MuscleGroup.QUADRICEPS to 1.0, MuscleGroup.GLUTES to 0.5, MuscleGroup.HAMSTRINGS to 0.25),
        STEP_UP to contributions(MuscleGroup.QUADRICEPS to 1.0, MuscleGroup.GLUTES to 0.5, MuscleGroup.CALVES to 0.25),
        CHEST_PRESS to contributions(MuscleGroup.CHEST to 1.0, MuscleGroup.TRICEPS to 0.5, MuscleGroup.SHOULDERS to 0.5),
        PUSH_UP to contributions(MuscleGroup.CHEST to 1.0, MuscleGroup.TRICEPS to 0.5, MuscleGroup.SHOULDERS to 0.5),
        INCLINE_PUSH_UP to contributions(MuscleGroup.CHEST to 1.0, MuscleGroup.TRICEPS to 0.5, MuscleGroup.SHOULDERS to 0.5),
        SHOULDER_PRESS to contributions(MuscleGroup.SHOULDERS to 1.0, MuscleGroup.TRICEPS to 0.5),
        BICEP_CURL to contributions(MuscleGroup.BICEPS to 1.0),
        LATERAL_RAISE to contributions(MuscleGroup.SHOULDERS to 1.0),
        SIT_UP to contributions(MuscleGroup.CORE to 1.0),
        CALF_RAISE to contributions(MuscleGroup.CALVES to 1.0),
        GLUTE_BRIDGE to contributions(MuscleGroup.GLUTES to 1.0, MuscleGroup.HAMSTRINGS to 0.5),
        DEADLIFT to contributions(MuscleGroup.HAMSTRINGS to 1.0, MuscleGroup.GLUTES to 0.5, MuscleGroup.LOWER_BACK to 0.5, MuscleGroup.QUADRICEPS to 0.25),
        ROMANIAN_DEADLIFT to contributions(MuscleGroup.HAMSTRINGS to 1.0, MuscleGroup.GLUTES to 0.5, MuscleGroup.LOWER_BACK to 0.25),
        LEG_PRESS to contributions(MuscleGroup.QUADRICEPS to 1.0, MuscleGroup.GLUTES to 0.5),
        LEG_EXTENSION to contributions(MuscleGroup.QUADRICEPS to 1.0),
        LEG_CURL to contributions(MuscleGroup.HAMSTRINGS to 1.0),
        HIP_THRUST to contributions(MuscleGroup.GLUTES to 1.0, MuscleGroup.HAMSTRINGS to 0.25),
        BENCH_PRESS to contributions(MuscleGroup.CHEST to 1.0, MuscleGroup.TRICEPS to 0.5, MuscleGroup.SHOULDERS to 0.5),
        INCLINE_DUMBBELL_PRESS to contributions(MuscleGroup.CHEST to 1.0, MuscleGroup.TRICEPS to 0.5, MuscleGroup.SHOULDERS to 0.5),
        DUMBBELL_FLY to contributions(MuscleGroup.CHEST to 1.0, MuscleGroup.SHOULDERS to 0.25),
        TRICEP_PUSHDOWN to contributions(MuscleGroup.TRICEPS to 1.0),
        DIPS to contributions(MuscleGroup.CHEST to 0.75, MuscleGroup.TRICEPS to 1.0, MuscleGroup.SHOULDERS to 0.25),
        LAT_PULLDOWN to contributions(MuscleGroup.LATS to 1.0, MuscleGroup.BICEPS to 0.5),
        SEATED_CABLE_ROW to contributions(MuscleGroup.UPPER_BACK to 0.75, MuscleGroup.LATS to 0.5, MuscleGroup.BICEPS to 0.5),
        DUMBBELL_ROW to contributions(MuscleGroup.LATS to 1.0, MuscleGroup.UPPER_BACK to 0.5, MuscleGroup.BICEPS to 0.5),
        PULL_UP to contributions(MuscleGroup.LATS to 1.0, MuscleGroup.BICEPS to 0.5),
        FACE_PULL to contributions(MuscleGroup.UPPER_BACK to 1.0, MuscleGroup.SHOULDERS to 0.75),
        HAMMER_CURL to contributions(MuscleGroup.BICEPS to 1.0, MuscleGroup.FOREARMS to 0.25),
        BENT_OVER_ROW to contributions(MuscleGroup.UPPER_BACK to 0.75, MuscleGroup.LATS to 0.75, MuscleGroup.BICEPS to 0.5, MuscleGroup.SHOULDERS to 0.25),
        FRONT_RAISE to contributions(MuscleGroup.SHOULDERS to 1.0),
        CRUNCH to contributions(MuscleGroup.CORE to 1.0),
        HANGING_KNEE_RAISE to contributions(MuscleGroup.CORE to 1.0),
    )

    // Assigns roles independently of the credits table and covers more exercises. SQUAT credits
    // two muscles here but also lists GLUTE_MEDIUS as a STABILIZER. SEATED_CABLE_ROW marks
    // UPPER_BACK as PRIMARY while crediting it only 0.75. Muscles such as GLUTE_MEDIUS, ADDUCTORS,
    // ROTATOR_CUFF, RHOMBOIDS and OBLIQUES appear only here. This table alone drives
    // exerciseTargets and exercisesForMuscle, so editing it changes which exercises a muscle
    // lookup returns.
    private val exerciseTargetsByExercise: Map<ExerciseType, List<ExerciseTarget>> = mapOf(
        SQUAT to targets(
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.SECONDARY,
            MuscleGroup.GLUTE_MEDIUS to ExerciseTargetRole.STABILIZER,
        ),
        SUMO_SQUAT to targets(
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.PRIMARY,
            MuscleGroup.ADDUCTORS to ExerciseTargetRole.SECONDARY,
        ),
        HIP_HINGE to targets(
            MuscleGroup.HAMSTRINGS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.SECONDARY,
            MuscleGroup.LOWER_BACK to ExerciseTargetRole.STABILIZER,
        ),
        GOOD_MORNING to targets(
            MuscleGroup.HAMSTRINGS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.SECONDARY,
            MuscleGroup.LOWER_BACK to ExerciseTargetRole.STABILIZER,
        ),
        REVERSE_LUNGE to targets(
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.PRIMARY,
            MuscleGroup.HAMSTRINGS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.ADDUCTORS to ExerciseTargetRole.STABILIZER,
            MuscleGroup.GLUTE_MEDIUS to ExerciseTargetRole.STABILIZER,
        ),
        STEP_UP to targets(
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.PRIMARY,
            MuscleGroup.CALVES to ExerciseTargetRole.SECONDARY,
            MuscleGroup.HIP_FLEXORS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.GLUTE_MEDIUS to ExerciseTargetRole.STABILIZER,
        ),
        CHEST_PRESS to targets(
            MuscleGroup.CHEST to ExerciseTargetRole.PRIMARY,
            MuscleGroup.TRICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.SECONDARY,
        ),
        PUSH_UP to targets(
            MuscleGroup.CHEST to ExerciseTargetRole.PRIMARY,
            MuscleGroup.TRICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.SECONDARY,
        ),
        INCLINE_PUSH_UP to targets(
            MuscleGroup.CHEST to ExerciseTargetRole.PRIMARY,
            MuscleGroup.TRICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.SECONDARY,
        ),
        SHOULDER_PRESS to targets(
            MuscleGroup.SHOULDERS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.TRICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.ROTATOR_CUFF to ExerciseTargetRole.STABILIZER,
        ),
        BICEP_CURL to targets(
            MuscleGroup.BICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.BRACHIALIS to ExerciseTargetRole.SECONDARY,
        ),
        LATERAL_RAISE to targets(
            MuscleGroup.SHOULDERS to ExerciseTargetRole.PRIMARY,
        ),
        JUMPING_JACK to targets(
            MuscleGroup.SHOULDERS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.CALVES to ExerciseTargetRole.SECONDARY,
        ),
        HIGH_KNEES to targets(
            MuscleGroup.HIP_FLEXORS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.CALVES to ExerciseTargetRole.SECONDARY,
        ),
        MOUNTAIN_CLIMBER to targets(
            MuscleGroup.CORE to ExerciseTargetRole.PRIMARY,
            MuscleGroup.HIP_FLEXORS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.STABILIZER,
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.SECONDARY,
        ),
        PLANK_HOLD to targets(
            MuscleGroup.CORE to ExerciseTargetRole.PRIMARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.STABILIZER,
            MuscleGroup.GLUTES to ExerciseTargetRole.STABILIZER,
        ),
        WALL_SIT to targets(
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.SECONDARY,
        ),
        BURPEE to targets(
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.CHEST to ExerciseTargetRole.SECONDARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.CORE to ExerciseTargetRole.STABILIZER,
        ),
        SIT_UP to targets(
            MuscleGroup.CORE to ExerciseTargetRole.PRIMARY,
            MuscleGroup.RECTUS_ABDOMINIS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.HIP_FLEXORS to ExerciseTargetRole.SECONDARY,
        ),
        CALF_RAISE to targets(
            MuscleGroup.CALVES to ExerciseTargetRole.PRIMARY,
            MuscleGroup.SOLEUS to ExerciseTargetRole.SECONDARY,
        ),
        GLUTE_BRIDGE to targets(
            MuscleGroup.GLUTES to ExerciseTargetRole.PRIMARY,
            MuscleGroup.HAMSTRINGS to ExerciseTargetRole.SECONDARY,
        ),
        DEADLIFT to targets(
            MuscleGroup.HAMSTRINGS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.PRIMARY,
            MuscleGroup.LOWER_BACK to ExerciseTargetRole.STABILIZER,
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.FOREARMS to ExerciseTargetRole.STABILIZER,
        ),
        ROMANIAN_DEADLIFT to targets(
            MuscleGroup.HAMSTRINGS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.PRIMARY,
            MuscleGroup.LOWER_BACK to ExerciseTargetRole.STABILIZER,
        ),
        LEG_PRESS to targets(
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.GLUTES to ExerciseTargetRole.SECONDARY,
        ),
        LEG_EXTENSION to targets(
            MuscleGroup.QUADRICEPS to ExerciseTargetRole.PRIMARY,
        ),
        LEG_CURL to targets(
            MuscleGroup.HAMSTRINGS to ExerciseTargetRole.PRIMARY,
        ),
        HIP_THRUST to targets(
            MuscleGroup.GLUTES to ExerciseTargetRole.PRIMARY,
            MuscleGroup.HAMSTRINGS to ExerciseTargetRole.SECONDARY,
        ),
        BENCH_PRESS to targets(
            MuscleGroup.CHEST to ExerciseTargetRole.PRIMARY,
            MuscleGroup.TRICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.SECONDARY,
        ),
        INCLINE_DUMBBELL_PRESS to targets(
            MuscleGroup.CHEST to ExerciseTargetRole.PRIMARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.TRICEPS to ExerciseTargetRole.SECONDARY,
        ),
        DUMBBELL_FLY to targets(
            MuscleGroup.CHEST to ExerciseTargetRole.PRIMARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.STABILIZER,
        ),
        TRICEP_PUSHDOWN to targets(
            MuscleGroup.TRICEPS to ExerciseTargetRole.PRIMARY,
        ),
        DIPS to targets(
            MuscleGroup.TRICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.CHEST to ExerciseTargetRole.SECONDARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.STABILIZER,
        ),
        LAT_PULLDOWN to targets(
            MuscleGroup.LATS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
        ),
        SEATED_CABLE_ROW to targets(
            MuscleGroup.UPPER_BACK to ExerciseTargetRole.PRIMARY,
            MuscleGroup.LATS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.RHOMBOIDS to ExerciseTargetRole.STABILIZER,
        ),
        DUMBBELL_ROW to targets(
            MuscleGroup.LATS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.UPPER_BACK to ExerciseTargetRole.SECONDARY,
            MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.RHOMBOIDS to ExerciseTargetRole.STABILIZER,
        ),
        PULL_UP to targets(
            MuscleGroup.LATS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.FOREARMS to ExerciseTargetRole.STABILIZER,
        ),
        FACE_PULL to targets(
            MuscleGroup.UPPER_BACK to ExerciseTargetRole.PRIMARY,
            MuscleGroup.REAR_DELTS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.RHOMBOIDS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.TRAPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.ROTATOR_CUFF to ExerciseTargetRole.STABILIZER,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.SECONDARY,
        ),
        HAMMER_CURL to targets(
            MuscleGroup.BICEPS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.BRACHIALIS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.FOREARMS to ExerciseTargetRole.SECONDARY,
        ),
        BENT_OVER_ROW to targets(
            MuscleGroup.UPPER_BACK to ExerciseTargetRole.PRIMARY,
            MuscleGroup.LATS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.BICEPS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.SHOULDERS to ExerciseTargetRole.STABILIZER,
            MuscleGroup.RHOMBOIDS to ExerciseTargetRole.SECONDARY,
            MuscleGroup.TRAPS to ExerciseTargetRole.STABILIZER,
        ),
        FRONT_RAISE to targets(
            MuscleGroup.SHOULDERS to ExerciseTargetRole.PRIMARY,
        ),
        CRUNCH to targets(
            MuscleGroup.CORE to ExerciseTargetRole.PRIMARY,
            MuscleGroup.RECTUS_ABDOMINIS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.OBLIQUES to ExerciseTargetRole.SECONDARY,
        ),
        HANGING_KNEE_RAISE to targets(
            MuscleGroup.CORE to ExerciseTargetRole.PRIMARY,
            MuscleGroup.RECTUS_ABDOMINIS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.HIP_FLEXORS to ExerciseTargetRole.PRIMARY,
            MuscleGroup.FOREARMS to ExerciseTargetRole.STABILIZER,
        ),
    )

    // Builds a MANUAL_LOGGING entry with a SIDE view, no required joints, a single jointless
    // "Manual set log" metric, and the cue wrapped into a one-item list. Calibration and
    // orientation are omitted, so the defaults apply. No joints means no RIGHT_ name, which gives
    // SINGLE_SIDE. SIDE gives FULL_BODY with 0.34f, and FULL_BODY gives PORTRAIT. An entry that
    // needs joints, metrics or more than one cue must call definition directly. BURPEE does this
    // while still being MANUAL_LOGGING.
    private fun manualDefinition(
        category: ExerciseCategory,
        repPattern: String,
        cue: String,
    ) = definition(category, ExerciseAvailability.MANUAL_LOGGING, CameraView.SIDE, emptyList(),
        listOf(metric("Manual set log", emptyList(), "User enters actual repetitions")), repPattern, listOf(cue))

    // Default parameter values are evaluated left to right and may read earlier parameters. The
    // calibration default reads cameraView and joints. The orientation default reads
    // calibration.framing, so orientation follows whichever calibration is used, explicit or
    // default; reordering these parameters would break that dependency. distinct() keeps the first
    // occurrence of each joint, so [LEFT_HIP, LEFT_KNEE, LEFT_HIP] becomes [LEFT_HIP, LEFT_KNEE].
    // The default calibration sees the undeduplicated list, which is harmless because it only asks
    // whether any name matches. The constructor arguments are positional, so their order must
    // match ExerciseDefinition.
    private fun definition(
        category: ExerciseCategory,
        availability: ExerciseAvailability,
        cameraView: CameraView,
        joints: List<PoseJoint>,
        metrics: List<PoseMetricDependency>,
        repPattern: String,
        formCues: List<String>,
        calibration: CameraCalibrationProfile = defaultCalibration(cameraView, joints),
        cameraOrientation: CameraOrientation = defaultCameraOrientation(calibration.framing),
    ) = ExerciseDefinition(
        category,
        availability,
        cameraView,
        cameraOrientation,
        joints.distinct(),
        metrics,
        repPattern,
        formCues,
        calibration,
    )

    // This is an expression `when` with no else branch, so it must cover every CameraFraming
    // value. Adding a framing stops compilation until a branch is added here. It only runs when an
    // entry omits cameraOrientation.
    private fun defaultCameraOrientation(framing: CameraFraming): CameraOrientation = when (framing) {
        // PUSH_UP, INCLINE_PUSH_UP, MOUNTAIN_CLIMBER, SIT_UP, PLANK_HOLD, GLUTE_BRIDGE, HIP_THRUST
        // and CRUNCH pass FLOOR_TO_FEET with no orientation, so each of them becomes LANDSCAPE.
        // STEP_UP and CALF_RAISE also use FLOOR_TO_FEET but pass PORTRAIT explicitly, which
        // bypasses this default.
        CameraFraming.FLOOR_TO_FEET -> CameraOrientation.LANDSCAPE
        // SQUAT (FULL_BODY) and CHEST_PRESS (UPPER_BODY) become PORTRAIT here. So does every
        // manualDefinition entry, through its default FULL_BODY framing, and BURPEE, through its
        // default UPPER_BODY framing.
        CameraFraming.FULL_BODY, CameraFraming.UPPER_BODY -> CameraOrientation.PORTRAIT
    }

    // Runs only when an entry passes no calibration; here that means BURPEE and the seven
    // manualDefinition entries. It derives scope from the joint names, and framing and span from
    // the view. It supplies two generic setup cues in place of exercise-specific ones. Example for
    // a manual entry: the joint list is empty and the view is SIDE, giving SINGLE_SIDE, FULL_BODY
    // and 0.34f.
    private fun defaultCalibration(cameraView: CameraView, joints: List<PoseJoint>): CameraCalibrationProfile {
        // Any right-side joint in the list means both sides must be in view.
        val scope = if (joints.any { it.name.startsWith("RIGHT_") }) {
            // BURPEE reaches this branch: bilateralUpper plus bilateralLower contains
            // RIGHT_SHOULDER and others. The test is a string check on the enum constant name.
            // Renaming joint constants therefore changes the result. A joint such as NOSE, which
            // has neither prefix, never triggers BILATERAL.
            CalibrationScope.BILATERAL
        } else {
            // An empty joint list also ends here, because any() on an empty list is false. That is
            // why every manualDefinition entry is SINGLE_SIDE.
            CalibrationScope.SINGLE_SIDE
        }
        // Framing depends only on the view, never on the joints, and this `when` must stay
        // exhaustive over CameraView.
        val framing = when (cameraView) {
            // Every manualDefinition entry uses SIDE, so each of them gets FULL_BODY here and then
            // PORTRAIT from defaultCameraOrientation.
            CameraView.SIDE, CameraView.FRONT -> CameraFraming.FULL_BODY
            // BURPEE declares SIDE_OR_45, so it gets UPPER_BODY here, even though its joints
            // include both ankles. Its orientation then resolves to PORTRAIT.
            CameraView.FRONT_OR_45, CameraView.SIDE_OR_45 -> CameraFraming.UPPER_BODY
        }
        // The span groups views exactly as framing does, so FULL_BODY always pairs with 0.34f and
        // UPPER_BODY with 0.20f when these defaults are used.
        val minimumSpan = when (cameraView) {
            // The manualDefinition entries receive this value.
            CameraView.SIDE, CameraView.FRONT -> 0.34f
            // BURPEE receives this value. It is lower than every explicit span in this catalog,
            // which run from 0.24f (CHEST_PRESS, BICEP_CURL) to 0.50f (JUMPING_JACK).
            CameraView.FRONT_OR_45, CameraView.SIDE_OR_45 -> 0.20f
        }
        // The first cue interpolates the view's label. Kotlin's lowercase() uses the invariant
        // root locale, so the device language does not change the casing. An explicit calibration
        // helper replaces these two cues entirely; it does not add to them.
        val recommendedSetup = listOf(
            "Use the declared ${cameraView.label.lowercase()} view.",
            "Keep the required joints inside the frame.",
        )
        // setupCues is passed by name, so it binds to that parameter whatever its position in the
        // constructor.
        return CameraCalibrationProfile(scope, framing, minimumSpan, setupCues = recommendedSetup)
    }

    // Fixes SINGLE_SIDE whatever the entry's joints say. SHOULDER_PRESS, BENCH_PRESS, DEADLIFT and
    // MOUNTAIN_CLIMBER list right-side joints yet are single-side because of this call. The vararg
    // cues are copied into a List in the order written. Zero cues produce an empty list.
    private fun singleSideCalibration(
        framing: CameraFraming,
        minimumFrameSpan: Float,
        vararg recommendedSetup: String,
    ) = CameraCalibrationProfile(
        CalibrationScope.SINGLE_SIDE, framing, minimumFrameSpan,
        setupCues = recommendedSetup.toList(),
    )

    // Fixes BILATERAL. It is used by SQUAT, SUMO_SQUAT, REVERSE_LUNGE, LATERAL_RAISE,
    // JUMPING_JACK, HIGH_KNEES and FRONT_RAISE. Switching an entry between this helper and
    // singleSideCalibration changes only the scope; the framing, span and cues stay as passed.
    private fun bilateralCalibration(
        framing: CameraFraming,
        minimumFrameSpan: Float,
        vararg recommendedSetup: String,
    ) = CameraCalibrationProfile(
        CalibrationScope.BILATERAL, framing, minimumFrameSpan,
        setupCues = recommendedSetup.toList(),
    )

    // An empty joint list is allowed. It is used for values tied to no joint: "Bar position and
    // load", "Elapsed time", "Hold duration" and "Manual set log". Unlike an entry's required
    // joints, these lists are not deduplicated.
    private fun metric(label: String, joints: List<PoseJoint>, explanation: String) =
        PoseMetricDependency(label, joints, explanation)

    // Destructures each pair into a TrainingCredit, keeping argument order. Duplicate muscles are
    // neither merged nor rejected, and credit values are not range-checked. Calling it with no
    // arguments returns an empty list.
    private fun contributions(vararg values: Pair<MuscleGroup, Double>): List<TrainingCredit> =
        values.map { (muscle, credit) -> TrainingCredit(muscle, credit) }

    // Builds one ExerciseTarget per pair, in argument order. A muscle listed twice with different
    // roles yields two entries. exercisesForMuscle would still return that exercise once, because
    // it uses any() on the list.
    private fun targets(vararg values: Pair<MuscleGroup, ExerciseTargetRole>): List<ExerciseTarget> =
        values.map { (muscle, role) -> ExerciseTarget(muscle, role) }
}
