/*
 * Builds an ICMP-style message made of a type byte, a zero code, a 16-bit checksum, a 16-bit
 * sequence and two zero bytes, followed by the payload. The constructor only checks the payload
 * size. encode takes a fresh sequence from a counter that all instances share, writes the bytes
 * and fills in the checksum last, so encoding the same packet twice gives two different buffers.
 */
package com.elvino.file.transfer.ping;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class PingPacket {

    /**
     * Shared by every instance, so sequence numbers rise across all packets; the short cast turns
     * 32768 into -32768.
     */
    public static AtomicInteger sequenceCounter = new AtomicInteger(0);
    public final byte type;
    public final byte[] payload;
    public short sequence = 3515;

    /**
     * 构造
     *
     * @param body ICMP（IP）报文里报头之后的内容
     */
    public PingPacket(byte packetType, byte[] body) {
        this.type = packetType;
        // ICMP包最大长度= 最大ip包长度- 最小ip包头长度- 最小icmp报头长度
        if (body.length > (65535 - 20 - 8))  // 用户数据报的最大数据= 65535 - IP包头(20B) - ICMP 头(8B)
        {
            throw new IllegalArgumentException("Payload limited to 65507");
        }
        this.payload = body;
    }

    public ByteBuffer encode()  // Convert internal structures to data buffer
    {
        sequence = (short) sequenceCounter.getAndIncrement();
        int bufferLength = 8 + payload.length; // 报头在0-7（8B）字节中； 数据在8-（8+x B）

        int checksum = 0;
        int checksumPos = 2;

        byte[] bufferData = new byte[bufferLength];
        ByteBuffer buffer = ByteBuffer.wrap(bufferData);
        buffer.put(type);        // 1B - Type
        buffer.put((byte) 0x00); // 1B - Code
        checksumPos = buffer.position(); // 记录校验和字段的位置
        ((Buffer) buffer).position(checksumPos + 2); // 2B映射校验和字段 （先跳过，以后填充值）
        buffer.putShort(sequence);  //2B - Sequence

        buffer.putShort((short) checksum); //2B - 置 0
        buffer.put(payload);

        // Computes the one's-complement sum of big-endian 16-bit words, adding high bytes at even
        // indices and low bytes at odd ones while the checksum field is still zero. With type 8,
        // sequence 1 and no payload, 0x0800 + 0x0001 = 0x0801, which inverts to 0xF7FE.
        for (int i = 0; i < bufferLength; i += 2) {
            checksum += (((bufferData[i] & 0xFF) << 8)) & 0xFFFF;
            checksum = ((checksum >> 16) + (checksum & 0xFFFF));
        }
        for (int i = 1; i < bufferLength; i += 2) {
            checksum += ((bufferData[i] & 0xFF)) & 0xFFFF;
            checksum = ((checksum >> 16) + (checksum & 0xFFFF));
        }

        checksum = (checksum & 0xFFFF) + (checksum >> 16);
        checksum = (checksum ^ 0xFFFF);

        buffer.putShort(checksumPos, (short) checksum);
        ((Buffer) buffer).flip();
        return buffer;
    }
}
