/*
 * Discovers peers on the local network over UDP and turns their hello packets into user profiles
 * with TCP connections. Outgoing packets go through sendPacket, which puts a JSON payload behind a
 * 25-byte header. Incoming datagrams enter handlePacket, which reads the header and routes id -1
 * to handleClientHello and id -2 to handleServerHello. A client hello from another device creates
 * or replaces that device's profile and opens a TCP socket to it. It is then answered with a
 * server hello carrying localProfileBytes, and the same profile goes over TCP unless that sid is
 * already being handled. Shared state lives in this singleton, and the two hello handlers and
 * sendPacket all lock on it.
 */
package com.elvino.file.transfer.protocol.udp

import android.annotation.SuppressLint
import com.didiglobal.booster.instrument.c
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.statistic.StatisticReporter
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.utils.toIpString
import com.elvino.file.transfer.protocol.viewmodel.SendProfileViewModel
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import org.json.JSONException
import org.json.JSONObject
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.SocketAddress
import java.net.SocketException
import java.nio.ByteBuffer

@SuppressLint("MissingPermission")
object UdpDiscovery {
    @JvmField val tag = UdpDiscovery::class.simpleName

    var scanJob: Job? = null
    /**
     * Sid whose TCP profile request is in flight. handleClientHello sets it just before
     * sendRequest, and it is cleared by TaskDoneCallback or whenever a profile is created or
     * replaced, so repeated hellos from one sid send only one request at a time.
     */
    var handlingSid: String? = null

    /**
     * Destination port for server-hello replies; handleClientHello always uses this value, not the
     * source port of the incoming datagram.
     */
    @JvmField var port = 40983

    /**
     * Every send uses a safe call on this socket, so while it is null sendPacket builds the packet
     * but sends nothing.
     */
    @JvmField var socket: DatagramSocket? = null
    var listenThread: Thread? = null
    var running = false

    var localUsername = ""
    var localSid = ""
    var localDid = ""
    /**
     * JSON profile of this device, sent as the server-hello payload and as the TCP request body;
     * handleClientHello dereferences it with !!, so it must be set before a client hello from
     * another device arrives.
     */
    var localProfileBytes: ByteArray? = null

    var profileViewModel: SendProfileViewModel? = null

    /**
     * Frames task behind a header and sends it as one datagram. The header is a zero flag byte,
     * then six big-endian ints (0, tranTaskId, 1, 0, sendTaskId, ret), giving 1 + 6 * 4 = 25
     * bytes, so a 100-byte payload yields a 125-byte packet. tranTaskId must be passed, since its
     * null default throws at the !! before anything is sent. With fromSid the outcome is reported
     * as a first hello.
     */
    fun sendPacket(
        socketAddress: SocketAddress,
        sendTaskId: Int,
        task: ByteArray,
        tranTaskId: Int? = null,
        ret: Int = -999,
        fromSid: Boolean = false,
        debug: Boolean = false
    ) {
        synchronized(this) {
            c.logInfo(tag, "sendTaskId = $sendTaskId, socketAddress = $socketAddress")

            val buffer: ByteBuffer = ByteBuffer.allocate(task.size + 25)
            buffer.put(0.toByte()) //tran_task_hdr.begin_flag
            buffer.putInt(0) //tran_task_hdr.ctrl.
            buffer.putInt(tranTaskId!!) //tran_task_hdr.data_len,
            buffer.putInt(1) //tran_task_hdr.total_pack,
            buffer.putInt(0) //tran_task_hdr.cur_pack,
            buffer.putInt(sendTaskId) //tran_task_hdr.task_id;
            buffer.putInt(ret)
            buffer.put(task)
            buffer.flip()

            try {
                // array() returns the whole backing array regardless of flip, which matches the
                // packet exactly because the buffer was allocated to its size.
                val buf = buffer.array()
                socket?.send(DatagramPacket(buf, buf.size, socketAddress))
                if (fromSid) {
                    val port = (socketAddress as InetSocketAddress).address
                    StatisticReporter.reportFirstHello(
                        true,
                        localSid,
                        localDid,
                        debug,
                        port.address.toIpString(),
                        ""
                    )
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // On failure the report carries the exception message, or the class name when
                // there is no message.
                if (fromSid) {
                    val port = (socketAddress as InetSocketAddress).address
                    StatisticReporter.reportFirstHello(
                        false,
                        localSid,
                        localDid,
                        debug,
                        port.address.toIpString(),
                        ex.message ?: ex.javaClass.simpleName
                    )
                }
            }
        }
    }

    fun startProtocolPrepare(isWifi: Boolean) = NetworkProbe(isWifi).probe()

    /**
     * coroutineScope suspends until every coroutine the sender launches in it has finished.
     */
    suspend fun discover(broadcast: Boolean, serverIp: String) = coroutineScope { ClientHelloSender(this, broadcast, serverIp).sendClientHello() }

    /**
     * Packets whose first byte is 1 are ignored. Others have their header skipped and are
     * dispatched on the fifth header int, which sendPacket fills from sendTaskId, so a packet sent
     * with sendTaskId -2 reaches handleServerHello.
     */
    fun handlePacket(datagramPacket: DatagramPacket) {
        val buffer = ByteBuffer.wrap(datagramPacket.data)
        val address = datagramPacket.socketAddress as InetSocketAddress

        // wrap leaves position at 0, so flip sets the limit to 0; the next line then sets it to
        // the received length, so reads stop at the real data rather than at the end of a backing
        // array that can be larger than the packet.
        buffer.flip()
        buffer.limit(datagramPacket.length)

        val v = buffer.get()

        if (v != 1.toByte()) {
            c.logError(tag, "$address handle read task")

            buffer.int //tran_task_hdr.ctrl.
            buffer.int //tran_task_hdr.data_len,
            buffer.int //tran_task_hdr.total_pack,
            buffer.int //tran_task_hdr.cur_pack,
            val tranTaskId = buffer.int

            // Skips the ret field, leaving the buffer at the start of the JSON payload, which the
            // handlers read up to the limit.
            buffer.int

            // Stays true for server hellos and unknown ids; only handleClientHello can make it
            // false, which it does for every hello not from this device.
            var isMySelf = true

            // -1: client hello, -2: server hello
            if (tranTaskId == -1) {
                val addr = address.address.address
                isMySelf = handleClientHello("udp", buffer, addr)
            } else if (tranTaskId == -2) {
                val addr = address.address.address
                handleServerHello("udp", buffer, addr)
            }

            if (!isMySelf) {
                c.logInfo(tag, "isMySelf = $isMySelf")
            }
        }
    }

    /**
     * Keeps the broadcast address of the last non-loopback interface that has one, but returns at
     * once on one starting with 192.168.43. With no such interface, or on SocketException, it
     * falls back to 255.255.255.255.
     */
    fun getBroadcastAddress(): String {
        var broadcastAddress = "255.255.255.255"
        System.setProperty("java.net.preferIPv4Stack", "true")

        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                if (networkInterface.isLoopback) {
                    continue  // Don't want to broadcast to the loopback interface
                }
                for (interfaceAddress in networkInterface.interfaceAddresses) {
                    val broadcast = interfaceAddress.broadcast ?: continue

                    // substring(1) drops the first character of the toString form, which for an
                    // address without a host name is the leading '/'.
                    broadcastAddress = broadcast.toString().substring(1)

                    if (broadcastAddress.startsWith("192.168.43")) {
                        return broadcastAddress
                    }
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }
        return broadcastAddress
    }

    /**
     * Clears handlingSid once the TCP request sent by handleClientHello gets its response, so a
     * later hello can trigger a new request.
     */
    class TaskDoneCallback : TcpTransferManager.ResponseCallback {
        override fun onResponse(taskId: Int, buffer: ByteArray?) {
            handlingSid = null
        }
    }

    /**
     * Reads the rest of buffer as the peer's JSON profile; getString and getInt throw
     * JSONException on a missing key before any state changes. A known sid with the same tranId
     * and address is left as is and nothing more happens. A new sid, or one whose tranId or
     * address changed, gets a fresh UserProfile that is registered and given a TCP socket, with
     * any old one closed and removed first. Unlike handleClientHello, no reply is sent.
     */
    @Synchronized
    @Throws(JSONException::class)
    fun handleServerHello(
        from: String,
        buffer: ByteBuffer,
        addr: ByteArray,
    ) {
        val task = ByteArray(buffer.limit() - buffer.position())
        buffer.get(task)

        val json = JSONObject(String(task))
        val sid = json.getString("sid")
        val did = json.getString("did")
        val username = json.getString("username")
        val avatarType = json.getInt("avatarType")
        val tranId = json.getString("tranId")
        val isWifiConnect = json.optBoolean("isWifiConnect", true)

        val existOne = ProfileManager.findByKey(sid)

        StatisticReporter.reportReceiveServerHello(
            sid,
            did,
            username,
            addr.toIpString(),
            from
        )

        val profile = if (existOne == null) {
            handlingSid = null
            UserProfile(sid, did, username, avatarType, tranId, addr, isWifiConnect).also {
                profileViewModel?.addUserProfile(it)
            }
        } else {
            handlingSid = null
            when {
                existOne.tranId != tranId -> {
                    existOne.close()
                    ProfileManager.removeUserProfile(existOne)
                    UserProfile(sid, did, username, avatarType, tranId, addr, isWifiConnect).also {
                        profileViewModel?.addUserProfile(it)
                    }
                }
                existOne.address.contentToString() != addr.contentToString() -> {
                    existOne.close()
                    ProfileManager.removeUserProfile(existOne)
                    UserProfile(sid, did, username, avatarType, tranId, addr, isWifiConnect).also {
                        profileViewModel?.addUserProfile(it)
                    }
                }
                else -> {
                    // 不处理，因为之前已经已经添加过则不再处理。
                    return
                }
            }
        }
        ProfileManager.addUserProfile(profile)
        TcpTransferManager.createRemoteSocket(profile)
    }

    /**
     * Returns true only for a hello carrying this device's own sid, which is ignored without
     * touching any state; every other hello returns false after the reply is sent.
     */
    fun handleClientHello(
        from: String,
        buffer: ByteBuffer,
        addr: ByteArray,
    ): Boolean {
        synchronized(this) {
            val task = ByteArray(buffer.limit() - buffer.position())
            buffer.get(task)

            val json = JSONObject(String(task))
            val sid = json.getString("sid")

            if (sid == FileTransferManager.defaultOptions.fromSid) {
                return true
            }

            val did = json.getString("did")
            val username = json.getString("username")
            val avatarType = json.getInt("avatarType")
            val tranId = json.getString("tranId")
            val isWifiConnect = json.optBoolean("isWifiConnect", true)

            var profile = ProfileManager.findByKey(sid)

            if (profile == null) {
                profile =
                    UserProfile(sid, did, username, avatarType, tranId, addr, isWifiConnect)
                ProfileManager.addUserProfile(profile)
                profileViewModel?.addUserProfile(profile)

                handlingSid = null
                TcpTransferManager.createRemoteSocket(profile)
            } else {
                // This when has no else, so an existing profile with the same tranId and address
                // is kept and the code goes on to reply and possibly request.
                when {
                    profile.tranId != tranId -> {
                        handlingSid = null
                        profile.close()
                        ProfileManager.removeUserProfile(profile)
                        profile = UserProfile(sid, did, username, avatarType, tranId, addr, isWifiConnect)
                        profileViewModel?.addUserProfile(profile)
                        ProfileManager.addUserProfile(profile)
                        TcpTransferManager.createRemoteSocket(profile)
                    }
                    profile.address.contentToString() != addr.contentToString() -> {
                        handlingSid = null
                        profile.close()
                        ProfileManager.removeUserProfile(profile)
                        profile = UserProfile(sid, did, username, avatarType, tranId, addr, isWifiConnect)
                        profileViewModel?.addUserProfile(profile)
                        ProfileManager.addUserProfile(profile)
                        TcpTransferManager.createRemoteSocket(profile)
                    }
                }
            }

            StatisticReporter.reportReceiveHello(
                sid,
                did,
                username,
                addr.toIpString(),
                flag = true
            )

            c.logInfo(tag, "handlingSid = $handlingSid, sid = $sid")
            // The reply goes to the sender's IP on the shared port.
            val socketAddress: SocketAddress =
                InetSocketAddress(Inet4Address.getByAddress(addr), port)

            // reply with a server hello
            sendPacket(
                socketAddress,
                -2,
                localProfileBytes!!,
                -2
            )

            // Trace: on the first hello from sid A, handlingSid is null, so it becomes A and the
            // request goes out. A repeat hello from A with an unchanged tranId and address,
            // arriving before TaskDoneCallback runs, finds handlingSid == A and gets only the UDP
            // reply. Creating or replacing a profile clears handlingSid first, so a new or changed
            // peer always gets the request.
            if (handlingSid == sid) {
                return false
            }

            handlingSid = sid
            TcpTransferManager.sendRequest(
                profile,
                -2,
                String(localProfileBytes!!),
                TaskDoneCallback()
            )
            return false
        }
    }
}
