package unnamed

object ActiveState : NotCompletedMarker {
    /**
     * Single shared instance; toString gives a readable state name.
     */
    override fun toString(): String = "Active"
}
