package com.elvino.file.transfer.ping

import android.net.Network
import android.system.Os
import android.system.OsConstants
import android.system.StructPollfd
import android.os.SystemClock
import java.net.InetAddress
import java.nio.ByteBuffer

/**
 * ICMP echo to one address over a datagram ICMP socket. Each attempt gives (sequence, round-trip ms),
 * (sequence, TIMEOUT) when no reply came, or (sequence, the Exception thrown).
 */
class PingClient(private val address: InetAddress, private val count: Int = 3) {
    var network: Network? = null

    fun asFlow_(): Sequence<Pair<Int, Any>> = sequence {
        for (i in 0 until count) yield(pingOnce(i))
    }

    fun ping(): List<Pair<Int, Any>> = asFlow_().toList()

    fun results(): List<Pair<Int, Any>> = ping()

    private fun pingOnce(index: Int): Pair<Int, Any> = try {
        val fd = Os.socket(OsConstants.AF_INET, OsConstants.SOCK_DGRAM, OsConstants.IPPROTO_ICMP)
        try {
            network?.bindSocket(fd)
            val start = SystemClock.elapsedRealtime()
            Os.sendto(fd, PingPacket(8, ByteArray(56)).encode(), 0, address, 0)
            val pollfd = StructPollfd().apply { this.fd = fd; events = OsConstants.POLLIN.toShort() }
            if (Os.poll(arrayOf(pollfd), TIMEOUT.toInt()) <= 0) {
                Pair(index, TIMEOUT)
            } else {
                Os.recvfrom(fd, ByteBuffer.allocate(1024), 0, null)
                Pair(index, SystemClock.elapsedRealtime() - start)
            }
        } finally {
            Os.close(fd)
        }
    } catch (e: Exception) {
        Pair(index, e)
    }

    companion object {
        const val TIMEOUT = 10000L
    }
}
