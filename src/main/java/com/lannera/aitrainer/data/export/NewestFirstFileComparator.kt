/*
 * Sorts files by modification time, newest first, by swapping the compared operands.
 */
package com.lannera.aitrainer.data.export

import java.io.File
import java.util.Comparator

private class NewestFirstFileComparator : Comparator<File> {
    override fun compare(left: File, right: File): Int =
        right.lastModified().compareTo(left.lastModified())
}
