package unnamed

/**
 * Adds no members of its own to NodeParent.
 */
interface ChildJob : NodeParent
