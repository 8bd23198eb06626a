package unnamed

/**
 * A function that takes 9 arguments.
 *
 * @param P1 type of the first argument
 * @param P2 type of the second argument
 * @param P3 type of the third argument
 * @param P4 type of the fourth argument
 * @param P5 type of the fifth argument
 * @param P6 type of the 6th argument
 * @param P7 type of the 7th argument
 * @param P8 type of the 8th argument
 * @param P9 type of the 9th argument
 * @param R type of the return value
 */
interface NineParamFunction<in P1, in P2, in P3, in P4, in P5, in P6, in P7, in P8, in P9, out R> : Function<R>
