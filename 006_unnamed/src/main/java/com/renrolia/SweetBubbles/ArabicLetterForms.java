/*
 * Holds one Arabic letter with its four contextual presentation-form characters as final fields,
 * set once by the constructor.
 */
package com.renrolia.SweetBubbles;

/** One Arabic letter and its presentation forms (used by ArabicShaper). */
final class ArabicLetterForms {
    final char letter;
    final char finalForm;
    final char initialForm;
    final char medialForm;
    final char isolatedForm;

    /**
     * Arguments follow the fields' order: final, initial, medial, then isolated form.
     */
    ArabicLetterForms(char letter, char finalForm, char initialForm, char medialForm, char isolatedForm) {
        this.letter = letter;
        this.finalForm = finalForm;
        this.initialForm = initialForm;
        this.medialForm = medialForm;
        this.isolatedForm = isolatedForm;
    }
}
