/*
 * Checks that an ObservableTask cancelled before run still finishes and notifies its observers
 * once.
 */
package com.pritaren.galileo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObservableTaskTest {

    @Test
    public void aCancelledTaskFinishesWithoutStarting() {
        final ObservableTask task = new ObservableTask();
        final List<Boolean> heard = new ArrayList<>();
        // Records started at the moment of notification, so the list shows no start happened
        // first.
        task.addObserver((observable, arg) -> heard.add(task.started));
        task.cancelled = true;
        task.run();
        assertTrue(task.isFinished());
        assertEquals(Collections.singletonList(false), heard);
    }
}
