/*
 * Default factory behind Kotlin reflection references. Class and package lookups wrap the Java
 * class in ClassReference or PackageReference. Function and property references are returned
 * unchanged, because each already implements the matching K-type. Every method is open, so a
 * subclass can return other reflection objects, and lambdas render as the name of their function
 * interface.
 */
package unnamed

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.MutablePropertyReference2
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.PropertyReference2
import kotlin.jvm.internal.FunctionBase
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KMutableProperty2
import kotlin.reflect.KProperty0
import kotlin.reflect.KProperty1
import kotlin.reflect.KProperty2
import kotlin.jvm.internal.ClassReference
import kotlin.jvm.internal.PackageReference
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty0

open class ReflectionFactory {
    open fun createKotlinClass(javaClass: Class<*>): KClass<*> =
            ClassReference(javaClass)

    open fun getOrCreateKotlinPackage(javaClass: Class<*>, moduleName: String): KDeclarationContainer =
            PackageReference(javaClass, moduleName)

    open fun function(function: FunctionReference): KFunction<*> = function

    open fun property0(property: PropertyReference0): KProperty0<*> = property

    open fun property1(property: PropertyReference1): KProperty1<*, *> = property

    open fun property2(property: PropertyReference2): KProperty2<*, *, *> = property

    open fun mutableProperty0(property: MutablePropertyReference0): KMutableProperty0<*> = property

    open fun mutableProperty1(property: MutablePropertyReference1): KMutableProperty1<*, *> = property

    open fun mutableProperty2(property: MutablePropertyReference2): KMutableProperty2<*, *, *> = property

    // Name of the lambda's function interface, without the "kotlin.jvm.functions." prefix
    open fun lambdaClassName(lambda: FunctionBase<*>): String {
        // Takes the first generic interface, such as
        // "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>". It then drops the
        // 21-character prefix, which leaves "Function1<java.lang.String, kotlin.Unit>".
        val className = lambda.javaClass.genericInterfaces[0].toString()
        return if (className.startsWith("kotlin.jvm.functions.")) className.substring(21) else className
    }

    open fun renderLambda(lambda: Lambda<*>): String =
            lambdaClassName(lambda)

}
