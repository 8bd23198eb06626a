@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

/**
 * Provides reflective methods for getting a Java Platform Module System module name for any
 * [BaseContinuationImpl]
 */
object ModuleNameResolver {

    /** Cached Java Platform Module System info, loaded on the first request for a module name */
    var cachedModuleInfo: ModuleInfo? = null

    val EMPTY_INFO = ModuleInfo(null, null, null)

    /**
     * Any reflection failure caches EMPTY_INFO, so the lookup is tried only once.
     */
    fun loadModuleInfo(impl: BaseContinuationImpl): ModuleInfo {
        return try {
            val getModule = Class::class.java.getDeclaredMethod("getModule")

            // The class is loaded through the continuation's own class loader.
            val moduleClass = impl::class.java.classLoader.loadClass("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")

            val moduleDescriptorClass =
                impl::class.java.classLoader.loadClass("java.lang.module.ModuleDescriptor")
            val getNameMethod = moduleDescriptorClass.getDeclaredMethod("name")

            ModuleInfo(getModule, getDescriptorMethod, getNameMethod)
                .apply { cachedModuleInfo = this }
        } catch (error: Exception) {
            /*
             * The module methods are not available; cache the empty info so that
             * loading is not attempted again.
             */
            EMPTY_INFO.apply { cachedModuleInfo = this }
        }
    }

    /**
     * Uses Java 9 reflection methods to return the module name for the given [BaseContinuationImpl].
     *
     * @return module name for current continuation or null if the module methods are not available
     */
    fun getModuleName(continuation: BaseContinuationImpl): String? {
        val moduleInfo = cachedModuleInfo ?: loadModuleInfo(continuation)
        // Identity check against the shared sentinel means the module methods are unavailable.
        if (moduleInfo === EMPTY_INFO) return null

        // Each step stops at the first null, and a name that is not a String gives null.
        return moduleInfo.getModuleMethod?.invoke(continuation::class.java)?.let { getModule ->
            moduleInfo.getDescriptorMethod?.invoke(getModule)?.let { getDescriptor ->
                moduleInfo.nameMethod?.invoke(getDescriptor) as? String
            }
        }
    }

    class ModuleInfo(val getModuleMethod: Method?, val getDescriptorMethod: Method?, val nameMethod: Method?)
}
