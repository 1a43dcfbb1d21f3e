/*
 * Converts byte arrays to and from a one-field JSON object holding base64 text under $bin, the
 * same wrapper GsonPluginArgs.getBinaryOrNull unpacks. Null maps to JSON null in both directions.
 */
package com.velmevo.configurator.data.repositoryImpl.gson

import android.util.Base64
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Адаптер `{"$bin": "<base64>"}` — wire-форма binary.
 *
 * Используется в [wireGson][GsonRepositoryImpl]. Запись — base64 без переносов;
 * при чтении берётся поле `$bin`, прочие поля пропускаются.
 */
class TaggedBinaryAdapter : TypeAdapter<ByteArray?>() {
    companion object {
        /**
         * The dollar sign is escaped so Kotlin does not read it as a string template.
         */
        const val TAG_FIELD = "\$bin"
    }

    override fun write(
        out: JsonWriter,
        value: ByteArray?
    ) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        out.name(TAG_FIELD)
        // NO_WRAP keeps the base64 on a single line with no inserted line breaks.
        out.value(Base64.encodeToString(value, Base64.NO_WRAP))
        out.endObject()
    }

    override fun read(
        reader: JsonReader
    ): ByteArray? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        // Stays null when the object has no $bin field; if $bin appears twice, the last value
        // wins.
        var result: ByteArray? = null
        reader.beginObject()
        while (reader.hasNext()) {
            if (reader.nextName() == TAG_FIELD) {
                result = Base64.decode(reader.nextString(), Base64.DEFAULT)
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return result
    }
}
