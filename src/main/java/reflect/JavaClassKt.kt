package reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/** Returns the boxed wrapper class for a primitive type, otherwise the class itself. */
fun <T : Any> KClass<T>.toJavaClass(): Class<T> {
    // Throws ClassCastException if this KClass implementation is not a
    // ClassBasedDeclarationContainer.
    val cls = (this as ClassBasedDeclarationContainer).jClass

    return when {
        // Non-primitive classes pass through unchanged. Primitives map by name to their wrappers,
        // and "void" maps to Void.
        !cls.isPrimitive -> cls as Class<T>
        else -> when (cls.name) {
            "double" -> java.lang.Double::class.java
            "int" -> java.lang.Integer::class.java
            "byte" -> java.lang.Byte::class.java
            "char" -> Character::class.java
            "long" -> java.lang.Long::class.java
            "void" -> java.lang.Void::class.java
            "boolean" -> java.lang.Boolean::class.java
            "float" -> java.lang.Float::class.java
            "short" -> java.lang.Short::class.java
            else -> cls
        } as Class<T>
    }
}
