/*
 * An IOException that carries the status code of a non-2xx Drive reply.
 */
package com.lannera.aitrainer.data.export

import java.io.IOException

class DriveHttpException(val status: Int) : IOException()
