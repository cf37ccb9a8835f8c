/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.talnora.vbu.testrecorder.eclipse;

public class RepositoryManager {
}
