/*
 * Wraps the Maven attribute map of an execution for JSON output; getElements returns a new empty
 * list on each call, so every test count it reports is 0.
 */
package com.talnora.vbu.testrecorder.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExecutionAttributes extends AbstractModelEntity {

    @Expose
    Map<String, Object> mavenAttributes;

    @Override
    public List<? extends AbstractModelEntity> getElements() {
        return new ArrayList<AbstractModelEntity>();
    }

    public void setMavenAttributes(Map<String, Object> mavenAttributes) {
        this.mavenAttributes = mavenAttributes;
    }

    

}
