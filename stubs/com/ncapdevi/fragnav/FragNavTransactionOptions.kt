// Small working replacement for FragNav (com.ncapdevi.fragnav), which no registry reachable here
// serves: the options of a tab switch (its enter and exit animations).
package com.ncapdevi.fragnav

import androidx.annotation.AnimRes

class FragNavTransactionOptions private constructor(
    @AnimRes val enterAnimation: Int,
    @AnimRes val exitAnimation: Int,
) {
    class Builder internal constructor() {
        private var enter = 0
        private var exit = 0

        fun customAnimations(@AnimRes enter: Int, @AnimRes exit: Int): Builder = apply {
            this.enter = enter
            this.exit = exit
        }

        fun build(): FragNavTransactionOptions = FragNavTransactionOptions(enter, exit)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
