/*
 * Kinds of execution; EclipseProject filters its executions by these values.
 */
package com.talnora.vbu.testrecorder.model;

public enum ExecutionType {
    maven, junit;
}
