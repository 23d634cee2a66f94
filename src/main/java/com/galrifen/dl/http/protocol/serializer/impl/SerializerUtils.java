package com.galrifen.dl.http.protocol.serializer.impl;

public final class SerializerUtils {
}
