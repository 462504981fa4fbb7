/*
 * Authorization result holding an optional bearer token and an optional consent intent.
 */
package com.lannera.aitrainer.data.export

import android.app.PendingIntent

class DriveGrant(val token: String? = null, val consent: PendingIntent? = null)
