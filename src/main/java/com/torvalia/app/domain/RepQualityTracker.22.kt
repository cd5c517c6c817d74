/*
 * Picks one Persian coaching cue for a finished rep by running a fixed, ordered chain of threshold
 * checks and returning the text of the first check that fails. Each exercise supplies an optional
 * metrics object. When an object is null, its properties fall back through the Elvis operator to
 * values that pass their own threshold, so only exercises that were passed in can produce a cue.
 * After every exercise block, general rep statistics are checked the same first-failure way:
 * range, symmetry, duration, pauses and consistency. The chain ends in a praise message when
 * nothing fails. A separate helper turns two successive measurements into a closeness score from 0
 * to 100.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BarbellBenchPressQualityMetrics
import com.torvalia.app.model.BentOverRowQualityMetrics
import com.torvalia.app.model.BicepCurlQualityMetrics
import com.torvalia.app.model.CalfRaiseQualityMetrics
import com.torvalia.app.model.ChestPressQualityMetrics
import com.torvalia.app.model.CrunchQualityMetrics
import com.torvalia.app.model.DeadliftQualityMetrics
import com.torvalia.app.model.DipsQualityMetrics
import com.torvalia.app.model.DumbbellFlyQualityMetrics
import com.torvalia.app.model.DumbbellRowQualityMetrics
import com.torvalia.app.model.FacePullQualityMetrics
import com.torvalia.app.model.FrontRaiseQualityMetrics
import com.torvalia.app.model.GluteBridgeQualityMetrics
import com.torvalia.app.model.GoodMorningQualityMetrics
import com.torvalia.app.model.HammerCurlQualityMetrics
import com.torvalia.app.model.HighKneesQualityMetrics
import com.torvalia.app.model.HipThrustQualityMetrics
import com.torvalia.app.model.InclineDumbbellPressQualityMetrics
import com.torvalia.app.model.InclinePushUpQualityMetrics
import com.torvalia.app.model.JumpingJackQualityMetrics
import com.torvalia.app.model.LateralRaiseQualityMetrics
import com.torvalia.app.model.MountainClimberQualityMetrics
import com.torvalia.app.model.PlankQualityMetrics
import com.torvalia.app.model.PullUpQualityMetrics
import com.torvalia.app.model.PushUpQualityMetrics
import com.torvalia.app.model.ReverseLungeQualityMetrics
import com.torvalia.app.model.RomanianDeadliftQualityMetrics
import com.torvalia.app.model.ShoulderPressQualityMetrics
import com.torvalia.app.model.SitUpQualityMetrics
import com.torvalia.app.model.SquatQualityMetrics
import com.torvalia.app.model.StepUpQualityMetrics
import com.torvalia.app.model.TricepPushdownQualityMetrics
import com.torvalia.app.model.WallSitQualityMetrics
import kotlin.math.abs

/**
 * Declares no fields, so each call's result depends only on the arguments it receives, and one
 * instance can be reused for any number of reps.
 */
class RepQualityTracker {
    // Returns the cue for the first metric that falls below its threshold, then falls back to general rep cues.
private fun improvementCue(
        durationMs: Long,
        rangePercent: Int,
        symmetryPercent: Int?,
        consistencyPercent: Int?,
        bottomPauseMs: Long,
        topPauseMs: Long,
        squatMetrics: SquatQualityMetrics?,
        goodMorningMetrics: GoodMorningQualityMetrics?,
        deadliftMetrics: DeadliftQualityMetrics?,
        romanianDeadliftMetrics: RomanianDeadliftQualityMetrics?,
        reverseLungeMetrics: ReverseLungeQualityMetrics?,
        stepUpMetrics: StepUpQualityMetrics?,
        chestPressMetrics: ChestPressQualityMetrics?,
        barbellBenchPressMetrics: BarbellBenchPressQualityMetrics?,
        inclineDumbbellPressMetrics: InclineDumbbellPressQualityMetrics?,
        dumbbellFlyMetrics: DumbbellFlyQualityMetrics?,
        tricepPushdownMetrics: TricepPushdownQualityMetrics?,
        dumbbellRowMetrics: DumbbellRowQualityMetrics?,
        bentOverRowMetrics: BentOverRowQualityMetrics?,
        pullUpMetrics: PullUpQualityMetrics?,
        facePullMetrics: FacePullQualityMetrics?,
        dipsMetrics: DipsQualityMetrics?,
        pushUpMetrics: PushUpQualityMetrics?,
        inclinePushUpMetrics: InclinePushUpQualityMetrics?,
        shoulderPressMetrics: ShoulderPressQualityMetrics?,
        bicepCurlMetrics: BicepCurlQualityMetrics?,
        hammerCurlMetrics: HammerCurlQualityMetrics?,
        lateralRaiseMetrics: LateralRaiseQualityMetrics?,
        frontRaiseMetrics: FrontRaiseQualityMetrics?,
        jumpingJackMetrics: JumpingJackQualityMetrics?,
        highKneesMetrics: HighKneesQualityMetrics?,
        mountainClimberMetrics: MountainClimberQualityMetrics?,
        sitUpMetrics: SitUpQualityMetrics?,
        crunchMetrics: CrunchQualityMetrics?,
        plankMetrics: PlankQualityMetrics?,
        wallSitMetrics: WallSitQualityMetrics?,
        calfRaiseMetrics: CalfRaiseQualityMetrics?,
        gluteBridgeMetrics: GluteBridgeQualityMetrics?,
        hipThrustMetrics: HipThrustQualityMetrics?,
    ): String {
        // Squat block, which also shows the pattern used throughout. A missing metrics object
        // turns the safe call into null, and the Elvis default of 100 is never below 70, so the
        // check is skipped. With kneeTrackingPercent 65, this line returns the knee cue at once
        // and none of the later checks run, not even the foot and depth checks just below.
        if ((squatMetrics?.kneeTrackingPercent ?: 100) < 70) return "زانوها را روی مسیر پنجه‌ها نگه دارید."
        if ((squatMetrics?.footStabilityPercent ?: 100) < 70) return "فشار یکنواخت روی پاشنه و پنجه را حفظ کنید."
        // Ratio checks default to 1.0 instead of 100 because their threshold is a fraction. A
        // depthDropRatio of 0.12 fires the depth cue. Exactly 0.15 passes, since the comparison is
        // strict.
        if ((squatMetrics?.depthDropRatio ?: 1.0) < 0.15) return "با کنترل بیشتر به عمق راحت و ثابت برسید."
        // Good-morning checks come right after the squat block. If both objects were supplied, any
        // squat failure would hide these cues.
        if ((goodMorningMetrics?.spineNeutralityPercent ?: 100) < 70) return "ستون بدن را بلند و خنثی نگه دارید."
        if ((goodMorningMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن نگه دارید."
        if ((goodMorningMetrics?.kneeControlPercent ?: 100) < 70) return "زانوها را نرم اما کنترل‌شده نگه دارید."
        // The Romanian deadlift block is checked before the conventional deadlift block, although
        // its parameter comes later in the signature. Moving either block changes which cue wins
        // when both objects are present. Its nine percentages all use the 70 cutoff and are tried
        // in the written order, so range control outranks spine, knees, weight path, hips, neck,
        // feet, tempo, return and symmetry.
        if ((romanianDeadliftMetrics?.rangeControlPercent ?: 100) < 70) return "از لگن و با کشش کنترل‌شده‌ی پشت پا پایین بروید؛ حرکت را به اسکوات تبدیل نکنید."
        if ((romanianDeadliftMetrics?.spineNeutralityPercent ?: 100) < 70) return "کمر را خنثی و بلند نگه دارید و پیش از گرد شدن، دامنه را متوقف کنید."
        if ((romanianDeadliftMetrics?.kneeControlPercent ?: 100) < 70) return "زانوها را کمی نرم اما تقریباً ثابت نگه دارید و لگن را عقب ببرید."
        if ((romanianDeadliftMetrics?.weightPathControlPercent ?: 100) < 70) return "وزنه را در تمام مسیر نزدیک ساق و ران نگه دارید."
        if ((romanianDeadliftMetrics?.hipCenteringPercent ?: 100) < 70) return "لگن را بین دو پا و بدون جابه‌جایی جانبی نگه دارید."
        if ((romanianDeadliftMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن و نگاه را کمی رو به زمین نگه دارید."
        if ((romanianDeadliftMetrics?.footPressureControlPercent ?: 100) < 70) return "فشار را روی کل کف پا پخش کنید؛ پاشنه و پنجه را هم‌زمان روی زمین نگه دارید."
        if ((romanianDeadliftMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله‌ی پایین رفتن را آهسته‌تر و با مکث کوتاه و کنترل‌شده انجام دهید."
        if ((romanianDeadliftMetrics?.returnControlPercent ?: 100) < 70) return "پس از رسیدن به کشش، با فشار لگن به ایستادن برگردید و تکرار بعدی را عجله‌ای شروع نکنید."
        // This per-exercise symmetry uses the 70 cutoff. It is separate from the general
        // symmetryPercent parameter, which is tested against 82 only near the end of the chain.
        if ((romanianDeadliftMetrics?.symmetryPercent ?: 100) < 70) return "دو سمت لگن و زانو را هم‌سطح و با ریتم یکسان حرکت دهید."
        // Conventional deadlift checks run from range and spine through neck, bar path,
        // hip–shoulder timing, knee path, lockout, feet, tempo, return and symmetry. A rep scoring
        // 60 on both spine and tempo reports only the spine cue, because that check comes first.
        if ((deadliftMetrics?.rangeControlPercent ?: 100) < 70) return "از لگن با دامنه‌ی کامل‌تر اما کنترل‌شده خم شوید."
        if ((deadliftMetrics?.spineNeutralityPercent ?: 100) < 70) return "کمر و ستون بدن را خنثی و بلند نگه دارید."
        if ((deadliftMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن نگه دارید و به جلو نکشید."
        if ((deadliftMetrics?.barPathControlPercent ?: 100) < 70) return "وزنه را نزدیک ساق و ران نگه دارید."
        if ((deadliftMetrics?.hipShoulderSynchronizationPercent ?: 100) < 70) return "لگن و شانه را با هم بالا بیاورید؛ لگن را زودتر پرتاب نکنید."
        if ((deadliftMetrics?.kneePathControlPercent ?: 100) < 70) return "زانوها را در مسیر پنجه‌ها نگه دارید."
        if ((deadliftMetrics?.lockoutControlPercent ?: 100) < 70) return "بالای حرکت فقط صاف بایستید و به عقب تکیه ندهید."
        if ((deadliftMetrics?.footPressureControlPercent ?: 100) < 70) return "فشار را روی کل کف پا پخش کنید."
        if ((deadliftMetrics?.tempoControlPercent ?: 100) < 70) return "ددلیفت را آهسته‌تر و با کنترل بیشتری انجام دهید."
        if ((deadliftMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به وضعیت شروع برگردید."
        if ((deadliftMetrics?.symmetryPercent ?: 100) < 70) return "دو سمت لگن و زانو را هم‌سطح و هماهنگ حرکت دهید."
        // Reverse lunge checks only four percentages, all at 70. The lead-knee cue outranks the
        // hip, torso and front-foot cues.
        if ((reverseLungeMetrics?.leadKneeTrackingPercent ?: 100) < 70) return "زانوی جلویی را در مسیر پنجه نگه دارید."
        if ((reverseLungeMetrics?.hipLevelPercent ?: 100) < 70) return "لگن را هم‌سطح و کنترل‌شده نگه دارید."
        if ((reverseLungeMetrics?.torsoControlPercent ?: 100) < 70) return "بالاتنه را عمودی‌تر نگه دارید."
        if ((reverseLungeMetrics?.frontFootStabilityPercent ?: 100) < 70) return "فشار پای جلو را روی کل کف پا حفظ کنید."
        // Step-up checks knee tracking, foot stability and torso control at 70 before the single
        // ratio test at the end of the block.
        if ((stepUpMetrics?.kneeTrackingPercent ?: 100) < 70) return "زانوی پای کار را در مسیر پنجه نگه دارید."
        if ((stepUpMetrics?.footStabilityPercent ?: 100) < 70) return "کل کف پای کار را روی سکو ثابت نگه دارید."
        if ((stepUpMetrics?.torsoControlPercent ?: 100) < 70) return "هنگام بالا رفتن بالاتنه را صاف‌تر نگه دارید."
        // maxHipRiseRatio defaults to 1.0. A value of 0.05 fires the height cue and 0.07 passes.
        // Being last in its block, it fires only when all three step-up percentages reached 70.
        if ((stepUpMetrics?.maxHipRiseRatio ?: 1.0) < 0.07) return "ارتفاع حرکت را کامل‌تر و با کنترل انجام دهید."
        // Chest press checks torso, wrist height and elbow path at 70, then the reach ratio.
        if ((chestPressMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت و بدون تاب‌دادن نگه دارید."
        if ((chestPressMetrics?.wristHeightControlPercent ?: 100) < 70) return "مچ‌ها را در مسیر هم‌سطح سینه نگه دارید."
        if ((chestPressMetrics?.elbowPathControlPercent ?: 100) < 70) return "مسیر آرنج را نزدیک و کنترل‌شده نگه دارید."
        // Unlike the other ratio checks, the default here equals the threshold, 1.08. It still
        // passes because the test is strict. A reach ratio of 1.02 fires the range cue; 1.08 or
        // more does not.
        if ((chestPressMetrics?.maxPressReachRatio ?: 1.08) < 1.08) return "پرس را با دامنه کامل‌تری به جلو تمام کنید."
        // Barbell bench press checks depth and bar path first, then elbows, wrist symmetry, torso,
        // tempo and return, each at 70.
        if ((barbellBenchPressMetrics?.barPathDepthControlPercent ?: 100) < 70) return "هالتر را تا عمق کنترل‌شده و قابل‌تکرار پایین بیاورید."
        if ((barbellBenchPressMetrics?.barPathControlPercent ?: 100) < 70) return "مسیر هالتر را عمودی و روی بخش میانی سینه کنترل کنید."
        if ((barbellBenchPressMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را با زاویه کنترل‌شده و بدون بازشدن افراطی حرکت دهید."
        if ((barbellBenchPressMetrics?.wristSymmetryPercent ?: 100) < 70) return "هر دو مچ را هم‌سطح نگه دارید و هالتر را کج نکنید."
        if ((barbellBenchPressMetrics?.torsoControlPercent ?: 100) < 70) return "شانه‌ها و لگن را روی نیمکت ثابت نگه دارید."
        if ((barbellBenchPressMetrics?.tempoControlPercent ?: 100) < 70) return "هالتر را آهسته‌تر پایین بیاورید و پرس را بدون پرتاب انجام دهید."
        if ((barbellBenchPressMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به عمق شروع برگردید."
        // Follows the same seven-step order as the bench block, using dumbbell metrics. The
        // elbow-path and return cues are the same strings the bench block returns, so the text
        // alone does not show which exercise produced it.
        if ((inclineDumbbellPressMetrics?.dumbbellPathDepthControlPercent ?: 100) < 70) return "هر دو دمبل را تا عمق کنترل‌شده و یکسان پایین بیاورید."
        if ((inclineDumbbellPressMetrics?.dumbbellPathControlPercent ?: 100) < 70) return "مسیر دو دمبل را موازی و کنترل‌شده نگه دارید."
        if ((inclineDumbbellPressMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را با زاویه کنترل‌شده و بدون بازشدن افراطی حرکت دهید."
        if ((inclineDumbbellPressMetrics?.wristSymmetryPercent ?: 100) < 70) return "هر دو دمبل را هم‌سطح و با ریتم یکسان پرس کنید."
        if ((inclineDumbbellPressMetrics?.torsoControlPercent ?: 100) < 70) return "شانه‌ها و لگن را روی نیمکت شیب‌دار ثابت نگه دارید."
        if ((inclineDumbbellPressMetrics?.tempoControlPercent ?: 100) < 70) return "دمبل‌ها را آهسته‌تر پایین بیاورید و بدون پرتاب پرس کنید."
        if ((inclineDumbbellPressMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به عمق شروع برگردید."
        // Fly checks put elbow softness first, so a locked elbow is reported before range, depth,
        // path, elbow path, symmetry, torso, tempo or return.
        if ((dumbbellFlyMetrics?.elbowSoftnessPercent ?: 100) < 70) return "آرنج‌ها را کمی نرم نگه دارید و در فلای قفل نکنید."
        if ((dumbbellFlyMetrics?.flyRangeControlPercent ?: 100) < 70) return "فلای را تا دامنه راحت و قابل‌تکرار باز کنید؛ کشش شانه را مجبور نکنید."
        if ((dumbbellFlyMetrics?.dumbbellPathDepthControlPercent ?: 100) < 70) return "دمبل‌ها را با عمق یکسان و کنترل‌شده پایین ببرید."
        if ((dumbbellFlyMetrics?.dumbbellPathControlPercent ?: 100) < 70) return "مسیر میانی دو دمبل را ثابت‌تر و بدون تاب‌دادن نگه دارید."
        if ((dumbbellFlyMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را در مسیر نرم و کنترل‌شده نگه دارید."
        if ((dumbbellFlyMetrics?.wristSymmetryPercent ?: 100) < 70) return "هر دو دمبل را هم‌سطح و با ریتم یکسان حرکت دهید."
        if ((dumbbellFlyMetrics?.torsoControlPercent ?: 100) < 70) return "شانه‌ها و لگن را روی نیمکت ثابت نگه دارید."
        if ((dumbbellFlyMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله بازکردن و برگشت فلای را آهسته‌تر انجام دهید."
        if ((dumbbellFlyMetrics?.returnControlPercent ?: 100) < 70) return "پس از بازشدن کنترل‌شده، دمبل‌ها را کامل و آرام به هم نزدیک کنید."
        // Tricep pushdown checks lockout first, then elbow and wrist paths, wrist stacking, torso,
        // arm symmetry, tempo and return, all at 70.
        if ((tricepPushdownMetrics?.lockoutControlPercent ?: 100) < 70) return "آرنج را در پایین حرکت کنترل کنید و قفل تهاجمی نکنید."
        if ((tricepPushdownMetrics?.elbowPathControlPercent ?: 100) < 70) return "بازوی بالایی و آرنج را نزدیک دنده‌ها ثابت نگه دارید."
        if ((tricepPushdownMetrics?.wristPathControlPercent ?: 100) < 70) return "دسته را با دامنه‌ی کامل اما بدون تاب‌دادن پایین و بالا ببرید."
        if ((tricepPushdownMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ را زیر آرنج و نزدیک مسیر بدن نگه دارید."
        if ((tricepPushdownMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت نگه دارید و برای پایین‌کشیدن کابل خم نشوید."
        if ((tricepPushdownMetrics?.armSymmetryPercent ?: 100) < 70) return "دو بازو را با ریتم یکسان حرکت دهید."
        if ((tricepPushdownMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله‌ی برگشت سیم‌کش را آهسته‌تر انجام دهید."
        if ((tricepPushdownMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به خم‌شدن کنترل‌شده‌ی آرنج برگردید."
        // Dumbbell row checks pull range first, so a shortened pull is reported ahead of elbow
        // path, torso, wrist, symmetry, tempo and return problems.
        if ((dumbbellRowMetrics?.pullRangeControlPercent ?: 100) < 70) return "دمبل را با دامنه‌ی کامل‌تری تا کنار بدن بکشید، بدون اینکه شانه را بالا ببرید."
        if ((dumbbellRowMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج را در مسیر کنترل‌شده و نزدیک دنده‌ها به عقب بکشید."
        if ((dumbbellRowMetrics?.torsoControlPercent ?: 100) < 70) return "خم‌شدن از لگن را ثابت نگه دارید و برای کشیدن دمبل تنه را بالا نیاورید."
        if ((dumbbellRowMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ و دمبل را نزدیک مسیر ساعد و بدون انحراف جانبی نگه دارید."
        if ((dumbbellRowMetrics?.armSymmetryPercent ?: 100) < 70) return "اگر دو دمبل استفاده می‌کنید، دو آرنج را با دامنه و ریتم یکسان حرکت دهید."
        if ((dumbbellRowMetrics?.tempoControlPercent ?: 100) < 70) return "دمبل را آهسته‌تر پایین بیاورید و در مسیر برگشت رها نکنید."
        if ((dumbbellRowMetrics?.returnControlPercent ?: 100) < 70) return "پس از کشش، دست را کامل و کنترل‌شده به وضعیت آویزان برگردانید."
        // Bent-over row has the longest block among the rows, with ten percentages at 70. Pull
        // range and hinge come before back, neck and the path checks.
        if ((bentOverRowMetrics?.pullRangeControlPercent ?: 100) < 70) return "هالتر را با دامنه‌ی کامل‌تری تا دنده‌ها بکشید، بدون بالا آوردن شانه‌ها."
        if ((bentOverRowMetrics?.hingeControlPercent ?: 100) < 70) return "خم‌بودن از لگن را ثابت نگه دارید و هنگام کشش تنه را بالا نیاورید."
        // The returned text itself tells the user that this back-neutrality score is only a camera
        // estimate.
        if ((bentOverRowMetrics?.backNeutralityControlPercent ?: 100) < 70) return "کمر را خنثی و بلند نگه دارید؛ این شاخص فقط تخمین دوربین است."
        if ((bentOverRowMetrics?.neckControlPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن نگه دارید و سر را جلو نیاورید."
        if ((bentOverRowMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را نزدیک مسیر دنده‌ها و بدون بازشدن افراطی عقب ببرید."
        if ((bentOverRowMetrics?.wristPathControlPercent ?: 100) < 70) return "مچ و مسیر وزنه را نزدیک بدن و بدون انحراف جانبی نگه دارید."
        if ((bentOverRowMetrics?.hipStabilityControlPercent ?: 100) < 70) return "لگن را ثابت نگه دارید و برای کشیدن آرنج‌ها بالا و پایین نشوید."
        if ((bentOverRowMetrics?.armSymmetryPercent ?: 100) < 70) return "دو آرنج و دو مچ را با دامنه و ریتم یکسان حرکت دهید."
        if ((bentOverRowMetrics?.tempoControlPercent ?: 100) < 70) return "وزنه را آهسته‌تر پایین بیاورید و برگشت را رها نکنید."
        if ((bentOverRowMetrics?.returnControlPercent ?: 100) < 70) return "پس از کشش، آرنج‌ها را کامل و کنترل‌شده به وضعیت شروع برگردانید."
        // Pull-up checks begin with top clearance and pull range. Body rise, which catches partial
        // reps, only fires when elbow path also passed.
        if ((pullUpMetrics?.topClearanceControlPercent ?: 100) < 70) return "در بالای بارفیکس سر را بدون کشیدن گردن به سطح دست‌ها نزدیک کنید."
        if ((pullUpMetrics?.pullRangeControlPercent ?: 100) < 70) return "آرنج‌ها را با دامنه کامل‌تری پایین بکشید و در پایین به آویزان کنترل‌شده برگردید."
        if ((pullUpMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را به سمت پایین و نزدیک مسیر بدن بکشید؛ شانه‌ها را بالا نیندازید."
        if ((pullUpMetrics?.bodyRiseControlPercent ?: 100) < 70) return "بدن را با کشش واقعی بالاتر بیاورید و از نیمه‌تکرار پرهیز کنید."
        if ((pullUpMetrics?.torsoControlPercent ?: 100) < 70) return "دنده‌ها و لگن را ثابت نگه دارید و از تاب‌دادن تنه جلوگیری کنید."
        if ((pullUpMetrics?.wristPathControlPercent ?: 100) < 70) return "مچ‌ها را در مسیر ثابت میله نگه دارید و دست‌ها را به بیرون پرتاب نکنید."
        if ((pullUpMetrics?.armSymmetryPercent ?: 100) < 70) return "دو آرنج و دو دست را با دامنه و ریتم یکسان حرکت دهید."
        if ((pullUpMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله پایین‌آمدن بارفیکس را آهسته‌تر و کنترل‌شده انجام دهید."
        if ((pullUpMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به آویزان کامل اما کنترل‌شده برگردید."
        // Face pull checks face height first, then range, elbow path, shoulder rotation, torso,
        // wrist path, symmetry, tempo and return.
        if ((facePullMetrics?.faceHeightControlPercent ?: 100) < 70) return "دسته را تا نزدیکی صورت بکشید، بدون اینکه گردن را جلو بیاورید."
        if ((facePullMetrics?.pullRangeControlPercent ?: 100) < 70) return "آرنج‌ها را با دامنه کامل‌تری عقب ببرید و سپس آرام جلو بیاورید."
        if ((facePullMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را باز و در مسیر شانه نگه دارید؛ آن‌ها را پایین رها نکنید."
        if ((facePullMetrics?.shoulderRotationControlPercent ?: 100) < 70) return "در انتهای فیس‌پول دست‌ها را از هم باز و شانه‌ها را کنترل‌شده بچرخانید."
        if ((facePullMetrics?.torsoControlPercent ?: 100) < 70) return "برای کشیدن طناب به عقب تکیه ندهید؛ تنه را ثابت نگه دارید."
        if ((facePullMetrics?.wristPathControlPercent ?: 100) < 70) return "مچ‌ها را در مسیر کنترل‌شده و نزدیک ارتفاع صورت حرکت دهید."
        if ((facePullMetrics?.armSymmetryPercent ?: 100) < 70) return "دو آرنج و دو دست را با ارتفاع و ریتم یکسان حرکت دهید."
        if ((facePullMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله برگشت فیس‌پول را آهسته‌تر و بدون رهاکردن کابل انجام دهید."
        if ((facePullMetrics?.returnControlPercent ?: 100) < 70) return "دست‌ها را پیش از تکرار بعدی کامل اما کنترل‌شده جلو ببرید."
        // Dips check depth first, then shoulder path, torso, wrist stacking, symmetry, tempo and
        // return, all at 70.
        if ((dipsMetrics?.depthControlPercent ?: 100) < 70) return "دیپ را تا عمق راحت و کنترل‌شده پایین ببرید؛ شانه را مجبور نکنید."
        if ((dipsMetrics?.shoulderPathControlPercent ?: 100) < 70) return "شانه و آرنج را در مسیر کنترل‌شده نگه دارید و شانه را جلو نیندازید."
        if ((dipsMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت و بدون تاب‌دادن جلو و عقب نگه دارید."
        if ((dipsMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ‌ها را روی مسیر تکیه‌گاه و زیر ساعد نگه دارید."
        if ((dipsMetrics?.armSymmetryPercent ?: 100) < 70) return "دو سمت بدن را با عمق و ریتم یکسان حرکت دهید."
        if ((dipsMetrics?.tempoControlPercent ?: 100) < 70) return "پایین‌آمدن دیپ را آهسته‌تر انجام دهید."
        if ((dipsMetrics?.returnControlPercent ?: 100) < 70) return "پس از پایین‌رفتن، با کنترل کامل به قفل بالای حرکت برگردید."
        // Push-up checks body line, torso and wrist stacking at 70 before the two angle checks,
        // which use degrees instead of percentages.
        if ((pushUpMetrics?.bodyLineControlPercent ?: 100) < 70) return "شانه، لگن و مچ پا را در یک خط نگه دارید."
        if ((pushUpMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را هم‌راستا و بدون افت لگن نگه دارید."
        if ((pushUpMetrics?.wristStackControlPercent ?: 100) < 70) return "کف دست‌ها را تا حد امکان زیر شانه‌ها نگه دارید."
        // The direction flips here. A larger minimum elbow angle means a shallower bottom, so the
        // cue fires above 115. Bottoming out at 125 degrees returns the depth cue. A null object
        // defaults to 115.0, which is not greater than itself, so it passes.
        if ((pushUpMetrics?.minimumElbowAngleDegrees ?: 115.0) > 115.0) return "با کنترل بیشتری پایین بروید تا دامنه شنا کامل‌تر شود."
        // maxElbowExtensionDegrees must reach 150. A value of 143 fires the lockout cue, while the
        // 150.0 default for a null object passes.
        if ((pushUpMetrics?.maxElbowExtensionDegrees ?: 150.0) < 150.0) return "بالای شنا آرنج‌ها را کامل‌تر باز کنید."
        // Incline push-up checks the hand-support height ratio against 0.08 before support-height
        // stability. A ratio of 0.05 fires the placement cue.
        if ((inclinePushUpMetrics?.wristSupportHeightRatio ?: 1.0) < 0.08) return "دست‌ها را روی سطحی ثابت و کمی بالاتر از پاها قرار دهید."
        if ((inclinePushUpMetrics?.supportHeightControlPercent ?: 100) < 70) return "ارتفاع تکیه‌گاه دست‌ها را در طول حرکت ثابت نگه دارید."
        // Shoulder press checks torso and wrist stacking at 70 first, then symmetry at 80, then
        // two range checks.
        if ((shoulderPressMetrics?.torsoControlPercent ?: 100) < 70) return "دنده‌ها را پایین و تنه را روی لگن ثابت نگه دارید."
        if ((shoulderPressMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ‌ها را نزدیک مسیر عمودی بالای شانه نگه دارید."
        // Arm symmetry for the shoulder press, both curls and both raises uses 80, stricter than
        // the 70 used elsewhere. A score of 75 fires here but would pass a 70 check.
        if ((shoulderPressMetrics?.armSymmetryPercent ?: 100) < 80) return "دو دست را با ارتفاع و ریتم یکسان پرس کنید."
        // A maxWristLiftRatio of 0.30 fires the overhead-range cue, while 0.35 passes. It is
        // checked before elbow extension, so short lifts are reported first.
        if ((shoulderPressMetrics?.maxWristLiftRatio ?: 1.0) < 0.35) return "وزنه‌ها را با دامنه کامل‌تری بالای سر ببرید."
        if ((shoulderPressMetrics?.maxElbowExtensionDegrees ?: 150.0) < 150.0) return "بالای سر آرنج‌ها را کامل‌تر باز کنید."
        // Bicep curl checks torso and elbow path at 70 and symmetry at 80, then two angle checks
        // in degrees.
        if ((bicepCurlMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت نگه دارید و از تاب‌دادن برای بالا آوردن وزنه کمک نگیرید."
        if ((bicepCurlMetrics?.elbowPathControlPercent ?: 100) < 70) return "بازوی بالایی را نزدیک دنده‌ها ثابت نگه دارید."
        if ((bicepCurlMetrics?.armSymmetryPercent ?: 100) < 80) return "دو دست را با دامنه و ریتم یکسان جمع کنید."
        // A smaller flexion angle means a fuller curl, so this check fires above 70 degrees. A
        // value of 78 returns the curl-range cue. The 0.0 default lies below the threshold, so a
        // null object passes.
        if ((bicepCurlMetrics?.minimumElbowFlexionDegrees ?: 0.0) > 70.0) return "آرنج را با کنترل بیشتری جمع کنید تا دامنه جلو بازو کامل‌تر شود."
        // The bottom of the curl must open to 140 degrees. A value of 132 fires the lower-range
        // cue, and the 140.0 default passes.
        if ((bicepCurlMetrics?.maxElbowExtensionDegrees ?: 140.0) < 140.0) return "وزنه را پایین‌تر و با کنترل تا نزدیک بازشدن کامل ببرید."
        // The cue text states that this grip score is only a proxy for the hand path. Wrist path,
        // elbow path and torso follow at 70, then symmetry at 80, then range, tempo and return.
        if ((hammerCurlMetrics?.gripNeutralityProxyPercent ?: 100) < 70) return "در جلو بازو چکشی دست‌ها را نزدیک بدن نگه دارید؛ این شاخص فقط proxy مسیر دست است."
        if ((hammerCurlMetrics?.wristPathControlPercent ?: 100) < 70) return "مسیر مچ را نزدیک دنده‌ها و بدون بازشدن جانبی حفظ کنید."
        if ((hammerCurlMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را نزدیک بدن نگه دارید و آن‌ها را جلو نیاورید."
        if ((hammerCurlMetrics?.torsoControlPercent ?: 100) < 70) return "برای بالا آوردن دمبل‌ها تنه را تاب ندهید."
        if ((hammerCurlMetrics?.armSymmetryPercent ?: 100) < 80) return "دو دمبل را با دامنه و ریتم یکسان حرکت دهید."
        if ((hammerCurlMetrics?.curlRangeControlPercent ?: 100) < 70) return "جلو بازو چکشی را با دامنه کامل‌تر و کنترل‌شده انجام دهید."
        if ((hammerCurlMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله پایین‌آوردن دمبل را آهسته‌تر کنید و از تاب‌دادن جلوگیری کنید."
        if ((hammerCurlMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به بازشدن کنترل‌شده آرنج برگردید."
        // Lateral raise has four checks. Shoulder height, elbow and torso use 70, and symmetry
        // uses 80.
        if ((lateralRaiseMetrics?.shoulderHeightControlPercent ?: 100) < 70) return "دست‌ها را تا نزدیک ارتفاع شانه بالا ببرید و از ارتفاع شانه بالاتر نروید."
        if ((lateralRaiseMetrics?.elbowControlPercent ?: 100) < 70) return "آرنج‌ها را کمی نرم اما باز نگه دارید و دست‌ها را با کنترل حرکت دهید."
        if ((lateralRaiseMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت نگه دارید و برای بالا بردن وزنه تاب ندهید."
        if ((lateralRaiseMetrics?.armSymmetryPercent ?: 100) < 80) return "هر دو دست را با ارتفاع و ریتم یکسان بالا ببرید."
        // Front raise adds a wrist-path check between torso and symmetry, followed by tempo and
        // return checks that the lateral raise block lacks.
        if ((frontRaiseMetrics?.shoulderHeightControlPercent ?: 100) < 70) return "دست‌ها را تا ارتفاع شانه بالا بیاورید و همان‌جا متوقف کنید."
        if ((frontRaiseMetrics?.elbowControlPercent ?: 100) < 70) return "آرنج‌ها را کمی نرم اما بیش از حد خم نکنید."
        if ((frontRaiseMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت نگه دارید و برای بالا بردن وزنه تاب ندهید."
        if ((frontRaiseMetrics?.wristPathControlPercent ?: 100) < 70) return "مچ‌ها را در مسیر جلو و نزدیک خط شانه نگه دارید؛ دست‌ها را به طرفین باز نکنید."
        if ((frontRaiseMetrics?.armSymmetryPercent ?: 100) < 80) return "هر دو دست را با ارتفاع و ریتم یکسان بالا ببرید."
        if ((frontRaiseMetrics?.tempoControlPercent ?: 100) < 70) return "نشر جلو را آهسته‌تر بالا ببرید و پایین‌آوردن را رها نکنید."
        if ((frontRaiseMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی هر دو دست را کامل و کنترل‌شده پایین بیاورید."
        // Jumping jack checks arm opening before foot opening and then their synchronization. A
        // rep with both arms and feet under 70 reports only the arm cue.
        if ((jumpingJackMetrics?.armOpenControlPercent ?: 100) < 70) return "هر دو دست را کامل‌تر و هم‌زمان بالا ببرید."
        if ((jumpingJackMetrics?.footOpenControlPercent ?: 100) < 70) return "پاها را با کنترل بیشتری باز کنید و نرم فرود بیایید."
        if ((jumpingJackMetrics?.armFootSynchronizationPercent ?: 100) < 70) return "باز شدن دست‌ها و پاها را هم‌زمان و هماهنگ کنید."
        if ((jumpingJackMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را صاف نگه دارید و نرم فرود بیایید."
        // High knees check knee height first, then single-knee control, torso and knee path, all
        // at 70.
        if ((highKneesMetrics?.kneeHeightControlPercent ?: 100) < 70) return "زانو را تا ارتفاع لگن و با کنترل بیشتری بالا بیاورید."
        if ((highKneesMetrics?.singleKneeControlPercent ?: 100) < 70) return "هر بار فقط یک زانو را بالا بیاورید و پای دیگر را پایین نگه دارید."
        if ((highKneesMetrics?.torsoControlPercent ?: 100) < 70) return "قفسه سینه را روی لگن نگه دارید و به جلو خم نشوید."
        if ((highKneesMetrics?.kneePathControlPercent ?: 100) < 70) return "زانو را در مسیر کنترل‌شده و نزدیک مچ بالا بیاورید."
        // Mountain climber checks knee height and single-knee control before body line, torso and
        // hip stability.
        if ((mountainClimberMetrics?.kneeHeightControlPercent ?: 100) < 70) return "زانو را با دامنه کامل‌تری به سمت سینه بیاورید."
        if ((mountainClimberMetrics?.singleKneeControlPercent ?: 100) < 70) return "هر بار فقط یک زانو را جلو بیاورید و پای دیگر را در پلانک نگه دارید."
        if ((mountainClimberMetrics?.bodyLineControlPercent ?: 100) < 70) return "شانه، لگن و مچ پا را در یک خط پلانک نگه دارید."
        if ((mountainClimberMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را موازی‌تر با زمین و بدون چرخش نگه دارید."
        if ((mountainClimberMetrics?.hipStabilityPercent ?: 100) < 70) return "لگن را ثابت نگه دارید و هنگام تعویض زانو بالا و پایین نروید."
        // Sit-up checks four percentages at 70, then a hip-travel ratio where a larger value is
        // worse.
        if ((sitUpMetrics?.kneePositionControlPercent ?: 100) < 70) return "زانوها را در زاویه راحت و ثابت نگه دارید."
        if ((sitUpMetrics?.torsoRangeControlPercent ?: 100) < 70) return "تنه را با کنترل کامل‌تر به سمت زانوها بیاورید."
        if ((sitUpMetrics?.neckPositionPercent ?: 100) < 70) return "با دست گردن را نکشید؛ حرکت را از تنه انجام دهید."
        if ((sitUpMetrics?.floorReturnPercent ?: 100) < 70) return "شانه‌ها را پیش از تکرار بعدی کامل‌تر به زمین برگردانید."
        // This check fires above its limit. A maxHipTravelRatio of 0.2 returns the hip cue, and
        // exactly 0.12 passes. The 0.0 default for a null object always passes.
        if ((sitUpMetrics?.maxHipTravelRatio ?: 0.0) > 0.12) return "لگن را روی سطح نگه دارید و حرکت را از تنه انجام دهید."
        // Crunch checks knee position, torso range, neck, hips, tempo and floor return in that
        // order, all at 70.
        if ((crunchMetrics?.kneePositionControlPercent ?: 100) < 70) return "زانوها را راحت و ثابت نگه دارید و جای پاها را تنظیم کنید."
        if ((crunchMetrics?.torsoRangeControlPercent ?: 100) < 70) return "دنده‌ها را با دامنه‌ی کامل‌تر به سمت لگن جمع کنید، بدون کشیدن گردن."
        if ((crunchMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را نکشید؛ چانه را راحت نگه دارید و حرکت را از تنه انجام دهید."
        if ((crunchMetrics?.hipStabilityPercent ?: 100) < 70) return "لگن را روی سطح نگه دارید و برای بالا آمدن از لگن کمک نگیرید."
        if ((crunchMetrics?.tempoControlPercent ?: 100) < 70) return "کرانچ را آهسته‌تر و بدون پرتاب انجام دهید."
        if ((crunchMetrics?.floorReturnPercent ?: 100) < 70) return "پیش از تکرار بعدی شانه‌ها را کامل و کنترل‌شده به سطح برگردانید."
        // Plank checks body line first, then hips, wrist stacking, neck and torso, all at 70.
        if ((plankMetrics?.bodyLineControlPercent ?: 100) < 70) return "شانه، لگن و مچ پا را در یک خط نگه دارید."
        if ((plankMetrics?.hipStabilityPercent ?: 100) < 70) return "لگن را هم‌سطح نگه دارید و اجازه ندهید بالا یا پایین برود."
        if ((plankMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ‌ها را تا حد امکان زیر شانه‌ها قرار دهید."
        if ((plankMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن و نگاه را رو به زمین نگه دارید."
        if ((plankMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را موازی‌تر با زمین و بدون چرخش نگه دارید."
        // Wall sit checks knee angle first, then hip angle, torso, hip stability and knee–ankle
        // alignment.
        if ((wallSitMetrics?.kneeAngleControlPercent ?: 100) < 70) return "ارتفاع وال‌سیت را تنظیم کنید و زانوها را نزدیک زاویه هدف نگه دارید."
        if ((wallSitMetrics?.hipAngleControlPercent ?: 100) < 70) return "لگن را در وضعیت نشسته و پایدار نگه دارید."
        if ((wallSitMetrics?.torsoControlPercent ?: 100) < 70) return "پشت و تنه را تا حد امکان عمودی و ثابت نگه دارید."
        if ((wallSitMetrics?.hipStabilityPercent ?: 100) < 70) return "ارتفاع لگن را در طول نگه‌داری ثابت نگه دارید."
        if ((wallSitMetrics?.kneeAnkleAlignmentPercent ?: 100) < 70) return "زانوها را تا حد امکان در مسیر مچ پا نگه دارید."
        // Calf raise checks heel rise, knee extension, ankle range, return and torso, all at 70.
        if ((calfRaiseMetrics?.heelRiseControlPercent ?: 100) < 70) return "پاشنه را با دامنه‌ی کامل‌تر و بدون پرتاب بالا ببرید."
        if ((calfRaiseMetrics?.kneeExtensionControlPercent ?: 100) < 70) return "زانوی فعال را کشیده اما بدون قفل‌کردن نگه دارید."
        if ((calfRaiseMetrics?.ankleRangeControlPercent ?: 100) < 70) return "از پنجه بالا بروید و دامنه‌ی مچ را کامل‌تر کنید."
        if ((calfRaiseMetrics?.returnControlPercent ?: 100) < 70) return "پاشنه را آرام و کامل به سطح شروع برگردانید."
        if ((calfRaiseMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را صاف نگه دارید و برای بالا رفتن تاب نخورید."
        // Glute bridge checks hip lift before hip extension, then knee angle, knee tracking and
        // return.
        if ((gluteBridgeMetrics?.hipLiftControlPercent ?: 100) < 70) return "لگن را با فشار باسن کمی بالاتر و تا دامنه کامل‌تری ببرید."
        if ((gluteBridgeMetrics?.hipExtensionControlPercent ?: 100) < 70) return "بالای پل، لگن را تا امتداد راحت شانه و زانو باز کنید."
        if ((gluteBridgeMetrics?.kneeAngleControlPercent ?: 100) < 70) return "زاویه زانو را راحت و ثابت نگه دارید و جای پاها را تنظیم کنید."
        if ((gluteBridgeMetrics?.kneeTrackingPercent ?: 100) < 70) return "زانوها را در مسیر مچ پا نگه دارید و اجازه ندهید به طرفین باز شوند."
        if ((gluteBridgeMetrics?.returnControlPercent ?: 100) < 70) return "لگن را آرام و کامل به سطح شروع برگردانید."
        // Hip thrust is the last exercise block. Getting past it means every supplied exercise
        // metric met its threshold.
        if ((hipThrustMetrics?.lockoutControlPercent ?: 100) < 70) return "بالای حرکت لگن را تا امتداد کنترل‌شده باز کنید و به کمر قوس ندهید."
        if ((hipThrustMetrics?.kneeTrackingPercent ?: 100) < 70) return "زانوها را در مسیر مچ پا نگه دارید."
        if ((hipThrustMetrics?.footPressureControlPercent ?: 100) < 70) return "فشار را روی کل کف پا پخش کنید."
        if ((hipThrustMetrics?.torsoControlPercent ?: 100) < 70) return "دنده‌ها را پایین و تنه را روی تکیه‌گاه ثابت نگه دارید."
        if ((hipThrustMetrics?.tempoControlPercent ?: 100) < 70) return "هیپ تراست را آهسته‌تر انجام دهید و بالای حرکت مکث کوتاه کنید."
        if ((hipThrustMetrics?.returnControlPercent ?: 100) < 70) return "لگن را کامل و آرام به وضعیت پایین برگردانید."
        // The general fallbacks start here. rangePercent is a plain Int with no default, so it is
        // always tested; a value of 65 returns the range cue.
        if (rangePercent < 70) return "دامنه حرکت را کمی کامل‌تر کنید."
        // Null skips this check. A supplied value needs 82 to pass, so 80 still fires the symmetry
        // cue.
        if (symmetryPercent != null && symmetryPercent < 82) return "هر دو سمت را هم‌زمان و هم‌سطح حرکت دهید."
        // A rep shorter than 900 ms counts as rushed: 850 ms fires the tempo cue and 900 ms
        // passes. It is checked after range and symmetry, so it only surfaces when both are
        // acceptable.
        if (durationMs < 900L) return "آرام‌تر و با کنترل بیشتر حرکت کنید."
        // Both pauses must be short for this to fire. A bottom pause of 80 ms with a top pause of
        // 100 ms fires it. A bottom pause of 80 ms with a top pause of 150 ms passes, since one
        // pause of 120 ms or more is enough.
        if (bottomPauseMs < 120L && topPauseMs < 120L) return "در نقاط تغییر جهت مکث کوتاه داشته باشید."
        // Null skips this check, as it does for symmetry. A consistency of 70 fires the rhythm
        // cue, and 75 passes.
        if (consistencyPercent != null && consistencyPercent < 75) return "ریتم تکرارها را ثابت‌تر نگه دارید."
        // This praise message is returned only when every exercise block and every general check
        // passed. It is the only path that returns without finding a fault.
        return "تکرار کنترل‌شده بود؛ همین ریتم را حفظ کنید."
    }

    // Scores 0..100 how close two values are, relative to the larger magnitude (at least 1.0).
    private fun consistency(previous: Double, current: Double): Double {
        // The larger magnitude is the scale, and coerceAtLeast(1.0) keeps it from falling below 1.
        // This avoids dividing by zero when both values are 0, and it stops tiny values from
        // turning small absolute differences into huge relative ones.
        val denominator = maxOf(abs(previous), abs(current)).coerceAtLeast(1.0)
        // Turns the difference into a percentage of the scale and subtracts it from 100. For
        // previous 1000 and current 900: 100/1000 is 10%, giving 90. For 0.2 and 0.5, the scale is
        // 1.0, so the result is 70. For -5 and 5, the result is 100 − 200 = −100, clamped to 0.
        // Equal inputs always give 100.
        return (100.0 - (abs(current - previous) / denominator) * 100.0).coerceIn(0.0, 100.0)
    }
}
