package app.core

/** A value with its position in a chain of builders. */
class ClassBuilder private constructor(@JvmField val value: Any?, @JvmField val position: Int) {
    companion object {
        @JvmStatic
        fun with(value: Any?, position: Int) = ClassBuilder(value, position)
    }
}

class TypeRef

class ObjectMapper(@JvmField val version: Int)

class AdapterType

class AdapterFactory(@JvmField val version: Int)

class Bundle2

class Registry

class EncodedValue
