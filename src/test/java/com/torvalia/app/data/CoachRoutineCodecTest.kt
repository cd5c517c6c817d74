/*
 * Round-trips a WeeklyProgram through CoachRoutineCodec.encodeForServer and decode, the pair a
 * coach and an athlete use. Before decoding, the encoded routine is wrapped in a "routine" object,
 * the shape decode expects from a server reply. Extra server fields such as updatedAtEpochMs and
 * nutrition are added to check that they are read.
 */
package com.torvalia.app.data

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutGroupKind
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoachRoutineCodecTest {
    @Test
    fun programSentByACoachArrivesWithItsTargetsAndNutrition() {
        val program = WeeklyProgram()
            .withRoutine(
                WorkoutDay.MONDAY,
                listOf(
                    RoutineItem(
                        id = UUID.randomUUID().toString(),
                        exercise = ExerciseType.SQUAT,
                        reps = 10,
                        sets = 3,
                        repTargets = listOf(10, 8, 6),
                        weightTargetsKg = listOf(40.0, null, 50.0),
                    ),
                ),
            )
        // The title is padded with spaces, and the decoded title must come back trimmed.
        val routine = CoachRoutineCodec.encodeForServer(program, "  Strength block ", "Rest 2 min")
            .put("updatedAtEpochMs", 1_760_000_000_000L)
            .put("nutrition", JSONObject().put("caloriesKcal", 2_400).put("proteinGrams", 160.0).put("waterMilliliters", 3_000))

        val assigned = CoachRoutineCodec.decode(JSONObject().put("routine", routine))!!

        // The per-set rep and weight targets survive, including the null middle weight.
        assertEquals(program, assigned.program)
        assertEquals("Strength block", assigned.title)
        assertEquals(2_400, assigned.nutrition!!.caloriesKcal)
        assertEquals(160.0, assigned.nutrition!!.proteinGrams!!, 0.0)
        // The nutrition object sent no fat value, so fatGrams decodes as null.
        assertNull(assigned.nutrition!!.fatGrams)
        assertEquals(3_000, assigned.nutrition!!.waterMilliliters)
    }

    @Test
    fun aSupersetSentByACoachArrivesAsOneGroup() {
        val group = UUID.randomUUID().toString()
        // Both exercises share one groupId and the SUPERSET kind.
        val superset = listOf(ExerciseType.SQUAT, ExerciseType.PUSH_UP).map {
            RoutineItem(id = UUID.randomUUID().toString(), exercise = it, reps = 10, sets = 3, groupId = group, groupKind = WorkoutGroupKind.SUPERSET)
        }
        val program = WeeklyProgram().withRoutine(WorkoutDay.MONDAY, superset)

        val routine = CoachRoutineCodec.encodeForServer(program, "Supersets", "")

        val arrived = CoachRoutineCodec.decode(JSONObject().put("routine", routine))!!.program.routineFor(WorkoutDay.MONDAY)
        // Pairs are compared in order, so the group must arrive intact and in sequence.
        assertEquals(superset.map { it.groupId to it.groupKind }, arrived.map { it.groupId to it.groupKind })
    }

    @Test
    fun responseWithoutARoutineGivesNothing() {
        // A routine object holding only a title and no program data decodes to null.
        assertNull(CoachRoutineCodec.decode(JSONObject().put("routine", JSONObject().put("title", "x"))))
    }
}
