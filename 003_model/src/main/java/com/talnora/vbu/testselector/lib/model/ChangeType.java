/*
 * Kinds of file edit a change records: added, removed or modified.
 */
package com.talnora.vbu.testselector.lib.model;

public enum ChangeType {
	ADD,REMOVE,CHANGE;
}
