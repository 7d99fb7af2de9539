/*
 * Maps a KClass to a Java Class that can hold boxed values, reading jClass through the Kotlin
 * runtime's ClassBasedDeclarationContainer.
 */
package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/** Returns the boxed wrapper class for a primitive type, otherwise the class itself. */
fun <T : Any> KClass<T>.toJavaClass(): Class<T> {
    // This cast throws ClassCastException if the KClass does not implement that runtime interface.
    val cls = (this as ClassBasedDeclarationContainer).jClass

    return when {
        !cls.isPrimitive -> cls as Class<T>
        else -> when (cls.name) {
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Character::class.java
            "long" -> Long::class.javaObjectType
            "void" -> Void::class.java
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> cls
        } as Class<T>
    }
}
