package com.torvalia.app.data

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.torvalia.app.MainActivity

internal object AppUpdateNotifier {
    private const val CHANNEL_ID = "gym4use_app_updates"
    private const val NOTIFICATION_ID = 6401

    fun notify(context: Context, targetVersionCode: Long) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (!canPostNotifications(context, manager)) return

        val channel = NotificationChannel(
            CHANNEL_ID,
            "به\u200cروزرسانی WellO",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply { description = "اعلان نسخه\u200cهای جدید WellO در بازار" }
        manager.createNotificationChannel(channel)

        val intent = Intent(context, MainActivity::class.java)
            .putExtra("open_update", true)
            .putExtra("update_version_code", targetVersionCode)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val message = "نسخه $targetVersionCode در بازار منتشر شده است. برای دریافت آن ضربه بزنید."
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_sync)
            .setContentTitle("نسخه جدید WellO آماده است")
            .setContentText(message)
            .setStyle(Notification.BigTextStyle().bigText(message))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    private fun canPostNotifications(context: Context, manager: NotificationManager): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return manager.areNotificationsEnabled()
    }
}
