/*
 * Pins the model rules the server sync depends on: how TestClassExecution and Execution add up
 * their methods' results, which executions a User's JSON carries in full, and how marking,
 * cleaning and logging behave. The execution helper adds a JUnit execution, finished or still
 * being written, to a project, so each project holds its executions in the order they were added.
 */
package com.talnora.vbu.testrecorder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnora.vbu.testrecorder.helper.RecordingLogger;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules the sync rests on: counts, the JSON sent, and the user's marking and cleaning.
 */
public class SyncRulesTest {

    private static Execution execution(EclipseProject project, boolean finished) {
        Execution execution = new Execution();
        execution.setType(ExecutionType.junit);
        execution.setWritingFinished(finished);
        project.addExecution(execution);
        return execution;
    }

    @Test
    public void countsOverClassesAndMethods() {
        TestClassExecution failedClass = new TestClassExecution();
        failedClass.setFailure();
        failedClass.addTestMethodStubsResult_Number(TestResult.PASS, 2);
        failedClass.addTestMethodStubsResult_Number(TestResult.ERROR, 1);
        failedClass.addTestMethodStubsResult_Number(TestResult.SKIPPED, 1);
        // An undefined method counts under its class's status.
        failedClass.addTestMethodStubsResult_Number(TestResult.UNDEFINED, 2);
        TestClassExecution skippedClassWithoutMethods = new TestClassExecution();
        skippedClassWithoutMethods.setSkipped();
        TestClassExecution chosenClass = new TestClassExecution();
        chosenClass.addTestMethodStubsResult_Number(TestResult.PASS, 1);
        chosenClass.getTestMethods().get(0).setChoosenTest();
        Execution execution = new Execution();
        execution.setTestClasses(Arrays.asList(failedClass, skippedClassWithoutMethods, chosenClass));

        // fail=2 is the two undefined methods counted under the class's failure; the pass, error
        // and skipped stubs count as themselves.
        assertEquals("fail=2 skip=1 pass=2 error=1", failedClass.testResult());
        // Summed over the classes, skip rises from 1 to 2 while pass stays at 2, so the skipped
        // class without methods and the chosen class together add one skip and no pass.
        assertEquals("fail=2 skip=2 pass=2 error=1", execution.testResult());
    }

    @Test
    public void jsonHoldsOnlyFinishedUnsynchronizedUnserializedExecutions() {
        User user = new User();
        user.setUserId("u1");
        EclipseProject project = user.findProjectNamed("demo");
        project.addRepoUrl("https://git.example/demo.git");
        // The same URL added twice appears once in the JSON's repoUrl.
        project.addRepoUrl("https://git.example/demo.git");
        Execution sent = execution(project, true);
        sent.setScope("class");
        execution(project, false);
        execution(project, true).setSynchronized(true);
        execution(project, true).setSerialized(true);

        JsonObject json = JsonParser.parseString(user.toJson()).getAsJsonObject();
        JsonObject jsonProject = json.getAsJsonArray("eclipseProjects").get(0).getAsJsonObject();
        JsonArray executions = jsonProject.getAsJsonArray("executions");

        assertEquals("u1", json.get("userId").getAsString());
        assertEquals(1, jsonProject.getAsJsonArray("repoUrl").size());
        // All four executions keep their place in the array, but only the finished one that is
        // neither synchronized nor serialized is written out; the other three are empty objects,
        // and an unset governor is written as an empty string.
        assertEquals(4, executions.size());
        assertEquals(sent.getId(), executions.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals("class", executions.get(0).getAsJsonObject().get("scope").getAsString());
        assertEquals("", executions.get(0).getAsJsonObject().get("governor").getAsString());
        for (int i = 1; i < 4; i++) {
            assertEquals(0, executions.get(i).getAsJsonObject().size());
        }
    }

    @Test
    public void userMarksAndCleansExecutions() {
        RecordingLogger logger = RecordingLogger.install();
        User user = new User();
        EclipseProject demo = user.findProjectNamed("demo");
        // findProjectNamed gives a project for a new name and the same object again for a name it
        // already holds.
        assertSame(demo, user.findProjectNamed("demo"));
        Execution first = execution(demo, true);
        Execution second = execution(user.findProjectNamed("other"), true);
        Execution third = execution(demo, false);

        user.markAsSynchronized(first.getId());
        // An unknown id is logged as an error with a NotFoundElement cause, and the test goes on.
        user.markAsSynchronized(-7);
        assertTrue(first.isSynchronized());
        assertEquals(Arrays.asList("error: Synchronized id -7 not found... NotFoundElement"), logger.messages);
        // The synchronized first is left out, and demo's unfinished third comes before other's
        // second.
        assertEquals(Arrays.asList(third, second), user.findNotSyncExecutions());

        user.markAsSerialized();
        // The third is still being recorded: the JSON holds it as {}, so it is not serialized yet.
        assertFalse(first.isSerialized() || third.isSerialized());
        assertTrue(second.isSerialized());
        assertTrue(user.isContainingExecutions());

        // Removes first, which is synchronized, and second, which is serialized; the project named
        // other stays, with no executions.
        user.cleanSyncAndSerializedExecutions();
        assertEquals(Arrays.asList(third), demo.getExecutions());
        assertEquals(0, user.findProjectNamed("other").getExecutions().size());
        third.setWritingFinished(true);
        user.markAsSerialized();
        user.cleanSyncAndSerializedExecutions();
        // Once the finished third is serialized and cleaned, no project holds an execution.
        assertFalse(user.isContainingExecutions());
    }
}
