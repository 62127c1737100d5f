package com.galnelor.back.utils.gson

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.lang.reflect.Field

class SerializableAsNullConverter: TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType: Class<in T> = type.rawType
        val declaredFields: Array<Field> = rawType.declaredFields

        // JSON names of fields marked @SerializeNull, taking the @SerializedName value when
        // present. Only fields declared on the raw type itself are seen.
        val required = declaredFields.filter { field ->
            field.declaredAnnotations.filter { it is SerializeNull }.any()
        }
            .map { field ->
                val annotation = field.getAnnotation(SerializedName::class.java)
                annotation?.value ?: field.name
            }

        // Null lets Gson fall through to another factory for types with no marked field.
        if (required.isEmpty()) return null

        val nonNullableFields = declaredFields
            .map { field ->
                val annotation = field.getAnnotation(SerializedName::class.java)
                annotation?.value ?: field.name
            }
            .minus(required)

        // nullSafe writes and reads a null value as a JSON null, as it has no fields to keep.
        return object : TypeAdapter<T>() {

            // The delegate skips this factory, so serializing here does not recurse into this
            // adapter.
            private val delegateAdapter: TypeAdapter<T> = gson.getDelegateAdapter(this@SerializableAsNullConverter, type)
            private val elementAdapter: TypeAdapter<JsonElement> = gson.getAdapter(JsonElement::class.java)

            override fun write(writer: JsonWriter, value: T) {
                val tree = delegateAdapter.toJsonTree(value)
                // Drop null values of fields not marked with @SerializeNull
                val json = tree.asJsonObject
                nonNullableFields.forEach { field ->
                    if (json.get(field) is JsonNull) {
                        json.remove(field)
                    }
                }
                // Forces the nulls kept for marked fields to be written, even when Gson omits
                // nulls by default, and then gives the writer back its own setting.
                val serializeNulls = writer.serializeNulls
                writer.serializeNulls = true
                elementAdapter.write(writer, json)
                writer.serializeNulls = serializeNulls
            }

            // Reading is unchanged.
            override fun read(reader: JsonReader): T {
                return delegateAdapter.read(reader)
            }

        }.nullSafe()
    }
}
