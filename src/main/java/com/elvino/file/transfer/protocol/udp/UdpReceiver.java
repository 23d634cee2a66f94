/*
 * Runs the UDP discovery listener. It creates an unbound DatagramSocket, stores it in the shared
 * static field UdpDiscovery.socket, enables broadcast and address reuse, and binds it to
 * UdpDiscovery.port on all local addresses. It then loops forever, passing each received packet to
 * UdpDiscovery.handlePacket. The loop stops only when setup or receive throws: a SocketException,
 * such as one raised when the socket is closed, is printed and run returns, and any other
 * IOException is rethrown unchecked.
 */
package com.elvino.file.transfer.protocol.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * UDP 广播接收任务：创建并绑定套接字后循环接收数据包
 */
public final class UdpReceiver implements Runnable {

    public static final UdpReceiver instance = new UdpReceiver();

    @Override
    public final void run() {
        try {
            UdpDiscovery udpDiscovery = UdpDiscovery.INSTANCE;
            // Creating the socket unbound lets broadcast and reuse-address be set before bind,
            // which reuse-address needs in order to take effect.
            UdpDiscovery.socket = new DatagramSocket(null);
            DatagramSocket datagramSocket = UdpDiscovery.socket;
            if (datagramSocket != null) {
                datagramSocket.setBroadcast(true);
            }
            DatagramSocket datagramSocket2 = UdpDiscovery.socket;
            if (datagramSocket2 != null) {
                datagramSocket2.setReuseAddress(true);
            }
            DatagramSocket datagramSocket3 = UdpDiscovery.socket;
            if (datagramSocket3 != null) {
                datagramSocket3.bind(new InetSocketAddress(UdpDiscovery.port));
            }
            while (true) {
                // A fresh 65520-byte buffer is allocated on every pass, and receive truncates any
                // longer datagram to fit it.
                DatagramPacket datagramPacket = new DatagramPacket(new byte[65520], 65520);
                UdpDiscovery udpDiscovery2 = UdpDiscovery.INSTANCE;
                DatagramSocket datagramSocket4 = UdpDiscovery.socket;
                if (datagramSocket4 != null) {
                    datagramSocket4.receive(datagramPacket);
                }
                com.didiglobal.booster.instrument.c.logInfo(UdpDiscovery.tag, "receive datagramPacket");
                try {
                    // Failures are caught per packet, so one malformed datagram does not stop the
                    // listener.
                    udpDiscovery2.handlePacket(datagramPacket);
                } catch (Exception e) {
                    // 单个数据包解析失败时跳过该包，继续接收
                    e.printStackTrace();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // 其他 IO 异常不在此处理，原样抛出
            throw sneakyThrow(e);
        }
    }

    /**
     * The generic cast is erased, so a checked exception passes through undeclared; the return
     * type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
