/*
 * Converts Bitmap values to and from JSON strings for Gson. Serializing compresses the bitmap to
 * PNG bytes and Base64-encodes them into a JsonPrimitive. Deserializing Base64-decodes the string
 * and hands the bytes to BitmapFactory. The same class can be registered for both directions.
 */
package com.galrifen.pl.ui.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.ByteArrayOutputStream
import java.lang.reflect.Type

class BitmapDeserializer : JsonDeserializer<Bitmap>, JsonSerializer<Bitmap> {
    override fun deserialize(element: JsonElement, typeOfT: Type?, context:
    JsonDeserializationContext?): Bitmap {
        // Base64.DEFAULT is used both here and in serialize, so line breaks the encoder adds are
        // accepted on the way back.
        val imageAsBytes: ByteArray = Base64.decode(element.asString, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
    }

    override fun serialize(bitmap: Bitmap?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect. A null bitmap writes nothing,
        // and zero bytes are encoded.
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val imageAsBytes: ByteArray = byteArrayOutputStream.toByteArray()
        return JsonPrimitive(Base64.encodeToString(imageAsBytes, Base64.DEFAULT))
    }
}
