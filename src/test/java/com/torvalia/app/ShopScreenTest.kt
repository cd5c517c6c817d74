/*
 * Checks the shop screen against the test backend. One test covers the billing catalogue and
 * credit balance shown on opening. The others cover the coach marketplace, where registered
 * coaches are listed, filtered by search, opened, chosen and reviewed. Coach tests register
 * coaches before openShopFromMore, so the first marketplace load includes them. Choosing and
 * reviewing wait until the marketplace's loading, profile-loading and submitting flags are all
 * false before reading selectedCoach.
 */
package com.torvalia.app

import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shop of MainActivity: the billing catalogue and the coach marketplace of the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShopScreenTest : AccountOnPhoneTest() {
    private fun openShopFromMore(): GymViewModel =
        openFromMore("فروشگاه و اعتبار مصرفی").also { assertEquals(AppScreen.SHOP, it.uiState.value.screen) }

    @Test
    fun listsTheBillingCatalogueWithoutCreditingAnything() {
        val viewModel = openShopFromMore()

        // Each pack line shows credit, then price; in the second line the price is half the
        // credit, hence the 50% discount.
        see("2,000,000 اعتبار · پرداخت 2,000,000 ریال")
        see("50,000,000 اعتبار · پرداخت 25,000,000 ریال · 50٪ تخفیف")
        see("برای درخواست‌های هوش مصنوعی اعتبار لازم است")
        val auth = viewModel.uiState.value.accountAuth
        // Five packs are loaded, the billing data is fresh, and the balance stays 0 because
        // listing buys nothing.
        assertEquals(5, auth.billing.creditPacks.size)
        assertFalse(auth.billingIsStale)
        assertEquals(0L, auth.account!!.creditBalanceRials)
    }

    @Test
    fun coachMarketplaceListsSearchesAndOpensACoach() {
        // Coaches are registered before the shop opens so the marketplace's first load lists them.
        backend.register("Coach Arman", "09120000011", role = "coach")
        backend.register("Coach Bahar", "09120000012", role = "coach")
        val viewModel = openShopFromMore()
        see("Coach Arman")
        see("Coach Bahar")

        // The lowercase query matches "Coach Bahar" and hides the other coach.
        screen.type("جستجوی مربی", "bahar")
        see("Coach Bahar")
        assertFalse(screen.shows("Coach Arman"))

        tap("Coach Bahar")
        see("ثبت نظر تأییدشده")
        assertEquals("Coach Bahar", viewModel.uiState.value.coachMarketplace.selectedCoach!!.coach.displayName)
        tapButton("بستن")
        // Closing the profile clears selectedCoach to null.
        assertEquals(null, viewModel.uiState.value.coachMarketplace.selectedCoach)
    }

    @Test
    fun anAthleteChoosesACoach() {
        backend.register("Coach Arman", "09120000011", role = "coach")
        val viewModel = openShopFromMore()
        tap("Coach Arman")
        see("ثبت نظر تأییدشده")

        tapButton("انتخاب این مربی")
        // The list and the profile are loaded again after the choice, which clears the choice's notice.
        compose.waitUntil(5_000) {
            // The choice reloads both the list and the profile; reading before all three flags
            // drop could see a stale coach.
            viewModel.uiState.value.coachMarketplace.let { !it.isLoading && !it.isProfileLoading && !it.isSubmitting }
        }
        val coachId = viewModel.uiState.value.coachMarketplace.selectedCoach!!.coach.id
        // The account's coachIds then hold exactly the chosen coach's id.
        assertEquals(listOf(coachId), viewModel.uiState.value.accountAuth.account!!.coachIds)
    }

    @Test
    fun anAthleteReviewsTheChosenCoach() {
        backend.register("Coach Arman", "09120000011", role = "coach")
        val viewModel = openShopFromMore()
        tap("Coach Arman")
        tapButton("انتخاب این مربی")
        compose.waitUntil(5_000) {
            viewModel.uiState.value.coachMarketplace.let { !it.isLoading && !it.isProfileLoading && !it.isSubmitting }
        }

        // This star tap gives a rating of 1, which the review later shows as ★ 1/5.
        tapButton("★")
        screen.type("عنوان نظر", "Clear plans")
        screen.type("متن نظر", "Weekly check-ins kept me going")
        tapButton("ثبت نظر")

        see("نظر تأییدشده شما در صفحه عمومی مربی ثبت شد.")
        see("★ 1/5 · Clear plans")
        val coachId = viewModel.uiState.value.coachMarketplace.selectedCoach!!.coach.id
        // Reads the coach's public profile from the backend, confirming the review was stored
        // there and not only shown on screen.
        val reviews = backend.call("GET", "/v1/public/coaches/$coachId").getJSONArray("reviews")
        assertEquals(1, reviews.length())
        assertEquals("Weekly check-ins kept me going", reviews.getJSONObject(0).getString("body"))
    }
}
