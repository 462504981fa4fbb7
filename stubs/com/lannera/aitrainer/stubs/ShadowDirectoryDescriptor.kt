// Stands in for the host's directory descriptors under Robolectric. Its libcore Linux opens every
// path as a RandomAccessFile, which cannot open a directory, so Os.open(directory, O_RDONLY), as the
// restore's directory fsync makes it, fails there while it works on a device. Here a directory opens
// as a read-only FileChannel; Os.fsync on its descriptor forces the channel to disk and Os.close
// closes it. Every other path and descriptor goes on to Robolectric's own ShadowLinux and the
// platform. Installed for every test by "shadows=" in robolectric.properties: a sandbox keeps one
// Linux object, with the shadow it was made with, for all the tests that share it.
package com.lannera.aitrainer.stubs

import java.io.File
import java.io.FileDescriptor
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption
import java.util.Collections
import java.util.IdentityHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLinux
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
class ShadowDirectoryDescriptor : ShadowLinux() {
    @RealObject
    private lateinit var linux: Any

    @Implementation
    override fun open(path: String, flags: Int, mode: Int): FileDescriptor {
        val directory = File(path)
        if (!directory.isDirectory) return super.open(path, flags, mode)
        return FileDescriptor().also { directories[it] = FileChannel.open(directory.toPath(), StandardOpenOption.READ) }
    }

    @Implementation
    fun fsync(fd: FileDescriptor) {
        val channel = directories[fd] ?: return original("fsync", fd)
        channel.force(true)
    }

    @Implementation
    fun close(fd: FileDescriptor) {
        val channel = directories.remove(fd) ?: return original("close", fd)
        channel.close()
    }

    private fun original(method: String, fd: FileDescriptor) {
        Shadow.directlyOn<Any?>(linux, "libcore.io.Linux", method, ClassParameter.from(FileDescriptor::class.java, fd))
    }

    companion object {
        private val directories: MutableMap<FileDescriptor, FileChannel> = Collections.synchronizedMap(IdentityHashMap())
    }
}
