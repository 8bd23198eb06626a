/*
 * Converts time amounts between units, with a Double form that keeps the fractions
 * TimeUnit.convert would truncate.
 */
package unnamed

import java.util.concurrent.TimeUnit

fun convertDouble(value: Double, sourceUnit: TimeUnit, targetUnit: TimeUnit): Double {
    val factor = targetUnit.convert(1L, sourceUnit)
    // For 1500 ms to seconds, the factor is 0, so the value is divided by 1000 instead, giving
    // 1.5.
    return if (factor > 0) value * factor else value / sourceUnit.convert(1L, targetUnit)
}

fun convertLong(value: Long, sourceUnit: TimeUnit, targetUnit: TimeUnit): Long {
    return targetUnit.convert(value, sourceUnit)
}
