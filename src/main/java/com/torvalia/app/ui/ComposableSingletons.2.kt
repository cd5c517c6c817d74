/*
 * Exposes, through one nested singleton, read-only properties that each hand back a stored
 * composable lambda for use by the GymAppKt screens. Each property has a custom getter that
 * returns its backing value unchanged, and an explicit JVM name so that JVM-level callers bind to
 * a fixed, predictable getter symbol. Entries come in two blocks: the first reads backing names
 * with a leading underscore, the second reads plain or descriptive backing names. No state is
 * mutated and no call order is required beyond the backing values being initialised before first
 * read.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

// Read-only accessors for the composable lambda singletons of the GymApp screens.
// The backing lambdas are declared and initialised elsewhere in this holder.
object ComposableSingletons {
    /**
     * A Kotlin object, so a single instance is created on first access and every caller shares it,
     * which means every read of a property returns the same stored lambda rather than a fresh one.
     */
    object GymAppKt {
        /**
         * Each property has the same shape: a val with no setter and a getter that returns one
         * backing value. The declared function type must match that value's type or the getter
         * will not compile. LazyItemScope-receiver entries like this one are meant to be invoked
         * as item content inside a lazy list.
         */
        val lambda_1596931402: Function3<LazyItemScope, Composer, Int, Unit>
            /**
             * JvmName fixes the getter name seen from bytecode and Java. The backslash before each
             * dollar is required: without it "$_1596931402" would parse as a string template
             * naming an identifier _1596931402 and fail to compile. Renaming the Kotlin property
             * leaves this JVM name unchanged, and changing the annotation breaks any caller bound
             * to the old symbol.
             */
            @JvmName("getLambda\$_1596931402\$gym4use_app_release") get() = `_lambda$_1596931402`
        /**
         * RowScope-receiver entries run with a RowScope as receiver, so they can use row-only
         * modifiers such as weight; they can only be invoked from a place that supplies a
         * RowScope, for example a Row body or button content slot.
         */
        val lambda_1622620629: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1622620629\$gym4use_app_release") get() = `_lambda$_1622620629`
        /**
         * Function2 entries take no receiver, only the Composer and Int arguments, so they fit any
         * slot that expects plain composable content without a layout scope.
         */
        val lambda_1660489106: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$_1660489106\$gym4use_app_release") get() = `_lambda$_1660489106`
        val lambda_1674492231: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1674492231\$gym4use_app_release") get() = `_lambda$_1674492231`
        /**
         * Within each block entries are ordered by their digit string compared as text, not as a
         * number: 180451572 follows 1759335873 because the character 7 sorts before 8. New entries
         * should keep this order so a name can be found by scanning.
         */
        val lambda_1759335873: Function3<LazyItemScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1759335873\$gym4use_app_release") get() = `_lambda$_1759335873`
        val lambda_180451572: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$_180451572\$gym4use_app_release") get() = `_lambda$_180451572`
        /**
         * In this first block the Kotlin property, the JVM getter and the backing name all keep
         * the underscore before the digits, so lambda_1833935590 maps to getter
         * getLambda$_1833935590 and backing `_lambda$_1833935590`.
         */
        val lambda_1833935590: Function3<LazyItemScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1833935590\$gym4use_app_release") get() = `_lambda$_1833935590`
        val lambda_185419292: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_185419292\$gym4use_app_release") get() = `_lambda$_185419292`
        val lambda_1881397837: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1881397837\$gym4use_app_release") get() = `_lambda$_1881397837`
        val lambda_1903082284: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1903082284\$gym4use_app_release") get() = `_lambda$_1903082284`
        val lambda_1916993370: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1916993370\$gym4use_app_release") get() = `_lambda$_1916993370`
        val lambda_1950465868: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1950465868\$gym4use_app_release") get() = `_lambda$_1950465868`
        val lambda_1977620445: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1977620445\$gym4use_app_release") get() = `_lambda$_1977620445`
        val lambda_1997876253: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_1997876253\$gym4use_app_release") get() = `_lambda$_1997876253`
        /**
         * The getter does not cache or wrap anything; reading lambda_2033490181 twice yields the
         * same reference held by the backing value, so identity comparisons between reads hold.
         */
        val lambda_2033490181: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$_2033490181\$gym4use_app_release") get() = `_lambda$_2033490181`
        val lambda_2057988961: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_2057988961\$gym4use_app_release") get() = `_lambda$_2057988961`
        val lambda_2061187587: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$_2061187587\$gym4use_app_release") get() = `_lambda$_2061187587`
        val lambda_2064989331: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_2064989331\$gym4use_app_release") get() = `_lambda$_2064989331`
        val lambda_206839091: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_206839091\$gym4use_app_release") get() = `_lambda$_206839091`
        val lambda_2109851598: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_2109851598\$gym4use_app_release") get() = `_lambda$_2109851598`
        val lambda_2125529810: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_2125529810\$gym4use_app_release") get() = `_lambda$_2125529810`
        val lambda_242745850: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_242745850\$gym4use_app_release") get() = `_lambda$_242745850`
        val lambda_406552740: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_406552740\$gym4use_app_release") get() = `_lambda$_406552740`
        val lambda_455522919: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_455522919\$gym4use_app_release") get() = `_lambda$_455522919`
        val lambda_458765790: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_458765790\$gym4use_app_release") get() = `_lambda$_458765790`
        /**
         * Lazy-item entries such as this one are interleaved with row and plain entries because
         * the block is sorted by digits, not grouped by type; check the declared type before
         * reusing an entry in a different slot.
         */
        val lambda_496946255: Function3<LazyItemScope, Composer, Int, Unit>
            @JvmName("getLambda\$_496946255\$gym4use_app_release") get() = `_lambda$_496946255`
        val lambda_546054047: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_546054047\$gym4use_app_release") get() = `_lambda$_546054047`
        val lambda_618963462: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_618963462\$gym4use_app_release") get() = `_lambda$_618963462`
        val lambda_644254824: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_644254824\$gym4use_app_release") get() = `_lambda$_644254824`
        val lambda_657845781: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_657845781\$gym4use_app_release") get() = `_lambda$_657845781`
        val lambda_698252828: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_698252828\$gym4use_app_release") get() = `_lambda$_698252828`
        val lambda_712867629: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_712867629\$gym4use_app_release") get() = `_lambda$_712867629`
        val lambda_716129996: Function3<LazyItemScope, Composer, Int, Unit>
            @JvmName("getLambda\$_716129996\$gym4use_app_release") get() = `_lambda$_716129996`
        /**
         * 7553639 sits after 716129996 and before 793924185 under text ordering, since "75" falls
         * between "71" and "79" regardless of the shorter length.
         */
        val lambda_7553639: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_7553639\$gym4use_app_release") get() = `_lambda$_7553639`
        val lambda_793924185: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$_793924185\$gym4use_app_release") get() = `_lambda$_793924185`
        val lambda_799923853: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_799923853\$gym4use_app_release") get() = `_lambda$_799923853`
        /**
         * Likewise 82141904, a shorter number, follows 799923853 and precedes 830457196 because
         * comparison stops at the first differing character.
         */
        val lambda_82141904: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_82141904\$gym4use_app_release") get() = `_lambda$_82141904`
        val lambda_830457196: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_830457196\$gym4use_app_release") get() = `_lambda$_830457196`
        val lambda_847004262: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_847004262\$gym4use_app_release") get() = `_lambda$_847004262`
        val lambda_885756039: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_885756039\$gym4use_app_release") get() = `_lambda$_885756039`
        val lambda_891132215: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_891132215\$gym4use_app_release") get() = `_lambda$_891132215`
        val lambda_895751658: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_895751658\$gym4use_app_release") get() = `_lambda$_895751658`
        val lambda_958400746: Function3<LazyItemScope, Composer, Int, Unit>
            @JvmName("getLambda\$_958400746\$gym4use_app_release") get() = `_lambda$_958400746`
        val lambda_962690545: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$_962690545\$gym4use_app_release") get() = `_lambda$_962690545`
        val lambda_984605786: Function3<RowScope, Composer, Int, Unit>
            /**
             * Last entry of the underscore-prefixed block; the next block starts its own
             * text-ordered sequence from the lowest digit string again.
             */
            @JvmName("getLambda\$_984605786\$gym4use_app_release") get() = `_lambda$_984605786`
        /**
         * From here the naming rule changes: the Kotlin property still carries an underscore,
         * lambda_1015776199, but the JVM getter and backing name drop it, getLambda$1015776199 and
         * `lambda$1015776199`. Keep that asymmetry when adding entries to this block.
         */
        val lambda_1015776199: Function2<Composer, Int, Unit>
            /**
             * A dollar followed by a digit is not a template in Kotlin, so the escape here is not
             * strictly needed, but it keeps the annotation text uniform with the first block where
             * it is.
             */
            @JvmName("getLambda\$1015776199\$gym4use_app_release") get() = `lambda$1015776199`
        /**
         * 101767550 follows 1015776199 because "1015" sorts before "1017", showing the text
         * ordering again within this second block.
         */
        val lambda_101767550: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$101767550\$gym4use_app_release") get() = `lambda$101767550`
        val lambda_1028831307: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1028831307\$gym4use_app_release") get() = `lambda$1028831307`
        val lambda_1040154885: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1040154885\$gym4use_app_release") get() = `lambda$1040154885`
        val lambda_1052044840: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1052044840\$gym4use_app_release") get() = `lambda$1052044840`
        val lambda_1062084145: Function3<LazyItemScope, Composer, Int, Unit>
            @JvmName("getLambda\$1062084145\$gym4use_app_release") get() = `lambda$1062084145`
        val lambda_1158437888: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1158437888\$gym4use_app_release") get() = `lambda$1158437888`
        val lambda_1168758455: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$1168758455\$gym4use_app_release") get() = `lambda$1168758455`
        val lambda_1195331925: Function3<RowScope, Composer, Int, Unit>
            /**
             * The backing value here has a descriptive name, saveTemplateLabel, while the Kotlin
             * property and JVM getter keep the numeric form; callers that resolve by getter name
             * are unaffected by what the backing value is called.
             */
            @JvmName("getLambda\$1195331925\$gym4use_app_release") get() = saveTemplateLabel
        val lambda_1285764619: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$1285764619\$gym4use_app_release") get() = `lambda$1285764619`
        val lambda_1356429694: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1356429694\$gym4use_app_release") get() = `lambda$1356429694`
        val lambda_139101784: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$139101784\$gym4use_app_release") get() = `lambda$139101784`
        val lambda_1458736918: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$1458736918\$gym4use_app_release") get() = `lambda$1458736918`
        val lambda_1511336371: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1511336371\$gym4use_app_release") get() = `lambda$1511336371`
        val lambda_1517619453: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1517619453\$gym4use_app_release") get() = `lambda$1517619453`
        val lambda_1520074106: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1520074106\$gym4use_app_release") get() = `lambda$1520074106`
        val lambda_1541582684: Function3<RowScope, Composer, Int, Unit>
            /**
             * Another descriptively named backing value, sendSummaryLabel, behind a RowScope-typed
             * property, so it can only be placed where a RowScope receiver is available.
             */
            @JvmName("getLambda\$1541582684\$gym4use_app_release") get() = sendSummaryLabel
        val lambda_1607043552: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1607043552\$gym4use_app_release") get() = `lambda$1607043552`
        val lambda_1665251985: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$1665251985\$gym4use_app_release") get() = `lambda$1665251985`
        val lambda_1705012713: Function3<RowScope, Composer, Int, Unit>
            /**
             * cancelRoutineDialogLabel backs a RowScope entry; changing this getter's target
             * changes what every reader of lambda_1705012713 receives, since there is only one
             * instance of this object.
             */
            @JvmName("getLambda\$1705012713\$gym4use_app_release") get() = cancelRoutineDialogLabel
        val lambda_1733285315: Function2<Composer, Int, Unit>
            /**
             * manualLogBadge is read through a Function2 property, so it is usable as plain
             * content with no layout receiver, unlike the RowScope labels around it.
             */
            @JvmName("getLambda\$1733285315\$gym4use_app_release") get() = manualLogBadge
        val lambda_1745653695: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1745653695\$gym4use_app_release") get() = `lambda$1745653695`
        val lambda_1782518192: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1782518192\$gym4use_app_release") get() = deleteLabel
        val lambda_1826079321: Function2<Composer, Int, Unit>
            /**
             * backArrowLabel is also exposed as Function2; replacing it with a RowScope-receiver
             * value would not compile against this declared type.
             */
            @JvmName("getLambda\$1826079321\$gym4use_app_release") get() = backArrowLabel
        val lambda_1864362791: Function2<Composer, Int, Unit>
            /**
             * sendSummaryMessage is a plain composable entry placed between the RowScope ones
             * purely by digit order.
             */
            @JvmName("getLambda\$1864362791\$gym4use_app_release") get() = sendSummaryMessage
        val lambda_1893874128: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1893874128\$gym4use_app_release") get() = `lambda$1893874128`
        val lambda_1896324840: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$1896324840\$gym4use_app_release") get() = `lambda$1896324840`
        val lambda_1910657786: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1910657786\$gym4use_app_release") get() = `lambda$1910657786`
        val lambda_1930523756: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$1930523756\$gym4use_app_release") get() = `lambda$1930523756`
        val lambda_1953283146: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1953283146\$gym4use_app_release") get() = `lambda$1953283146`
        val lambda_1955394925: Function3<RowScope, Composer, Int, Unit>
            /**
             * cancelSendSummaryLabel backs a RowScope entry; like the other named targets it must
             * be initialised before this getter is first read, since the getter simply returns it.
             */
            @JvmName("getLambda\$1955394925\$gym4use_app_release") get() = cancelSendSummaryLabel
        val lambda_1965453874: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$1965453874\$gym4use_app_release") get() = `lambda$1965453874`
        val lambda_2019646402: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$2019646402\$gym4use_app_release") get() = `lambda$2019646402`
        val lambda_2045496770: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$2045496770\$gym4use_app_release") get() = `lambda$2045496770`
        val lambda_2065081606: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$2065081606\$gym4use_app_release") get() = `lambda$2065081606`
        val lambda_207131686: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$207131686\$gym4use_app_release") get() = `lambda$207131686`
        val lambda_2082202716: Function3<RowScope, Composer, Int, Unit>
            /**
             * removeCoachResultLabel and the askSmartCoachLabel entry below are both RowScope
             * content, read the same way as the numeric backing names.
             */
            @JvmName("getLambda\$2082202716\$gym4use_app_release") get() = removeCoachResultLabel
        val lambda_2114834889: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$2114834889\$gym4use_app_release") get() = askSmartCoachLabel
        val lambda_223246436: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$223246436\$gym4use_app_release") get() = `lambda$223246436`
        val lambda_239340630: Function3<RowScope, Composer, Int, Unit>
            /**
             * backToPlanLabel keeps the same rule: numeric Kotlin and JVM names, descriptive
             * backing value.
             */
            @JvmName("getLambda\$239340630\$gym4use_app_release") get() = backToPlanLabel
        val lambda_278483060: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$278483060\$gym4use_app_release") get() = `lambda$278483060`
        val lambda_304472588: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$304472588\$gym4use_app_release") get() = `lambda$304472588`
        val lambda_341541752: Function3<RowScope, Composer, Int, Unit>
            /**
             * copyTemplateLabel backs another RowScope entry; entries with descriptive backing
             * names follow the same text ordering by digit string as the rest.
             */
            @JvmName("getLambda\$341541752\$gym4use_app_release") get() = copyTemplateLabel
        val lambda_344362885: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$344362885\$gym4use_app_release") get() = `lambda$344362885`
        val lambda_369626929: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$369626929\$gym4use_app_release") get() = `lambda$369626929`
        val lambda_398177905: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$398177905\$gym4use_app_release") get() = `lambda$398177905`
        val lambda_405215978: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$405215978\$gym4use_app_release") get() = `lambda$405215978`
        /**
         * A LazyItemScope entry in the second block; it expects to be called as list-item content,
         * not inside a Row.
         */
        val lambda_542265207: Function3<LazyItemScope, Composer, Int, Unit>
            @JvmName("getLambda\$542265207\$gym4use_app_release") get() = `lambda$542265207`
        val lambda_552519070: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$552519070\$gym4use_app_release") get() = `lambda$552519070`
        val lambda_561312362: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$561312362\$gym4use_app_release") get() = `lambda$561312362`
        val lambda_575725761: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$575725761\$gym4use_app_release") get() = `lambda$575725761`
        val lambda_593816581: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$593816581\$gym4use_app_release") get() = `lambda$593816581`
        val lambda_605578433: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$605578433\$gym4use_app_release") get() = `lambda$605578433`
        val lambda_658067753: Function3<LazyItemScope, Composer, Int, Unit>
            /**
             * summaryStageRailItem is exposed as LazyItemScope content, so the declared type, not
             * the name, determines where it can be placed.
             */
            @JvmName("getLambda\$658067753\$gym4use_app_release") get() = summaryStageRailItem
        val lambda_690626383: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$690626383\$gym4use_app_release") get() = `lambda$690626383`
        val lambda_753895058: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$753895058\$gym4use_app_release") get() = `lambda$753895058`
        val lambda_775943647: Function3<LazyItemScope, Composer, Int, Unit>
            @JvmName("getLambda\$775943647\$gym4use_app_release") get() = `lambda$775943647`
        val lambda_776780284: Function3<LazyItemScope, Composer, Int, Unit>
            /**
             * summaryCardItem, also LazyItemScope content, sits next to 775943647 since "7767"
             * sorts after "7759".
             */
            @JvmName("getLambda\$776780284\$gym4use_app_release") get() = summaryCardItem
        val lambda_851047591: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$851047591\$gym4use_app_release") get() = `lambda$851047591`
        val lambda_896948056: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$896948056\$gym4use_app_release") get() = `lambda$896948056`
        val lambda_898405980: Function2<Composer, Int, Unit>
            /**
             * oneTimeSearchPlaceholder is exposed as plain Function2 content with no receiver
             * scope.
             */
            @JvmName("getLambda\$898405980\$gym4use_app_release") get() = oneTimeSearchPlaceholder
        val lambda_922186835: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$922186835\$gym4use_app_release") get() = `lambda$922186835`
        /**
         * 93121501 follows 922186835 and precedes 970719504 under text ordering, though it is
         * numerically the smallest of the three.
         */
        val lambda_93121501: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$93121501\$gym4use_app_release") get() = `lambda$93121501`
        val lambda_970719504: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$970719504\$gym4use_app_release") get() = `lambda$970719504`
        val lambda_973633711: Function2<Composer, Int, Unit>
            @JvmName("getLambda\$973633711\$gym4use_app_release") get() = `lambda$973633711`
        val lambda_978983165: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$978983165\$gym4use_app_release") get() = `lambda$978983165`
        /**
         * Final entry; it is the last digit string in this block's text order, so a new entry
         * sorting after it belongs below.
         */
        val lambda_984466339: Function3<RowScope, Composer, Int, Unit>
            @JvmName("getLambda\$984466339\$gym4use_app_release") get() = `lambda$984466339`
    }
}
