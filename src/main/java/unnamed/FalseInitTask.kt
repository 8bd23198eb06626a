package unnamed

/**
 * Constructed with isActive false, so it starts inactive.
 */
class FalseInitTask : ValueTask<TaskContext>(isActive = false)
