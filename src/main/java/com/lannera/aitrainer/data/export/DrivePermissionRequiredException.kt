package com.lannera.aitrainer.data.export

/**
 * Drive access needs the user's consent (again) before a token can be used.
 */
class DrivePermissionRequiredException : Exception()
