package unnamed

/**
 * Creates a job with the given [parent].
 */
fun createChildJob(parent: ParentJob? = null): CompletableChildJob = ChildJobImpl(parent)
