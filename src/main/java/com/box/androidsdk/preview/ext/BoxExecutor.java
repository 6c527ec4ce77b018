package com.box.androidsdk.preview.ext;

import java.util.concurrent.FutureTask;

/**
 * Runs the tasks of a preview page.
 */
public interface BoxExecutor {

    /**
     * Results and failures are read from the task itself once it has run.
     */
    void execute(FutureTask futureTask);
}
