/*
 * A three-argument function type whose operator invoke lets instances be called as f(a, b, c).
 */
package unnamed

import kotlin.Function

interface TriFunction<P1, P2, P3, R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
