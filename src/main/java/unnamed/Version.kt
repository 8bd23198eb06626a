/*
 * A three-part version. Each component must lie in 0..255, and the parts are packed into one Int
 * as major shl 16, plus minor shl 8, plus patch. Ordering, equality and hashing all use that
 * packed value; for example, 1.2.3 packs to 65536 + 512 + 3 = 66051.
 */
package unnamed

public class Version(major: Int, minor: Int, patch: Int) : Comparable<Version> {
    val major = major
    val minor = minor
    val patch = patch

    val packed = pack(major, minor, patch)

    override operator fun compareTo(other: Version): Int {
        // Packed values lie in 0..16777215, so the subtraction cannot overflow; comparing 1.0.0
        // with 0.255.255 gives 65536 - 65535 = 1.
        return packed - other.packed
    }

    override fun toString(): String {
        return "${major}.${minor}.${patch}"
    }

    override fun hashCode(): Int {
        return packed
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if ((other is Version)) {
            return packed == other.packed
        }
        return false
    }

    /**
     * Pack the version components from 0 to 255 into a single value.
     *
     */
    fun pack(major: Int, minor: Int, patch: Int): Int {
        // Because packed is computed in the constructor, out-of-range parts throw
        // IllegalArgumentException as soon as the object is built.
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        return (major shl 16) + (minor shl 8) + patch
    }

    public companion object {
        @JvmField
        val DEFAULT: Version = CurrentVersion.get()
    }
}
