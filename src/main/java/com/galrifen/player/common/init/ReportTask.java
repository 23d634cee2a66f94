/*
 * Named task with an empty run, created with the flag set to true.
 */
package com.galrifen.player.common.init;

import com.galrifen.player.common.alpha.BaseTask;

public class ReportTask extends BaseTask {

    public ReportTask() {
        super("ReportTask", true);
    }

    @Override
    public void run() {
    }

}
