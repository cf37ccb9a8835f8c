package com.talnora.vbu.testrecorder.model;

/**
 * Thrown when no element of the model has the id that was looked for.
 */
public class NotFoundElement extends Exception {

    /**
     * Fixed, as the class adds no fields of its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param id the id that was not found
     */
    public NotFoundElement(int id) {
        super("No element with id " + id);
    }
}
