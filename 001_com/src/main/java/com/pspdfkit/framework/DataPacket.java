package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class DataPacket extends BaseSignatureView {

    /**
     * Overwrites both fields and returns this packet so calls can be chained.
     */
    public final DataPacket setPayload(int packetType, ByteBuffer data) {
        this.packetType = packetType;
        this.data = data;
        return this;
    }

}
