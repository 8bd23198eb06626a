package unnamed

/** The feedback e-mail: email-intent-builder's builder (mailto: intent with recipient, subject and body). */
typealias EmailBuilder = de.cketti.mailto.EmailIntentBuilder
