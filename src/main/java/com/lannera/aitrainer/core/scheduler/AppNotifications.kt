package com.lannera.aitrainer.core.scheduler

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.localization.stringForLanguage
import kotlinx.coroutines.flow.first

/**
 * Reminder notifications, in the language chosen in the app. A tap opens the app's launcher
 * activity with the extra that tells it which screen to show.
 */
object AppNotifications {
    const val CHANNEL_ID = "fitness_reminders"
    const val MEASUREMENT_NOTIFICATION_ID = 1001
    const val PRO_EXPIRY_NOTIFICATION_ID = 1002

    fun ensureChannel(context: Context) {
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.settings_notifications))
                .build()
        )
    }

    suspend fun showMeasurementReminder(context: Context) {
        show(
            context,
            MEASUREMENT_NOTIFICATION_ID,
            R.string.measurement_notification_title,
            R.string.measurement_notification_body,
            ScheduleIntents.EXTRA_OPEN_MEASUREMENTS,
        )
    }

    suspend fun showProExpiryReminder(context: Context, days: Int) {
        show(
            context,
            PRO_EXPIRY_NOTIFICATION_ID,
            R.string.pro_reminder_title,
            R.string.pro_reminder_body,
            ScheduleIntents.EXTRA_OPEN_SUBSCRIPTION,
            days,
        )
    }

    private suspend fun show(context: Context, id: Int, title: Int, body: Int, extra: String, vararg args: Any) {
        ensureChannel(context)
        val language = UserPreferences(context).language.first()
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(context.stringForLanguage(language, title))
            .setContentText(context.stringForLanguage(language, body, *args))
            .setAutoCancel(true)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            // CLEAR_TOP with SINGLE_TOP hands the extra to a running activity through onNewIntent.
            launch.putExtra(extra, true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            builder.setContentIntent(
                PendingIntent.getActivity(
                    context,
                    id,
                    launch,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
            )
        }
        NotificationManagerCompat.from(context).notify(id, builder.build())
    }
}
