/*
 * Holds fixed Persian UI text and empty-state cards for the messaging screen as ready-made
 * composable lambdas. Each val is one lambda instance, created when the object is first accessed,
 * so every caller passes the same instance instead of building a new lambda on each recomposition.
 * The receiver type of each val decides which slot it fits: RowScope for row-based content such as
 * button bodies, LazyItemScope for lazy list items, and no receiver for plain slots such as
 * labels, placeholders and tab text.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Only a type with Composable, RowScope and LazyItemScope lambdas; it keeps no state and needs no
 * call order, since reading any member only returns the stored lambda.
 */
internal object ComposableSingletonsMessagingScreen {
    /**
     * With no receiver, this lambda can fill any plain composable slot, such as a text field label
     * or placeholder.
     */
    internal val userSearchLabel: @Composable () -> Unit = { Text("جست‌وجوی کاربر") }

    /**
     * The RowScope receiver lets this lambda be passed directly as the content of a row-based
     * component, such as a button.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = { Text("بازگشت") }

    internal val roomDescriptionLabel: @Composable () -> Unit = { Text("توضیح") }

    internal val userSearchPlaceholder: @Composable () -> Unit = { Text("نام کاربر را بنویسید") }

    internal val refreshLabel: @Composable RowScope.() -> Unit = { Text("تازه‌سازی") }

    internal val newRoomLabel: @Composable RowScope.() -> Unit = { Text("اتاق جدید") }

    internal val rejectLabel: @Composable RowScope.() -> Unit = { Text("رد") }

    internal val createRoomConfirmLabel: @Composable RowScope.() -> Unit = { Text("ساخت") }

    internal val closeConversationLabel: @Composable RowScope.() -> Unit = { Text("بستن") }

    /**
     * Because the receiver is LazyItemScope, this card can be emitted as a single list item;
     * AppStateKind.EMPTY is given with a title and a hint line.
     */
    internal val noUsersFoundCard: @Composable LazyItemScope.() -> Unit = { AppStateCard(AppStateKind.EMPTY, "کاربری پیدا نشد", "نام یا ایمیل دیگری را امتحان کنید.") }

    internal val roomSearchLabel: @Composable () -> Unit = { Text("جست‌وجوی اتاق") }

    internal val inviteUserSearchLabel: @Composable () -> Unit = { Text("جستجوی کاربر برای دعوت") }

    internal val roomNameLabel: @Composable () -> Unit = { Text("نام اتاق") }

    internal val inviteLabel: @Composable RowScope.() -> Unit = { Text("دعوت") }

    internal val usersAndChatTabLabel: @Composable () -> Unit = { Text("کاربران و چت") }

    internal val roomMessageFieldLabel: @Composable () -> Unit = { Text("پیام اتاق") }

    /**
     * The 8.dp top padding sets this bold header apart from the list items above it.
     */
    internal val recentConversationsHeader: @Composable LazyItemScope.() -> Unit = { Text("گفت‌وگوهای اخیر", modifier = Modifier.padding(top = 8.dp), fontWeight = FontWeight.Bold) }

    internal val removeMemberLabel: @Composable RowScope.() -> Unit = { Text("اخراج") }

    internal val requestMembershipLabel: @Composable RowScope.() -> Unit = { Text("درخواست عضویت") }

    /**
     * Same text as sendRoomMessageLabel but a separate instance, so editing one label leaves the other
     * unchanged.
     */
    internal val sendDirectMessageLabel: @Composable RowScope.() -> Unit = { Text("ارسال") }

    internal val acceptInviteLabel: @Composable RowScope.() -> Unit = { Text("پذیرش دعوت") }

    internal val sendRoomMessageLabel: @Composable RowScope.() -> Unit = { Text("ارسال") }

    internal val createCoachRoomTitle: @Composable () -> Unit = { Text("ساخت اتاق مربی") }

    /**
     * Same text as closeConversationLabel but a separate instance, so editing one label leaves the
     * other unchanged.
     */
    internal val closeRoomLabel: @Composable RowScope.() -> Unit = { Text("بستن") }

    /**
     * The color is read from MaterialTheme when the lambda runs, so the hint follows whichever
     * color scheme is active at that point.
     */
    internal val noMessagesHint: @Composable LazyItemScope.() -> Unit = { Text("اولین پیام را بفرستید.", color = MaterialTheme.colorScheme.onSurfaceVariant) }

    internal val visibleRoomsHeader: @Composable LazyItemScope.() -> Unit = { Text("اتاق‌های قابل مشاهده", fontWeight = FontWeight.Bold) }

    /**
     * This uses the same EMPTY card form as noUsersFoundCard, with its own title and hint.
     */
    internal val noConversationsCard: @Composable LazyItemScope.() -> Unit = { AppStateCard(AppStateKind.EMPTY, "هنوز گفت‌وگویی ندارید", "با جست‌وجوی یک کاربر، گفت‌وگوی جدید را شروع کنید.") }

    internal val noRoomsFoundCard: @Composable LazyItemScope.() -> Unit = { AppStateCard(AppStateKind.EMPTY, "اتاقی پیدا نشد", "اتاق‌های قابل مشاهده بعد از تازه‌سازی نمایش داده می‌شوند.") }

    internal val acceptMemberLabel: @Composable RowScope.() -> Unit = { Text("تأیید") }

    internal val cancelCreateRoomLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }

    internal val searchResultsHeader: @Composable LazyItemScope.() -> Unit = { Text("نتیجهٔ جست‌وجو", fontWeight = FontWeight.Bold) }

    internal val directMessageFieldLabel: @Composable () -> Unit = { Text("پیام") }

    internal val roomsTabLabel: @Composable () -> Unit = { Text("اتاق‌ها") }
}
