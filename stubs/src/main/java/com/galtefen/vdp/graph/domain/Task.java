// Stand-in for the process engine's graph task: what a task instance runs, the base of the workflow's task entity
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.sdk.interfaces.ITask;

public abstract class Task implements ITask {
}
