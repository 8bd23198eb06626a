package unnamed

import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.KAnnotatedElement

/**
 * Combines KDeclarationContainer and KAnnotatedElement and adds no members of its own.
 */
interface SequenceMarker<T> : KDeclarationContainer, KAnnotatedElement
